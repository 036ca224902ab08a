/*
 * Single-wheel province chooser on BasePickerView that passes the confirmed province to a
 * ProvinceSelectListener. The constructor inflates the one-option layout into contentContainer,
 * tags submit and cancel so that onClick can tell them apart, and wraps the optionspicker view in
 * a picker2 ProvincePickerView. setProvinces supplies the list and setCurrentItem preselects by
 * province id. Submit reads getSelectedProvince, notifies the listener and dismisses.
 */
package com.prilavia.littlebee.view.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.Province;
import com.prilavia.littlebee.view.picker2.BasePickerView;

import java.util.List;

public class ProvincePickerView extends BasePickerView implements View.OnClickListener {
    private String tagSubmit = "submit";
    private String tagCancel = "cancel";
    private View btnSubmit, btnCancel;
    com.prilavia.littlebee.view.picker2.ProvincePickerView wheelPicker;
    private ProvinceSelectListener listener;
    private TextView tvTitle;

    public ProvincePickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pickerview_one_options, contentContainer);
        btnSubmit = findView(R.id.btnSubmit);
        btnSubmit.setTag(tagSubmit);
        btnCancel = findView(R.id.btnCancel);
        btnCancel.setTag(tagCancel);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvTitle = (TextView) findView(R.id.tvTitle);

        View optionsPicker = findView(R.id.optionspicker);
        wheelPicker = new com.prilavia.littlebee.view.picker2.ProvincePickerView(optionsPicker);
    }

    public void setProvinces(List<Province> provinces) {
        wheelPicker.setProvinces(provinces);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the "cancel" tag dismisses without a callback; any other tag is handled as submit.
        String tag = (String) v.getTag();
        if (tag.equals(tagCancel)) {
            dismiss();
        } else {
            if (listener != null) {
                listener.onProvinceSelected(wheelPicker.getSelectedProvince());
            }
            // Submit always dismisses, even with no listener attached.
            dismiss();
        }
    }

    /**
     * Selection is by province id through selectByProvinceId, not by index in the list given to
     * setProvinces.
     */
    public void setCurrentItem(int provinceId) {
        wheelPicker.selectByProvinceId(provinceId);
    }

    public interface ProvinceSelectListener {
        void onProvinceSelected(Province province);
    }

    public void setListener(ProvinceSelectListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float size) {
        wheelPicker.setTextSize(size);
    }

}
