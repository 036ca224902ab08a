/*
 * Sets up EditTexts for plate entry. One helper stops the system keyboard from opening on focus.
 * The other installs two filters that run in order: the first keeps only ASCII letters and digits,
 * and the second caps the text at 7 characters.
 */
package com.prilavia.littlebee.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextUtil {

    /**
     * The system keyboard no longer opens when the field gets focus; the cursor stays, for a
     * custom keyboard.
     */
    public static void disableSoftInput(EditText editText) {
        // setShowSoftInputOnFocus exists from API 21.
        editText.setShowSoftInputOnFocus(false);
    }

    /**
     * The plate number after the province prefix: letters and digits only, at most 7.
     */
    public static void setPlateInputFilter(EditText editText) {
        // setFilters replaces any filters already on the field, including a maxLength set in XML.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                        sb.append(c);
                    }
                }
                // Returning null accepts the input as is; otherwise the stripped text is inserted
                // instead. For example, pasting "AB-12" inserts "AB12".
                return sb.length() == end - start ? null : sb.toString();
            }
        }, new InputFilter.LengthFilter(7)});
    }
}
