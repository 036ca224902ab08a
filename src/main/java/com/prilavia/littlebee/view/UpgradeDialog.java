/*
 * Shows an upgrade prompt with a description, an upgrade-now button and a close icon, and hands
 * each press to an OnUpgradeListener. The constructor inflates the layout first, so that initViews
 * can find the views and make this dialog their click handler. Callers then fill the text with
 * setDes, may hide the close icon with setCancelHidden, and attach the listener. Touching outside
 * the dialog does not cancel it.
 */
package com.prilavia.littlebee.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView tvDes;
    private TextView tvUpgradeNow;
    private ImageView ivCancel;
    private OnUpgradeListener listener;

    public UpgradeDialog(@NonNull Context context) {
        super(context, R.style.upgrade_dialog);
        this.context = context;
        setContentView(R.layout.upgrade_dialog_layout);
        initViews();
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        tvDes = (TextView) findViewById(R.id.tv_upgrade_des);
        tvUpgradeNow = (TextView) findViewById(R.id.tv_upgrade_now);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);

        tvUpgradeNow.setOnClickListener(this);
        ivCancel.setOnClickListener(this);

    }

    public void setListener(OnUpgradeListener listener) {
        this.listener = listener;
    }

    public void setDes(String des) {
        // The check only matters if the layout lacks the description id; otherwise initViews has
        // already found the view.
        if (tvDes != null) {
            tvDes.setText(des);
        }
    }


    /**
     * GONE takes the icon out of the layout rather than just making it invisible, so while hidden
     * is true nothing can be tapped to reach onCancel.
     */
    public void setCancelHidden(boolean hidden) {
        if (hidden) {
            ivCancel.setVisibility(View.GONE);
        } else {
            ivCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Neither branch dismisses the dialog, so closing it after an upgrade or cancel is left to
        // the OnUpgradeListener.
        switch (v.getId()) {
            case R.id.tv_upgrade_now:
                if (listener != null) {
                    listener.onUpgrade();
                }
                break;
            case R.id.iv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }


    public interface OnUpgradeListener {
        void onUpgrade();

        void onCancel();
    }
}
