// Stand-in for GrowingIO's analytics entry point (not served): every call is accepted and nothing is sent.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setPageName(Activity activity, String name) {
        return this;
    }

    /**
     * No event leaves the app here, while GrowingIO's track sends the named custom event to its
     * collection service.
     */
    public void track(String event) {
    }

    public void track(String event, JSONObject variables) {
    }

    public GrowingIO setUserId(String userId) {
        return this;
    }

    public GrowingIO clearUserId() {
        return this;
    }

    public GrowingIO setAppVariable(String key, String value) {
        return this;
    }
}
