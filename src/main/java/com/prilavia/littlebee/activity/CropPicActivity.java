/*
 * Lets the user crop and rotate a photo, then sends the crop to the server for recognition and
 * returns the answer to the caller. createIntent carries the image file path and crop type.
 * onCreate decodes the file into the CropImageView and wires the OK, cancel and rotate buttons.
 * Confirming compresses and Base64-encodes the crop and posts it to a type-specific endpoint on a
 * worker thread, with a LoadingDialog shown while the request runs. Success and error both finish
 * the activity with result code 50000 and code/msg extras on the launching intent, and success
 * also adds image_result.
 */
package com.prilavia.littlebee.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lzy.okgo.callback.StringCallback;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.ImageSaver;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.view.cropimageview.CropImageView;
import com.prilavia.littlebee.view.LoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 ** 裁剪图片的Activity<br/>
 */
public class CropPicActivity extends FragmentActivity implements View.OnClickListener {

    private int cropType = 0;  // 0识别驾照 1识别身份证
    private TextView okButton, cancelButton;
    private ImageView rotateButton;
    private CropImageView cropImageView;
    private LoadingDialog loadingDialog;

    public static Intent createIntent(Context context, String path, int cropType) {
        Intent intent = new Intent(context, CropPicActivity.class);
        intent.putExtra("image", path);
        intent.putExtra("type", cropType);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_picture);

        String path = getIntent().getStringExtra("image");
        cropType = getIntent().getIntExtra("type", 0);
        loadingDialog = new LoadingDialog(this);
        // decodeFile returns null if the path cannot be read or decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        okButton = (TextView) findViewById(R.id.tv_ok);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        rotateButton = (ImageView) findViewById(R.id.iv_rotate);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setImageTouchEnabled(true);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                this.finish();
                break;
            case R.id.tv_ok:

                // A null crop, or a cropType other than 0 or 1, leaves the screen open and sends
                // nothing.
                Bitmap cropImage = cropImageView.getCroppedImage();

                if (cropType == 0 && cropImage != null) {
                    // The crop is compressed with the argument 800.0, then Base64-encoded so that
                    // it travels as a string field.
                    String scaleBitmapStr = ImageSaver.encodeToBase64(ImageSaver.compressBitmapToBytes(cropImage, 800.0));
                    uploadImage("ocr/driverLicence.html",scaleBitmapStr);
                }
                else if(cropType == 1 && cropImage != null){
                    // Same pipeline as type 0; only the endpoint differs.
                    String scaleBitmapStr = ImageSaver.encodeToBase64(ImageSaver.compressBitmapToBytes(cropImage, 800.0));
                    uploadImage("ocr/idCard.html",scaleBitmapStr);
                }
                break;
            case R.id.iv_rotate:
                // Each tap turns the image a further 90 degrees.
                cropImageView.rotateImage(90);
                break;
        }
    }

    /**
     * 加载条弹出框
     */
    public void showLoading() {
        // Shows the dialog only when it is not already visible, so repeated calls neither stack
        // dialogs nor repeat the tracking calls below.
        if (loadingDialog != null && !loadingDialog.isShowing())
        {
            LoadingDialog dialog = loadingDialog;
            dialog.show();
            // GrowingIO tracking hooks
            boolean tracked = false;
            // GrowingIO hooks: the checks run in order and the tracked flag stops at the first
            // class that matches, so at most one show event is reported.
            if (VdsAgent.isRightClass("com/prilavia/littlebee/view/LoadingDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/LoadingDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/LoadingDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/LoadingDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
            }
        }
    }

    /**
     * 隐藏加载条弹出框
     */
    public void dismissLoading() {
        // Does nothing once onDestroy has cleared the dialog or when the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }


    /**
     * Runs RequestManager.uploadPhoto on a fresh single-thread executor; the callbacks below close
     * the loading dialog, set the result and finish this screen.
     */
    private void uploadImage(final String url, final String img) {
         Logger.logInfo("CropPicActivity","uploadRecognizedImgFile:" + img);
        showLoading();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                RequestManager.uploadPhoto(url, img, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        dismissLoading();
                        Logger.logInfo("CropPicActivity", "上传识别图片:" + s);
                        // These defaults remain if the body is not valid JSON: an empty result and
                        // msg, and code 0.
                        String result = "";
                        int code = 0;
                        String msg = "";
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            code = jsonObject.optInt("code");
                            msg = jsonObject.optString("msg");
                            result = jsonObject.optString("data");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The launching intent is reused as the result, so it still carries the
                        // original image and type extras alongside the new ones.
                        Intent intent = getIntent();
                        intent.putExtra("image_result", result);
                        intent.putExtra("code", code);
                        intent.putExtra("msg", msg);
                        // The caller must match result code 50000, which is used for both success
                        // and failure; the code and msg extras carry the outcome.
                        CropPicActivity.this.setResult(50000, intent);

                        finish();

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        dismissLoading();
                        Logger.logInfo("CropPicActivity", "上传识别图片失败:" + response);
                        super.onError(call, response, e);

                        Intent intent = getIntent();
                        // On failure, code is 1 and msg is the localized recognition-failure
                        // string, with no image_result extra.
                        intent.putExtra("code", 1);
                        intent.putExtra("msg", getResources().getString(R.string.recoginze_img_fail));
                        CropPicActivity.this.setResult(50000, intent);

                        finish();
                    }
                });
            }
        });
        // shutdown lets the task already submitted run to completion and then ends the thread; no
        // further tasks can be queued on this executor.
        executorService.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that showLoading and dismissLoading do nothing if an upload callback arrives
        // after destruction.
        loadingDialog = null;
    }
}
