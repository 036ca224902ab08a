/*
 * Base for activities that show a title bar above a subclass layout and can pick or capture an
 * image and upload it for a script caller. onCreate registers the activity in ActivityStack,
 * inflates getLayoutId into the container and only then calls initContent, so subclasses receive a
 * populated container. Callers start the image flow with setUploadParams, which stores the size
 * limit, type and callbacks and shows the source dialog. The dialog launches the album or the
 * camera, and onActivityResult scales and saves the returned image and hands it to UploadImageTask
 * together with the stored callbacks. onDestroy removes the activity from the stack again.
 */
package com.prilavia.littlebee.base;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.util.FileUtil;
import com.prilavia.littlebee.util.GrowingIOUtil;
import com.prilavia.littlebee.util.ImageSaver;
import com.prilavia.littlebee.util.StatusBarUtil;
import com.prilavia.littlebee.view.LoadingDialog;
import com.prilavia.littlebee.view.Titlebar;
import com.prilavia.littlebee.view.WeexUploadImgDialog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import weex.bridge.StoragePaths;
import weex.bridge.UploadImageTask;

/** 包含titlebar的通用基类 **/
public abstract class NativeBaseActivity  extends FragmentActivity {

    protected LinearLayout container;
    protected Titlebar titlebar;
    private LoadingDialog loadingDialog;
    protected WeexUploadImgDialog uploadDialog;
    /**
     * Size limit passed to ImageSaver's scaling; it stays 800 until setUploadParams replaces it.
     */
    protected double maxSize = 800; //图片大小限制
    protected int imageType = 0;
    /**
     * Both callbacks go to UploadImageTask; they are set only by setUploadParams, so an upload
     * without it passes null callbacks.
     */
    protected JSCallback resultCallback;
    protected JSCallback imageCallback;
    /**
     * The camera writes here, and the path is kept across the camera activity so onActivityResult
     * can decode the file.
     */
    protected String capturePath;   //拍照图片缓存路径
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GrowingIOUtil.setUserAndCity(UserManager.getBeeId(), UserManager.getCityId());

        // 添加至全局堆栈
        ActivityStack.addActivity(this, this.getClass().toString());

        setContentView(R.layout.activity_native_base);
        loadingDialog = new LoadingDialog(this);
        titlebar = (Titlebar) findViewById(R.id.titleBar);
        container = (LinearLayout) findViewById(R.id.ll_container);

        titlebar.setOnTitleClickListener(new Titlebar.OnTitleClickListener() {
            @Override
            public boolean onLeftClick() {
                finish();
                // Left clicks always close the activity, and the false result is returned to
                // Titlebar.
                return false;
            }

            @Override
            public void onRightClick() {

            }
        });

        // Inflated with no parent, so the layout root's own size params are dropped and replaced
        // by match-parent params in addView.
        View contentView =  LayoutInflater.from(this).inflate(getLayoutId(), null);
        container.addView(contentView, new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // The upload dialog is built before initContent, so subclasses may already call
        // setUploadParams from there.
        initUploadDialog();
        initContent(container);

        StatusBarUtil.setStatusBarColor(this, Color.BLACK);

    }

    protected abstract void initContent(View container);

    protected abstract int getLayoutId();


    private void initUploadDialog() {
        uploadDialog = new WeexUploadImgDialog(this);
        uploadDialog.setListener(new WeexUploadImgDialog.OnSourceSelectedListener() {
            @Override
            public void onAlbumClick() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 10000 marks album picks in onActivityResult.
                startActivityForResult(intent, 10000);
                dismissUploadDialog();
            }

            @Override
            public void onTakePicClick() {
                String sdState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(sdState)) {
                    // Timestamped name under StoragePaths.getImageDir; any leftover file at that
                    // path is deleted first, so an old image can't be mistaken for a new capture.
                    capturePath = StoragePaths.getImageDir() + System.currentTimeMillis() + ".jpg";
                    FileUtil.deleteByPath(capturePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
                    // Request code 20000 marks camera returns.
                    startActivityForResult(intent, 20000);
                } else {
                    // Without mounted storage only a toast is shown and the dialog still closes.
                    Toast.makeText(getApplicationContext(), R.string.confirm_sdcard, Toast.LENGTH_LONG).show();
                }
                dismissUploadDialog();
            }
        });
    }

    public void setUploadParams(double maxSize, int imageType, JSCallback imageCallback, JSCallback jsCallback) {
        this.maxSize = maxSize;
        this.imageType = imageType;
        this.imageCallback = imageCallback;
        resultCallback = jsCallback;
        // The parameters are replaced on every call, but the dialog is only shown if it is not
        // already showing.
        if (uploadDialog != null && !uploadDialog.isShowing()) {
            uploadDialog.show();
        }
    }

    public void dismissUploadDialog() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        // Nulled after destroy so that later show or dismiss calls do nothing.
        loadingDialog = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loading dialog is closed whenever the activity stops being visible.
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An album return counts only when data is present, and a camera return only when the file
        // at capturePath decodes; that file is decoded again for scaling to maxSize.
        if (requestCode == 10000) {
            // 从相册读取返回
            if (data != null) {
                Uri uri = data.getData();
                Bitmap bitmap = ImageSaver.loadScaledBitmap(this, uri, maxSize);
                String localPath = ImageSaver.saveBitmap(bitmap);
                uploadImage(localPath);
            }
        } else if (requestCode == 20000 && BitmapFactory.decodeFile(capturePath) != null) {
            // 拍照返回
            Bitmap compressBmp = ImageSaver.scaleBitmap(BitmapFactory.decodeFile(capturePath), maxSize);
            String localPath = ImageSaver.saveBitmap(compressBmp);
            uploadImage(localPath);
        }
    }

    private void uploadImage(String localPath) {
        // Each upload gets a new single-thread executor that runs the task off the main thread;
        // shutdown lets that one task finish and then frees the thread.
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new UploadImageTask(localPath, imageCallback, resultCallback));
        singleThreadPool.shutdown();
    }
}
