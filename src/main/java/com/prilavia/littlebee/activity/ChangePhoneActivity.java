/*
 * Lets the user change the phone number: first request an SMS code for the typed number, then
 * submit the number and the code together to modifyBeePhone.html. Text watchers on the phone and
 * code fields enable submit only while both are non-empty. A successful code request starts a
 * Timer whose background task posts a falling count to countdownHandler. The handler updates the
 * send-code label on the main thread and cancels the timer when the count reaches zero, and
 * onDestroy also cancels it.
 */
package com.prilavia.littlebee.activity;

import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.global.WeakActivityHandler;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.LoginModel;
import com.prilavia.littlebee.view.DelayOnClickListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneActivity extends NativeBaseActivity implements TextWatcher, View.OnClickListener {
    private EditText phoneEditText;                 //手机号
    private TextView sendCodeView;                  //发送验证码
    private EditText codeEditText;                  //短信验证码
    private LinearLayout submitLayout;              //提交按钮
    private Timer countdownTimer;                   //验证码计时器
    /**
     * Runs on the main thread, with msg.what as the seconds left. A positive value shows "Ns".
     * Zero or less restores the resend label and colors, re-enables the view and cancels the
     * timer.
     */
    private WeakActivityHandler countdownHandler = new WeakActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                sendCodeView.setText((msg.what) + "s");
            } else {
                sendCodeView.setTextColor(Color.parseColor("#ff6800"));
                sendCodeView.setText(R.string.resend);
                sendCodeView.setEnabled(true);
                sendCodeView.setBackgroundColor(Color.WHITE);
                countdownTimer.cancel();
            }
        }
    };

    @Override
    protected void initContent(View view) {
        titlebar.setTitle("更换手机号");
        phoneEditText = (EditText) view.findViewById(R.id.et_phone);
        sendCodeView = (TextView) view.findViewById(R.id.tv_code);
        codeEditText = (EditText) view.findViewById(R.id.et_verifyCode);
        submitLayout = (LinearLayout) view.findViewById(R.id.ll_ok);
        phoneEditText.addTextChangedListener(this);
        codeEditText.addTextChangedListener(this);
        sendCodeView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null until the first code request succeeds. Cancelling it stops the task
        // from posting further messages after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    private void updateSubmitState() {
        String phone = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        // Only emptiness is checked. The phone format and code length are not validated here.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitLayout.setBackgroundResource(R.drawable.cash_bg);
            submitLayout.setOnClickListener(new DelayOnClickListener() {
                @Override
                public void onDelayClick(View v) {
                    // Both fields are read at tap time, so the values sent are whatever is typed
                    // when the button is pressed.
                    submitPhoneChange(phoneEditText.getText().toString(), codeEditText.getText().toString());
                }
            });
        } else {
            submitLayout.setBackgroundResource(R.drawable.cash_gray_bg);
            submitLayout.setOnClickListener(null);
        }
    }

    /**
     * 获取验证码
     *
     * @param phoneNumber 手机号
     */
    private void requestCaptcha(String phoneNumber) {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        // The number is sent exactly as typed, including empty, since no check is made before this
        // request.
        params.put("phone", phoneNumber);
        RequestManager.sendRequest(Request.Method.POST, "checkPhoneCaptcha.html", params, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), R.string.captcha_sended, Toast.LENGTH_LONG).show();
                // 60s shows at once. The task's first run comes one second later with 59, then 58
                // and so on down to 0, when the handler resets the label.
                sendCodeView.setText("60s");
                // A disabled TextView gets no clicks, so onClick cannot request another code until
                // the handler re-enables it at zero.
                sendCodeView.setEnabled(false);
                sendCodeView.setTextColor(Color.parseColor("#9b9b9b"));
                countdownTimer = new Timer();
                countdownTimer.schedule(new TimerTask() {
                    int countdown = 59;

                    @Override
                    public void run() {
                        Message msgMessage = countdownHandler.obtainMessage();
                        // The post-decrement sends the current value and then lowers it, so the
                        // messages carry 59, 58, … 0 in order.
                        msgMessage.what = countdown--;
                        countdownHandler.sendMessage(msgMessage);
                    }
                }, 1000, 1000);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoadingDialog();
                Toast.makeText(ChangePhoneActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 提交改手机号
     *
     * @param phone   新手机号
     * @param captcha 短信验证码
     */
    private void submitPhoneChange(String phone, String captcha) {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        // cid is the current user's id from UserManager, sent as a string.
        params.put("cid", String.valueOf(UserManager.getBeeId()));
        params.put("phone", phone);
        params.put("captcha", captcha);
        // LoginModel.class is passed as the response type, but onSuccess ignores the result. It
        // only shows a toast, leaving the page open and not updating any user data here.
        RequestManager.sendRequest(Request.Method.POST, "modifyBeePhone.html", params, LoginModel.class, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T o) {
                dismissLoadingDialog();
                Toast.makeText(ChangePhoneActivity.this, "修改成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoadingDialog();
                Toast.makeText(ChangePhoneActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only tv_code has this activity as its click listener, registered in initContent.
        switch (v.getId()) {
            case R.id.tv_code:
                requestCaptcha(phoneEditText.getText().toString());
                break;
        }
    }
}
