/*
 * Single-wheel bank chooser built on BasePickerView that reports the confirmed bank to a
 * BankSelectListener. The constructor inflates the one-option layout, tags the two buttons for
 * onClick and wraps the optionspicker view in a picker2 BankPickerView. setBanks fills the wheel
 * and setCurrentBank preselects by code. Submit reads getSelectedBank, notifies the listener and
 * dismisses, while cancel only dismisses.
 */
package com.prilavia.littlebee.view.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.BankModel;
import com.prilavia.littlebee.view.picker2.BasePickerView;

import java.util.List;

public class BankPickerView extends BasePickerView implements View.OnClickListener {
    private String tagSubmit = "submit";
    private String tagCancel = "cancel";
    private View btnSubmit, btnCancel;
    com.prilavia.littlebee.view.picker2.BankPickerView wheelPicker;
    private BankSelectListener listener;
    private TextView tvTitle;

    public BankPickerView(Context context) {
        super(context);
        // This is the one-column layout, unlike the three-column options layout used by the
        // address and options pickers.
        LayoutInflater.from(context).inflate(R.layout.pickerview_one_options, contentContainer);
        btnSubmit = findView(R.id.btnSubmit);
        btnSubmit.setTag(tagSubmit);
        btnCancel = findView(R.id.btnCancel);
        btnCancel.setTag(tagCancel);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvTitle = (TextView) findView(R.id.tvTitle);

        View optionsPicker = findView(R.id.optionspicker);
        wheelPicker = new com.prilavia.littlebee.view.picker2.BankPickerView(optionsPicker);
    }

    public void setBanks(List<BankModel> banks) {
        wheelPicker.setBanks(banks);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The tag decides the action: "cancel" closes silently, and anything else is treated as
        // submit.
        String tag = (String) v.getTag();
        if (tag.equals(tagCancel)) {
            dismiss();
        } else {
            if (listener != null) {
                listener.onBankSelected(wheelPicker.getSelectedBank());
            }
            dismiss();
        }
    }

    /**
     * Preselection matches a bank code string rather than a wheel index; how an unmatched code is
     * handled is up to the wheel's selectByCode.
     */
    public void setCurrentBank(String currentBankCode) {
        wheelPicker.selectByCode(currentBankCode);
    }

    public interface BankSelectListener {
        void onBankSelected(BankModel bank);
    }

    public void setListener(BankSelectListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float size) {
        wheelPicker.setTextSize(size);
    }

}
