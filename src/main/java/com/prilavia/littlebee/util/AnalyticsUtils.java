/*
 * Static wrappers that forward profile sign-in and sign-off, screen resume and pause, and named
 * events to the Umeng MobclickAgent SDK, so callers never touch the SDK directly.
 */
package com.prilavia.littlebee.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtils {
    public static void signIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    public static void signOff() {
        MobclickAgent.onProfileSignOff();
    }

    public static void trackResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void trackPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void logEvent(Context context, String event){
        MobclickAgent.onEvent(context, event);
    }
}
