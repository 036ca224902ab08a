// Stand-in for Weex SDK's WXDomObject (com.taobao.weex; the JS renderer cannot run here): the page
// node a component is made for, with its attributes.
package com.taobao.weex.dom;

import java.util.HashMap;
import java.util.Map;

public class WXDomObject {
    private final Map<String, Object> attrs = new HashMap<>();

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
