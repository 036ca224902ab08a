/*
 * Lets the user redeem a service voucher against a licence plate. The voucher code comes from
 * typing, a barcode scan or the launch intent. The plate is a prefix picked in a popup plus
 * characters typed on a custom in-app keyboard dialog. Both edit fields share one text watcher,
 * which switches the confirm button between an active state with a click listener and a grey state
 * without one. Confirming posts the code and the joined plate to exchangeCoupon.html: success
 * opens the result screen with the returned amount and closes this one, and failure shows the
 * server message.
 */
package com.prilavia.littlebee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.Carboard;
import com.prilavia.littlebee.util.CarboardRepository;
import com.prilavia.littlebee.util.CarNumTransformation;
import com.prilavia.littlebee.util.EditTextUtil;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.view.CarboardPopup;
import com.prilavia.littlebee.view.Titlebar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServiceExchangeActivity extends NativeBaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = "ServiceExchangeActivity";
    private LinearLayout okLayout;
    private TextView scanTextView;
    private TextView carTextView;
    private EditText carNumEdit;
    private EditText voucherNumEdit;

    private CarboardPopup carBoardDialog;
    private List<Carboard> carboards;
    /**
     * Index into carboards of the current plate prefix. It is set from the stored user prefix at
     * start and from each popup selection, and is 0 when no entry matches.
     */
    private int selectedIndex = 0;
    /**
     * Passed to the prefix popup. When invoked, its value becomes the prefix text and sets the
     * selected index.
     */
    private JSCallback jsCallback;

    /**
     * Bottom dialog holding the custom plate keyboard. It is created in initContent and dismissed
     * and cleared in onDestroy.
     */
    private Dialog keyboardDialog;

    /**
     * Edits carNumEdit at its cursor. Only onKey does work; the other callbacks are left empty.
     */
    private KeyboardView.OnKeyboardActionListener keyboardListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = carNumEdit.getText();
            // start is the cursor position, or -1 when the field has no selection, which the
            // insert branch skips.
            int start = carNumEdit.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {//删除
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        // Deletes the character just before the cursor, so with text "AB1" and the
                        // cursor at 3 it removes "1". At position 0 nothing is removed.
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == 57419) {
                // go left
                if (start > 0) {
                    carNumEdit.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) {
                // go right
                if (start < carNumEdit.length()) {
                    carNumEdit.setSelection(start + 1);
                }
            } else {
                // Any other code is taken as a character value and inserted at the cursor, so the
                // keyboard layout's codes must be the codes of the characters to type.
                if (start >= 0) {
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            }
        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };

    /**
     * Builds the launch intent. The message extra, keyed by the class name, is read back by
     * setVoucherFromIntent as a prefilled voucher code.
     */
    public static Intent createIntent(Context context, String message) {
        Intent intent = new Intent(context, ServiceExchangeActivity.class);
        intent.putExtra("ServiceExchangeActivity", message);
        return intent;
    }

    @Override
    protected void initContent(View view) {
        titlebar.setTitle("服务券兑换");
        titlebar.setRightBtnText("兑换记录");
        titlebar.setOnTitleClickListener(new Titlebar.OnTitleClickListener() {
            @Override
            public boolean onLeftClick() {
                ServiceExchangeActivity.this.finish();
                return false;
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(ServiceExchangeActivity.this, ExchangeRecordActivity.class);
                startActivity(intent);
            }
        });

        carNumEdit = (EditText) view.findViewById(R.id.et_car_num);
        voucherNumEdit = (EditText) view.findViewById(R.id.et_voucher_num);
        scanTextView = (TextView) view.findViewById(R.id.tv_scan);
        carTextView = (TextView) view.findViewById(R.id.tv_car);
        okLayout = (LinearLayout) view.findViewById(R.id.ll_ok);
        EditTextUtil.setPlateInputFilter(carNumEdit);

        // The keyboard dialog is built before any listener that can show it. The voucher is filled
        // before the text watchers are attached, so the prefill alone does not enable the confirm
        // button.
        initKeyboardDialog();
        setVoucherFromIntent();

        // set car number style
        carNumEdit.setTransformationMethod(new CarNumTransformation());

        // edit view listener
        carNumEdit.addTextChangedListener(this);
        voucherNumEdit.addTextChangedListener(this);
        carNumEdit.setOnClickListener(this);
        // Gaining focus opens the custom keyboard. A tap on a field that is already focused is
        // handled by the click listener instead.
        carNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard();
                }
            }
        });
        scanTextView.setOnClickListener(this);
        carTextView.setOnClickListener(this);

        // car board dialog init
        carBoardDialog = new CarboardPopup(this);
        // carboards must be loaded before selectPrefix, which returns 0 for a null or empty list.
        carboards = CarboardRepository.getCarboards();
        String prefix = UserManager.getPlatePrefix();
        selectedIndex = selectPrefix(prefix);
        jsCallback = new JSCallback() {
            @Override
            public void invoke(Object o) {
                Logger.logInfo(TAG, "data:" + o.toString());
                selectedIndex = selectPrefix(o.toString());
            }

            @Override
            public void invokeAndKeepAlive(Object o) {

            }
        };
    }

    /**
     * Prefills the voucher field from the launch extra, keeping at most the first 25 characters,
     * and puts the cursor at the end. A missing or empty extra leaves the field as laid out.
     */
    private void setVoucherFromIntent() {
        Intent intent = getIntent();
        String voucherCode = intent.getStringExtra("ServiceExchangeActivity");
        if (!TextUtils.isEmpty(voucherCode)) {
            if (voucherCode.length()>25) {
                voucherCode = voucherCode.substring(0,25);
            }
            voucherNumEdit.setText(voucherCode);
            voucherNumEdit.setSelection(voucherCode.length());
        }
    }

    /**
     * Shows key as the prefix text even when it matches nothing. It then returns the index of the
     * first carboard whose keyName equals key ignoring case, marking that entry selected; a key
     * matching the third entry returns 2. With no match or no list it returns 0, so an unknown
     * prefix selects the first entry.
     */
    private int selectPrefix(String key) {
        if (carTextView != null) {
            carTextView.setText(key);
        }
        if (carboards != null && carboards.size() > 0) {
            for (int i = 0; i < carboards.size(); i++) {
                if (carboards.get(i).keyName.equalsIgnoreCase(key)) {
                    carboards.get(i).isSelected = true;
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_exchange;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ok:
                // The plate is the trimmed prefix text followed by the trimmed typed characters;
                // for example, prefix "K" and car number "12345" give "K12345".
                String plate = carTextView.getText().toString().trim();
                String voucherNum = voucherNumEdit.getText().toString().trim();
                String carNum = carNumEdit.getText().toString().trim();
                String bumberPlate = plate + carNum;
                Logger.logInfo(TAG,"exchangeCode:" + voucherNum + ",plateNumber:" + bumberPlate);

                exchangeCoupon(voucherNum, bumberPlate);

                break;
            case R.id.tv_scan:
                IntentIntegrator integrator = new IntentIntegrator(this);
                // The scan result comes back through onActivityResult.
                integrator.setBeepEnabled(false).setOrientationLocked(false).setCaptureActivity(CustomScanActivity.class).initiateScan();
                break;
            case R.id.et_car_num:
                showKeyboard();
                break;
            case R.id.tv_car:
                // The system keyboard is hidden so it does not cover the prefix popup.
                hideSoftInput();
                carBoardDialog.show(carboards, selectedIndex, jsCallback);
                carBoardDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the dialog exists and is not showing. The system keyboard is hidden first so
     * that only the custom keyboard appears, and the field is focused so its cursor receives the
     * keys.
     */
    private void showKeyboard() {
        if (keyboardDialog != null && !keyboardDialog.isShowing()) {
            hideSoftInput();
            carNumEdit.requestFocus();
            keyboardDialog.show();
        }
    }

    /**
     * Clearing focus means the next tap on the field gains focus again, and its focus listener
     * reopens the keyboard.
     */
    private void hideKeyboard() {
        if (keyboardDialog != null && keyboardDialog.isShowing()) {
            carNumEdit.clearFocus();
            keyboardDialog.dismiss();
        }
    }

    private void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (carNumEdit != null)
            inputManager.hideSoftInputFromWindow(carNumEdit.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity. Nulling the field
        // makes later show or hide calls do nothing.
        if (keyboardDialog != null) {
            keyboardDialog.dismiss();
            keyboardDialog = null;
        }
    }

    /**
     * Inflates the keyboard layout, binds the key listener and wraps it in a full-screen
     * transparent dialog. A tap on the outer layout closes the dialog, and the clear button
     * empties the car number.
     */
    public void initKeyboardDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.weex_keyboard_layout, null);
        KeyboardView keyboardViewEnglish = (KeyboardView) contentView.findViewById(R.id.kv);
        Keyboard keyboardEnglish = new Keyboard(this, R.xml.keyboard_content);
        keyboardViewEnglish.setKeyboard(keyboardEnglish);
        keyboardViewEnglish.setEnabled(true);
        keyboardViewEnglish.setPreviewEnabled(false);
        keyboardViewEnglish.setOnKeyboardActionListener(keyboardListener);
        View mainLayout = contentView.findViewById(R.id.ll);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        View clearView = contentView.findViewById(R.id.tv_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carNumEdit.setText("");
            }
        });

        // init dialog
        keyboardDialog = new Dialog(this, R.style.popupAnimation);
        keyboardDialog.setContentView(contentView);
        keyboardDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = keyboardDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.popupAnimation);
        // The system keyboard stays hidden and the window is not focusable, so carNumEdit keeps
        // focus and its cursor while the dialog is up.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setBackgroundDrawableResource(R.drawable.transparent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for requests the scanner did not start, and those pass
        // on to super. A cancelled scan has null contents and leaves the voucher unchanged.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                voucherNumEdit.setText(result.getContents());
                voucherNumEdit.setSelection(result.getContents().length());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Shared by both fields, so it rereads both texts on every change. The button is active only
     * when the car number and the voucher are both non-empty.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String carBoard = carNumEdit.getText().toString();
        String voucherNum = voucherNumEdit.getText().toString();
        if (!TextUtils.isEmpty(carBoard) && !TextUtils.isEmpty(voucherNum)) {
            updateOkButton(true);
        } else {
            updateOkButton(false);
        }
    }

    /**
     * The grey state removes the click listener, so taps do nothing until both fields are filled.
     */
    private void updateOkButton(boolean isActive) {
        if (isActive) {
            okLayout.setBackgroundResource(R.drawable.exchange_bg);
            okLayout.setOnClickListener(this);
        } else {
            okLayout.setBackgroundResource(R.drawable.cash_gray_bg);
            okLayout.setOnClickListener(null);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Posts the voucher code and plate as request fields.
     */
    private void exchangeCoupon(final String code, String plate) {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("exchangeCode",code);
        requestData.put("plateNumber",plate);

        RequestManager.sendRequest(Request.Method.POST,"exchangeCoupon.html", requestData, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T data) {
                // onSuccess expects a JSONObject. A missing money field gives an amount of 0.
                JSONObject result = (JSONObject)data;
                Logger.logInfo(TAG,"data:"+result.toString());
                double amount = result.optDouble("money", 0);
                Intent intent = ExchangeSuccessActivity.createIntent(ServiceExchangeActivity.this, amount);
                startActivity(intent);
                // Finishing means that going back from the success screen skips this form.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the form stays, so the user can correct it and retry.
                Toast toast = Toast.makeText(ServiceExchangeActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
