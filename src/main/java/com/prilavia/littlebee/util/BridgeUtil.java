/*
 * Serializes a map to a JSON string with a new Gson and passes that string to a JsBridge callback
 * in one call.
 */
package com.prilavia.littlebee.util;

import com.google.gson.Gson;

import java.util.HashMap;

public class BridgeUtil {

    /**
     * 将数据转为 JSON 后交给 JsBridge 回调.
     */
    public static void respondJson(com.github.lzyzsd.jsbridge.CallBackFunction callback, HashMap<String, Object> data) {
        callback.onCallBack(new Gson().toJson(data));
    }
}
