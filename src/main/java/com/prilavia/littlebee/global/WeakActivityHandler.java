/*
 * A Handler that references its FragmentActivity only weakly, so pending messages don't keep the
 * activity reachable. handleMessage fetches the activity and stops if it has been collected.
 */
package com.prilavia.littlebee.global;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * 持有Activity弱引用的Handler
 */
public class WeakActivityHandler extends Handler
{

    private final WeakReference<FragmentActivity> activityRef;

    public WeakActivityHandler(FragmentActivity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        FragmentActivity activity = activityRef.get();
        if (activity == null)
        {
            return;
        }
    }
}
