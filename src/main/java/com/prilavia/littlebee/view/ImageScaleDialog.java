/*
 * Full-screen dialog that shows an image from a URL in a zoomable PhotoView and lets the user save
 * it. loadImage fetches the image as a Bitmap through Glide and keeps it in the bitmap field. The
 * download button saves that Bitmap through ImageSaver and shows a short toast. Taps on the image
 * go to whatever listener setTapListener installs.
 */
package com.prilavia.littlebee.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.ImageSaver;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageScaleDialog extends Dialog implements View.OnClickListener {
    private PhotoView photoView;
    private ImageView downloadButton;

    private Context context;
    /**
     * Stays null until Glide delivers the image, and while it is null the download button does
     * nothing.
     */
    private Bitmap bitmap;

    public ImageScaleDialog(@NonNull Context context) {
        super(context, R.style.image_scale_dialog);
        this.context = context;
        setContentView(R.layout.dialog_scale_image);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
        photoView = (PhotoView) findViewById(R.id.photoView);
        downloadButton.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.popupAnimation);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_download:
                if (bitmap != null) {
                    ImageSaver.saveBitmap(context, bitmap);
                    Toast toast = Toast.makeText(context, " 保存成功", Toast.LENGTH_SHORT);
                    toast.show();
                    // The toast is shown once directly, then handed to the VdsAgent hook when that
                    // hook's class check passes.
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }
                break;
        }
    }

    /**
     * Loading is asynchronous: the PhotoView stays empty and bitmap keeps its old value until
     * onResourceReady runs. Calling this again replaces both once the new image arrives.
     */
    public void loadImage(String url) {
        Glide.with(context)
                .load(url)
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;
                photoView.setImageBitmap(resource);
            }
        });
    }

    /**
     * Forwards to the PhotoView, so the listener receives taps on the image itself.
     */
    public void setTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        photoView.setOnViewTapListener(listener);
    }
}
