/*
 * Confirms a completed service-voucher exchange and shows the amount credited, then sends the user
 * to either the exchange screen or the balance screen. The amount travels as a double extra keyed
 * by the class name, and FormatUtil.formatYuan formats it for the message.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.util.FormatUtil;

public class ExchangeSuccessActivity extends NativeBaseActivity implements View.OnClickListener {

    private TextView messageText;
    private LinearLayout leftLayout, rightLayout;

    private double amount;

    public static Intent createIntent(Context context, double amount)
    {
        Intent intent = new Intent(context, ExchangeSuccessActivity.class);
        intent.putExtra("ExchangeSuccessActivity", amount);
        return intent;
    }

    @Override
    protected void initContent(View view) {
        // Defaults to 0 when the extra is missing, so the message then shows a zero amount.
        amount = getIntent().getDoubleExtra("ExchangeSuccessActivity", 0);
        titlebar.setTitle("服务券兑换");

        messageText = (TextView) view.findViewById(R.id.tv_msg);
        leftLayout = (LinearLayout) view.findViewById(R.id.ll_left);
        rightLayout = (LinearLayout) view.findViewById(R.id.ll_right);
        messageText.setText("￥" + FormatUtil.formatYuan(amount) + "元已返至您的账户");
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_success;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Both buttons finish this screen after starting the next one, so pressing back never
            // returns here.
            case R.id.ll_left:
                startActivity(new Intent(ExchangeSuccessActivity.this, ServiceExchangeActivity.class));
                finish();
                break;
            case R.id.ll_right:
                startActivity(new Intent(ExchangeSuccessActivity.this, BalanceActivity.class));
                finish();
                break;
        }
    }
}
