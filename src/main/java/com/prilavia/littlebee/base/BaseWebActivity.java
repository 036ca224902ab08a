/*
 * Handles the result of the image dialog set up in BaseActivity, for activities that host a web
 * page in webFragment. The picked or captured image is scaled to photoWidth, saved and uploaded
 * through RequestManager. The upload outcome is packed into a Message for webFragment's
 * uploadResultHandler, carrying the returned URL in "data" or "fail" in "error". The home button
 * is handed to the page itself when the fragment's model is the lottery page.
 */
package com.prilavia.littlebee.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lzy.okgo.callback.StringCallback;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.util.ImageSaver;
import com.prilavia.littlebee.util.Logger;

import okhttp3.Response;
import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebActivity extends BaseActivity {
    /**
     * 承载web的fragment
     */
    protected BaseWebViewFragment webFragment;

    public BaseWebViewFragment getWebFragment() {
        return webFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("BaseWebActivity", "photoWidth:" + photoWidth);
        // Gallery result: data is null when the user backs out, and then nothing is uploaded;
        // otherwise the chosen URI is scaled to photoWidth before it is saved.
        if (requestCode == 10000) {// 相册选择
            Bitmap bitmap;
            String newPath;
            if (data != null) {
                bitmap = ImageSaver.loadScaledBitmap(BaseWebActivity.this, data.getData(), photoWidth);
                newPath = ImageSaver.saveBitmap(bitmap);
                uploadImage(newPath);
            }


        } else if (requestCode == 20000) {// 拍照：从相机返回
            // Camera result: the photo is written to imagePath, which was deleted before the
            // camera started, so a null decode means no photo was taken and nothing is uploaded;
            // the file is then decoded a second time for scaling.
            if (BitmapFactory.decodeFile(imagePath) != null) {
                Bitmap bitmap;
                String newPath;
                bitmap = ImageSaver.scaleBitmap(BitmapFactory.decodeFile(imagePath), photoWidth);
                newPath = ImageSaver.saveBitmap(bitmap);
                //保存图片之后直接上传
                uploadImage(newPath);
            }
        }
    }

    @Override
    protected abstract int getLayoutId();

    @Override
    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected abstract void initViews();

    /**
     * 上传照片
     *
     * @param newPath
     */
    private void uploadImage(String newPath) {

        // When a fragment is set, sendUploadImagePercent() is called on it before the request is
        // sent.
        if (webFragment != null) {
            webFragment.sendUploadImagePercent();
        }
        // On success the response body goes to parseUploadData; on any error an empty URL is sent,
        // which sendResultToWeb turns into error "fail".
        RequestManager.uploadImage("uploadImage.html", newPath, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Logger.logInfo("BaseWebActivity", "上传照片:" + s);
                parseUploadData(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                sendResultToWeb("");
            }
        });

    }

    /**
     * 解析上传照片返回的json数据
     *
     * @param response
     */
    private void parseUploadData(String response) {
        String imagePathUrl = "";
        JSONObject jsonObject = null;
        try {
            // A response that is not JSON, or one without a "data" string, leaves imagePathUrl
            // empty, so the page receives a failure; for example {"data":"a.jpg"} yields "a.jpg".
            jsonObject = new JSONObject(response);
            imagePathUrl = jsonObject.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //把解析到的数据传到前端
        sendResultToWeb(imagePathUrl);
    }

    /**
     * 上传照片到网络之后，把返回的图片路径传给前端
     *
     * @param imagePathUrl
     */
    private void sendResultToWeb(String imagePathUrl) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        // Both keys are always set: success gives data=URL and error="", failure gives data="" and
        // error="fail".
        if (!TextUtils.isEmpty(imagePathUrl)) {
            bundle.putString("data", imagePathUrl);
            bundle.putString("error", "");
        } else {
            bundle.putString("data", "");
            bundle.putString("error", "fail");
        }
        msg.setData(bundle);
        webFragment.uploadResultHandler.sendMessage(msg);
    }


    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean result ;
        switch (item.getItemId()) {
            case android.R.id.home:
                //如果是抽奖网页，点击返回时交给网页处理返回
                if("lottery".equalsIgnoreCase(webFragment.getModelName())) {
                    webFragment.handleKeyDown(KeyEvent.KEYCODE_BACK,null);
                    result = true;
                    VdsAgent.handleClickResult(new Boolean(true));
                } else {
                    result = super.onOptionsItemSelected(item);
                    VdsAgent.handleClickResult(new Boolean(result));
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                VdsAgent.handleClickResult(new Boolean(result));
                break;
        }

        return result;
    }

}
