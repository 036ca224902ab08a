/*
 * Shows a non-looping wheel of province names and tracks the selected province, starting with the
 * first one. setProvinces loads the list and attaches a listener that maps wheel rows back to it.
 * selectByProvinceId moves the wheel to a province by its id.
 */
package com.prilavia.littlebee.view.picker2;

import android.view.View;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.Province;

import java.util.ArrayList;
import java.util.List;

public class ProvincePickerView {

    private View view;

    private List<Province> provinces;

    private Province selectedProvince;

    private LoopView loopView;


    public ProvincePickerView(View view) {
        this.view = view;
        loopView = (LoopView) view.findViewById(R.id.loopView);
        loopView.setNotLoop();
    }

    public void setProvinces(final List<Province> provinces) {
        this.provinces = provinces;
        // A null or empty list leaves the wheel items, the listener and the earlier selection as
        // they were.
        if (provinces != null && provinces.size() > 0) {
            selectedProvince = provinces.get(0);
            loopView.setItems(toNames(provinces));
            loopView.setInitPosition(0);
            loopView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Row i of the wheel is provinces.get(i), because toNames keeps list order.
                    selectedProvince = provinces.get(index);
                }
            });
        }
    }

    public Province getSelectedProvince() {
        return selectedProvince;
    }

    public void setTextSize(float size) {
        loopView.setTextSize(size);
    }

    private List<String> toNames(List<Province> provinces) {

        List<String> names = new ArrayList<>();
        for (Province province : provinces) {
            names.add(province.name);
        }

        return names;
    }

    /**
     * The loop keeps going after a match, so with duplicate ids the last one is shown and
     * selected. An unknown id changes nothing.
     */
    public void selectByProvinceId(int provinceId) {
        if (provinces != null && provinces.size() > 0) {
            for (int i = 0; i < provinces.size(); i++) {
                if (provinceId == provinces.get(i).provinceId) {
                    loopView.setCurrentPosition(i);
                    selectedProvince = provinces.get(i);
                }
            }
        }
    }
}
