/*
 * Holds one delivery address and derives two display strings from it. splitAddressMsg must run
 * before getCityPicker or getAddressMsg, which return null until it does. The derived fields are
 * transient, so after deserialization they are null again and splitAddressMsg has to be called
 * once more.
 */
package com.prilavia.littlebee.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The default delivery address (getDefaultAddress.html, and the one address.html returns).
 * address holds the region names, space-separated as the address picker joins them, then the
 * detail: "P C D detail".
 */
public class RecipientModel implements Serializable {
    public String recipientName;
    public String mobile;
    public String address;
    private transient String cityPicker;
    private transient String addressMsg;

    /**
     * Splits address into the region text (its first three names) and the detail that follows.
     */
    public void splitAddressMsg() {
        cityPicker = "";
        addressMsg = "";
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // The limit of 4 keeps the detail's own spaces intact. For example, "A B C Road 5" gives
        // cityPicker "A B C " (with a trailing space) and addressMsg "Road 5". With fewer than
        // four pieces, as in "A B", cityPicker stays empty and the whole untrimmed address becomes
        // the detail.
        String[] parts = address.trim().split(" ", 4);
        if (parts.length < 4) {
            addressMsg = address;
            return;
        }
        cityPicker = parts[0] + " " + parts[1] + " " + parts[2] + " ";
        addressMsg = parts[3];
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCityPicker() {
        return cityPicker;
    }

    public String getAddressMsg() {
        return addressMsg;
    }
}
