/*
 * Shows the about screen by filling the title, the service phone number and service hours read
 * from UserManager, and a fixed version label into the root view handed to initContent;
 * getLayoutId names the layout that view comes from.
 */
package com.prilavia.littlebee.activity;

import android.view.View;
import android.widget.TextView;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.global.UserManager;

/**
 * 关于app页面
 */
public class AppInfoActivity extends NativeBaseActivity {

    @Override
    protected void initContent(View rootView) {
        titlebar.setTitle("关于我们");
        ((TextView) rootView.findViewById(R.id.serverPhoneNumber)).setText(UserManager.getServiceTelephone());
        ((TextView) rootView.findViewById(R.id.serverTime)).setText(UserManager.getServiceTime());
        ((TextView) rootView.findViewById(R.id.appVersionNumber)).setText("v3.3.4");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_info;
    }
}
