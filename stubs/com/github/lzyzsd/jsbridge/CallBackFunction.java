// Stand-in for JsBridge's CallBackFunction (not served): carries a response back to the other side.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
