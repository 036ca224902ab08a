/*
 * Loads province, city and country lists from JSON files in the app's assets into static lists,
 * and answers id lookups by scanning them in order. Each loader reads the whole asset as text
 * through readAssetText, parses it as a JSONArray, and maps every element to a model with Gson.
 * loadAll must run before any lookup. Until then the lists are null and each lookup returns its
 * empty value, which is null, "" or 1 depending on the method. If an asset's text is not a JSON
 * array, the exception is printed and that list stays empty.
 */
package com.prilavia.littlebee.util;

import android.content.Context;

import com.google.gson.Gson;
import com.prilavia.littlebee.model.City;
import com.prilavia.littlebee.model.Country;
import com.prilavia.littlebee.model.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CityDataLoader {

    /**
     * Shared state written by loadAll and read by every lookup. It is null until loadAll runs and
     * is replaced wholesale on each call.
     */
    public static List<Province> provinces;
    public static List<City> cities;
    public static List<Country> countries;

    /**
     * Reloading replaces all three lists with freshly parsed ones, and nothing is merged with the
     * earlier contents.
     */
    public static void loadAll(Context context) {
        provinces = loadProvinces(context);
        cities = loadCities(context);
        countries = loadCountries(context);
    }

    /**
     * Cities and countries follow the same pattern. The asset is parsed as an array, then each
     * element is re-serialized with toString and mapped into the model class by a new Gson
     * instance.
     */
    private static List<Province> loadProvinces(Context context) {
        List<Province> provinces = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(readAssetText(context, "json/province.json"));
            for (int i = 0; i < ja.length(); i++) {
                provinces.add(new Gson().fromJson(ja.optJSONObject(i).toString(), Province.class));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return provinces;
    }

    private static List<City> loadCities(Context context) {
        List<City> cities = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(readAssetText(context, "json/city.json"));
            for (int i = 0; i < ja.length(); i++) {
                cities.add(new Gson().fromJson(ja.optJSONObject(i).toString(), City.class));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return cities;
    }

    private static List<Country> loadCountries(Context context) {
        List<Country> countries = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(readAssetText(context, "json/country.json"));
            for (int i = 0; i < ja.length(); i++) {
                countries.add(new Gson().fromJson(ja.optJSONObject(i).toString(), Country.class));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return countries;
    }


    /**
     * Returns the asset as one string. If opening or reading fails, the error is printed and not
     * thrown, and the result is whatever was read so far, possibly empty.
     */
    public static String readAssetText(Context context, String filename) {
        BufferedReader reader = null;
        InputStreamReader isr = null;
        StringBuilder buf = new StringBuilder();
        try {
            isr = new InputStreamReader(context.getAssets().open(filename), "UTF-8");
            reader = new BufferedReader(isr);
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators and none are put back, so lines are joined
                // directly. This does no harm to JSON whose line breaks fall between tokens.
                buf.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buf.toString();
    }


    /**
     * Returns the name of the first city whose cityId matches. It returns "" when nothing matches
     * or the list is empty or not loaded.
     */
    public static String getCityName(int cityId) {
        String name = "";
        if (cities != null && cities.size() > 0) {
            for (City city : cities) {
                if (cityId == city.cityId) {
                    name = city.name;
                    break;
                }
            }
            return name;
        }
        return name;
    }

    /**
     * Unlike getCityName, an unloaded or empty list gives null here, while a loaded list with no
     * match gives "".
     */
    public static String getProvinceName(int provinceId) {
        if (provinces == null || provinces.size() == 0) return null;
        String name = "";
        for (Province province : provinces) {
            if (provinceId == province.provinceId) {
                name = province.name;
                break;
            }
        }
        return name;
    }

    public static Country getCountryById(int countryId) {
        if (countries == null || countries.size() <= 0) return null;
        for (Country country : countries) {
            // Matching is on the model's countyId field, and the first match is returned.
            if (countryId == country.countyId) {
                return country;
            }
        }
        return null;
    }

    public static City getCityById(int cityId) {
        if (cities == null || cities.size() <= 0) return null;
        for (City city : cities) {
            if (cityId == city.cityId) {
                return city;
            }
        }
        return null;
    }

    /**
     * Returns null when the city list is unloaded or empty, but an empty list when it is loaded
     * and no city has that provinceId, so callers must handle both.
     */
    public static List<City> getCitiesByProvince(int provinceId) {
        if (cities == null || cities.size() == 0) return null;
        List<City> citiesList = new ArrayList<>();
        for (City city : cities) {
            if (provinceId == city.provinceId) {
                citiesList.add(city);
            }
        }
        return citiesList;
    }

    public static Province getProvinceById(int provinceId) {
        if (provinces == null || provinces.size() == 0) return null;
        for (Province province : provinces) {
            if (provinceId == province.provinceId) {
                return province;
            }
        }
        return null;
    }

    /**
     * Chains the two lookups. An unknown city gives "", but a known city whose province lookup
     * fails follows getProvinceName and can give null or "".
     */
    public static String getProvinceNameByCity(int cityId) {
        City city = getCityById(cityId);
        if (city != null) {
            return getProvinceName(city.provinceId);
        }
        return "";
    }

    /**
     * Falls back to 1 rather than an absence marker when the city is unknown or the list is
     * unloaded, so callers cannot tell that case from a real province 1.
     */
    public static int getProvinceIdByCity(int cityId) {
        City city = getCityById(cityId);
        if (city != null) {
            return city.provinceId;
        }
        return 1;
    }
}
