/*
 * Loading dialog that cannot be cancelled; its image runs a frame animation while the dialog is
 * started and stops it when the dialog is stopped.
 */
package com.prilavia.littlebee.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.prilavia.littlebee.R;

public class LoadingDialog extends Dialog {
    private ImageView imageView;
    private AnimationDrawable animation;
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.weex_loading_layout);
        imageView = (ImageView)findViewById(R.id.img);
        // The drawable of the image in weex_loading_layout must be an AnimationDrawable, or this
        // cast throws.
        animation = (AnimationDrawable)imageView.getDrawable();
        // Back presses and outside touches do not close it; only dismiss does.
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(animation!=null)animation.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(animation!=null)animation.stop();
    }
}
