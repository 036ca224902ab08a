/*
 * Shows a non-looping wheel of city names and tracks the selected city, starting with the first
 * one. setCities loads the list and attaches a listener that maps wheel rows back to it.
 * selectByCityId moves the wheel to a city by its id.
 */
package com.prilavia.littlebee.view.picker2;

import android.view.View;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {
    private View view;

    private LoopView loopView;

    private List<City> cities;

    private City selectedCity;


    public CityPickerView(View view) {
        this.view = view;
        loopView = (LoopView) view.findViewById(R.id.loopView);
        loopView.setNotLoop();
    }

    public void setCities(final List<City> cities) {
        this.cities = cities;
        // A null or empty list leaves the wheel items, the listener and the earlier selection as
        // they were.
        if (cities != null && cities.size() > 0) {
            selectedCity = cities.get(0);
            loopView.setItems(toNames(cities));
            loopView.setInitPosition(0);
            loopView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    selectedCity = cities.get(index);
                }
            });
        }
    }

    public City getSelectedCity() {
        return selectedCity;
    }

    public void setTextSize(float size) {
        loopView.setTextSize(size);
    }

    /**
     * Names are added in list order, so wheel row i is cities.get(i).
     */
    private List<String> toNames(List<City> cities) {
        List<String> names = new ArrayList<>();

        for (City city : cities) {
            names.add(city.name);
        }

        return names;
    }

    /**
     * The loop keeps going after a match, so with duplicate ids the last one is shown and
     * selected. An unknown id changes nothing.
     */
    public void selectByCityId(int cityId) {
        if (cities != null && cities.size() > 0) {
            for (int i = 0; i < cities.size(); i++) {
                if (cityId == cities.get(i).cityId) {
                    loopView.setCurrentPosition(i);
                    selectedCity = cities.get(i);
                }
            }
        }
    }
}
