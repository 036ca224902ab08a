/*
 * Sheet that sits at the bottom and spans the full width, with a cancel icon and a share area.
 * Tapping cancel dismisses it. Tapping the share area decodes the bundled qrcode_share_image
 * drawable and hands the Bitmap to WeChatShare.shareImage.
 */
package com.prilavia.littlebee.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.WeChatShare;

public class InviteFriendDialog extends Dialog implements View.OnClickListener {
    private ImageView cancelButton;
    private LinearLayout shareLayout;

    private Context context;

    public InviteFriendDialog(Context context) {
        // The dialog uses the uploadImg theme, and its window uses popupAnimation for the enter
        // and exit animation.
        super(context, R.style.uploadImg);
        this.context=context;
        setContentView(R.layout.dialog_invite_friend);
        cancelButton=(ImageView)findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        shareLayout=(LinearLayout)findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(this);
        // A touch outside the sheet dismisses it, just like the cancel icon.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.popupAnimation);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.iv_cancel:
                dismiss();
                break;
            case R.id.ll_share:
                // The Bitmap is decoded again on each tap, and the dialog stays open after
                // sharing. Only cancel, an outside touch or the back key closes it.
                WeChatShare.getInstance().shareImage(context, BitmapFactory.decodeResource(context.getResources(),R.drawable.qrcode_share_image),false);
                break;
        }
    }
}
