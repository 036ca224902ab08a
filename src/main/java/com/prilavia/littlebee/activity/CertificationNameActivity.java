/*
 * Collects a real name and an ID number, lets the user submit them only once both look complete,
 * and posts them to realNameVerifier.html. Text watchers on both fields call updateSubmitState,
 * which swaps the submit button's background and click listener. The server's answer either opens
 * a failure dialog or counts as a pass. On a pass, sourceType (read from the launching intent in
 * initContent) decides whether the page just closes or calls checkBankInfo. checkBankInfo then
 * sends the user to card binding, the cash page or the bank-card page, based on the stored card
 * status.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.util.ServiceCallUtils;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.fragment.dialog.CommonDialog;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.BankInfoModel;
import com.prilavia.littlebee.view.DelayOnClickListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 实名认证
 */
public class CertificationNameActivity extends NativeBaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * TAG is both the log tag and the intent extra key for the source type, so createIntent and
     * readSourceType depend on it staying the same.
     */
    private static final String TAG = "CertificationNameActivity";
    private EditText nameEditText;//名字
    private EditText idEditText;//身份证号
    private LinearLayout submitButton;  //提交按钮
    private LinearLayout successLayout;//成功布局
    private LinearLayout containerLayout;//展示页面
    private int sourceType = 0;//1 提现页面 2 银行卡页面，其他值认证成功后直接关闭

    /**
     * The source type travels under TAG as the extra key, and readSourceType reads it back with
     * that same key. When the extra is absent the default is 0, which makes the page simply close
     * after a successful check.
     */
    public static Intent createIntent(Context context, int sourceType) {
        Intent intent = new Intent(context, CertificationNameActivity.class);
        intent.putExtra(TAG, sourceType);
        return intent;
    }

    private void readSourceType() {
        sourceType = getIntent().getIntExtra(TAG, 0);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void initContent(View view) {
        titlebar.setTitle("实名认证");
        nameEditText = (EditText) view.findViewById(R.id.et_name);
        idEditText = (EditText) view.findViewById(R.id.et_id);
        submitButton = (LinearLayout) view.findViewById(R.id.ll_ok);
        successLayout = (LinearLayout) view.findViewById(R.id.ll_success);
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        // Both fields share this activity as their watcher, so an edit in either one re-checks the
        // button against the current text of both.
        idEditText.addTextChangedListener(this);
        nameEditText.addTextChangedListener(this);
        // 已有姓名时直接填入，焦点移到身份证号
        if (!TextUtils.isEmpty(UserManager.getBeeName())) {
            // The watchers are already attached, so this setText fires afterTextChanged and the
            // button state is recomputed with the prefilled name.
            nameEditText.setText(UserManager.getBeeName());
            idEditText.requestFocus();
        }
        // sourceType is set here but only read later, when a verification call succeeds.
        readSourceType();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certification_name;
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

    /**
     * The button is disabled when either field is empty, or when the ID length is under 18 and not
     * 15. So 15 characters enable it, 16 or 17 disable it, and 18 or more enable it. No other
     * check is made on the ID here.
     */
    private void updateSubmitState() {
        String name = nameEditText.getText().toString();
        String id = idEditText.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id) || (id.length() < 18 && id.length() != 15)) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    /**
     * Runs on every keystroke. Enabling installs a fresh click listener each time, and disabling
     * removes it, so taps on the gray button do nothing.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setBackgroundResource(R.drawable.cash_bg);
            submitButton.setOnClickListener(new DelayOnClickListener() {
                @Override
                public void onDelayClick(View v) {
                    hideKeyboard();
                    submitRealName();
                }
            });
        } else {
            submitButton.setBackgroundResource(R.drawable.cash_gray_bg);
            submitButton.setOnClickListener(null);
        }
    }

    private void submitRealName() {
        // Every response callback dismisses the loading dialog before doing anything else.
        showLoadingDialog();
        String nameStr = nameEditText.getText().toString();
        String idStr = idEditText.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("realName", nameStr);
        params.put("realNumber", idStr);
        Logger.logInfo(TAG, "realNameVerifier");
        RequestManager.sendRequest(Request.Method.POST, "realNameVerifier.html", params, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T o) {
                dismissLoadingDialog();
                JSONObject json = (JSONObject) o;
                // A missing key counts as 0, so the mismatch dialog is shown. A value other than
                // 0, 1 or 2 only dismisses the loading dialog and leaves the form as it is.
                int verifierStatus = json.optInt("verifierStatus", 0);    //0 不通过,1 通过,2重复
                Logger.logInfo(TAG, "realNameVerifier msg:" + json.toString());
                if (verifierStatus == 0) {
                    showResultDialog("请核对姓名及身份证信息一致后再提交", 2);
                } else if (verifierStatus == 1) {
                    Toast.makeText(CertificationNameActivity.this, "实名成功", Toast.LENGTH_SHORT).show();
                    // checkBankInfo's last branch only acts for source types 1 and 2, so every
                    // other value takes the finish path here instead.
                    if (sourceType == 1 || sourceType == 2) {    //先检查银行卡，再跳转到对应页面
                        checkBankInfo();
                    } else {
                        finish();
                    }
                } else if (verifierStatus == 2) {
                    showResultDialog("该身份证已被使用，若不是本人操作，请联系客服", 1);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoadingDialog();
                Toast.makeText(CertificationNameActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * resultType 1 builds a two-button dialog: OK dismisses it and calls
     * ServiceCallUtils.callService with 1, and cancel only dismisses. Any other resultType gives a
     * single dismiss button. The dialog is final so the listeners can dismiss it.
     */
    private void showResultDialog(String content, int resultType) {
        final CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        args.putString("title", "认证失败");
        args.putString("content", content);
        if (resultType == 1) {
            args.putString("okText", "联系客服");
            dialog.setOkListener(new CommonDialog.OkListener() {
                @Override
                public void onOk() {
                    dialog.dismiss();
                    ServiceCallUtils.callService(CertificationNameActivity.this, 1);
                }
            });
            args.putString("cancelText", getResources().getString(R.string.cancel));
            dialog.setCancelListener(new CommonDialog.CancelListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
        } else {
            args.putString("okText", "知道了");
            dialog.setOkListener(new CommonDialog.OkListener() {
                @Override
                public void onOk() {
                    dialog.dismiss();
                }
            });
        }

        dialog.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "");
    }

    private void hideKeyboard() {
        // peekDecorView gives null if the window has no decor view yet, and then nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 检测是否关联银行卡
     */
    private void checkBankInfo() {
        // No loading dialog wraps this request. On failure a toast is shown and the page stays
        // open with the verification already done.
        RequestManager.sendRequest(Request.Method.GET, "getBankInfo.html", null, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T o) {
                JSONObject json = (JSONObject) o;
                Logger.logInfo(TAG, "getBankInfo msg:" + json.toString());
                // A missing key counts as 0 and leads to card binding. Values other than 0 and 1
                // leave the page open with nothing shown.
                int exists = json.optInt("exists", 0);    //是否已经绑定银行卡。0代表未绑定
                if (exists == 0) {//未绑定银行卡，进入绑卡页面
                    Intent intent = BindCardActivity.createIntent(CertificationNameActivity.this, "下一步", null, 0);
                    startActivity(intent);
                    // Each branch that opens a page also finishes this one, so going back does not
                    // return to the form.
                    finish();
                } else if (exists == 1) {
                    // bankInfo is read as a JSON string and parsed by Gson. A null result returns
                    // early, leaving the user on this page with no message.
                    BankInfoModel bankinfoModel = new Gson().fromJson(json.optString("bankInfo"), BankInfoModel.class);
                    if (bankinfoModel == null) {
                        return;
                    } else if (bankinfoModel.status == 1 || bankinfoModel.status == 2) {
                        Intent intent = BindCardActivity.createIntent(CertificationNameActivity.this, "下一步", null, 0);
                        startActivity(intent);
                        finish();
                    } else {
                        if (sourceType == 1) {
                            Intent intent = new Intent(CertificationNameActivity.this, CashActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (sourceType == 2) {
                            Intent intent = new Intent(CertificationNameActivity.this, MyBankCardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.logInfo(TAG, "getBankInfo.html msg:" + msg + ",code:" + code);
                Toast.makeText(CertificationNameActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
