/*
 * Shows the signed-in user's profile, read from UserManager, together with their default delivery
 * address. onCreate starts a POST for the default address and then binds the views. On success the
 * parsed RecipientModel is stored in UserManager and refreshAddress redraws the address block;
 * onStart calls refreshAddress again on each return to the page. Clicks go through onClick to a
 * logout confirmation or to a web page for adding or editing the address. Both network calls share
 * one progress HUD field, and a successful logout clears user state, opens login and finishes this
 * activity.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.BaseActivity;
import com.prilavia.littlebee.fragment.dialog.CommonDialog;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.RecipientModel;
import com.prilavia.littlebee.util.AnalyticsUtils;
import com.prilavia.littlebee.view.HudHelper;

/**********************************************
 *
 * 我的资料页面
 *
 **********************************************/
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private Button logoutButton;
    private TextView cityView;
    private TextView nameView;
    private TextView phoneView;
    private TextView recommendPhoneView;
    /**
     * Holds this activity; the logout dialog reads resources through it and the logout callback
     * uses it to build the login Intent.
     */
    private MyInfoActivity activity;
    private LinearLayout addAddressLayout;
    private LinearLayout editAddressLayout;
    private TextView addressNameView;
    private TextView addressPhoneView;
    private TextView addressView;
    private Button addAddressButton;
    private Button editAddressButton;

    /**
     * Shared by the address request and the logout request; each call overwrites it before
     * dismissing it in its own callback.
     */
    private KProgressHUD progressHud;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        activity = this;
    }

    @Override
    protected void initViews() {

    }

    /**
     * load the default address and bind the user's profile views
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDefaultAddress();
        logoutButton = (Button) findViewById(R.id.bt_logout);
        logoutButton.setOnClickListener(this);

        cityView = (TextView) findViewById(R.id.tv_city);
        // TextUtils.isEmpty is true for null as well as "", so a missing city name is shown as an
        // empty string.
        String city = !TextUtils.isEmpty(UserManager.getCityName()) ?
                UserManager.getCityName() : "";
        cityView.setText(city);

        phoneView = (TextView) findViewById(R.id.tv_phone);
        nameView = (TextView) findViewById(R.id.tv_name);
        recommendPhoneView = (TextView) findViewById(R.id.tv_recommendPhone);

        // These three values are read once here and are not refreshed in onStart, unlike the
        // address block.
        phoneView.setText(UserManager.getBeePhone());
        nameView.setText(UserManager.getBeeName());
        recommendPhoneView.setText(UserManager.getRecommendPhone());

        // refreshAddress, called from the request callback and from onStart, reads these address
        // views, so they must be assigned before either runs.
        addAddressLayout = (LinearLayout) findViewById(R.id.ll_add_address);
        editAddressLayout = (LinearLayout) findViewById(R.id.ll_edit_address);

        addressNameView = (TextView) findViewById(R.id.tv_address_name);
        addressPhoneView = (TextView) findViewById(R.id.tv_address_phone);
        addressView = (TextView) findViewById(R.id.tv_address);

        editAddressButton = (Button) findViewById(R.id.bt_edit_address);
        addAddressButton = (Button) findViewById(R.id.bt_add_address);

        editAddressButton.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
    }

    private void loadDefaultAddress () {
        progressHud = HudHelper.showHud(this);
        // A POST with no params; the result is parsed as a RecipientModel and cached in
        // UserManager so the edit page and onStart can reuse it.
        RequestManager.sendRequest(Request.Method.POST, "getDefaultAddress.html", null, RecipientModel.class, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T result) {
                HudHelper.dismissHud(progressHud);
                // The result may be null, for example when no default address is returned;
                // refreshAddress then shows the add layout instead of the edit layout.
                UserManager.setRecipientModel((RecipientModel)result);
                // Re-reads the stored model, so splitAddressMsg is called only when a model is
                // actually cached.
                if (null != UserManager.getRecipientModel()) {
                    UserManager.getRecipientModel().splitAddressMsg();
                }
                refreshAddress();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                HudHelper.dismissHud(progressHud);
                Toast toast = Toast.makeText(MyInfoActivity.this, errorMessage, Toast.LENGTH_LONG);
                if (toast instanceof Toast) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    @Override
    protected void onStart () {
        super.onStart();
        // Runs on every start, including after returning from the address web page, and redraws
        // from whatever model UserManager holds at that moment.
        refreshAddress();
    }

    private void refreshAddress () {
        // Exactly one of the two layouts is visible: add when no model is cached, edit when one
        // is.
        if (null == UserManager.getRecipientModel()) {
            addAddressLayout.setVisibility(View.VISIBLE);
            editAddressLayout.setVisibility(View.GONE);
        } else {
            addAddressLayout.setVisibility(View.GONE);
            editAddressLayout.setVisibility(View.VISIBLE);
            addressNameView.setText(UserManager.getRecipientModel().getRecipientName());
            addressPhoneView.setText(UserManager.getRecipientModel().getMobile());
            // City and address message are joined with no separator between them.
            addressView.setText(UserManager.getRecipientModel().getCityPicker() +
                    UserManager.getRecipientModel().getAddressMsg());
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Views with any other id are ignored.
        switch (view.getId()) {
            case R.id.bt_logout:
                showLogoutDialog();
                break;
            case R.id.bt_edit_address:
                openEditAddress();
                break;
            case R.id.bt_add_address:
                openAddAddress();
                break;
        }
    }

    private void showLogoutDialog() {
        final CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        // The "activity" field is set in initData and must be assigned before this dialog is
        // built.
        args.putString("content", activity.getResources().getString(R.string.logout));
        args.putString("okText", activity.getResources().getString(R.string.confirm));
        args.putString("cancelText", activity.getResources().getString(R.string.cancel));
        dialog.setArguments(args);
        dialog.setOkListener(new CommonDialog.OkListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                // The analytics event is logged as soon as the user confirms, before the server
                // has answered.
                AnalyticsUtils.logEvent(MyInfoActivity.this, "ziliao_tuichu");
                progressHud = HudHelper.showHud(MyInfoActivity.this);
                // No response class is given, so the success result is not parsed; only the fact
                // that the call succeeded matters.
                RequestManager.sendRequest(Request.Method.POST, "logout.html", null, null,
                        new RequestManager.ResponseListener() {
                    @Override
                    public <T> void onSuccess(T result) {
                        HudHelper.dismissHud(progressHud);
                        // Clears analytics identity and user state before the login page opens, so
                        // the new screen starts with no signed-in user.
                        AnalyticsUtils.signOff();
                        UserManager.logout();
                        startActivity(new Intent(activity, LoginActivity.class));
                        // Closes any page registered under this name in the activity stack; this
                        // activity is then finished as well.
                        ActivityStack.finishByPageName("QuotedView");
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        HudHelper.dismissHud(progressHud);
                        Toast toast = Toast.makeText(MyInfoActivity.this, errorMessage, Toast.LENGTH_LONG);
                        if (toast instanceof Toast) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    }
                });
            }
        });
        dialog.setCancelListener(new CommonDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // The dialog is added with an empty tag, so it cannot be looked up by tag later.
        dialog.show(getSupportFragmentManager(), "");
    }


    private void openAddAddress() {
        // Sends a blank RecipientModel serialized as JSON in a "result=" parameter, which gives
        // the web page an empty form.
        Intent intent = CommonWebActivity.createIntent(this, "another",
                "address.html", "result=" + new Gson()
                        .toJson(new RecipientModel()));
        startActivity(intent);
    }

    private void openEditAddress() {
        // Reachable only from the edit layout, which refreshAddress shows only when a model is
        // cached, so the JSON here carries the current address.
        Intent intent = CommonWebActivity.createIntent(this, "another",
                "address.html", "result=" + new Gson()
                        .toJson(UserManager.getRecipientModel()));
        startActivity(intent);
    }
}
