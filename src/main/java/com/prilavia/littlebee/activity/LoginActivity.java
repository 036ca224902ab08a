/*
 * Login screen using a phone number and an SMS captcha. The captcha button checks the number,
 * saves it as "Phone" for prefilling next time, and posts captcha.html. On success a Timer counts
 * down 60 seconds through countdownHandler before the button can be pressed again. Login checks
 * both fields and the protocol checkbox, posts login.html, stores the returned LoginModel, starts
 * several background fetches, and routes to registration or the main screen by user status. Two
 * back presses within 1.5 s send the user to the home screen.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.global.WeakActivityHandler;
import com.prilavia.littlebee.model.LoginModel;
import com.prilavia.littlebee.util.AnalyticsUtils;
import com.prilavia.littlebee.util.PreferenceStore;
import com.prilavia.littlebee.util.ServiceCallUtils;
import com.prilavia.littlebee.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends NativeBaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private PreferenceStore preferences;
    private ImageView bannerView;
    /**
     * Starts checked, and is toggled by the agree button together with its icon.
     */
    private boolean agreed = true;

    private Button loginButton;
    private Button captchaButton;
    private ImageButton callServiceButton;
    private ImageButton agreeButton;
    private TextView protocolText;

    /**
     * Starts at zero, so the first back press always only shows the quit toast.
     */
    private long lastBackPressTime;

    Timer captchaTimer;

    /**
     * Receives one message per second from the captcha Timer's background thread and updates the
     * button from the handler. msg.what carries the seconds left.
     */
    private WeakActivityHandler countdownHandler = new WeakActivityHandler(LoginActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Values 59 down to 1 are shown as a countdown. The tick carrying 0 arrives 60 seconds
            // after the request and restores the button.
            if (msg.what > 0) {
                captchaButton.setText(msg.what + "s");
            } else {
                captchaButton.setTextColor(Color.parseColor("#ff6800"));
                captchaButton.setText(R.string.resend);
                captchaButton.setEnabled(true);
                captchaButton.setBackgroundColor(Color.WHITE);
                // captchaTimer is already assigned here, because requestCaptcha sets it before
                // scheduling the first tick.
                captchaTimer.cancel();
            }
        }

    };

    @Override
    protected void initContent(View view) {
        titlebar.setTitle("欢迎加入");
        titlebar.setLeftIconButtonVisible(false);
        titlebar.setRightTextButtonVisible(false);
        preferences = PreferenceStore.getInstance(this);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        // Prefills the number last saved by a captcha request and moves the cursor to its end.
        if (!TextUtils.isEmpty(preferences.getString("Phone", ""))) {
            String phone = preferences.getString("Phone", "");
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }

        verifyCodeEdit = (EditText) view.findViewById(R.id.et_verifyCode);
        loginButton = (Button) view.findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);
        captchaButton = (Button) view.findViewById(R.id.bt_getCaptcha);
        captchaButton.setOnClickListener(this);
        bannerView = (ImageView) view.findViewById(R.id.banner);
        //高度自适应
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Keeps the banner at a 2:1 aspect ratio. A screen 1080 px wide gives a banner 540 px
        // tall.
        linearLayoutParams.height = dm.widthPixels / 2;
        bannerView.setLayoutParams(linearLayoutParams);

        callServiceButton = (ImageButton) view.findViewById(R.id.bt_playPhone);
        callServiceButton.setOnClickListener(this);
        agreeButton = (ImageButton) view.findViewById(R.id.bt_agree_protocol);
        agreeButton.setOnClickListener(this);
        protocolText = (TextView) view.findViewById(R.id.tv_agree_protocol);
        protocolText.setOnClickListener(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so none reach the handler after the activity is gone.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
    }

    /**
     * The loading dialog shown here is dismissed in both the success and failure callbacks.
     */
    private void login(String phone, String captcha) {

        showLoadingDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("captcha", captcha);
        RequestManager.sendRequest(Request.Method.POST, "login.html", params, LoginModel.class, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T data) {
                dismissLoadingDialog();
                AnalyticsUtils.signIn(((LoginModel) data).getBee().beePhone);
                AnalyticsUtils.logEvent(LoginActivity.this, "denglu_jiaru");
                UserManager.setLoginModel(((LoginModel) data));
                UserManager.fetchMessageCount();
                AppConfigManager.fetchConfig();
                UserManager.fetchBeeInfo();
                // Status 0 opens registration without finishing, so back returns to this screen.
                // Any other status opens the main container and finishes the login screen.
                if (UserManager.getStatus() == 0) {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                } else {
                    startActivity(MainContainActivity.createIntent(LoginActivity.this, 1));
                    finish();
                }
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                dismissLoadingDialog();
                // Error code 5677 leads to NoContentActivity instead of a toast. Every other
                // failure shows the server's message.
                if (errorcode == 5677) {
                    startActivity(new Intent(LoginActivity.this, NoContentActivity.class));
                } else {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void requestCaptcha(String phone) {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        RequestManager.sendRequest(Request.Method.POST, "captcha.html", params, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T data) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), R.string.captcha_sended, Toast.LENGTH_LONG).show();
                // The button shows 60s straight away. The timer's first tick comes after 1000 ms
                // and carries 59, and each later tick is one second and one less.
                captchaButton.setText("60s");
                captchaButton.setEnabled(false);
                captchaButton.setTextColor(Color.parseColor("#9b9b9b"));
                captchaTimer = new Timer();
                captchaTimer.schedule(new TimerTask() {
                    int countdown = 59;

                    @Override
                    public void run() {
                        Message msg = countdownHandler.obtainMessage();
                        // Sends the current value and then decrements it, so the messages run 59,
                        // 58, … 0.
                        msg.what = countdown--;
                        countdownHandler.sendMessage(msg);
                    }
                }, 1000, 1000);
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                dismissLoadingDialog();
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, even for buttons that don't use them.
        String phone = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        switch (v.getId()) {
            case R.id.bt_login:
                // Text equal to the prompt string counts as empty. The phone must be exactly 11
                // characters, and its characters are not checked to be digits.
                if (TextUtils.isEmpty(phone)||getString(R.string.must_phone).equals(phone)) {
                    ToastUtils.showToastRes(LoginActivity.this, R.string.must_phone);
                    return;
                }
                if (phone.length() != 11) {
                    ToastUtils.showToastRes(LoginActivity.this, R.string.phone_error);
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)||getString(R.string.must_captcha).equals(verifyCode)) {
                    ToastUtils.showToastRes(LoginActivity.this, R.string.must_captcha);
                    return;
                }
                if (!agreed) {
                    ToastUtils.showToastRes(LoginActivity.this, R.string.observe_protocol);
                    return;
                }
                login(phone, verifyCode);
                break;
            case R.id.bt_playPhone:
                AnalyticsUtils.logEvent(this, "denglu_rengong");
                ServiceCallUtils.callService(LoginActivity.this, 0);
                break;
            case R.id.tv_agree_protocol:
                startActivity(new Intent(LoginActivity.this, UserProtocolActivity.class));
                break;
            case R.id.bt_agree_protocol:
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(R.mipmap.icon_non_select);
                } else {
                    agreed = true;
                    agreeButton.setImageResource(R.mipmap.icon_select);
                }
                break;
            case R.id.bt_getCaptcha:
                // Unlike login, text equal to the prompt returns here without a toast.
                if (getString(R.string.must_phone).equals(phone)) {
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastRes(LoginActivity.this, R.string.must_phone);
                    return;
                }
                if (phone.length() != 11) {
                    ToastUtils.showToastRes(LoginActivity.this, R.string.phone_error);
                    return;
                }
                // The number is saved before the request, so it is kept even if the request fails.
                preferences.setString("Phone", phone);
                requestCaptcha(phone);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            // Consumes every back press, so the activity is never closed by back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackKey() {
        // For example, a press at 0 ms shows the toast, and a press at 1000 ms goes home. A press
        // at 2000 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 1500) {
            Toast.makeText(getApplicationContext(), R.string.quit_app, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Sends the user to the launcher while leaving this activity alive in its task.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }
}
