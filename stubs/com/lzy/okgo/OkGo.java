// Stand-in for OkGo 2.x (com.lzy.okgo), which no registry serves: only the entry point the app calls.
// Requests are carried out by OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
