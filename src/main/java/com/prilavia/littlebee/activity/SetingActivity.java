/*
 * Settings screen showing whether notifications are enabled and whether an upgrade is available,
 * with entries for the user agreement, app info and the system notification settings. pushEnabled
 * is refreshed on creation and on each restart, so coming back from the system settings updates
 * the status. The message-center row opens those settings only while notifications are off. The
 * version row starts an upgrade check whose finish callback refreshes the upgrade status.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.global.AppUpgradeManager;
import com.prilavia.littlebee.util.NotificationUtils;

public class SetingActivity extends NativeBaseActivity implements View.OnClickListener {

	private LinearLayout messageCenterLayout;
	private LinearLayout userProtocolLayout;
	private LinearLayout appInfoLayout;
	private LinearLayout versionInfoLayout;
	private TextView pushStatusText;
	private TextView upgradeStatusText;
	private ImageView pushIcon;
	private ImageView upgradeIcon;
	/**
	 * Cached result of the last refreshPushStatus, read by the message-center click.
	 */
	private boolean pushEnabled;

	@Override
	protected void initContent(View view) {
		titlebar.setTitle("设置");

		this.messageCenterLayout = (LinearLayout) view.findViewById(R.id.ll_messageCenter);
		this.userProtocolLayout = (LinearLayout) view.findViewById(R.id.ll_userProtocol);
		this.appInfoLayout = (LinearLayout) view.findViewById(R.id.ll_appInfo);
		this.versionInfoLayout = (LinearLayout) view.findViewById(R.id.ll_versionInfo);

		this.messageCenterLayout.setOnClickListener(this);
		this.userProtocolLayout.setOnClickListener(this);
		this.appInfoLayout.setOnClickListener(this);
		this.versionInfoLayout.setOnClickListener(this);

		// push and upgrade status
		this.pushStatusText = (TextView) findViewById(R.id.tv_tuisong);
		this.upgradeStatusText = (TextView) findViewById(R.id.tv_upgrade);
		this.pushIcon = (ImageView) findViewById(R.id.icon_tuisong);
		this.upgradeIcon = (ImageView) findViewById(R.id.icon_upgrade);

		refreshPushStatus();
		refreshUpgradeStatus();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_seting;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the system settings goes through onRestart, so the push status is read
		// again here.
		refreshPushStatus();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_messageCenter:

			if (!pushEnabled) {
				NotificationUtils.openNotificationSettings(this);
			}
			break;
		case R.id.ll_userProtocol:
			Intent intent = new Intent(SetingActivity.this, UserProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_appInfo:
			Intent appInfoIntent = new Intent(SetingActivity.this, AppInfoActivity.class);
			startActivity(appInfoIntent);
			break;
		case R.id.ll_versionInfo:

			// The check's finish callback redraws the upgrade row.
			AppUpgradeManager.checkUpgrade(false, new AppUpgradeManager.UpgradeCallback() {

				@Override
				public void onFinish() {
					refreshUpgradeStatus();
				}
			});
			break;
		default:
			break;
		}
	}

	private void refreshPushStatus() {

		// When enabled, the text is grey and the arrow icon is hidden. When disabled, the text is
		// an orange prompt and the arrow is shown.
		pushEnabled = NotificationUtils.isNotificationEnabled(this);
		if (pushEnabled) {
			this.pushStatusText.setText("已开启");
			this.pushStatusText.setTextColor(getResources().getColor(R.color.gray));
			this.pushIcon.setVisibility(View.GONE);
		} else {
			this.pushStatusText.setText("前往开启");
			this.pushStatusText.setTextColor(getResources().getColor(R.color.orange_color));
			this.pushIcon.setVisibility(View.VISIBLE);
		}
	}

	private void refreshUpgradeStatus() {

		// With no upgrade model yet, the row keeps its current text and icon.
		if (AppUpgradeManager.getUpgradeModel() != null) {
			if (!AppUpgradeManager.getUpgradeModel().isNeedUpgrade()) {

				this.upgradeStatusText.setText("当前已是最新版本v3.3.4");
				this.upgradeStatusText.setTextColor(getResources().getColor(R.color.gray));
				this.upgradeIcon.setVisibility(View.GONE);
			} else {

				this.upgradeStatusText.setText("有新版本，马上升级");
				this.upgradeStatusText.setTextColor(getResources().getColor(R.color.orange_color));
				this.upgradeIcon.setVisibility(View.VISIBLE);
			}
		}
	}

}
