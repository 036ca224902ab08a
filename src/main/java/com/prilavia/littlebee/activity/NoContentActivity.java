/*
 * Static placeholder screen that shows activity_no_content_city under a black status bar and does
 * nothing else.
 */
package com.prilavia.littlebee.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.StatusBarUtil;

public class NoContentActivity extends FragmentActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_content_city);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }

}
