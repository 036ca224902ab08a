/*
 * Single-wheel city chooser on BasePickerView that hands the confirmed city to a
 * CitySelectListener. The constructor inflates the one-option layout into contentContainer, tags
 * submit and cancel for onClick, and wraps the optionspicker view in a picker2 CityPickerView.
 * setCities supplies the list and setCurrentItem preselects by city id. Submit reads
 * getSelectedCity, notifies the listener and dismisses.
 */
package com.prilavia.littlebee.view.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.City;
import com.prilavia.littlebee.view.picker2.BasePickerView;

import java.util.List;

public class CityPickerView extends BasePickerView implements View.OnClickListener {
    private String tagSubmit = "submit";
    private String tagCancel = "cancel";
    private View btnSubmit, btnCancel;
    com.prilavia.littlebee.view.picker2.CityPickerView wheelPicker;
    private CitySelectListener listener;
    private TextView tvTitle;

    public CityPickerView(Context context) {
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
        wheelPicker = new com.prilavia.littlebee.view.picker2.CityPickerView(optionsPicker);
    }

    public void setCities(List<City> cities) {
        wheelPicker.setCities(cities);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Cancel dismisses without notifying; every other tag, including "submit", reports the
        // current wheel city first.
        String tag = (String) v.getTag();
        if (tag.equals(tagCancel)) {
            dismiss();
        } else {
            if (listener != null) {
                listener.onCitySelected(wheelPicker.getSelectedCity());
            }
            // The dialog closes whether or not a listener was attached.
            dismiss();
        }
    }

    /**
     * The argument is a city id passed to selectByCityId, not a position in the list given to
     * setCities.
     */
    public void setCurrentItem(int cityId) {
        wheelPicker.selectByCityId(cityId);
    }

    public interface CitySelectListener {
        void onCitySelected(City city);
    }

    public void setListener(CitySelectListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float size) {
        wheelPicker.setTextSize(size);
    }

}
