// Stand-in for OkGo 2.x's PostRequest: headers and form/multipart params, sent by OkHttp;
// the callback runs on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private boolean multipart;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest headers(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
        return this;
    }

    public PostRequest isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    public PostRequest params(String key, File file) {
        files.put(key, file);
        return this;
    }

    public PostRequest params(String key, String value, boolean... isReplace) {
        // isReplace is ignored, so a later value always replaces an earlier one under the same
        // key, whereas OkGo keeps both values when isReplace is false.
        values.put(key, value);
        return this;
    }

    public PostRequest params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    private RequestBody body() {
        if (!multipart && files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : values.entrySet()) form.add(e.getKey(), e.getValue());
            return form.build();
        }
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : values.entrySet()) b.addFormDataPart(e.getKey(), e.getValue());
        for (Map.Entry<String, File> e : files.entrySet()) {
            File f = e.getValue();
            String type = URLConnection.guessContentTypeFromName(f.getName());
            b.addFormDataPart(e.getKey(), f.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), f));
        }
        return b.build();
    }

    public void execute(final StringCallback callback) {
        final Call call;
        try {
            Request.Builder rb = new Request.Builder().url(url).post(body());
            for (Map.Entry<String, String> e : headers.entrySet()) rb.header(e.getKey(), e.getValue());
            call = OkGo.getOkHttpClient().newCall(rb.build());
        } catch (final RuntimeException e) {
            MAIN.post(new Runnable() {
                public void run() { callback.onError(null, null, e); }
            });
            return;
        }
        call.enqueue(new Callback() {
            public void onFailure(final Call c, final IOException e) {
                MAIN.post(new Runnable() {
                    public void run() { callback.onError(c, null, e); }
                });
            }

            public void onResponse(final Call c, final Response response) {
                String s = null;
                IOException err = null;
                try {
                    s = response.body().string();
                } catch (IOException e) {
                    err = e;
                }
                final String body = s;
                final Exception ex = err != null ? err
                        : response.isSuccessful() ? null : new IOException("HTTP " + response.code());
                MAIN.post(new Runnable() {
                    public void run() {
                        if (ex == null) callback.onSuccess(body, c, response);
                        else callback.onError(c, response, ex);
                    }
                });
            }
        });
    }
}
