/*
 * Splash screen that decides where the app starts after a short delay. On first launch, tracked by
 * the isFirstInto preference, it opens the guide and waits for its result. Otherwise it goes to
 * the main screen when logged in or to login, and waits longer when the app config is still empty.
 * Pending delayed messages are removed on destroy, so no navigation fires after the screen is
 * gone.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.BaseActivity;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.global.WeakActivityHandler;
import com.prilavia.littlebee.util.PreferenceStore;

public class WelcomeActivity extends BaseActivity {

	private static final int MSG_COOKIE_VERIFY = 20;
	private static final int MSG_OPEN_GUIDE_DELAYED = 10;

	private WeakActivityHandler handler = new WeakActivityHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_OPEN_GUIDE_DELAYED:
					openGuide();
					break;
				case MSG_COOKIE_VERIFY:
					navigateNext();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.welcome;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// isFirstInto defaults to true, so a fresh install shows the guide.
		if (PreferenceStore.getInstance(this).getBoolean("isFirstInto", true)) {
			handler.sendEmptyMessageDelayed(MSG_OPEN_GUIDE_DELAYED, 500);
		} else {
			if (AppConfigManager.isConfigEmpty()) {
				handler.sendEmptyMessageDelayed(MSG_COOKIE_VERIFY, 3000);
			} else {
				handler.sendEmptyMessageDelayed(MSG_COOKIE_VERIFY, 500);
			}
		}
	}

	private void navigateNext() {
		Intent intent = null;
		if (UserManager.isLoggedIn()) {
			intent = MainContainActivity.createIntent(this, 1);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void openGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the guide clears the first-launch flag and moves on. Any other
		// result leaves the flag set, so the guide shows again on the next launch.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			PreferenceStore.getInstance(this).setBoolean("isFirstInto", false);

			navigateNext();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
