/*
 * Shows and hides a 150 by 150 KProgressHUD that uses the custom_hud layout. While the HUD is up,
 * it turns on home interception in the top BaseActivity. dismissHud undoes this, so each showHud
 * call needs a matching dismissHud.
 */
package com.prilavia.littlebee.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.BaseActivity;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.LittleBeeApplication;

public class HudHelper {
    public static LittleBeeApplication application;

    public static KProgressHUD showHud(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.custom_hud, null);

        Activity activity = ActivityStack.getTopActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).enableHomeIntercept();
        }
        return KProgressHUD.create(context).setCustomView(rootView).setSize(150, 150).show();
    }

    public static void dismissHud(KProgressHUD kProgressHUD){
        if(kProgressHUD!=null){
            kProgressHUD.dismiss();
        }
        // The top activity is looked up again here rather than kept from showHud, so the activity
        // that gets disableHomeIntercept and then finishIfPending is whichever one is on top now.
        Activity activity = ActivityStack.getTopActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).disableHomeIntercept();
            ((BaseActivity) activity).finishIfPending();
        }

    }
}
