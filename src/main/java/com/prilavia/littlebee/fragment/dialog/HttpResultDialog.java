/*
 * Message dialog with an optional title and up to two buttons, all texts read from the fragment
 * arguments. bindViews finds the views and shows or hides the title, its divider and the button
 * divider together, based on showTitle. bindData, which the base class runs afterwards, fills the
 * texts and attaches the inherited clickListener to both buttons.
 */
package com.prilavia.littlebee.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.ViewUtils;

public class HttpResultDialog extends BaseDialogFragment {
    TextView titleView, messageView;
    Button okButton, cancelButton;
    View divider, titleDivider;
    boolean showTitle = false;

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        messageView = ViewUtils.findView(view, R.id.message);
        okButton = ViewUtils.findView(view, R.id.http_result_ok);
        cancelButton = ViewUtils.findView(view, R.id.http_result_cancel);
        divider = ViewUtils.findView(view, R.id.http_result_devide);
        titleView = ViewUtils.findView(view, R.id.dialog_title);
        titleDivider = ViewUtils.findView(view, R.id.dialog_devider);

        // showTitle starts false, so unless it is set before the view is created, the title and
        // both dividers are GONE.
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindData(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown. Texts come from the keys titleTag,
        // messageTag, okTag and cancelTag.
        Bundle bundle = getArguments();
        String temp = bundle.getString("titleTag");
        // An empty title falls back to a fixed default text, which is only seen when showTitle
        // made the title visible.
        if (!TextUtils.isEmpty(temp)) {
            titleView.setText(temp);
        } else {
            titleView.setText("提示");
        }

        temp = bundle.getString("messageTag");
        // A present text replaces the layout text but leaves the layout visibility as it is. An
        // empty or missing text hides the message or button.
        if (!TextUtils.isEmpty(temp)) {
            messageView.setText(temp);
        } else {
            messageView.setVisibility(View.GONE);
        }

        temp = bundle.getString("okTag");
        if (!TextUtils.isEmpty(temp)) {
            okButton.setText(temp);
        } else {
            okButton.setVisibility(View.GONE);
        }

        temp = bundle.getString("cancelTag");
        if (!TextUtils.isEmpty(temp)) {
            cancelButton.setText(temp);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (clickListener != null) {
            okButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public int provideLayoutId() {
        return R.layout.http_result_dialog_layout;
    }
}
