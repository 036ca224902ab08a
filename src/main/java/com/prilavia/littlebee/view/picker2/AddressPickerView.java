/*
 * Drives three linked, non-looping wheels for province, city and county, where each lower wheel
 * lists only the entries whose parent id matches the selection above it. setData loads the full
 * lists and selects the first entry on each level. Wheel listeners then refilter downward: a
 * province change resets the city wheel and, through onCityChanged, the county wheel. setSelected
 * moves all three wheels to given ids with the same filters. The filtered lists stay in step with
 * the wheel items, so a wheel index can be used on them directly, and the getters report the three
 * selections.
 */
package com.prilavia.littlebee.view.picker2;

import android.view.View;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.City;
import com.prilavia.littlebee.model.Country;
import com.prilavia.littlebee.model.Province;

import java.util.ArrayList;
import java.util.List;

public class AddressPickerView {
    private View view;

    private LoopView provinceLoop;
    private LoopView cityLoop;
    private LoopView countyLoop;

    /**
     * Full province list from setData, in wheel order, so a province wheel index is an index into
     * it.
     */
    private List<Province> provinces;

    private Province selectedProvince;

    /**
     * Full city list from setData. citiesOf always scans this list, never filteredCities.
     */
    private List<City> cities;
    /**
     * Cities of selectedProvince in their original order, with row i of the city wheel being
     * filteredCities.get(i).
     */
    private List<City> filteredCities;

    private City selectedCity;

    /**
     * Full county list from setData. countiesOf scans it to rebuild filteredCounties.
     */
    private List<Country> counties;
    /**
     * Counties of selectedCity, with row i of the county wheel being filteredCounties.get(i). The
     * county listener indexes into it.
     */
    private List<Country> filteredCounties;

    private Country selectedCountry;


    public AddressPickerView(View view) {
        this.view = view;
        provinceLoop = (LoopView) view.findViewById(R.id.loopView1);
        provinceLoop.setNotLoop();
        cityLoop = (LoopView) view.findViewById(R.id.loopView2);
        cityLoop.setNotLoop();
        countyLoop = (LoopView) view.findViewById(R.id.loopView3);
        countyLoop.setNotLoop();
    }

    /**
     * The blocks run in this order because each filter uses the selection made by the one before.
     * A non-empty cities list needs a non-empty provinces list, or the id lookup throws
     * NullPointerException. Without a selected city the county wheel stays hidden.
     */
    public void setData(final List<Province> provinces, List<City> cities, List<Country> counties) {
        this.provinces = provinces;
        this.cities = cities;
        this.counties = counties;

        if (provinces != null && provinces.size() > 0) {
            provinceLoop.setVisibility(View.VISIBLE);
            provinceLoop.setItems(provinceNames(provinces));
            provinceLoop.setInitPosition(0);
            // Starting at the first province gives the city filter below a parent id to match.
            selectedProvince = provinces.get(0);
            // Example: provinces A(id 1) and B(id 2), and cities x(province 1), y and z(province
            // 2). Choosing row 1 selects B, filters to y and z, shows them from row 0 and selects
            // y together with its counties. When the new province has no cities, the city wheel
            // and its selection stay as they were.
            provinceLoop.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    selectedProvince = provinces.get(index);
                    filteredCities = citiesOf(selectedProvince.provinceId);
                    if (filteredCities != null && filteredCities.size() > 0) {
                        cityLoop.setVisibility(View.VISIBLE);
                        cityLoop.setItems(cityNames(filteredCities));
                        // The wheel goes back to row 0 so that it matches onCityChanged(0), which
                        // selects filteredCities.get(0).
                        cityLoop.setCurrentPosition(0);
                        onCityChanged(0);
                    }
                }
            });

        } else {
            provinceLoop.setVisibility(View.INVISIBLE);
        }

        if (cities != null && cities.size() > 0) {
            filteredCities = citiesOf(selectedProvince.provinceId);
            // Attached even when the first province has no cities, as a later one may have.
            cityLoop.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    onCityChanged(index);
                }
            });
            if (filteredCities != null && filteredCities.size() > 0) {
                cityLoop.setVisibility(View.VISIBLE);
                cityLoop.setItems(cityNames(filteredCities));
                cityLoop.setInitPosition(0);
                // The county block below reads this selection to build the first county filter.
                selectedCity = filteredCities.get(0);

            } else {
                cityLoop.setVisibility(View.INVISIBLE);
            }
        } else {
            cityLoop.setVisibility(View.INVISIBLE);
        }

        if (counties != null && counties.size() > 0) {
            filteredCounties = selectedCity == null ? null : countiesOf(selectedCity.cityId);
            // The listener reads filteredCounties when it fires, so it follows whatever
            // onCityChanged or setSelected filtered last.
            countyLoop.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    selectedCountry = filteredCounties.get(index);
                }
            });
            if (filteredCounties != null && filteredCounties.size() > 0) {
                countyLoop.setVisibility(View.VISIBLE);
                countyLoop.setItems(countyNames(filteredCounties));
                countyLoop.setInitPosition(0);
                selectedCountry = filteredCounties.get(0);
            } else {
                // 不显示countyLoop
                countyLoop.setVisibility(View.INVISIBLE);
            }
        } else {
            // 不显示countyLoop
            countyLoop.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shared by the city listener and by a province change. It selects the city at this row of
     * filteredCities, refilters the counties, and puts the county wheel back at its first entry,
     * which it also selects. When the city has no counties the wheel is hidden, but
     * selectedCountry keeps its earlier value.
     */
    private void onCityChanged(int index) {
        selectedCity = filteredCities.get(index);
        filteredCounties = countiesOf(selectedCity.cityId);
        if (filteredCounties != null && filteredCounties.size() > 0) {
            countyLoop.setVisibility(View.VISIBLE);
            countyLoop.setItems(countyNames(filteredCounties));
            countyLoop.setCurrentPosition(0);
            selectedCountry = filteredCounties.get(0);
        } else {
            // 不显示countyLoop
            countyLoop.setVisibility(View.INVISIBLE);
        }
    }

    public Province getSelectedProvince() {
        return selectedProvince;
    }

    public City getSelectedCity() {
        return selectedCity;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public void setTextSize(float size) {
        provinceLoop.setTextSize(size);
        cityLoop.setTextSize(size);
        countyLoop.setTextSize(size);
    }

    /**
     * The wheels are built not looping and LoopView can only switch looping off, so true leaves
     * them as they are.
     */
    public void setCyclic(boolean cyclic) {
        if (!cyclic) {
            provinceLoop.setNotLoop();
            cityLoop.setNotLoop();
            countyLoop.setNotLoop();
        }
    }

    /**
     * Names are added in list order, so wheel row i shows provinces.get(i).name.
     */
    private List<String> provinceNames(List<Province> provinces) {
        List<String> names = new ArrayList<>();

        for (Province province : provinces) {
            names.add(province.name);
        }

        return names;
    }

    /**
     * Returns null when there are no cities at all. Otherwise it returns a new list, possibly
     * empty, of the cities with this province id in their original order. Callers check for both
     * null and empty before use.
     */
    private List<City> citiesOf(int provinceId) {
        List<City> cs = null;

        if (cities != null && cities.size() != 0) {
            cs = new ArrayList<>();
            for (City city : cities) {
                if (provinceId == city.provinceId) {
                    cs.add(city);
                }
            }
        }

        return cs;
    }

    private List<String> cityNames(List<City> cities) {
        List<String> names = new ArrayList<>();

        for (City city : cities) {
            names.add(city.name);
        }

        return names;
    }


    /**
     * Same contract as citiesOf: null when there are no counties at all, otherwise a new list,
     * possibly empty, of those with this city id.
     */
    private List<Country> countiesOf(int cityId) {
        List<Country> cs = null;

        if (counties != null && counties.size() != 0) {
            cs = new ArrayList<>();
            for (Country country : counties) {
                if (cityId == country.cityId) {
                    cs.add(country);
                }
            }
        }

        return cs;
    }

    private List<String> countyNames(List<Country> counties) {
        List<String> names = new ArrayList<>();

        for (Country county : counties) {
            names.add(county.name);
        }

        return names;
    }

    /**
     * Each filter comes from the selection made by the step before, so it matches what its wheel
     * shows, and is set before selectCity and selectCounty, which read them. An unmatched id
     * leaves that wheel's selection as it was, except the county, which falls back to the first
     * one.
     */
    public void setSelected(int provinceId, int cityId, int countyId) {
        selectProvince(provinceId);
        if (selectedProvince != null) filteredCities = citiesOf(selectedProvince.provinceId);
        selectCity(cityId);
        if (selectedCity != null) filteredCounties = countiesOf(selectedCity.cityId);
        selectCounty(countyId);
    }

    /**
     * Reloads the names and moves the wheel to the first province with this id. With no match, the
     * items are reloaded but the selection and the wheel position stay.
     */
    private void selectProvince(int provinceId) {
        provinceLoop.setVisibility(View.VISIBLE);
        // The wheel is made visible before this check, so it shows even when there are no
        // provinces.
        if (provinces == null || provinces.size() <= 0) return;

        provinceLoop.setItems(provinceNames(provinces));
        for (int i = 0; i < provinces.size(); i++) {
            if (provinceId == provinces.get(i).provinceId) {
                selectedProvince = provinces.get(i);
                provinceLoop.setCurrentPosition(i);
                return;
            }
        }
    }

    /**
     * Works on filteredCities, so it needs the refilter that setSelected runs just before it. With
     * duplicate ids, the first matching city wins.
     */
    private void selectCity(int cityId) {
        cityLoop.setVisibility(View.VISIBLE);
        if (filteredCities == null || filteredCities.size() <= 0) return;

        cityLoop.setItems(cityNames(filteredCities));
        for (int i = 0; i < filteredCities.size(); i++) {
            if (cityId == filteredCities.get(i).cityId) {
                selectedCity = filteredCities.get(i);
                cityLoop.setCurrentPosition(i);
                return;
            }
        }
    }

    /**
     * Like selectCity but reads filteredCounties.
     */
    private void selectCounty(int countyId) {
        countyLoop.setVisibility(View.VISIBLE);
        if (filteredCounties == null || filteredCounties.size() <= 0) return;

        countyLoop.setItems(countyNames(filteredCounties));
        // This default holds when no id matches, and the wheel is only moved on a match.
        selectedCountry = filteredCounties.get(0);

        for (int i = 0; i < filteredCounties.size(); i++) {
            if (countyId == filteredCounties.get(i).countyId) {
                selectedCountry = filteredCounties.get(i);
                countyLoop.setCurrentPosition(i);
                return;
            }
        }
    }
}
