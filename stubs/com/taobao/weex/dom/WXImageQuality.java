// Stand-in for Weex SDK's WXImageQuality (com.taobao.weex; the JS renderer cannot run here).
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
