/*
 * Hosts a three-level province, city and county wheel inside the BasePickerView content area and
 * reports the confirmed choice through an AddressSelectListener. The constructor inflates the
 * options layout into contentContainer and tags the submit and cancel buttons so one onClick can
 * tell them apart. It then builds the picker2 wheel over the optionspicker view. Callers supply
 * the lists with setAddressData and may preset a choice with setCurrentItems. On submit, the
 * wheel's current province, city and county are read and handed over before the picker closes.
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
import com.prilavia.littlebee.model.Country;
import com.prilavia.littlebee.model.Province;
import com.prilavia.littlebee.view.picker2.BasePickerView;

import java.util.List;

public class AddressPickerView extends BasePickerView implements View.OnClickListener {
    private String tagSubmit = "submit";
    private String tagCancel = "cancel";
    private View btnSubmit, btnCancel;
    /**
     * The name is fully qualified because it shares its simple name with this class; every data,
     * selection and styling call here is forwarded to it.
     */
    com.prilavia.littlebee.view.picker2.AddressPickerView wheelPicker;
    private AddressSelectListener listener;
    private TextView tvTitle;

    public AddressPickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pickerview_options, contentContainer);
        btnSubmit = findView(R.id.btnSubmit);
        btnSubmit.setTag(tagSubmit);
        btnCancel = findView(R.id.btnCancel);
        btnCancel.setTag(tagCancel);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvTitle = (TextView) findView(R.id.tvTitle);

        View optionsPicker = findView(R.id.optionspicker);
        wheelPicker = new com.prilavia.littlebee.view.picker2.AddressPickerView(optionsPicker);
    }

    public void setAddressData(List<Province> provinces, List<City> cities, List<Country> counties) {
        wheelPicker.setData(provinces, cities, counties);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Buttons are told apart by tag, not by id. Only the "cancel" tag dismisses without
        // notifying; any other tag counts as submit.
        String tag = (String) v.getTag();
        if (tag.equals(tagCancel)) {
            dismiss();
        } else {
            if (listener != null) {
                listener.onAddressSelected(wheelPicker.getSelectedProvince(), wheelPicker.getSelectedCity(), wheelPicker.getSelectedCountry());
            }
            // Submit dismisses even when no listener is set, in which case the selection is simply
            // dropped.
            dismiss();
        }
    }


    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setCurrentItems(int provinceId, int cityId, int countyId) {
        wheelPicker.setSelected(provinceId, cityId, countyId);
    }

    public interface AddressSelectListener {
        void onAddressSelected(Province province, City city, Country county);
    }

    public void setListener(AddressSelectListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float size) {
        wheelPicker.setTextSize(size);
    }

    public void setCyclic(boolean cyclic) {
        wheelPicker.setCyclic(cyclic);
    }

}
