/*
 * Manual test screen for an address picker and a web address page. setupViews loads province, city
 * and county data through CityDataLoader, hands the loaded lists to an AddressPickerView, and logs
 * the chosen address name. The first button is labelled as opening the keyboard but shows the
 * picker. The second button fetches the default address and opens CommonWebActivity on
 * address.html with the recipient model passed as JSON.
 */
package com.prilavia.littlebee.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.Address;
import com.prilavia.littlebee.model.City;
import com.prilavia.littlebee.model.Country;
import com.prilavia.littlebee.model.Province;
import com.prilavia.littlebee.util.CityDataLoader;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.view.KeyboardHelper;
import com.prilavia.littlebee.view.LoadingDialog;
import com.prilavia.littlebee.view.picker.AddressPickerView;

public class MyTestActivity extends FragmentActivity {
    private Button openKeyboardButton;
    private Button closeKeyboardButton;
    private KeyboardHelper popupHelper;
    private LoadingDialog loadingDialog;
    private AddressPickerView cityPicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_test);
        setupViews();
    }

    /**
     * Adds the offer_list menu items and keeps the superclass result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.offer_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void setupViews() {
        // Must run before setAddressData, which reads the static provinces, cities and countries
        // lists that this call fills.
        CityDataLoader.loadAll(this);
        cityPicker = new AddressPickerView(this);
        cityPicker.setTitle("选择城市");
        cityPicker.setTextSize(18.0F);
        // Cyclic wheels wrap from the last item back to the first.
        cityPicker.setCyclic(true);

        cityPicker.setAddressData(CityDataLoader.provinces, CityDataLoader.cities, CityDataLoader.countries);
        // Sets the starting index of each of the three wheels: province, city and county.
        cityPicker.setCurrentItems(3, 3, 37);
        cityPicker.setListener(new AddressPickerView.AddressSelectListener() {

            @Override
            public void onAddressSelected(Province selectProvince, City selectCity, Country selectCountry) {
                // Builds an Address from the three ids and a name that joins the three names; the
                // address is only logged.
                Address address = new Address(selectProvince.provinceId, selectCity.cityId, selectCountry.countyId, selectProvince.name+selectCity.name+selectCountry.name);
                Logger.logInfo("dev", address.name);
            }
        });

        loadingDialog = new LoadingDialog(this);
        popupHelper = KeyboardHelper.getInstance(this);
        openKeyboardButton = (Button) findViewById(R.id.bt1);
        closeKeyboardButton = (Button) findViewById(R.id.bt2);
        openKeyboardButton.setInputType(InputType.TYPE_NULL);
        openKeyboardButton.setText("打开键盘");
        openKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Despite its label, this handler only shows the address picker.
                AddressPickerView picker = cityPicker;
                picker.show();
                // handled makes sure at most one VdsAgent hook runs, the first one whose
                // isRightClass check matches.
                boolean handled = false;
                if (VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                        "android/app/Dialog")) {
                    VdsAgent.showDialog((Dialog) (Object) picker);
                    handled = true;
                }
                if (!handled && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show",
                        "()V", "android/widget/Toast")) {
                    VdsAgent.showToast((Toast) (Object) picker);
                    handled = true;
                }
                if (!handled && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show",
                        "()V", "android/app/TimePickerDialog")) {
                    VdsAgent.showDialog((TimePickerDialog) (Object) picker);
                    handled = true;
                }
                if (!handled && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show",
                        "()V", "android/widget/PopupMenu")) {
                    VdsAgent.showPopupMenu((PopupMenu) (Object) picker);
                }
            }
        });
        closeKeyboardButton.setText("关闭键盘");
        closeKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Fetches the default address before the URL is built from
                // UserManager.getRecipientModel(), serialised with Gson into the result parameter.
                AppConfigManager.fetchDefaultAddress();
                Intent addressIntent= CommonWebActivity.createIntent(MyTestActivity.this,"another","address.html","result="+new Gson().toJson(UserManager.getRecipientModel()));
                startActivity(addressIntent);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
