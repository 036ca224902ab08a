/*
 * Shows one balance record passed in by newIntent: the signed amount, type name, time, flow id,
 * resulting balance and comments, plus the service phone, which opens the dialer when tapped. The
 * record arrives as an extra under BALANCE, and showBalanceDetail reads it after initContent has
 * looked up all views.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.BalanceModel;
import com.prilavia.littlebee.util.DateUtil;
import com.prilavia.littlebee.util.FormatUtil;

public class BalanceDetailActivity extends NativeBaseActivity implements View.OnClickListener {
    public static final String BALANCE = "BALANCE";

    private TextView amountView;
    private TextView typeView;
    private TextView timeView;
    private TextView flowIdView;
    private TextView balanceView;
    private TextView detailView;
    private TextView callView;

    public static Intent newIntent(Context context, BalanceModel model){
        Intent intent = new Intent(context, BalanceDetailActivity.class);
        // Read back by showBalanceDetail with getSerializableExtra under the same BALANCE key.
        intent.putExtra(BALANCE, model);
        return intent;
    }

    @Override
    protected void initContent(View rootView) {
        titlebar.setTitle("账单详情");

        amountView = (TextView) rootView.findViewById(R.id.tv_num);
        //收入还是支出
        typeView = (TextView) rootView.findViewById(R.id.tv_pay_type);
        timeView = (TextView) rootView.findViewById(R.id.tv_pay_time);
        flowIdView = (TextView) rootView.findViewById(R.id.tv_flow_num);
        balanceView = (TextView) rootView.findViewById(R.id.tv_balance_num);
        detailView = (TextView) rootView.findViewById(R.id.tv_detail);
        callView = (TextView) rootView.findViewById(R.id.tv_call);
        callView.setMovementMethod(LinkMovementMethod.getInstance());

        showBalanceDetail();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_balance_detail;
    }

    private void showBalanceDetail(){
        BalanceModel balanceModel = (BalanceModel) getIntent().getSerializableExtra(BALANCE);
        // Without a record every view keeps its layout text and the phone view gets no click
        // listener.
        if (balanceModel != null){

            // Types above 10 are shown as outgoing with a minus sign and the rest with a plus, so
            // type 11 gets "-" and type 10 gets "+" before the formatted amount.
            if (balanceModel.type > 10){
                amountView.setText("-" + FormatUtil.formatYuan(balanceModel.amount));
            } else{
                amountView.setText("+" + FormatUtil.formatYuan(balanceModel.amount));
            }


            typeView.setText(balanceModel.typeName);
            timeView.setText(DateUtil.formatMinute(balanceModel.createTime));
            flowIdView.setText(balanceModel.flowId);
            balanceView.setText("￥" + FormatUtil.formatYuan(balanceModel.afterAmount));
            detailView.setText(balanceModel.comments);

            // The phone number is underlined and anti-aliased so it reads as a link; the tap
            // itself is handled by onClick.
            callView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            callView.getPaint().setAntiAlias(true);
            callView.setOnClickListener(this);
            callView.setText(UserManager.getServiceTelephone());
        }

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.tv_call: //拨打电话
                callServicePhone(UserManager.getServiceTelephone());
                break;
        }
    }

    /**
     * 拨打客服电话
     * @param phone
     */
    private void callServicePhone(String phone){
        // A null or empty number does nothing; ACTION_DIAL only opens the dialer with the number
        // filled in and places no call.
        if (!TextUtils.isEmpty(phone)){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
