/*
 * Profile screen that fills name, phone, city and referrer phone from UserManager. On every resume
 * it asks getBeeInfo.html for the real-name certification state. The certification row gets a
 * click listener only when that request reports the user is not certified, so the certification
 * screen is reachable only then. Logout goes through a confirm dialog and then a POST to
 * logout.html; on success it clears the session and stored messages, closes the main screen and
 * opens login.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.fragment.dialog.CommonDialog;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.util.AnalyticsUtils;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.MessageDao;

import org.json.JSONObject;

public class UserInfoActivity extends NativeBaseActivity implements View.OnClickListener {

	private Button logoutButton;
	private TextView nameText;
	private TextView phoneText;
	private TextView cityText;
	private TextView recommendPhoneText;

	// name certification
	private RelativeLayout realNameLayout;
	private TextView certificationTagText;
	private TextView certificationText;
	private ImageView arrowIcon;

	// phone
	private RelativeLayout phoneLayout;
	private ImageView phoneArrowIcon;

	/**
	 * The real-name case fires only after updateCertificationStatus(false) has attached the
	 * listener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_logout:
			showLogoutDialog();
			break;

		case R.id.rl_phone:
			Intent changePhoneIntent = new Intent(UserInfoActivity.this, ChangePhoneActivity.class);
			startActivity(changePhoneIntent);
			break;

		case R.id.rl_real_name:
			Intent certificationIntent = new Intent(UserInfoActivity.this, CertificationNameActivity.class);
			startActivity(certificationIntent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initContent(View view) {
		titlebar.setTitle("个人资料");
		this.logoutButton = (Button) view.findViewById(R.id.bt_logout);
		this.nameText = (TextView) view.findViewById(R.id.tv_name);
		this.phoneText = (TextView) view.findViewById(R.id.tv_phone);
		this.cityText = (TextView) view.findViewById(R.id.tv_city);
		this.recommendPhoneText = (TextView) view.findViewById(R.id.tv_recommendPhone);

		// name certification init
		this.realNameLayout = (RelativeLayout) view.findViewById(R.id.rl_real_name);
		this.certificationText = (TextView) view.findViewById(R.id.tv_certification_text);
		this.certificationTagText = (TextView) view.findViewById(R.id.tv_certification_tag);
		this.arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);

		this.phoneLayout = (RelativeLayout) view.findViewById(R.id.rl_phone);
		this.phoneArrowIcon = (ImageView) view.findViewById(R.id.iv_phone_arrow);

		// The real-name row gets no listener here; loadBeeInfo decides that later.
		showUserInfo();

		this.logoutButton.setOnClickListener(this);
		this.phoneLayout.setOnClickListener(this);
	}

	/**
	 * Each value is set only when non-empty, so an empty value keeps the layout's default text.
	 */
	private void showUserInfo() {

		if (!TextUtils.isEmpty(UserManager.getBeeName())) {
			this.nameText.setText(UserManager.getBeeName());
		}

		if (!TextUtils.isEmpty(UserManager.getBeePhone())) {
			this.phoneText.setText(UserManager.getBeePhone());
		}

		if (!TextUtils.isEmpty(UserManager.getCityName())) {
			this.cityText.setText(UserManager.getCityName());
		}

		if (!TextUtils.isEmpty(UserManager.getRecommendPhone())) {
			this.recommendPhoneText.setText(UserManager.getRecommendPhone());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_info;
	}

	/**
	 * Builds the confirm dialog from string resources passed as arguments. The confirm and cancel
	 * listeners both dismiss it first.
	 */
	private void showLogoutDialog() {

		final CommonDialog commonDialog = new CommonDialog();

		Bundle bundle = new Bundle();
		bundle.putString("content", getResources().getString(R.string.logout));
		bundle.putString("okText", getResources().getString(R.string.confirm));
		bundle.putString("cancelText", getResources().getString(R.string.cancel));
		commonDialog.setArguments(bundle);

		commonDialog.setOkListener(new CommonDialog.OkListener() {

			@Override
			public void onOk() {
				commonDialog.dismiss();
				// The analytics event is logged before the request, so it is recorded even if
				// logout fails.
				AnalyticsUtils.logEvent(UserInfoActivity.this,"ziliao_tuichu");
				RequestManager.sendRequest(Request.Method.POST, "logout.html", null, null,
						new RequestManager.ResponseListener() {

							@Override
							public <T> void onSuccess(T data) {
								// Order on success: sign off analytics, clear the stored user and
								// all messages, finish the main container, then open login and
								// close this screen.
								AnalyticsUtils.signOff();
								UserManager.logout();
								MessageDao.getInstance().clearAllMessages();
								ActivityStack.finishByPageName("MainContainActivity");
								Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(int code, String msg) {
								// On failure the user stays logged in and sees the server message.
								Toast toast = Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_LONG);
								toast.show();
							}
						});
			}
		});

		commonDialog.setCancelListener(new CommonDialog.CancelListener() {

			@Override
			public void onCancel() {
				commonDialog.dismiss();
			}
		});

		commonDialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * When certified, shows the certified tag, hides the arrow and removes the row's listener.
	 * Otherwise, shows the uncertified tag and the arrow and makes the row open the certification
	 * screen.
	 */
	private void updateCertificationStatus(boolean certificationSuccess) {
		if (certificationSuccess) {
			this.certificationTagText.setText("已认证");
			this.certificationTagText.setBackgroundResource(R.drawable.name_certification_bg);
			this.arrowIcon.setVisibility(View.GONE);
			this.realNameLayout.setOnClickListener(null);
		} else {
			this.certificationTagText.setText("未认证");
			this.certificationTagText.setBackgroundResource(R.drawable.name_uncertification_bg);
			this.arrowIcon.setVisibility(View.VISIBLE);
			this.realNameLayout.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		// Reloading on resume picks up a certification made on the screen this one opened.
		super.onResume();
		loadBeeInfo();
	}

	private void loadBeeInfo() {

		RequestManager
				.sendRequest(Request.Method.GET, "getBeeInfo.html", null, null, new RequestManager.ResponseListener() {

					@Override
					public <T> void onSuccess(T data) {
						JSONObject jsonObject = (JSONObject) data;
						Logger.logInfo("UserInfoActivity", "getBeeInfo.html msg:" + jsonObject.toString());

						// Only isVerifier equal to 1 counts as certified; a missing field defaults
						// to 0. The real name is shown only in the certified branch.
						int isVerifier = jsonObject.optInt("isVerifier", 0);
						String realName = jsonObject.optString("realName");

						if (isVerifier == 1) {
							updateCertificationStatus(true);
							certificationText.setText(realName);
							certificationText.setVisibility(View.VISIBLE);
						} else {
							updateCertificationStatus(false);
						}

					}

					@Override
					public void onFailure(int code, String msg) {
						// Failure is only logged, leaving the certification row as it was.
						Logger.logInfo("UserInfoActivity", "getBeeInfo msg:" + msg + ",code:" + code);
					}
				});
	}
}
