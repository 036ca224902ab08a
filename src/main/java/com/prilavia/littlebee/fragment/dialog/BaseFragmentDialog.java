/*
 * Abstract base that builds its own Dialog from a subclass layout and blocks the back key, so the
 * dialog closes only through its own controls or dismiss(). onCreateDialog inflates getLayoutId()
 * and hands the view to initViews before setting it as content. It keeps the dialog in a field
 * that getDialog returns. Subclasses may override getThemeId for the theme and isCancelable for
 * outside-touch cancelling, which is off by default.
 */
package com.prilavia.littlebee.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.prilavia.littlebee.R;

/**
 * 用DialogFragment实现的dialog基类, 返回键不会关闭dialog
 */
public abstract class BaseFragmentDialog extends DialogFragment {
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BaseDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), getThemeId());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params on the XML root are not applied.
        View view = inflater.inflate(getLayoutId(), null, false);

        initViews(view);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(isCancelable());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and the up event of BACK, so it never
                // dismisses the dialog; other keys fall through to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    // 子类可覆写这个方法，返回dialog的主题
    protected int getThemeId() {
        return R.style.BaseDialog;
    }

    // 子类可覆写这个方法，决定是否可以通过点击外部区域取消
    @Override
    public boolean isCancelable() {
        return false;
    }
}
