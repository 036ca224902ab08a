/*
 * Holds app-wide configuration in static fields: the AppConfig model, a key-value dictionary, and
 * JSON arrays of cities and suppliers. init restores all four from the PreferenceStore.
 * fetchConfig refreshes them from the server and writes each result back to the store, so the next
 * start begins with the last values. init must run first, because the fetch callbacks write
 * through dataStore. fetchDefaultAddress is separate and puts the default recipient into
 * UserManager.
 */
package com.prilavia.littlebee.global;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.prilavia.littlebee.model.AppConfig;
import com.prilavia.littlebee.model.RecipientModel;
import com.prilavia.littlebee.util.PreferenceStore;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有基本的app配置, 和初始联网获取的配置两者
 */

public class AppConfigManager {
    private static AppConfig appConfig;
    private static HashMap<String, Object> dictionary;
    private static PreferenceStore dataStore;
    private static Context context;
    //城市数据数组对象
    private static JSONArray cityArray;
    //供应商数据数组对象
    private static JSONArray supplierArray;

    //默认城市Id, 找不到就选第一个
    private static int defaultCityId = 3;

    public static synchronized void init() {
        // Reads LittleBeeApplication.globalContext, so that must be set before init is called.
        context = LittleBeeApplication.globalContext.getApplicationContext();
        dataStore = PreferenceStore.getInstance(context);
        appConfig = (AppConfig) dataStore.getObject("AppConfig");
        dictionary = (HashMap<String, Object>) dataStore.getObject("AppConfigDictionary");
        cityArray = restoreArray("CITYS");
        supplierArray = restoreArray("SUPPLIER");
    }

    // The arrays are stored as their JSON text, since JSONArray is not Serializable.
    private static JSONArray restoreArray(String key) {
        // A missing entry, a non-String value, or text that is not a JSON array throws in the cast
        // or parse, and the catch turns it into null. For example, the stored text "null" parses
        // as JSON null, not as an array, so it gives null.
        try {
            return new JSONArray((String) dataStore.getObject(key));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isConfigEmpty() {
        return (appConfig == null);
    }

    public static List<AppConfig.CitysBean> getCitys() {
        return appConfig != null ? appConfig.citys : null;
    }

    public static JSONArray getCityArray(){return cityArray;}
    public static JSONArray getSupplierArray(){return supplierArray;}

    public static HashMap<String, Object> getDictionary() {
        return dictionary;
    }

    /**
     * Returns the first city whose cityId equals defaultCityId (3), and otherwise the first city.
     * For example, ids [1, 3, 5] give the city with id 3, and ids [7, 8] give id 7. A missing
     * config or an empty city list gives null.
     */
    public static AppConfig.CitysBean getDefaultCity() {
        if (appConfig == null)
            return null;
        // 如果有默认城市则返回整个model
        if (appConfig.citys != null && appConfig.citys.size() > 0) {
            for (AppConfig.CitysBean cityModel : appConfig.citys) {
                if (cityModel.cityId == defaultCityId) {
                    return cityModel;
                }
            }
        }
        //没有匹配默认城市, 就直接取第一个
        if (appConfig.citys != null && appConfig.citys.size() > 0) {
            return appConfig.citys.get(0);
        }

        return null;
    }

    public static void fetchConfig() {
        RequestManager.sendRequest(Request.Method.GET, "getSystemInfo.html", null,
                null, new RequestManager.ResponseListener() {
                    @Override
                    public <T> void onSuccess(T response) {
                        // The same response.toString() is parsed twice: by Gson into the AppConfig
                        // model, and by org.json for the raw citys array.
                        appConfig = new Gson().fromJson(response.toString(), AppConfig.class);
                        dataStore.setObject("AppConfig", appConfig);
                        try {
                            cityArray = new JSONObject(response.toString()).optJSONArray("citys");
                            // When citys is absent, optJSONArray returns null and String.valueOf
                            // stores the text "null", which restoreArray turns back into null on
                            // the next start.
                            dataStore.setObject("CITYS",String.valueOf(cityArray));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, so the values restored by init stay in use.
                    @Override
                    public void onFailure(int errorCode, String message) {

                    }
                });
        // The dictionary is requested only with a non-empty token; otherwise the value restored by
        // init stays.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            RequestManager.sendRequest(Request.Method.GET, "getDictionaryInfo.html", null,
                    null, new RequestManager.ResponseListener() {
                        @Override
                        public <T> void onSuccess(T response) {
                            // Parsed as an untyped HashMap, so nested JSON objects become Gson's
                            // own map type and JSON numbers come back as Double.
                            dictionary = new Gson().fromJson(response.toString(), HashMap.class);
                            dataStore.setObject("AppConfigDictionary", dictionary);
                            try {
                                supplierArray = new JSONObject(response.toString()).optJSONArray("supplierList");
                                dataStore.setObject("SUPPLIER",String.valueOf(supplierArray));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {

                        }
                    });
        }
    }

    // 获取默认收货地址
    public static void fetchDefaultAddress() {
        RequestManager.sendRequest(Request.Method.POST, "getDefaultAddress.html", null, RecipientModel.class, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {
                // The cast matches the RecipientModel class passed to sendRequest. The address is
                // split on the model read back from UserManager, and only when it is non-null.
                RecipientModel recipientModel = (RecipientModel) response;
                UserManager.setRecipientModel(recipientModel);
                if (UserManager.getRecipientModel() != null) {
                    UserManager.getRecipientModel().splitAddressMsg();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });
    }
}
