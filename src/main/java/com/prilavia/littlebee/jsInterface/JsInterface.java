/*
 * Exposes one method that page JavaScript can call to get the current user's parameters as a JSON
 * string, with the parameters under a data key and an empty error key.
 */
package com.prilavia.littlebee.jsInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.prilavia.littlebee.global.UserManager;

import java.util.HashMap;
import java.util.Map;

public class JsInterface {

    public Context context;

    public JsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getUserInfo() {
        Map<String, Object> msgObj = new HashMap<>();
        msgObj.put("data", UserManager.buildUserParams());
        msgObj.put("error", "");
        return new Gson().toJson(msgObj);
    }
}
