// Stand-in for Getui's PushManager (com.igexin.sdk, push service SDK, not served): no push server
// is reached; it keeps what it is given (services, alias, tags). A push is delivered by starting
// the registered GTIntentService with a payload extra (see GTIntentService).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private String alias;
    private Tag[] tags;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        this.pushServiceClass = userServiceClass;
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.intentServiceClass = serviceClass;
    }

    public synchronized Class<? extends GTIntentService> getPushIntentService() {
        return intentServiceClass;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    /** Unbinds only the alias that is bound. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    public synchronized String getAlias() {
        return alias;
    }

    /** Returns 0 (success). */
    public synchronized int setTag(Context context, Tag[] tags, String sn) {
        // Every tag array is accepted as given, kept by reference and answered with 0, whereas
        // Getui checks the tags and can return an error code instead.
        this.tags = tags;
        return 0;
    }

    public synchronized Tag[] getTags() {
        return tags;
    }
}
