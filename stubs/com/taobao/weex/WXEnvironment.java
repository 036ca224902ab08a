// Stand-in for Weex SDK's WXEnvironment (com.taobao.weex; the JS renderer cannot run here): the
// application that WXSDKEngine.initialize was given.
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
