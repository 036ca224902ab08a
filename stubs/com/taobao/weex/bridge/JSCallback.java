// Stand-in for Weex SDK's JSCallback (com.taobao.weex): a reply to a page's script call.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
