/*
 * Two-button confirm dialog whose title, content and button labels come from the fragment
 * arguments. initViews finds the four text views, shows each one only when its argument is
 * non-empty, and hooks both buttons to onClick. A click runs the matching OkListener or
 * CancelListener, if one was set, and then dismisses. Back presses are swallowed by the base
 * class.
 */
package com.prilavia.littlebee.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.ViewUtils;

/**
 * 说明: 带标题内容, 两个按钮的dialog
 */
public class CommonDialog extends BaseFragmentDialog implements View.OnClickListener {
    String titleText;
    String contentText;
    String cancelText;
    String okText;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView okView;
    private OkListener okListener;
    private CancelListener cancelListener;

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_common;
    }

    @Override
    public void initViews(View view) {
        titleView = ViewUtils.findView(view, R.id.title);
        contentView = ViewUtils.findView(view, R.id.content);
        cancelView = ViewUtils.findView(view, R.id.cancel);
        okView = ViewUtils.findView(view, R.id.ok);

        // Arguments use the keys title, content, cancelText and okText. Without arguments, every
        // view keeps the visibility and text from the dialog_common layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleText = bundle.getString("title");
            contentText = bundle.getString("content");
            cancelText = bundle.getString("cancelText");
            okText = bundle.getString("okText");

            // A missing key gives null, which TextUtils.isEmpty treats like an empty string. For
            // example, a bundle with only okText set shows just the ok button, with the title,
            // content and cancel views GONE.
            if (!TextUtils.isEmpty(titleText)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleText);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(contentText)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(contentText);
            } else {
                contentView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(okText)) {
                okView.setVisibility(View.VISIBLE);
                okView.setText(okText);
            } else {
                okView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(cancelText)) {
                cancelView.setVisibility(View.VISIBLE);
                cancelView.setText(cancelText);
            } else {
                cancelView.setVisibility(View.GONE);
            }
        }

        // Listeners are attached even to hidden buttons, but a GONE view cannot be clicked, so
        // only visible buttons reach onClick.
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ok:
                // The listener runs before dismiss(), while the dialog is still showing. With no
                // listener set, the button only closes the dialog.
                if (okListener != null) {
                    okListener.onOk();
                }
                dismiss();
                break;
            case R.id.cancel:
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
                break;
        }
    }

    public interface OkListener {
        void onOk();
    }

    public interface CancelListener {
        void onCancel();
    }
}
