/*
 * Shows a non-looping wheel of country names and tracks the selected country, starting with the
 * first non-null one. Null entries get no row, so both the initial pick and the listener turn a
 * wheel row into a list entry through rowCountry rather than indexing the list.
 */
package com.prilavia.littlebee.view.picker2;

import android.view.View;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerView {
    private View view;

    private LoopView loopView;

    private List<Country> countries;

    private Country selectedCountry;


    public CountryPickerView(View view) {
        this.view = view;
        loopView = (LoopView) view.findViewById(R.id.loopView);
        loopView.setNotLoop();
    }

    public void setCountries(final List<Country> countries) {
        this.countries = countries;
        if (countries != null && countries.size() > 0) {
            // If every entry is null the wheel gets no names and the selection is null.
            selectedCountry = rowCountry(countries, 0);
            loopView.setItems(toNames(countries));
            loopView.setInitPosition(0);
            loopView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    selectedCountry = rowCountry(countries, index);
                }
            });
        }
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public void setTextSize(float size) {
        loopView.setTextSize(size);
    }

    private List<String> toNames(List<Country> countries) {
        List<String> names = new ArrayList<>();

        for (Country country : countries) {
            // Skipping nulls here is what makes rowCountry necessary.
            if (country != null) {
                names.add(country.name);
            }
        }

        return names;
    }

    /**
     * The country of a wheel row. Rows skip null entries, so a row is not an index into the list.
     */
    private Country rowCountry(List<Country> countries, int row) {
        for (Country country : countries) {
            // Example: for [null, A, B] and row 1, the null is skipped, A uses up row 0, and B is
            // returned. Rows past the last non-null entry give null.
            if (country != null && row-- == 0) return country;
        }
        return null;
    }

}
