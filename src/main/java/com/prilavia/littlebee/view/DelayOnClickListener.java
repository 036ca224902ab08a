/*
 * Click listener that drops any tap arriving less than 300 ms after the last accepted one and
 * passes every other tap to onDelayClick.
 */
package com.prilavia.littlebee.view;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.util.Logger;

public abstract class DelayOnClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private Object tag;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 300) { // 300ms
            Logger.logWarn("DelayOnClickListener","连点");
        } else {
            // Only accepted taps reset the clock. If a tap is accepted at 1000, a tap at 1200 is
            // dropped, and one at 1350 passes because 350 is not under 300.
            lastClickTime = now;
            if (tag != null) v.setTag(tag);
            onDelayClick(v);
        }
    }

    public abstract void onDelayClick(View v);
}
