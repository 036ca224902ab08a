/*
 * Shows a bottom sheet with two photo sources and passes the chosen one to an
 * OnSourceSelectedListener. The constructor inflates the layout, makes this dialog the click
 * handler of both text views and pins the window to the bottom. onClick then maps the clicked
 * view's id to onTakePicClick or onAlbumClick. The listener is set later through setListener, so
 * taps before then do nothing.
 */
package com.prilavia.littlebee.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;

public class RecognizePhotoDialog extends Dialog implements View.OnClickListener {
    private TextView tvTakePic;
    private TextView tvAlbum;
    private OnSourceSelectedListener listener;
    private Context context;

    public RecognizePhotoDialog(Context context) {
        super(context, R.style.uploadImg);
        this.context = context;

        // This must run before the findViewById calls below, which search this content; without it
        // they return null and the setOnClickListener calls throw.
        setContentView(R.layout.recognize_dialog_layout);

        tvTakePic = (TextView) findViewById(R.id.tv_take_pic);
        tvAlbum = (TextView) findViewById(R.id.tv_ablum);

        tvTakePic.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
        Window window = getWindow();

        window.setWindowAnimations(R.style.popupAnimation);// 添加动画
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Bottom gravity with horizontal fill, plus MATCH_PARENT width and WRAP_CONTENT height,
        // gives a full-width sheet only as tall as its content.
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Neither branch dismisses the dialog, so after a choice it stays shown until the listener
        // or caller closes it; clicks with any other id do nothing.
        switch (v.getId()) {
            case R.id.tv_take_pic:
                if (listener != null) {
                    listener.onTakePicClick();
                }
                break;
            case R.id.tv_ablum:
                if (listener != null) {
                    listener.onAlbumClick();
                }
                break;
        }
    }

    public interface OnSourceSelectedListener {
        void onTakePicClick();

        void onAlbumClick();
    }

    public void setListener(OnSourceSelectedListener listener) {
        this.listener = listener;
    }
}
