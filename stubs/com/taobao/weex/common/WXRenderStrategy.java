// Stand-in for Weex SDK's WXRenderStrategy (com.taobao.weex; the JS renderer cannot run here).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC, APPEND_ONCE
}
