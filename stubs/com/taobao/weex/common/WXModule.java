// Stand-in for Weex SDK's WXModule (com.taobao.weex; the JS renderer cannot run here): base of
// the native modules a page's script would call.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
