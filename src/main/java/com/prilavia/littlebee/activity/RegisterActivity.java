/*
 * Runs the sign-up screen that collects a name, an optional recommender phone and an area, then
 * posts them as a multipart form. Typing exactly 11 characters into the recommender field starts a
 * lookup that fixes the city and narrows the counties on offer. When that lookup finds usable
 * counties, the area row opens the county-only cityPicker instead of the full three-level
 * areaPicker, and any other length undoes the lookup. The lookup reply, both pickers and register
 * all share the province, city and county id and name fields. initContent must build both pickers
 * before any click or lookup reply uses them.
 */
package com.prilavia.littlebee.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.City;
import com.prilavia.littlebee.model.Country;
import com.prilavia.littlebee.model.LoginModel;
import com.prilavia.littlebee.model.Province;
import com.prilavia.littlebee.model.RecommendCountry;
import com.prilavia.littlebee.util.AnalyticsUtils;
import com.prilavia.littlebee.util.CityDataLoader;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.ServiceCallUtils;
import com.prilavia.littlebee.util.ToastUtils;
import com.prilavia.littlebee.view.picker.AddressPickerView;
import com.prilavia.littlebee.view.picker.CountryPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A single onClick handles the phone button, the area row and the register button. The area row's
 * listener is removed and re-attached at runtime, depending on the lookup result.
 */
public class RegisterActivity extends NativeBaseActivity implements View.OnClickListener {
    private EditText nameInput;
    private EditText recommendInput;
    private CountryPickerView cityPicker;
    private AddressPickerView areaPicker;
    private Button registerButton;
    private ImageButton phoneButton;
    private LinearLayout cityLayout;
    private ImageView arrowView;
    private TextView cityText;

    /**
     * The area ids start at 1 and go back to 1 whenever the recommender field is edited to a
     * length other than 11. Because they always hold a value, they cannot show whether an area was
     * chosen; the area text does that instead.
     */
    private int provinceId = 1;
    private int cityId = 1;
    private int countryId = 1;
    private String provinceName = "";
    private String cityName = "";

    /**
     * Set when the recommender lookup produced at least one known county. It makes the area row
     * open cityPicker rather than areaPicker.
     */
    private boolean hasRecommendedCountry = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * No county list is set here. loadRecommendCity fills the picker through setCountries, and
     * only in the case where it also sets hasRecommendedCountry, which is what lets this picker be
     * shown.
     */
    private void initCityPicker() {
        cityPicker = new CountryPickerView(this);
        ensureAreaData();
        cityPicker.setTitle("选择区域");
        cityPicker.setTextSize(18.0F);
        cityPicker.setCanceledOnTouchOutside(true);
    }

    /**
     * Feeds the three shared CityDataLoader lists into the three-level picker, after
     * ensureAreaData has had a chance to load them.
     */
    private void initAreaPicker() {
        areaPicker = new AddressPickerView(this);
        ensureAreaData();
        areaPicker.setAddressData(CityDataLoader.provinces, CityDataLoader.cities, CityDataLoader.countries);
        areaPicker.setTitle("选择区域");
        areaPicker.setTextSize(18.0F);
        areaPicker.setCanceledOnTouchOutside(true);
    }

    /**
     * Checks each static list on its own and calls CityDataLoader.loadAll for any that is null or
     * empty. The id-to-name lookups used later read from the same shared data.
     */
    private void ensureAreaData() {
        if (CityDataLoader.provinces == null || CityDataLoader.provinces.size() == 0) {
            CityDataLoader.loadAll(this);
        }
        if (CityDataLoader.cities == null || CityDataLoader.cities.size() == 0) {
            CityDataLoader.loadAll(this);
        }
        if (CityDataLoader.countries == null || CityDataLoader.countries.size() == 0) {
            CityDataLoader.loadAll(this);
        }
    }

    @Override
    protected void initContent(View contentView) {
        titlebar.setTitle("完善资料");

        cityLayout = (LinearLayout) contentView.findViewById(R.id.ll_city);
        arrowView = (ImageView) contentView.findViewById(R.id.iv_arrow);
        cityText = (TextView) contentView.findViewById(R.id.tv_city);
        nameInput = (EditText) contentView.findViewById(R.id.et_name);
        recommendInput = (EditText) contentView.findViewById(R.id.et_recommendPerson);
        registerButton = (Button) contentView.findViewById(R.id.bt_register);
        phoneButton = (ImageButton) contentView.findViewById(R.id.bt_playPhone);

        // Both pickers are created before the click listeners are attached, because the area row
        // and the lookup reply call into them straight away.
        initCityPicker();
        initAreaPicker();
        phoneButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        cityLayout.setOnClickListener(this);

        recommendInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A complete 11-digit phone number triggers the lookup of the recommender's area
                if (editable.length() == 11) {
                    // The lookup runs on every edit that leaves exactly 11 characters, so retyping
                    // the same number sends the request again.
                    loadRecommendCity(editable.toString());
                } else {
                    // Any other length, including an empty field, drops the lookup result. The ids
                    // go back to 1, the names and area text are cleared, and the arrow shows
                    // again, so the next tap opens the full picker.
                    hasRecommendedCountry = false;
                    cityText.setText("");
                    provinceId = 1;
                    cityId = 1;
                    countryId = 1;
                    provinceName = "";
                    cityName = "";
                    arrowView.setVisibility(View.VISIBLE);
                    // The listener is attached again here because a single-county lookup result
                    // detaches it.
                    cityLayout.setOnClickListener(RegisterActivity.this);
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // This GrowingIO click tracking runs for every view before the switch.
        VdsAgent.onClick(this, v);
        // Both inputs are read on every click, but only the register branch uses them.
        final String name = nameInput.getText().toString();
        final String recommendPhone = recommendInput.getText().toString();

        switch (v.getId()) {
            case R.id.bt_playPhone:
                // The analytics event is logged before the service call helper is opened.
                AnalyticsUtils.logEvent(this, "wanshan_rengong");
                ServiceCallUtils.callService(this, 0);
                break;
            case R.id.ll_city:
                // The soft keyboard is closed first, then the picker that matches the lookup state
                // opens.
                hideKeyboard();
                // With a lookup result, only the recommended counties are offered. Otherwise the
                // full picker opens with the stored ids, which are 1 each by default or whatever
                // the last pick or lookup left.
                if (hasRecommendedCountry) {
                    showCityPicker();
                } else {
                    showAreaPicker(provinceId, cityId, countryId);
                }
                break;
            case R.id.bt_register:
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToastRes(this, R.string.must_name);
                    return;
                }
                // The recommender phone is optional, but if one is given it must be exactly 11
                // characters. For example, a 10-character entry is rejected with must_phone_card.
                if (!TextUtils.isEmpty(recommendPhone) && recommendPhone.length() != 11) {
                    ToastUtils.showToastRes(this, R.string.must_phone_card);
                    return;
                }
                // The displayed area text is the check for a chosen area, not the ids, since the
                // ids always hold a value (1 by default). The grey "请选择" prompt is no county yet.
                String area = this.cityText.getText().toString();
                if (TextUtils.isEmpty(area) || area.endsWith("请选择")) {
                    ToastUtils.showToastRes(this, R.string.must_selected_area);
                    return;
                }
                // Only the city and county ids are sent, not provinceId. The card image argument
                // is null here, so no file part is added.
                register(name, cityId, countryId, recommendPhone, null);
                break;
            default:
                break;
        }
    }

    private void hideKeyboard() {
        // peekDecorView returns null when the window has no decor view yet; in that case nothing
        // is hidden.
        View currentView = getWindow().peekDecorView();
        if (currentView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }

    /**
     * Starts an upload behind a loading dialog. Both the success and the failure callback dismiss
     * that dialog before doing anything else.
     */
    private void register(String name, int cityId, int countryId, String recommendPhone, byte[] cardImage) {
        Logger.logInfo("RegisterActivity", "name:" + name + ",cityId:" + cityId + ",countryId:" + countryId + ",recommendPhone:" + recommendPhone);
        showLoadingDialog();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", name);
        parameters.put("cityId", String.valueOf(cityId));
        parameters.put("countryId", String.valueOf(countryId));
        // An empty recommender phone is left out of the form entirely, rather than sent as an
        // empty value.
        if (!TextUtils.isEmpty(recommendPhone)) {
            parameters.put("recommendPhone", recommendPhone);
        }

        HashMap<String, byte[]> fileParameters = new HashMap<>();
        // A file part is added only for a non-null image, so a call from onClick sends an empty
        // file map.
        if (cardImage != null) {
            fileParameters.put("cardImage", cardImage);
        }
        // The reply is parsed as a LoginModel and passed to onSuccess, which casts it back to that
        // type.
        RequestManager.uploadFormData("register.html", parameters, fileParameters,
                LoginModel.class, new RequestManager.ResponseListener() {
                    @Override
                    public <T> void onSuccess(T response) {
                        dismissLoadingDialog();
                        AnalyticsUtils.logEvent(RegisterActivity.this, "wanshan_wancheng");
                        LoginModel loginModel = (LoginModel) response;
                        // The login model is stored before the message count is fetched and before
                        // the main screen opens, so the later steps find the new user state.
                        UserManager.setLoginModel(loginModel);
                        UserManager.fetchMessageCount();
                        // The pages recorded under LoginActivity's class string are closed in
                        // ActivityStack, the main container opens with argument 1, and this screen
                        // finishes.
                        ActivityStack.finishByPageName(LoginActivity.class.toString());
                        startActivity(MainContainActivity.createIntent(RegisterActivity.this, 1));
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        dismissLoadingDialog();
                        // Error code 5677 opens NoContentActivity instead of showing the server
                        // message. Every other code shows the message as a long toast.
                        if (errorCode == 5677) {
                            startActivity(new Intent(RegisterActivity.this, NoContentActivity.class));
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                            toast.show();
                            // This check and call pass the shown toast on to GrowingIO tracking.
                            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                VdsAgent.showToast(toast);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server for the recommender's city and county ids, then sets up the area row from
     * the reply.
     */
    private void loadRecommendCity(String phone) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("recommendPhone", phone);
        RequestManager.sendRequest(Request.Method.POST, "listRecommendCityCounty.html", parameters,
                RecommendCountry.class, new RequestManager.ResponseListener() {
                    @Override
                    public <T> void onSuccess(T response) {
                        RecommendCountry recommendCountry = (RecommendCountry) response;
                        // The city, province and their names are taken from the reply before the
                        // counties are looked at, so they are set even when no usable county comes
                        // back.
                        cityId = recommendCountry.cityId;
                        cityName = CityDataLoader.getCityName(recommendCountry.cityId);
                        provinceName = CityDataLoader.getProvinceNameByCity(recommendCountry.cityId);
                        provinceId = CityDataLoader.getProvinceIdByCity(recommendCountry.cityId);

                        List<Country> countryList = new ArrayList<>();
                        // Ids of 0 or below, and ids CityDataLoader does not know, are skipped.
                        // For example, [0, 12, 15] with only 12 known gives a one-item list.
                        if (recommendCountry.countryIdList != null && recommendCountry.countryIdList.size() > 0) {
                            for (Integer countryId : recommendCountry.countryIdList) {
                                if (countryId > 0 && CityDataLoader.getCountryById(countryId) != null) {
                                    countryList.add(CityDataLoader.getCountryById(countryId));
                                }
                            }
                        }
                        if (countryList != null && countryList.size() > 0) {
                            hasRecommendedCountry = true;
                            // With exactly one county the area is fixed. countryId and the full
                            // text are set, the arrow is hidden, and the row's listener is removed
                            // so it cannot be changed.
                            if (countryList.size() == 1) {
                                arrowView.setVisibility(View.INVISIBLE);
                                countryId = countryList.get(0).countyId;
                                cityText.setText(provinceName + " " + cityName + " " + countryList.get(0).name);
                                cityLayout.setOnClickListener(null);
                            } else {
                                arrowView.setVisibility(View.VISIBLE);
                                cityText.setText(Html.fromHtml(provinceName + " " + cityName + " " + "<font color=\"#D7D7D7\">请选择</font>"));
                                cityPicker.setCountries(countryList);
                                cityLayout.setOnClickListener(RegisterActivity.this);
                            }
                        } else {
                            // With no usable county the text is cleared, so register asks for an
                            // area. provinceId and cityId keep the reply's values, and the full
                            // picker later opens at them.
                            hasRecommendedCountry = false;
                            cityText.setText("");
                            arrowView.setVisibility(View.VISIBLE);
                            cityLayout.setOnClickListener(RegisterActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        Toast toast = Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    }
                });
    }

    public void showCityPicker() {
        // A new listener is set on each show. A pick changes only the county, keeping the province
        // and city names from the lookup, and then closes the picker.
        cityPicker.setListener(new CountryPickerView.CountrySelectListener() {
            @Override
            public void onCountrySelected(Country country) {
                cityText.setText(provinceName + " " + cityName + " " + country.name);
                countryId = country.countyId;
                cityPicker.dismiss();
            }
        });
        cityPicker.show();
        // GrowingIO tracking hooks for the shown picker
        boolean tracked = false;
        // These checks run in order and the tracked flag stops them at the first match, so at most
        // one VdsAgent call is made.
        if (VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OneSinglePickView", "show", "()V",
                "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) cityPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OneSinglePickView", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) cityPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OneSinglePickView", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) cityPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OneSinglePickView", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) cityPicker);
        }
    }

    /**
     * The parameters shadow the fields of the same names, which is why the listener writes through
     * RegisterActivity.this.
     */
    public void showAreaPicker(int provinceId, int cityId, int countryId) {
        areaPicker.setCurrentItems(provinceId, cityId, countryId);
        areaPicker.setListener(new AddressPickerView.AddressSelectListener() {
            @Override
            public void onAddressSelected(Province province, City city, Country country) {
                RegisterActivity.this.provinceId = province.provinceId;
                RegisterActivity.this.cityId = city.cityId;
                RegisterActivity.this.countryId = country.countyId;
                // The province and city names are read again from CityDataLoader by id, not taken
                // from the picked objects.
                provinceName = CityDataLoader.getProvinceName(province.provinceId);
                cityName = CityDataLoader.getCityName(city.cityId);
                cityText.setText(provinceName + " " + cityName + " " + country.name);
                areaPicker.dismiss();
            }
        });
        areaPicker.show();
        // GrowingIO tracking hooks for the shown picker
        boolean tracked = false;
        // As in showCityPicker, the first matching class check wins and the later ones are skipped
        // through the tracked flag.
        if (VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) areaPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) areaPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) areaPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) areaPicker);
        }
    }
}
