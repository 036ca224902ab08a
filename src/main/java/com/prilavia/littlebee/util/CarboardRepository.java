/*
 * Turns the static province list held by CityDataLoader into plate prefix choices, one new
 * unselected Carboard per province, in list order. Provinces with a null or empty abbr are
 * skipped. Every call builds a fresh list, so callers may change it without affecting later calls.
 */
package com.prilavia.littlebee.util;

import android.text.TextUtils;

import com.prilavia.littlebee.model.Carboard;
import com.prilavia.littlebee.model.Province;

import java.util.ArrayList;
import java.util.List;

public class CarboardRepository {

    /**
     * The plate prefixes: the abbreviations of the provinces CityDataLoader loaded, in their
     * order, none selected. Empty before loadAll has run.
     */
    public static List<Carboard> getCarboards() {
        List<Carboard> carboards = new ArrayList<>();
        if (CityDataLoader.provinces != null) {
            for (Province province : CityDataLoader.provinces) {
                if (!TextUtils.isEmpty(province.abbr)) {
                    carboards.add(new Carboard(province.abbr, false));
                }
            }
        }
        return carboards;
    }
}
