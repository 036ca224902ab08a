/*
 * Shows the result of a submitted withdrawal from the WithdrawModel placed in the intent by
 * createIntent, then routes onward. The left button returns to the main container, while the right
 * button and the title's back arrow open BalanceActivity. Every exit also finishes this screen.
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
import com.prilavia.littlebee.model.WithdrawModel;
import com.prilavia.littlebee.util.DateUtil;
import com.prilavia.littlebee.util.FormatUtil;
import com.prilavia.littlebee.view.Titlebar;

public class CashSuccessActivity extends NativeBaseActivity implements View.OnClickListener {
    private TextView flowNumView;
    private TextView cashTypeView;
    private TextView cashNumView;
    private TextView timeView;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    /**
     * Stores the model under the key "CashSuccessActivity", the same key initContent reads back
     * with getSerializableExtra.
     */
    public static Intent createIntent(Context context, WithdrawModel model) {
        Intent intent = new Intent(context, CashSuccessActivity.class);
        intent.putExtra("CashSuccessActivity", model);
        return intent;
    }

    @Override
    protected void initContent(View parent) {
        titlebar.setTitle("提交成功");
        titlebar.setOnTitleClickListener(new Titlebar.OnTitleClickListener() {
            @Override
            public boolean onLeftClick() {
                // Back from the title leads to the balance screen, not to the withdrawal form,
                // which CashActivity finished when it started this screen.
                openBalance();
                return false;
            }

            @Override
            public void onRightClick() {

            }
        });

        flowNumView = (TextView) parent.findViewById(R.id.tv_flow_num);
        cashTypeView = (TextView) parent.findViewById(R.id.tv_cash_type);
        cashNumView = (TextView) parent.findViewById(R.id.tv_cash_num);
        timeView = (TextView) parent.findViewById(R.id.tv_time);

        leftLayout = (LinearLayout) parent.findViewById(R.id.ll_left);
        rightLayout = (LinearLayout) parent.findViewById(R.id.ll_right);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        WithdrawModel model = (WithdrawModel) getIntent().getSerializableExtra("CashSuccessActivity");

        bindData(model);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash_success;
    }

    /**
     * Fills the four fields from the model: the record number, the card's last digits after "尾号",
     * the amount through formatYuan with a ￥ sign, and applyDate through DateUtil.formatSecond.
     */
    private void bindData(WithdrawModel model) {
        flowNumView.setText(String.valueOf(model.numberId));
        cashTypeView.setText("尾号" + model.bankNumberLast);
        cashNumView.setText("￥" + FormatUtil.formatYuan(model.countAmount));
        timeView.setText(DateUtil.formatSecond(model.applyDate));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_left:
                // Opens the main container with argument 1, the same call BrowserOpenActivity uses
                // for its home redirect, then finishes.
                startActivity(MainContainActivity.createIntent(CashSuccessActivity.this, 1));
                finish();
                break;
            case R.id.ll_right:
                openBalance();
                break;
        }
    }

    /**
     * Shared by the right button and the title's back arrow; finishing here keeps this screen out
     * of the back stack.
     */
    private void openBalance() {
        Intent intent = new Intent(this, BalanceActivity.class);
        startActivity(intent);
        finish();
    }
}
