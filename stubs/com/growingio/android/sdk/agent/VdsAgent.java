// Stand-in for GrowingIO's VdsAgent (analytics hooks the SDK's build plugin inserts; not served):
// the hooks do nothing; isRightClass answers from the real class hierarchy.
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.Toast;

public class VdsAgent {

    /** True when the class {@code owner} is {@code target} or a subclass of it (names in a/b/C form). */
    public static boolean isRightClass(String owner, String method, String desc, String target) {
        try {
            ClassLoader loader = VdsAgent.class.getClassLoader();
            return Class.forName(target.replace('/', '.'), false, loader)
                    .isAssignableFrom(Class.forName(owner.replace('/', '.'), false, loader));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * These hooks return without doing anything, while GrowingIO's own agent records the click,
     * page or view event each one is handed for its analytics.
     */
    public static void onClick(Object receiver, View view) {
    }

    public static void onClick(Object receiver, DialogInterface dialog, int which) {
    }

    public static void onItemClick(Object receiver, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onFocusChange(Object receiver, View view, boolean hasFocus) {
    }

    public static void onNewIntent(Object receiver, Intent intent) {
    }

    public static void onOptionsItemSelected(Object receiver, MenuItem item) {
    }

    public static void handleClickResult(Boolean result) {
    }

    public static void onLocationChanged(Object receiver, Object location) {
    }

    public static void showToast(Toast toast) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showDialog(TimePickerDialog dialog) {
    }

    public static void showPopupMenu(PopupMenu menu) {
    }

    public static void showDialogFragment(Object dialogFragment, Object fragmentManager, String tag) {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void loadDataWithBaseURL(View webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    }

    public static void setWebChromeClient(Object webView, WebChromeClient client) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }
}
