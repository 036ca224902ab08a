/*
 * Static screen that only sets its title; the agreement content comes from its layout.
 */
package com.prilavia.littlebee.activity;

import android.view.View;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;

public class UserProtocolActivity extends NativeBaseActivity {

	@Override
	protected void initContent(View view) {
		titlebar.setTitle("叮叮车用户协议");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_protocol;
	}
}
