// Stand-in for KProgressHUD (com.kaopiz.kprogresshud, not served): a dialog showing the given
// custom view at the given size (dp) over a dimmed screen.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class KProgressHUD {
    private final Dialog dialog;
    private final FrameLayout container;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        container = new FrameLayout(context);
        dialog.setContentView(container);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Until setCustomView is called, the dialog shows only an empty frame, whereas KProgressHUD
     * shows its spinning indicator by default.
     */
    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setCustomView(View view) {
        container.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return this;
    }

    public KProgressHUD setSize(int width, int height) {
        float density = container.getResources().getDisplayMetrics().density;
        container.setMinimumWidth((int) (width * density));
        container.setMinimumHeight((int) (height * density));
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
