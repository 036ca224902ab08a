/*
 * Shows short toasts through one shared Toast instance, updating its text and duration on each
 * call so successive messages reuse one toast. A separate debug path shows a fresh toast only when
 * EnvConfig reports a debug build. Every show is also reported to VdsAgent when its isRightClass
 * check passes.
 */
package com.prilavia.littlebee.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.prilavia.littlebee.config.EnvConfig;

public class ToastUtils {
    /**
     * Created with the context of the first call and kept in a static field for the life of the
     * process.
     */
    private static Toast toast;

    public static void showToast(Context context, String text) {
        // Null or empty text shows nothing and leaves the shared toast untouched.
        if (!TextUtils.isEmpty(text)) {
            if (toast == null) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            clearToast(context);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
        }
    }

    public static void showToastRes(Context context, int stringRes) {
        // 0 is never a valid resource id, so it is treated as no message.
        if (stringRes != 0) {
            String text = context.getResources().getString(stringRes);
            if (toast == null) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            clearToast(context);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
        }
    }

    private static void clearToast(Context context){
    }

    /**
     * Uses a new Toast each time, not the shared one, so debug messages do not change the text of
     * the normal toast; text is not checked for empty.
     */
    public static void showDebugToast(Context context, String toastTex) {
        if (EnvConfig.isDebug()) {
            Toast debugToast = Toast.makeText(context, toastTex, Toast.LENGTH_SHORT);
            debugToast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(debugToast);
            }
        }
    }
}
