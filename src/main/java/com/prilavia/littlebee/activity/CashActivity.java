/*
 * Withdrawal screen that loads the balance, fee, limits and default card from addWithdrawInit.html
 * into balanceAmount and displays them. Each edit of the amount is trimmed to at most two decimals
 * by afterTextChanged, which then calls refreshAmountState. refreshAmountState compares the amount
 * in cents with the limits and toggles the confirm button and fee text. Confirming posts
 * addWithdraw.html with the typed amount and any card picked through MyBankCardActivity. Success
 * opens CashSuccessActivity; an error reply shows a dialog whose OK loads the bank info and opens
 * BindCardActivity.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.fragment.dialog.CommonDialog;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.BalanceAmount;
import com.prilavia.littlebee.model.BankCardModel;
import com.prilavia.littlebee.model.BankInfoModel;
import com.prilavia.littlebee.model.WithdrawModel;
import com.prilavia.littlebee.util.CalcTextUtils;
import com.prilavia.littlebee.util.FormatUtil;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.view.DelayOnClickListener;
import com.prilavia.littlebee.view.Titlebar;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CashActivity extends NativeBaseActivity implements TextWatcher, View.OnClickListener {
    private LinearLayout selectBankLayout;
    private EditText cashNumInput;
    private ImageView bankIconView;
    private TextView bankNameView;
    private TextView bankNumView;
    private TextView allCountView;
    private TextView allMoneyView;
    private TextView toastView;
    private TextView limitMoneyView;
    private TextView symbolView;
    private LinearLayout confirmLayout;
    private View dividerLine;

    /**
     * Null until addWithdrawInit.html succeeds; every method that reads it checks for null, except
     * showRange, which is reached only from showBalanceInfo after that check.
     */
    private BalanceAmount balanceAmount;
    /**
     * Set from the picker result; once set it takes precedence over balanceAmount's default card,
     * both when reopening the picker and for the bankInfoId sent on submit.
     */
    private BankCardModel selectedBankCard;

    @Override
    protected void initContent(View parent) {
        titlebar.setTitle("提现");
        titlebar.setOnTitleClickListener(new Titlebar.OnTitleClickListener() {
            @Override
            public boolean onLeftClick() {
                finish();
                return false;
            }

            @Override
            public void onRightClick() {

            }
        });

        selectBankLayout = (LinearLayout) parent.findViewById(R.id.ll_select_bank);
        bankIconView = (ImageView) parent.findViewById(R.id.iv_icon);
        bankNameView = (TextView) parent.findViewById(R.id.tv_bank_name);
        bankNumView = (TextView) parent.findViewById(R.id.tv_bank_num);
        cashNumInput = (EditText) parent.findViewById(R.id.cash_num);
        allCountView = (TextView) parent.findViewById(R.id.tv_all_count);
        allMoneyView = (TextView) parent.findViewById(R.id.tv_all_money);
        toastView = (TextView) parent.findViewById(R.id.tv_toast);
        confirmLayout = (LinearLayout) parent.findViewById(R.id.ll_ok);
        dividerLine = parent.findViewById(R.id.line);
        limitMoneyView = (TextView) parent.findViewById(R.id.tv_limit_money);
        symbolView = (TextView) parent.findViewById(R.id.tv_symbol);
        selectBankLayout.setOnClickListener(this);
        allCountView.setOnClickListener(this);

        cashNumInput.addTextChangedListener(this);

        // The request is asynchronous; until it returns, balanceAmount is null and
        // refreshAmountState accepts no amount.
        loadWithdrawInit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash;
    }

    //金额小数点后 只允许输入两位
    private boolean isValidAmount(String str) {
        String amountStr = "^\\d+\\.?\\d{0,2}$";
        Pattern pattern = Pattern.compile(amountStr);
        return pattern.matcher(str).matches();
    }

    /**
     * Recomputes the highlight, confirm button and fee text from the current text. The text is
     * converted to cents with rounding, e.g. "12.34" gives 1234, and unparsable text leaves amount
     * at 0. Limits and fee are truncated to long before comparison.
     */
    private void refreshAmountState() {
        String currentCount = cashNumInput.getText().toString();
        Logger.logInfo(CashActivity.class.getSimpleName(), "currentCount:" + currentCount);
        long amount = 0;
        if (!TextUtils.isEmpty(currentCount)) {
            //对金额进行乘100 处理
            try {
                // Rounding absorbs floating error: 0.29 * 100 is 28.999999999999996 as a double,
                // and Math.round turns it into 29.
                amount = Math.round(Double.parseDouble(currentCount) * 100);
                Logger.logInfo(CashActivity.class.getSimpleName(), "mBalance:" + amount);
            } catch (Exception ignored) {
            }

            if (balanceAmount != null) {
                long total = (long) balanceAmount.countAmount;
                long minAmount = (long) balanceAmount.lowerLimit;
                long maxAmount = (long) balanceAmount.upperLimit;
                long withdrawFee = (long) balanceAmount.withdrawFee;
                Logger.logInfo(CashActivity.class.getSimpleName(), "total:" + total + ",minAmount:" + minAmount
                        + ",maxAmount:" + maxAmount);
                // The ceiling drops to the balance only when the balance lies strictly between the
                // limits. With limits 1000–1000000, a balance of 5000 gives a ceiling of 5000. A
                // balance of 500 leaves the ceiling at 1000000.
                maxAmount = total < maxAmount && total > minAmount ? total : maxAmount;
                if (amount > maxAmount) {
                    setHighlight(true);
                    setConfirmEnabled(false);
                    showFeeInfo(0);
                } else if (amount < minAmount) {
                    setHighlight(true);
                    setConfirmEnabled(false);
                    showFeeInfo(0);
                } else {
                    setHighlight(false);
                    if (amount > 0) {
                        // The amount must be larger than the fee: 1000 with a fee of 200 enables
                        // confirm and shows 800 arriving, while exactly 200 stays disabled.
                        if (amount - withdrawFee > 0) {
                            setConfirmEnabled(true);
                            showFeeInfo(amount);
                        } else {
                            setConfirmEnabled(false);
                            showFeeInfo(0);
                        }
                    }
                }
            } else {
                // No limits are loaded yet, so the input is neither flagged red nor accepted.
                setHighlight(false);
                setConfirmEnabled(false);
                showFeeInfo(0);
            }
        } else {
            setHighlight(false);
            setConfirmEnabled(false);
            showFeeInfo(0);
        }
    }

    /**
     * While free withdrawals remain, shows the remaining count and the per-withdrawal fee that
     * applies afterwards, whatever the amount. Otherwise it shows the fee alone for amount 0, or
     * the fee plus what arrives (amount minus fee) for a positive amount. Nothing is written while
     * balanceAmount is null.
     */
    private void showFeeInfo(long amount) {
        if (balanceAmount != null) {
            if (balanceAmount.freeWithdrawCount > 0) {
                //免费
                toastView.setText(Html.fromHtml("<font color='#9b9b9b'>本月还可免费提现</font>" +
                        "<font color='#ff6800'>" + balanceAmount.freeWithdrawCount + "</font>" +
                        "<font color='#9b9b9b'>次，超出收取手续费</font>" +
                        "<font color='#ff6800'>" + FormatUtil.formatYuan(balanceAmount.withdrawFee) + "元/次</font>"));
            } else {
                if (amount == 0) {
                    //先转换金额
                    toastView.setText(Html.fromHtml("<font color='#9b9b9b'>收取手续费</font>" +
                            "<font color='#ff6800'>" + FormatUtil.formatYuan(balanceAmount.withdrawFee) + "元"));
                } else {
                    //先转换金额
                    long withdraw = (long) balanceAmount.withdrawFee;
                    toastView.setText(Html.fromHtml("<font color='#9b9b9b'>收取手续费</font>" +
                            "<font color='#ff6800'>" + FormatUtil.formatYuan(balanceAmount.withdrawFee) + "元</font>" +
                            "<font color='#9b9b9b'>，到账金额</font>" +
                            "<font color='#ff6800'>" + FormatUtil.formatCents(amount - withdraw) + "元</font>"));
                }
            }
        }
    }

    //设置标记
    private void setHighlight(boolean highlight) {
        // Red marks an amount outside the limits; the grey colours restore the normal look.
        if (highlight) {
            symbolView.setTextColor(Color.parseColor("#EC0000"));
            cashNumInput.setTextColor(Color.parseColor("#EC0000"));
            dividerLine.setBackgroundColor(Color.parseColor("#EC0000"));
        } else {
            symbolView.setTextColor(Color.parseColor("#484848"));
            cashNumInput.setTextColor(Color.parseColor("#484848"));
            dividerLine.setBackgroundColor(Color.parseColor("#D7D7D7"));
        }
    }

    //设置是否可以点击
    private void setConfirmEnabled(boolean enabled) {
        // The click listener exists only while enabled, so the grey button does nothing. A new
        // listener is attached on each enabling refresh, which means each keystroke that leaves a
        // valid amount.
        if (enabled) {
            confirmLayout.setBackgroundResource(R.drawable.cash_bg);
            confirmLayout.setOnClickListener(new DelayOnClickListener() {
                @Override
                public void onDelayClick(View v) {
                    // The raw text is sent as typed in yuan, e.g. "12.5", not the cents figure
                    // computed in refreshAmountState.
                    String cashNum = cashNumInput.getText().toString();
                    submitWithdraw(cashNum);
                }
            });
        } else {
            confirmLayout.setBackgroundResource(R.drawable.cash_gray_bg);
            confirmLayout.setOnClickListener(null);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_select_bank:
                //跳转到选择银行卡
                if (selectedBankCard != null) {
                    // Request code 1; the picker's answer comes back through onActivityResult,
                    // which accepts only result code 1.
                    startActivityForResult(MyBankCardActivity.newIntent(this, selectedBankCard.bankInfoId), 1);
                } else if (balanceAmount != null) {
                    startActivityForResult(MyBankCardActivity.newIntent(this, balanceAmount.bankInfoId), 1);
                }
                break;
            case R.id.tv_all_count:
                //全部提现
                if (balanceAmount != null) {
                    //重新判断
                    cashNumInput.setText(FormatUtil.formatYuanFixed(balanceAmount.countAmount));
                    cashNumInput.setSelection(cashNumInput.getText().toString().length());
                }

                break;
        }
    }

    /**
     * Fills the card and balance views, then normalizes the limits in place. A lower or upper
     * limit of zero or less becomes 1000 or 1000000 respectively. If lower is at least upper, both
     * reset to those defaults, e.g. 5000 and 3000 become 1000 and 1000000. Writing them back into
     * balanceAmount makes refreshAmountState use the same limits shown here.
     */
    private void showBalanceInfo() {
        if (balanceAmount != null) {
            Glide.with(this).load(balanceAmount.bankImageUrl).into(bankIconView);
            bankNameView.setText(balanceAmount.bankName);
            bankNumView.setText("尾号" + balanceAmount.bankNumberLast);

            allMoneyView.setText("￥" + FormatUtil.formatYuan(balanceAmount.countAmount));

            double minAmount = balanceAmount.lowerLimit;
            double maxAmount = balanceAmount.upperLimit;
            //如果最小或者最大为空 则赋予初始值
            minAmount = minAmount > 0 ? minAmount : 1000;
            maxAmount = maxAmount > 0 ? maxAmount : 1000000;

            if (minAmount >= maxAmount) {
                minAmount = 1000;
                maxAmount = 1000000;
            }
            balanceAmount.lowerLimit = minAmount;
            balanceAmount.upperLimit = maxAmount;

            showFeeInfo(0);
            // Limits are turned into whole yuan by dividing by 100 and truncating, e.g. 1000 and
            // 1000000 become 10 and 10000.
            showRange((long) (minAmount / 100), (long) (maxAmount / 100));
        }
    }

    private void loadWithdrawInit() {

        RequestManager.sendRequest(Request.Method.GET, "addWithdrawInit.html", null, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {
                JSONObject jsonObject = (JSONObject) response;
                Logger.logInfo(CashActivity.class.getSimpleName(), "addWithdrawInit msg:" + jsonObject.toString());
                // The "info" field holds the BalanceAmount JSON; showBalanceInfo then normalizes
                // its limits before any validation uses them.
                balanceAmount = new Gson().fromJson(jsonObject.optString("info"), BalanceAmount.class);

                showBalanceInfo();
            }

            @Override
            public void onFailure(int errno, String msg) {
                Logger.logInfo(CashActivity.class.getSimpleName(), "addWithdrawInit msg:" + msg + ",code:" + errno);
                Toast toast = Toast.makeText(CashActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }

        });
    }

    /**
     * Posts the amount string as typed. bankInfoId is added only when a card with a non-empty id
     * was picked; otherwise the request carries no bankInfoId.
     */
    private void submitWithdraw(String cashNum) {

        HashMap<String, String> params = new HashMap<>();
        params.put("amount", cashNum);
        if (selectedBankCard != null && !TextUtils.isEmpty(selectedBankCard.bankInfoId)) {
            params.put("bankInfoId", selectedBankCard.bankInfoId);
        }

        RequestManager.sendRequest(Request.Method.POST, "addWithdraw.html", params, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {
                JSONObject jsonObject = (JSONObject) response;
                Logger.logInfo(CashActivity.class.getSimpleName(), "addWithdraw msg:" + jsonObject.toString());
                //处理成功情况
                if (jsonObject.optBoolean("isError", true)) {
                    showBankCardDialog(jsonObject.optString("info"));
                } else {
                    WithdrawModel model = new Gson().fromJson(jsonObject.optString("info"), WithdrawModel.class);

                    Intent intent = CashSuccessActivity.createIntent(CashActivity.this, model);
                    startActivity(intent);
                    // This screen finishes once the success screen is started, so the success
                    // screen's exits never lead back to it.
                    finish();
                }
            }

            @Override
            public void onFailure(int errno, String msg) {
                Logger.logInfo(CashActivity.class.getSimpleName(), "addWithdraw msg:" + msg + ",code:" + errno);
                Toast toast = Toast.makeText(CashActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The cursor range is read before any edit, so the character just before the cursor can be
        // removed.
        int selectionStart = cashNumInput.getSelectionStart();
        int selectionEnd = cashNumInput.getSelectionEnd();

        String cashNum = cashNumInput.getText().toString();

        // An invalid text loses the character before the cursor (plus any selected range), e.g.
        // typing 5 after "1.23" gives "1.235", which returns to "1.23". Editing s and calling
        // setText both notify this watcher again, so validation reruns on the shortened text.
        if (!isValidAmount(cashNum)) {
            if (s != null) {
                if (s.length() > 0 && selectionStart > 0) {
                    s.delete(selectionStart - 1, selectionEnd);
                    cashNumInput.setText(s);
                    // Moves the cursor to the end after setText replaces the content.
                    cashNumInput.setSelection(cashNumInput.getText().toString().length());
                }
            }
        }
        //根据输入金额刷新提示与按钮状态
        refreshAmountState();
    }

    /**
     * Takes limits already in yuan and divides the balance by 100 the same way. The balance is
     * shown as the upper bound when it lies within the range: min 10, max 10000 and balance 50
     * give "￥10-￥50" on a second line.
     */
    private void showRange(long minAmount, long maxAmount) {
        long total = (long) (balanceAmount.countAmount / 100);

        if (limitMoneyView != null) {
            String money;
            // 余额在范围内时显示余额，否则显示最大值
            if (total <= maxAmount && total >= minAmount) {
                money = "提现范围：" + "\n￥" + minAmount + "-￥" + total;
            } else {
                money = "提现范围：" + "\n￥" + minAmount + "-￥" + maxAmount;
            }
            limitMoneyView.setText(money);
        }
    }


    /**
     * Shown when addWithdraw.html reports an error; the server text becomes the dialog body and OK
     * dismisses it before calling fetchBankInfoAndBind.
     */
    private void showBankCardDialog(String content) {

        final CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", "银行卡说明");
        bundle.putString("content", content);
        bundle.putString("okText", "前往修改");
        dialog.setOkListener(new CommonDialog.OkListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                //获取已绑定银行卡资料
                fetchBankInfoAndBind();
            }
        });

        dialog.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        dialog.show(fragmentManager, "");
        if (VdsAgent.isRightClass("com/prilavia/littlebee/fragment/dialog/CommonDialog", "show",
                "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                "android/support/v4/app/DialogFragment")) {
            VdsAgent.showDialogFragment(dialog, fragmentManager, "");
        }
    }

    /**
     * Loads the bound card data and opens BindCardActivity with it. An empty "bankInfo" passes a
     * null model, and this screen finishes either way; a failure only shows the message.
     */
    private void fetchBankInfoAndBind() {

        RequestManager.sendRequest(Request.Method.GET, "getBankInfo.html", null, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {
                JSONObject jsonObject = (JSONObject) response;
                Logger.logInfo(CashActivity.class.getSimpleName(), "getBankInfo msg:" + jsonObject.toString());
                //处理成功情况
                String bankInfo = jsonObject.optString("bankInfo");
                BankInfoModel bankInfoModel = null;
                if (!TextUtils.isEmpty(bankInfo)) {
                    bankInfoModel = new Gson().fromJson(jsonObject.optString("bankInfo"), BankInfoModel.class);
                }
                Intent intent = BindCardActivity.createIntent(CashActivity.this, "下一步", bankInfoModel, 0);

                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int errno, String msg) {
                Toast toast = Toast.makeText(CashActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo(CashActivity.class.getSimpleName(), "requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Only result code 1 with extras replaces the card; the number is shown by its last four
        // digits through getLastFour.
        if (data != null && resultCode == 1) {
            selectedBankCard = (BankCardModel) data.getSerializableExtra("bankCardModel");
            if (selectedBankCard != null) {
                Glide.with(this).load(selectedBankCard.bankImgUrl).into(bankIconView);
                bankNameView.setText(selectedBankCard.bankName);
                bankNumView.setText("尾号" + CalcTextUtils.getLastFour(selectedBankCard.bankNumber));
            }
        }
    }
}
