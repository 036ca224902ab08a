/*
 * Hosts the quote-agent chat. It reads a type and params from its intent and shows a ChatFragment
 * built from them, or shows a not-open screen with a back button when the chat service switch is
 * off. It also handles image picking for the chat. initUploadDialog wires the inherited upload
 * dialog to start either a gallery pick or a camera capture. onActivityResult scales the returned
 * image to maxSize and saves it, and uploadImageFile sends it with imageType and the inherited
 * callbacks on a worker thread.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.util.FileUtil;
import com.prilavia.littlebee.util.ImageUploadTask;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.ImageSaver;
import com.prilavia.littlebee.fragment.ChatFragment;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.view.WeexUploadImgDialog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import weex.bridge.StoragePaths;

public class ChatActivity extends NativeBaseActivity {
    private ImageView backView;

    /**
     * The extras are keyed TYPE and PARAMS. handleIntent reads them back with the same keys, with
     * type defaulting to 0 and params to null.
     */
    public static Intent newIntent(Context context, int type, String params) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("PARAMS", params);
        return intent;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            // Without an intent the fragment is built with no arguments.
            showChatFragment(ChatFragment.newInstance());
        } else {
            int type = intent.getIntExtra("TYPE", 0);
            String params = intent.getStringExtra("PARAMS");
            Logger.logInfo("ChatActivity", "receive type:" + type + ",params:" + params);
            showChatFragment(ChatFragment.newInstanceWithArgs(type, params));
        }
    }

    @Override
    protected void initContent(View view) {
        titlebar.setTitle("报价员");
        // The title bar is hidden, so the fragment or the not-open layout fills the whole screen.
        titlebar.setVisibility(View.GONE);
        initUploadDialog();
        handleIntent(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_contain;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("ChatActivity", "onActivityResult requestCode:" + requestCode);
        // These request codes must match the ones passed in initUploadDialog. resultCode is never
        // checked. A cancelled pick gives null data, and a cancelled capture leaves no file, so
        // decodeFile returns null. Either way the method returns before uploading.
        if (requestCode == 55555) {   // 相册
            if (data == null) { // 如果没有数据，则退出
                return;
            }
            // loadScaledBitmap reads the picked content Uri and scales it to maxSize. saveBitmap
            // writes it to a file, and that file path is what gets uploaded.
            Bitmap bitmap = ImageSaver.loadScaledBitmap(this, data.getData(),maxSize);
            uploadImageFile(ImageSaver.saveBitmap(bitmap),imageType);
            return;
        } else if (requestCode == 55556) { // 相机拍照
            Bitmap bitmap = BitmapFactory.decodeFile(capturePath);
            if (bitmap == null) {
                return;
            }
            // The image is decoded again from capturePath and scaled to maxSize before saving, so
            // the upload is the saved scaled copy, not the camera's own file.
            bitmap = ImageSaver.scaleBitmap(BitmapFactory.decodeFile(capturePath),maxSize);
            uploadImageFile(ImageSaver.saveBitmap(bitmap),imageType);
            return;
        }
        // Request codes other than the two image ones go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化选择图片来源的弹窗
     */
    private void initUploadDialog() {
        uploadDialog.setListener(new WeexUploadImgDialog.OnSourceSelectedListener() {
            @Override
            public void onAlbumClick() {// 点击选择相册
                Intent intent = new Intent(
                        Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 55555 sends the result to the album branch of onActivityResult.
                startActivityForResult(intent, 55555);
                dismissUploadDialog();
            }

            @Override
            public void onTakePicClick() { // 点击相机拍照
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    // A millisecond timestamp gives each capture its own file name in the image
                    // directory. The inherited capturePath keeps it until onActivityResult reads
                    // it.
                    capturePath = StoragePaths.getImageDir() + System.currentTimeMillis()
                            + ".jpg";
                    FileUtil.deleteByPath(capturePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to this file, which is
                    // why the result branch reads capturePath rather than data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(capturePath)));
                    startActivityForResult(intent, 55556);
                } else {
                    // Without mounted external storage no camera is launched, but the dialog is
                    // still dismissed below.
                    Toast.makeText(getApplicationContext(), R.string.confirm_sdcard,
                            Toast.LENGTH_LONG).show();
                }
                dismissUploadDialog();
            }

        });
    }

    /**
     * 上传文件
     *
     * @param path      文件路径
     * @param imageType 文件类型
     */
    public void uploadImageFile(String path, int imageType) {
        Logger.logInfo("ChatActivity", "uploadImgFile:" + path + ",imageType:" + imageType);
        // A new single-thread executor is made for each upload. shutdown still runs the task
        // already queued and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new ImageUploadTask(path, imageType, imageCallback, resultCallback));
        executor.shutdown();
    }

    /**
     * 显示报价员聊天的fragment
     *
     * @param fragment 聊天界面
     */
    private void showChatFragment(ChatFragment fragment){
        // 聊天服务开关是否打开
        if(UserManager.isServiceSwitchOn()){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets the swap go through even after the state has been
            // saved, at the cost that the change can be lost if the activity is restored.
            fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss();
        }else{
            // When the switch is off, the inherited container is cleared and filled with the
            // not-open layout, whose back icon finishes the activity.
            container.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.im_chat_no_open, null);
            backView = (ImageView) view.findViewById(R.id.iv_back);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        }


    }

}
