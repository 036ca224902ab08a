/*
 * Pairs a page name with an Activity instance so the two can be kept together.
 */
package com.prilavia.littlebee.model;

import android.app.Activity;

public class ActivityMap {

    public String pageName;
    public Activity activity;

    public ActivityMap(String pageName, Activity activity) {
        this.pageName = pageName;
        this.activity = activity;
    }
}
