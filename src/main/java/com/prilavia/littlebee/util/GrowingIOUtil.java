/*
 * Sets or clears the user id and a "cityid" app variable on the GrowingIO singleton, swallowing
 * any exception the SDK throws.
 */
package com.prilavia.littlebee.util;

import com.growingio.android.sdk.collection.GrowingIO;

public class GrowingIOUtil {

    // 设置用户和城市
    public static void setUserAndCity(long uid, int cityId) {
        // A -1 in either argument leaves GrowingIO untouched, so a partial user/city pair is never
        // sent.
        if (uid != -1 && cityId != -1) {
            try {
                GrowingIO instance = GrowingIO.getInstance();
                instance.setUserId(String.valueOf(uid));
                instance.setAppVariable("cityid", String.valueOf(cityId));
            } catch (Exception e) {

            }
        }
    }

    // 清空用户和城市
    public static void clearUserAndCity() {
        try {
            GrowingIO instance = GrowingIO.getInstance();
            instance.clearUserId();
            instance.setAppVariable("cityid", "");
        } catch (Exception e) {

        }
    }
}
