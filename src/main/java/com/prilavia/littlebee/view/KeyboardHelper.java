/*
 * Provides an in-app keyboard panel built from R.xml.keyboard_content, with its own EditText, and
 * mirrors each change of that text to the web page of a CommonWebActivity. One helper is kept per
 * activity; its panel is added once to the bottom of that activity's decor view and is then only
 * hidden or shown. show loads a field's key and text into the EditText, key presses edit the text
 * at the cursor, and each change is sent along with the current key. The done key and the keyboard
 * icon both hide the panel.
 */
package com.prilavia.littlebee.view;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.util.EditTextUtil;
import com.prilavia.littlebee.util.Logger;

import java.util.Arrays;

public class KeyboardHelper implements TextWatcher, View.OnClickListener {
    /**
     * Shared by every caller of getInstance; when a different activity asks, it is replaced rather
     * than reset.
     */
    private static KeyboardHelper instance;
    private FragmentActivity activity;
    private Keyboard keyboard;
    private View container;
    private ImageView keyboardIcon;
    private KeyboardView keyboardView;
    private EditText editText;
    /**
     * Identifies which web field the current text belongs to, and is sent with every change.
     */
    private String key;

    private KeyboardHelper(FragmentActivity ac) {
        activity = ac;
        keyboard = new Keyboard(activity, R.xml.keyboard_content);
        container = LayoutInflater.from(activity).inflate(R.layout.keyboard_layout, null);
        keyboardIcon = (ImageView) container.findViewById(R.id.iv_keyboard);
        keyboardView = (KeyboardView) container.findViewById(R.id.kv);
        editText = (EditText) container.findViewById(R.id.et_content);

        EditTextUtil.disableSoftInput(editText);

        editText.addTextChangedListener(this);
        keyboardIcon.setOnClickListener(this);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyActionListener);
        FrameLayout decorView = (FrameLayout) ac.getWindow().getDecorView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // The container becomes a bottom-aligned child of the decor view, drawn over the content,
        // and starts hidden. Nothing in this class removes it.
        decorView.addView(container, layoutParams);
        container.setVisibility(View.GONE);
    }

    /**
     * The helper is bound to one activity; a call from another activity makes a new one for it.
     */
    public static KeyboardHelper getInstance(FragmentActivity ac) {
        if (instance == null || instance.activity != ac) instance = new KeyboardHelper(ac);
        return instance;
    }

    public void show(String key, String content) {
        // The key is set before setText because setText fires onTextChanged, which sends the new
        // content under the current key. content must not be null, since its length puts the
        // cursor at the end.
        this.key = key;
        editText.setText(content);
        editText.requestFocus();
        editText.setSelection(content.length());
        // If the panel is already showing, only the key and text change and the slide-in animation
        // does not run again.
        if (!isShowing()) {
            container.setVisibility(View.VISIBLE);
            container.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.up_to_show));
        }
    }

    public void hide() {
        if (isShowing()) {
            container.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.down_to_hide));
            container.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {


        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            updatePreview(primaryCode);
            Editable editable = editText.getText();
            // Every edit and cursor move works from the selection start.
            int start = editText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                hide();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete removes the one character before the cursor and does nothing when the
                // cursor is at position 0.
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == 57419) { // go left
                if (start > 0) {
                    editText.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) { // go right
                if (start < editText.length()) {
                    editText.setSelection(start + 1);
                }
            } else {
                // Any other code is inserted at the cursor as a single char cast from that code.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        private void updatePreview(int primaryCode) {
            // The key preview popup is turned off for the six listed codes and on for every other
            // code; this runs on both press and key.
            if (Arrays.asList(-3, -5, -1, 46, 32, 44).contains(primaryCode)) {
                keyboardView.setPreviewEnabled(false);
            } else {
                keyboardView.setPreviewEnabled(true);
            }
        }

        @Override
        public void onPress(int primaryCode) {
            updatePreview(primaryCode);
        }

        @Override
        public void onRelease(int primaryCode) {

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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change reaches the web side, including the one made by setText in show. In any
        // other activity the change is only logged.
        Logger.logInfo("HKeyboardViewUtil", "onTextChanged:" + s.toString());
        if (activity instanceof CommonWebActivity) {
            ((CommonWebActivity) activity).getWebFragment().sendTextToWeb(key, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The keyboard icon hides the panel the same way the done key does.
            case R.id.iv_keyboard:
                hide();
                break;
        }
    }
}
