/*
 * Sends the app's HTTP calls through one Volley queue and turns JSON replies into listener
 * callbacks. init builds the queue once. Production uses Volley's default stack; other
 * environments use a stack whose SSL socket factory is loaded from a raw keystore resource.
 * sendRequest and uploadFormData build the URL from baseUrl, apiPath and the path, add the token
 * and User-Agent headers, and route both outcomes to handleResponse or handleError. Those call
 * ResponseListener and, for certain codes, log the user out and open the login screen. The OkGo
 * upload methods skip that path and pass the raw reply to the caller's callback.
 */
package com.prilavia.littlebee.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.LoginActivity;
import com.prilavia.littlebee.bean.AppInfo;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.config.MultipartBody;
import com.prilavia.littlebee.config.MultipartRequest;
import com.prilavia.littlebee.config.SslHurlStack;
import com.prilavia.littlebee.config.SslSocketFactory;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.MessageDao;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager
{

    /**
     * Application context, also used by handleResponse and handleError to read message strings.
     */
    private static Context context;
    private static RequestManager instance;
    /**
     * Created once in the constructor, and every Volley call here adds to it, so init must come
     * before any send.
     */
    private static RequestQueue requestQueue;

    public synchronized static void init()
    {
        if (instance == null) {
            instance = new RequestManager();
        }
    }

    private RequestManager()
    {
        context = LittleBeeApplication.globalContext.getApplicationContext();
        if (EnvConfig.isProduction())
        {
            requestQueue = Volley.newRequestQueue(context);
        }
        else
        {
            InputStream in = context.getResources().openRawResource(R.raw.youyidan);
            // Non-production servers are reached through a custom SSL stack built from the bundled
            // keystore on port 443.
            requestQueue = Volley.newRequestQueue(context, new SslHurlStack(new SslSocketFactory(in, "<keystore-password>", 443)));
        }
    }

    public static <T> void sendRequest(int method, final String path, final HashMap<String, String> params, final Class<T> clazz, final ResponseListener listener)
    {
        // The default tag is "Tag" plus the path, so "getBeeInfo.html" gives "TaggetBeeInfo.html"
        // and requests to one path share a tag.
        sendRequestWithTag(method, path, params, clazz, "Tag" + path, listener);
    }

    public static <T> void sendRequestWithTag(int method, final String path, final HashMap<String, String> params, final Class<T> clazz, String tag, final ResponseListener listener)
    {
        // The full URL is baseUrl + apiPath + path. Volley delivers both listeners on the main
        // thread, which lets handleResponse start an activity.
        StringRequest request = new StringRequest(method, EnvConfig.baseUrl + EnvConfig.apiPath + path, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Logger.logInfo("RequestManager",path + ":" + response);
                handleResponse(response, clazz, listener);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.logInfo("RequestManager",  "报错接口：" + path);
                handleError(volleyError, listener);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley encodes this map as the form body for POST and PUT. A null map, as the
                // GET callers pass, sends no body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> headers = new HashMap<>();
                // The token header is left out when there is no token. User-Agent is always sent.
                if (!TextUtils.isEmpty(UserManager.getToken()))
                {
                    headers.put("X-Token", UserManager.getToken());
                }
                headers.put("User-Agent", AppInfo.getAppInfo());
                return headers;
            }
        };
        request.setTag(tag);
        // No retries, so each request is attempted once.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    public static <T> void uploadFormData(final String path, final HashMap<String,String> params, final HashMap<String,byte[]> files, final Class<T> clazz, final ResponseListener listener)
    {
        uploadFormDataWithTag(path,params,files,clazz,"Tag"+path,listener);
    }

    /**
     * The OkGo uploads bypass the Volley queue, tags, retry policy and handleResponse. The
     * callback sees the raw reply, so session codes do not trigger logout here. X-Token is sent
     * even when empty. This method posts the file as the multipart field imageFile under apiPath.
     */
    public static void uploadImage(String path, String filePath, com.lzy.okgo.callback.StringCallback callback)
    {
        ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(EnvConfig.baseUrl + EnvConfig.apiPath + path)
                .headers("X-Token", UserManager.getToken()).headers("User-Agent", AppInfo.getAppInfo()).isMultipart(true)
                .params("imageFile", new File(filePath))).execute(callback);
    }

    /**
     * Like uploadImage, but posts under uploadPath and adds the integer type as a form field.
     */
    public static void uploadImageWithType(String path, String filePath, int type, com.lzy.okgo.callback.StringCallback callback)
    {
        ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(EnvConfig.baseUrl + EnvConfig.uploadPath + path)
                .headers("X-Token", UserManager.getToken()).headers("User-Agent", AppInfo.getAppInfo()).isMultipart(true)
                .params("imageFile", new File(filePath)).params("type", type, new boolean[0])).execute(callback);
    }

    /**
     * Posts the file as the field image under uploadPath, with no type.
     */
    public static void uploadImageFile(String path, String filePath, com.lzy.okgo.callback.StringCallback callback)
    {
        ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(EnvConfig.baseUrl + EnvConfig.uploadPath + path)
                .headers("X-Token", UserManager.getToken()).headers("User-Agent", AppInfo.getAppInfo()).isMultipart(true)
                .params("image", new File(filePath))).execute(callback);
    }

    /**
     * Posts the encoded image as the form field "image" under apiPath, with the same headers.
     */
    public static void uploadPhoto(String path, String image, com.lzy.okgo.callback.StringCallback callback)
    {
        com.lzy.okgo.OkGo.post(EnvConfig.baseUrl + EnvConfig.apiPath + path)
                .headers("X-Token", UserManager.getToken()).headers("User-Agent", AppInfo.getAppInfo())
                .params("image", image).execute(callback);
    }

    public static <T> void uploadFormDataWithTag(final String path, final HashMap<String,String> params, final HashMap<String,byte[]> files, final Class<T> clazz, String tag, final ResponseListener listener)
    {
        MultipartRequest multipartRequest = new MultipartRequest(EnvConfig.baseUrl + EnvConfig.apiPath + path, new Response.Listener<String>()
        {//成功监听
            @Override
            public void onResponse(String response)
            {
                Logger.logInfo("RequestManager",path + ":" + response);
                handleResponse(response, clazz, listener);
            }
        }, new Response.ErrorListener()
        {//失败监听
            @Override
            public void onErrorResponse(VolleyError error)
            {
                handleError(error, listener);
            }
        });
        if (!TextUtils.isEmpty(UserManager.getToken()))
        {
            multipartRequest.addHeader("X-Token", UserManager.getToken());
        }
        multipartRequest.addHeader("User-Agent",AppInfo.getAppInfo());
        MultipartBody multipartBody = multipartRequest.getMultipartBody();
        // Text fields go in before file parts. params and files must both be non-null, since both
        // maps are iterated. Each byte array becomes one part named by its key.
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            multipartBody.addPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, byte[]> entry : files.entrySet())
        {
            multipartBody.addPart(entry.getKey(),entry.getValue());
        }

        multipartRequest.setTag(tag);
        multipartRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(multipartRequest);
    }

    /**
     * code and msg come from a "ret" object when present, otherwise from the top level; the
     * payload comes from "data". A body that is not JSON leaves json null: each later read throws
     * inside its own try, code stays -1, and the caller gets server_error. A JSON body without a
     * code field yields 0 from optInt and is handled as success.
     */
    public static <T> void handleResponse(String response, Class<T> clazz, ResponseListener listener)
    {
        JSONObject json = null;
        try
        {
            json = new JSONObject(response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        JSONObject ret = null;
        try
        {
            ret = json.optJSONObject("ret");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String msg = null;
        // -1 means no code was read, and it is also the code reported for server errors below.
        int code = -1;
        if (ret == null)
        {
            try
            {
                code = json.optInt("code");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // optString gives "" for a missing msg, so a failure without one is reported as
                // onFailure(code, "").
                msg = json.optString("msg");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                code = ret.optInt("code");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                msg = ret.optString("msg");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        JSONObject data = null;
        try
        {
            data = json.optJSONObject("data");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (code == 0)
        {
            // Example: {"code":0} with no data calls onSuccess(null) whatever clazz is. With data
            // and a null clazz, the raw JSONObject is passed; otherwise a Gson-built clazz
            // instance is passed.
            if (data == null)
            {
                listener.onSuccess(null);
            }
            else
            {
                if (clazz == null)
                {
                    listener.onSuccess(data);
                }
                else
                {
                    T t = null;
                    try
                    {
                        t = new Gson().fromJson(data.toString(), clazz);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // A Gson exception or a null result is reported as server_error with code -1,
                    // not as success.
                    if (t == null)
                    {
                        listener.onFailure(-1, context.getResources().getString(R.string.server_error));
                    }
                    else if (t != null)
                    {
                        listener.onSuccess(t);
                    }
                }
            }
        }
        else if (code == 900 || code == 11 || code == 5603)
        {
            // Codes 900, 11 and 5603 run UserManager.logout, ActivityStack.finishAll and
            // MessageDao's clearAllMessages, then open the login screen. finishAll leaves the list
            // intact and finish() completes later, so getTopActivity still returns the finishing
            // top activity to launch from. With an empty stack nothing is launched, and only the
            // listener hears of it.
            UserManager.logout();
            ActivityStack.finishAll();
            MessageDao.getInstance().clearAllMessages();
            Intent intent = new Intent(context, LoginActivity.class);
            Activity activity = ActivityStack.getTopActivity();
            if (activity != null)
            {
                activity.startActivity(intent);
            }
            listener.onFailure(code, context.getResources().getString(R.string.token_invalid));
        }
        else if (code == -1)
        {
            listener.onFailure(-1, context.getResources().getString(R.string.server_error));
        }
        else
        {
            // Any other non-zero code passes the server's own code and message through, so
            // {"code":5,"msg":"x"} gives onFailure(5, "x").
            listener.onFailure(code, msg);
        }
    }

    public static <T> void handleError(VolleyError error, ResponseListener listener)
    {
        // Without an error or its networkResponse, the failure is reported as a network error with code
        // -1. Otherwise it is reported as a server error.
        if (error == null || error.networkResponse == null)
        {
            listener.onFailure(-1, context.getResources().getString(R.string.network_error));
        }
        else
        {
            // The HTTP status becomes the error code, so a 500 reply gives onFailure(500,
            // server_error text).
            listener.onFailure(error.networkResponse.statusCode, context.getResources().getString(R.string.server_error));
        }
    }

    /**
     * onSuccess is generic per call, so T is chosen at the call site and implementers cast data to
     * the class they passed with the request. data may be null, a JSONObject when clazz was null,
     * or an instance of clazz.
     */
    public interface ResponseListener
    {
        <T> void onSuccess(T data);

        void onFailure(int errorCode, String errorMsg);
    }
}
