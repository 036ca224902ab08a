package com.prilavia.littlebee.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {
    /**
     * Checks if the network is available.
     *
     * @return true if the network is available; otherwise false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;

        if (context == null) {
            return result;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return result;
        }

        NetworkInfo[] networks = manager.getAllNetworkInfo();
        if (networks == null) {
            return result;
        } else {
            for (int i = 0; i < networks.length; i++) {
                if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Copies the specified text to the clipboard.
     *
     * @param context The Context to use.
     * @param text    Text to be copied to the clipboard.
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text also serves as the clip label.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * Gets the text from the clipboard.
     *
     * @return The text contained within the clipboard.
     */
    @SuppressLint("NewApi")
    public static String getClipboardText(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // An empty clipboard, no items, or a first item without text returns "" rather than null.
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
            return clipData.getItemAt(0).getText().toString();
        }
        return "";
    }
    /**
     * A null context or view does nothing. Hiding runs 16 ms later, about one frame at 60 fps, on
     * the view's thread.
     */
    public static void hideKeyboard(final Context context, final View view){
        if (context == null || view==null){
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 16l);
    }
}
