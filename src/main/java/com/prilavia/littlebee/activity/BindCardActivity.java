/*
 * Collects bank card details (name, ID number, bank, card number, branch, region, phone) and posts
 * them to addBankInfo.html. initContent wires the views, starts the asynchronous bank list
 * download, builds the region pickers and then applies any BankInfoModel passed through
 * createIntent's extras. Picker listeners and the text watcher store selections in the bankCode,
 * province and city fields and call refreshNextButtonState. That method enables the next button
 * only when every text input and the bank name are non-empty. A tap on the button runs
 * validateInput, then submitForm and submitBankInfo, whose success handler branches on cardType
 * and then finishes the activity.
 */
package com.prilavia.littlebee.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.fragment.dialog.CommonDialog;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.BankInfoModel;
import com.prilavia.littlebee.model.BankModel;
import com.prilavia.littlebee.model.City;
import com.prilavia.littlebee.model.Province;
import com.prilavia.littlebee.util.CityDataLoader;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.SystemUtils;
import com.prilavia.littlebee.view.picker.BankPickerView;
import com.prilavia.littlebee.view.picker.CityPickerView;
import com.prilavia.littlebee.view.picker.ProvincePickerView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BindCardActivity extends NativeBaseActivity implements
	TextWatcher, View.OnClickListener {

	/**
	 * Serves as the log tag and also as the intent extra key for the hint text read in
	 * initFromIntent.
	 */
	private static final String TAG = "BindCardActivity";

	private EditText realNameEdit, idNumberEdit, bankNumberEdit, branchNameEdit,
		phoneEdit;
	private LinearLayout nextButtonLayout, bankLayout;
	private TextView hintView, topMsgView, provinceView, cityView,
		bankNameView, idCoverView, bankNumCoverView;

	/**
	 * Stays null until loadBankList succeeds, which is why the ll_bank click checks it before use.
	 */
	private BankPickerView bankPicker;
	private CityPickerView cityPicker;
	private ProvincePickerView provincePicker;

	/**
	 * Current selections; these are what submitForm sends. The bank name itself is read from
	 * bankNameView rather than stored here.
	 */
	private String bankCode, provinceName, cityName;
	private int provinceId, cityId;
	private List<BankModel> bankList;

	private CommonDialog confirmDialog;

	private BankInfoModel bankInfo;

	private int cardType = 0; // 0, 默认; 1, 只保存不提现; 2, 保存后返回结果

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bind_card;
	}

	/**
	 * The extra keys written here must match those read back in initFromIntent. The model must be
	 * Serializable, since it is read with getSerializableExtra.
	 */
	public static Intent createIntent(Context context,
		String hintText, BankInfoModel model, int cardType) {
		Intent intent = new Intent(context, BindCardActivity.class);
		intent.putExtra(TAG, hintText);
		intent.putExtra("BANK_INFO", model);
		intent.putExtra("CARD_TYPE", cardType);
		return intent;
	}

	/**
	 * Order matters: initPickers must run before initFromIntent, because updateRegion uses
	 * cityPicker and the passed model's region overrides the one restoreSavedRegion applies.
	 * loadBankList only starts a request, so the bank picker is built later, in its callback.
	 */
	@Override
	protected void initContent(View v) {
		titlebar.setTitle("\u7ed1\u5b9a\u94f6\u884c\u5361");

		provinceView = (TextView) v.findViewById(R.id.tv_provice);
		cityView = (TextView) v.findViewById(R.id.tv_city);

		realNameEdit = (EditText) v.findViewById(R.id.et_name);
		idNumberEdit = (EditText) v.findViewById(R.id.et_id);
		bankLayout = (LinearLayout) v.findViewById(R.id.ll_bank);
		bankNameView = (TextView) v.findViewById(R.id.tv_bank_name);
		bankNumberEdit = (EditText) v.findViewById(R.id.et_bank_num);
		branchNameEdit = (EditText) v.findViewById(R.id.et_bank_address);
		phoneEdit = (EditText) v.findViewById(R.id.et_phone);
		hintView = (TextView) v.findViewById(R.id.tv_button);
		topMsgView = (TextView) v.findViewById(R.id.tv_top_msg);

		nextButtonLayout = (LinearLayout) v.findViewById(R.id.ll_next);

		idCoverView = (TextView) v.findViewById(R.id.tv_id_cover);
		bankNumCoverView = (TextView) v.findViewById(R.id.tv_bank_num_cover);

		bankLayout.setOnClickListener(this);

		provinceView.setOnClickListener(this);
		cityView.setOnClickListener(this);

		idCoverView.setOnClickListener(this);
		bankNumCoverView.setOnClickListener(this);

		// All five inputs share this watcher, so any edit re-evaluates the next button through
		// onTextChanged.
		realNameEdit.addTextChangedListener(this);
		idNumberEdit.addTextChangedListener(this);
		bankNumberEdit.addTextChangedListener(this);
		branchNameEdit.addTextChangedListener(this);
		phoneEdit.addTextChangedListener(this);

		loadBankList();

		initConfirmDialog();
		initPickers();
		initFromIntent();
	}

	/**
	 * With no BankInfoModel, the screen keeps the region restored from UserManager and the default
	 * top message from the layout. A missing CARD_TYPE extra falls back to 0, the default branch
	 * in submitBankInfo.
	 */
	private void initFromIntent() {
		String hintMsg = getIntent().getStringExtra(TAG);
		if (!TextUtils.isEmpty(hintMsg)) {
			hintView.setText(hintMsg);
		}
		bankInfo = (BankInfoModel) getIntent()
			.getSerializableExtra("BANK_INFO");
		cardType = getIntent().getIntExtra("CARD_TYPE", 0);
		if (bankInfo != null) {
			bankCode = bankInfo.bankCode;
			provinceId = bankInfo.provinceId;
			cityId = bankInfo.cityId;

			// Names come from CityDataLoader lookups by id, not from the model, so they match the
			// loaded region data.
			provinceName = CityDataLoader.getProvinceName(provinceId);
			cityName = CityDataLoader.getCityName(cityId);

			bankNameView.setText(bankInfo.bankName);
			updateRegion(provinceId, cityId);
			// Each setText fires the text watcher, so the next button state is recomputed as the
			// form is filled.
			setTextIfNotEmpty(realNameEdit, bankInfo.realName);
			setTextIfNotEmpty(idNumberEdit, bankInfo.idNumber);
			setTextIfNotEmpty(branchNameEdit, bankInfo.branchName);
			setTextIfNotEmpty(bankNumberEdit, bankInfo.bankNumber);
			setTextIfNotEmpty(phoneEdit, bankInfo.phoneNumber);

			// The status value picks which of two warning texts appears above the form.
			showTopMessage(bankInfo.status);

			// Prefilled ID and card numbers are hidden behind masked cover views. Tapping a cover
			// removes it and focuses the real field (see onClick).
			idCoverView.setVisibility(View.VISIBLE);
			idCoverView.setText(maskIdNumber(bankInfo.idNumber));

			bankNumCoverView.setVisibility(View.VISIBLE);
			bankNumCoverView
				.setText(maskBankNumber(bankInfo.bankNumber));
		}
	}

	private void showTopMessage(int status) {
		// Status 1 or 2 selects the first message. Any other value, including 0, selects the
		// second.
		if (status == 1 || status == 2) {
			topMsgView
				.setText("\u60a8\u4e0a\u6b21\u63d0\u73b0\u64cd\u4f5c\u5b58\u5728\u5f02\u5e38,\u8bf7\u52a1\u5fc5\u6838\u5bf9\u4ee5\u4e0b\u4fe1\u606f\u518d\u63d0\u73b0");
		} else {
			topMsgView
				.setText("\u8bf7\u4ed4\u7ec6\u586b\u5199\u6838\u5bf9\u4ee5\u4e0b\u4fe1\u606f\uff0c\u5426\u5219\u53ef\u80fd\u5bfc\u81f4\u63d0\u73b0\u5230\u8d26\u8be5\u5361\u5931\u8d25");
		}
	}

	/**
	 * Leaves the field untouched for null or empty input. Otherwise it places the cursor after the
	 * inserted text.
	 */
	private void setTextIfNotEmpty(EditText edit, String str) {
		if (!TextUtils.isEmpty(str)) {
			edit.setText(str);
			edit.setSelection(str.length());
		}
	}

	/**
	 * Keeps only the first and last characters and replaces every other character with '*'. For
	 * example, "123456789012345678" (18 chars) becomes "1", sixteen stars, then "8". A
	 * one-character input is returned unchanged, and an empty one gives "".
	 */
	private String maskIdNumber(String idNumber) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < idNumber.length(); i++) {
			if (i != 0 && i != idNumber.length() - 1) {
				sb.append("*");
			} else {
				sb.append(idNumber.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Keeps the first four and last four characters and stars the rest. For example,
	 * "1234567890123456" becomes "1234********3456". Any input of eight characters or fewer comes
	 * back unchanged, because every index falls in one of the kept ranges.
	 */
	private String maskBankNumber(String bankNumber) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bankNumber.length(); i++) {
			if (i != 0 && i != 1 && i != 2 && i != 3
				&& i != bankNumber.length() - 1 && i != bankNumber.length() - 2
				&& i != bankNumber.length() - 3 && i != bankNumber.length() - 4) {
				sb.append("*");
			} else {
				sb.append(bankNumber.charAt(i));
			}

		}
		return sb.toString();
	}

	/**
	 * CityDataLoader holds the province and city lists in static fields. They are loaded here only
	 * when either list is null or empty, so a later screen reuses the data already loaded.
	 */
	private void initPickers() {
		if (CityDataLoader.provinces == null
			|| CityDataLoader.provinces.size() == 0) {
			CityDataLoader.loadAll(this);
		}
		if (CityDataLoader.cities == null || CityDataLoader.cities.size() == 0) {
			CityDataLoader.loadAll(this);
		}

		provincePicker = new ProvincePickerView(this);
		provincePicker.setProvinces(CityDataLoader.provinces);
		cityPicker = new CityPickerView(this);

		provincePicker.setTextSize(18.0F);
		cityPicker.setTextSize(18.0F);
		provincePicker.setCanceledOnTouchOutside(true);
		cityPicker.setCanceledOnTouchOutside(true);

		// Must run after both pickers exist, because it calls setCurrentItem and setCities on
		// them. The listeners below are attached afterwards.
		restoreSavedRegion();

		provincePicker
			.setListener(new ProvincePickerView.ProvinceSelectListener() {
					@Override
					public void onProvinceSelected(final Province province) {
						if (province != null) {
							BindCardActivity.this.provinceId = province.provinceId;
							BindCardActivity.this.provinceName = province.name;

							provinceView.setText(province.name);

							// Choosing a province also selects that province's first city, so
							// cityId never points into a different province. If the province has
							// no cities, the previous city values stay as they were.
							List<City> cityList = CityDataLoader
								.getCitiesByProvince(provinceId);

							if (cityList != null && cityList.size() > 0) {
								cityPicker
									.setCities(cityList);
								City defaultCity = cityList
									.get(0);
								if (defaultCity != null) {
									BindCardActivity.this.cityId = defaultCity.cityId;
									BindCardActivity.this.cityName = defaultCity.name;
									// setCurrentItem is called with a city id, as in the other
									// calls on the pickers.
									cityPicker
										.setCurrentItem(defaultCity.cityId);
									cityView.setText(defaultCity.name);
								}
							}
							refreshNextButtonState();
						}
					}
				});
		cityPicker.setListener(new CityPickerView.CitySelectListener() {
				@Override
				public void onCitySelected(City city) {
					if (city != null) {
						BindCardActivity.this.cityId = city.cityId;
						BindCardActivity.this.cityName = city.name;
						cityView.setText(city.name);
						refreshNextButtonState();
					}
				}
			});
	}

	/**
	 * Reloads the province list, fills the city picker for the given province, and writes both
	 * names to the views. It does not move the pickers' current items; the province and city click
	 * handlers set those before showing.
	 */
	private void updateRegion(int provinceId, int cityId) {
		if (provincePicker != null) {
			provincePicker.setProvinces(CityDataLoader.provinces);
		}
		List<City> cityList = CityDataLoader.getCitiesByProvince(provinceId);
		if (cityList != null && cityList.size() > 0) {
			cityPicker.setCities(cityList);
		}
		provinceView.setText(CityDataLoader.getProvinceName(provinceId));
		cityView.setText(CityDataLoader.getCityName(cityId));
		refreshNextButtonState();
	}

	/**
	 * Built only from the downloaded list. Selecting a bank copies its display name to
	 * bankNameView, which submitForm later sends as bankName, and its code into bankCode.
	 */
	private void initBankPicker(List<BankModel> banks) {
		bankPicker = new BankPickerView(this);
		bankPicker.setBanks(banks);
		bankPicker.setTextSize(18.0F);
		bankPicker.setCanceledOnTouchOutside(true);

		bankPicker.setListener(new BankPickerView.BankSelectListener() {
				@Override
				public void onBankSelected(BankModel bank) {
					if (bank != null) {
						bankNameView.setText(bank.name);
						bankCode = bank.code;
						refreshNextButtonState();
					}
				}
			});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// One flag is shared by all cases. Only one case runs per click, so within each case at
		// most one of the VdsAgent forwarding calls executes after show().
		boolean shown = false;
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.ll_bank:
				SystemUtils.hideKeyboard(this, bankLayout);
				// Taps before the bank list arrives, or after it failed, do nothing.
				if (bankPicker != null) {
					// Preselects the bank chosen earlier or prefilled from the intent, so
					// reopening the picker shows the current choice.
					if (!TextUtils.isEmpty(bankCode)) {
						bankPicker.setCurrentBank(bankCode);
					}
					bankPicker.show();
					if (VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/BankPickerView", "show", "()V",
						"android/app/Dialog")) {
						VdsAgent.showDialog((Dialog) (Object) bankPicker);
						shown = true;
					}
					if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/BankPickerView", "show",
						"()V", "android/widget/Toast")) {
						VdsAgent.showToast((Toast) (Object) bankPicker);
						shown = true;
					}
					if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/BankPickerView", "show",
						"()V", "android/app/TimePickerDialog")) {
						VdsAgent.showDialog((TimePickerDialog) (Object) bankPicker);
						shown = true;
					}
					if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/BankPickerView", "show",
						"()V", "android/widget/PopupMenu")) {
						VdsAgent.showPopupMenu((PopupMenu) (Object) bankPicker);
					}
				}
				break;
			case R.id.tv_provice:
				SystemUtils.hideKeyboard(this, provinceView);
				// Unlike the bank picker, these two pickers are not null-checked; initPickers
				// creates them during initContent.
				provincePicker.setCurrentItem(provinceId);
				provincePicker.show();
				if (VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/ProvincePickerView", "show", "()V",
					"android/app/Dialog")) {
					VdsAgent.showDialog((Dialog) (Object) provincePicker);
					shown = true;
				}
				if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/ProvincePickerView",
					"show", "()V", "android/widget/Toast")) {
					VdsAgent.showToast((Toast) (Object) provincePicker);
					shown = true;
				}
				if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/ProvincePickerView",
					"show", "()V", "android/app/TimePickerDialog")) {
					VdsAgent.showDialog((TimePickerDialog) (Object) provincePicker);
					shown = true;
				}
				if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/ProvincePickerView",
					"show", "()V", "android/widget/PopupMenu")) {
					VdsAgent.showPopupMenu((PopupMenu) (Object) provincePicker);
				}
				break;
			case R.id.tv_city:
				SystemUtils.hideKeyboard(this, cityView);
				cityPicker.setCurrentItem(cityId);
				cityPicker.show();
				if (VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/CityPickerView", "show", "()V",
					"android/app/Dialog")) {
					VdsAgent.showDialog((Dialog) (Object) cityPicker);
					shown = true;
				}
				if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/CityPickerView", "show",
					"()V", "android/widget/Toast")) {
					VdsAgent.showToast((Toast) (Object) cityPicker);
					shown = true;
				}
				if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/CityPickerView", "show",
					"()V", "android/app/TimePickerDialog")) {
					VdsAgent.showDialog((TimePickerDialog) (Object) cityPicker);
					shown = true;
				}
				if (!shown && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/CityPickerView", "show",
					"()V", "android/widget/PopupMenu")) {
					VdsAgent.showPopupMenu((PopupMenu) (Object) cityPicker);
				}
				break;
			// Reached only while the button is enabled, because setNextButtonEnabled removes this
			// listener otherwise.
			case R.id.ll_next:
				validateInput();
				break;
			case R.id.tv_id_cover:
				idCoverView.setVisibility(View.GONE);
				idNumberEdit.requestFocus();
				break;
			case R.id.tv_bank_num_cover:
				bankNumCoverView.setVisibility(View.GONE);
				bankNumberEdit.requestFocus();
				break;
			default:
				break;
		}
	}

	/**
	 * Region ids arrive already converted to strings, and every value goes into the POST body
	 * under the key shown. The response is expected to be a JSONObject.
	 */
	private void submitBankInfo(String realName, String idNumber,
		String abbreviation, String bankCode, String bankNumber,
		String provinceId, String provinceName, String cityId,
		String cityName, String branchName, String phoneNumber) {

		HashMap<String, String> params = new HashMap<>();
		params.put("realName", realName);
		params.put("idNumber", idNumber);
		params.put("bankName", abbreviation);
		params.put("bankCode", bankCode);
		params.put("bankNumber", bankNumber);
		params.put("provinceId", provinceId);
		params.put("provinceName", provinceName);
		params.put("cityId", cityId);
		params.put("cityName", cityName);
		params.put("branchName", branchName);
		params.put("phoneNumber", phoneNumber);

		RequestManager.sendRequest(Request.Method.POST, "addBankInfo.html", params,
			null,
			new RequestManager.ResponseListener() {
				@Override
				public <T> void onSuccess(T response) {
					JSONObject json = (JSONObject) response;
					// cardType 1 only confirms and closes. 2 also sets result code 2 for the
					// caller. Any other value opens CashActivity. Every success path then calls
					// finish().
					if (cardType == 1) {
						Toast toast = Toast.makeText(BindCardActivity.this,
							"\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT);
						toast.show();
						if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
							VdsAgent.showToast(toast);
						}
					} else if (cardType == 2) {
						Toast toast = Toast.makeText(BindCardActivity.this,
							"\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT);
						toast.show();
						if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
							VdsAgent.showToast(toast);
						}
						setResult(2);
					} else {
						Toast toast = Toast.makeText(BindCardActivity.this,
							"\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT);
						toast.show();
						if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
							VdsAgent.showToast(toast);
						}
						Intent cashIntent = new Intent(BindCardActivity.this,
							CashActivity.class);
						startActivity(cashIntent);
					}
					finish();

				}

				@Override
				public void onFailure(int code, String msg) {
					Logger.logInfo(TAG, "addBankInfo msg:" + msg + ",code:"
						+ code);
					Toast toast = Toast.makeText(BindCardActivity.this, msg,
						Toast.LENGTH_SHORT);
					toast.show();
					if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
						VdsAgent.showToast(toast);
					}
				}
			});

	}

	/**
	 * Runs once per screen creation. The "bankList" array of the response is parsed with Gson into
	 * BankModel objects, and the picker is built from them.
	 */
	private void loadBankList() {
		RequestManager.sendRequest(Request.Method.GET, "getBankInit.html",
			null, null,
			new RequestManager.ResponseListener() {
				@Override
				public <T> void onSuccess(T response) {
					JSONObject json = (JSONObject) response;
					Logger.logInfo(TAG, "getBankInit msg:" + json.toString());

					bankList = (new Gson())
						.fromJson(
							json.optJSONArray("bankList")
								.toString(),
							new TypeToken<List<BankModel>>() {
							}.getType());

					initBankPicker(bankList);
				}

				@Override
				public void onFailure(int code, String msg) {
					Logger.logInfo(TAG, "getBankInit msg:" + msg + ",code:"
						+ code);
					Toast toast = Toast.makeText(BindCardActivity.this, msg,
						Toast.LENGTH_SHORT);
					toast.show();
					if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
						VdsAgent.showToast(toast);
					}
				}
			});

	}

	/**
	 * 收集表单内容并提交.
	 */
	private void submitForm() {
		// The ID, card and phone numbers are sent trimmed, as validateInput checks them.
		String realName = realNameEdit.getText().toString();
		String idNumber = idNumberEdit.getText().toString().trim();
		String bankNumber = bankNumberEdit.getText().toString().trim();
		String branchName = branchNameEdit.getText().toString();
		String phoneNumber = phoneEdit.getText().toString().trim();
		String abbreviation = bankNameView.getText().toString();

		submitBankInfo(realName, idNumber, abbreviation, bankCode, bankNumber,
			String.valueOf(provinceId), provinceName,
			String.valueOf(cityId), cityName, branchName,
			phoneNumber);

		// The ID and card numbers are logged only in masked form. The other fields are logged as
		// entered.
		Logger.logInfo(TAG, "realName:" + realName + ",idNumber:" + maskIdNumber(idNumber)
			+ ",bankNumber:" + maskBankNumber(bankNumber) + ",branchName:" + branchName
			+ ",bankName:"
			+ abbreviation + ",BankCode:" + bankCode
			+ ",mProvinceName:" + provinceName
			+ ",mProvinceId:" + provinceId + ",mCityIdName:"
			+ cityName
			+ ",mCityId:" + cityId);

	}

	/**
	 * Checks run in this order and stop at the first failure with a toast. After trimming, the ID
	 * must be exactly 18 characters, the phone exactly 11, and the card number 16 to 19 inclusive.
	 * A 15-digit card number therefore fails, and a 19-digit one passes. Only length is checked,
	 * not the characters.
	 */
	private void validateInput() {
		String idNumber = idNumberEdit.getText().toString().trim();
		String phoneNumber = phoneEdit.getText().toString().trim();
		String bankNumber = bankNumberEdit.getText().toString().trim();
		// The isEmpty test is redundant with the length test but keeps the intent explicit; an
		// empty string fails either way.
		if (TextUtils.isEmpty(idNumber) || idNumber.length() != 18) {
			Toast toast = Toast.makeText(this, "\u4f60\u8f93\u5165\u7684\u8eab\u4efd\u8bc1\u53f7\u7801\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5",
				Toast.LENGTH_SHORT);
			toast.show();
			if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
				VdsAgent.showToast(toast);
			}
			return;
		}
		if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
			Toast toast = Toast.makeText(this, "\u4f60\u8f93\u5165\u7684\u624b\u673a\u53f7\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5",
				Toast.LENGTH_SHORT);
			toast.show();
			if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
				VdsAgent.showToast(toast);
			}
			return;
		}
		if (TextUtils.isEmpty(bankNumber) || bankNumber.length() < 16
			|| bankNumber.length() > 19) {
			Toast toast = Toast.makeText(this, "\u4f60\u8f93\u5165\u7684\u94f6\u884c\u5361\u53f7\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5",
				Toast.LENGTH_SHORT);
			toast.show();
			if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
				VdsAgent.showToast(toast);
			}
			return;
		}

		submitForm();

	}

	// 靠各个EditText的监听器，判断所有的EditText都不为空，来改变按钮状态.
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		refreshNextButtonState();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * The OK handler dismisses the dialog and calls submitForm directly, so that path skips the
	 * length checks in validateInput.
	 */
	private void initConfirmDialog() {
		confirmDialog = new CommonDialog();
		Bundle objectBundle = new Bundle();
		objectBundle
			.putString("content",
				"\u60a8\u4ecd\u6709\u5728\"\u63d0\u73b0\u4e2d\"\u7684\u8bb0\u5f55\uff0c\u5982\u73b0\u5728\u4fee\u6539\u94f6\u884c\u5361\u4fe1\u606f\uff0c\u5c06\u4e00\u81f4\u8f6c\u8d26\u5230\u6700\u65b0\u7ed1\u5b9a\u7684\u94f6\u884c\u5361," +
					"\u8bf7\u60a8\u518d\u6b21\u786e\u8ba4\u3002"
			);
		objectBundle.putString("okText", "\u786e\u8ba4");
		objectBundle.putString("cancelText", "\u53d6\u6d88");
		confirmDialog.setArguments(objectBundle);
		confirmDialog.setOkListener(new CommonDialog.OkListener() {
				@Override
				public void onOk() {
					confirmDialog.dismiss();
					submitForm();
				}
			});
		confirmDialog.setCancelListener(new CommonDialog.CancelListener() {
				@Override
				public void onCancel() {
					confirmDialog.dismiss();
				}
			});

	}

	/**
	 * 设置下一步按钮失活，或者激活.
	 *
	 * @param clickable 是否可用
	 */
	private void setNextButtonEnabled(boolean clickable) {
		// Enabling swaps the background and attaches this activity as the click listener.
		// Disabling detaches it, so taps on a grey button are ignored.
		if (clickable) {
			nextButtonLayout.setBackgroundResource(R.drawable.cash_bg);
			nextButtonLayout.setOnClickListener(this);

		} else {
			nextButtonLayout.setBackgroundResource(R.drawable.cash_gray_bg);
			nextButtonLayout.setOnClickListener(null);

		}
	}

	/**
	 * 仅当所有的输入框都不为空，的时候，才激活下一步按钮.
	 */
	private void refreshNextButtonState() {
		// Texts are read untrimmed, so a field containing only spaces counts as filled here.
		// validateInput later trims and rejects it. Province and city are not part of this check.
		String bankName = bankNameView.getText().toString();
		String realName = realNameEdit.getText().toString();
		String idNumber = idNumberEdit.getText().toString();
		String bankNumber = bankNumberEdit.getText().toString();
		String branchName = branchNameEdit.getText().toString();
		String phoneNumber = phoneEdit.getText().toString();

		if (!TextUtils.isEmpty(realName)) {
			if (!TextUtils.isEmpty(idNumber)) {
				if (!TextUtils.isEmpty(bankNumber)) {
					if (!TextUtils.isEmpty(branchName)) {
						if (!TextUtils.isEmpty(bankName)) {
							if (!TextUtils.isEmpty(phoneNumber)) {
								setNextButtonEnabled(true);
							} else {
								setNextButtonEnabled(false);
							}
						} else {
							setNextButtonEnabled(false);
						}
					} else {
						setNextButtonEnabled(false);
					}
				} else {
					setNextButtonEnabled(false);
				}
			} else {
				setNextButtonEnabled(false);
			}
		} else {
			setNextButtonEnabled(false);
		}

	}

	/**
	 * 用保存的城市ID初始化省市显示和选择器.
	 */
	private void restoreSavedRegion() {
		// cityId is taken from UserManager even if no matching city exists. Province and city
		// names and the picker positions are restored only when the lookup finds the city.
		int cityId = UserManager.getCityId();
		this.cityId = cityId;
		City city = CityDataLoader.getCityById(cityId);
		if (city != null) {
			Province province = CityDataLoader.getProvinceById(city.provinceId);
			provinceId = city.provinceId;
			if (province != null) {
				provinceName = province.name;
				provinceView.setText(provinceName);
			}
			// The province picker is positioned by province id, and the city picker below is
			// filled with that province's cities before it is positioned.
			provincePicker.setCurrentItem(city.provinceId);

			cityName = city.name;
			cityView.setText(city.name);
			List<City> cityList = CityDataLoader
				.getCitiesByProvince(city.provinceId);
			if (cityList != null && cityList.size() > 0) {
				cityPicker.setCities(cityList);
				cityPicker.setCurrentItem(cityId);
			}
		}
	}

}
