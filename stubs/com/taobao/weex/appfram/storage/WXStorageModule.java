// Stand-in for Weex SDK's storage module (com.taobao.weex; the JS renderer cannot run here):
// setItem keeps the value in the application's SharedPreferences and reports the outcome.
package com.taobao.weex.appfram.storage;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXStorageModule extends WXModule {
    static final String PREFS = "weex_storage";

    public void setItem(String key, String value, JSCallback callback) {
        Context context = WXEnvironment.getApplication();
        if (context == null && mWXSDKInstance != null) {
            context = mWXSDKInstance.getContext();
        }
        boolean ok = context != null && !TextUtils.isEmpty(key) && value != null
                && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", ok ? "success" : "failed");
            result.put("data", ok ? "undefined" : "invalid_param");
            callback.invoke(result);
        }
    }
}
