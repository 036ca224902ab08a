/*
 * Assembles a one-line client description string from fixed app values, the OS release from Build
 * and a device id that DeviceUtils derives from the application-wide context.
 */
package com.prilavia.littlebee.bean;

import android.os.Build;

import com.prilavia.littlebee.global.LittleBeeApplication;
import com.prilavia.littlebee.util.DeviceUtils;

public class AppInfo {
    /**
     * Builds a space-separated list of "key/value" pairs, such as
     * "appIdentifer/com.prilavia.littlebee appVersion/68 ...". Version and channel are fixed here.
     */
    public static String getAppInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("appIdentifer/").append("com.prilavia.littlebee");
        stringBuilder.append(" appVersion/").append(68);
        // Build.VERSION.RELEASE is the user-visible OS version string, not the SDK integer.
        stringBuilder.append(" systemVersion/").append(Build.VERSION.RELEASE);
        stringBuilder.append(" appPlatform/").append("Android");
        stringBuilder.append(" appChannel/").append("flavors_tencent");
        // Reads the static application context, so this depends on that field having been assigned
        // before the call.
        stringBuilder.append(" deviceId/").append(DeviceUtils.getDeviceId(LittleBeeApplication.globalContext));
        return stringBuilder.toString();
    }
}
