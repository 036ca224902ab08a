/*
 * Runnable that first reports a local image path through one callback, then uploads the file with
 * its chat type through RequestManager. The server's id is reported through a second callback.
 * That second report comes from the StringCallback's onSuccess or onError, not from run() itself.
 * Either callback may be null and is then skipped.
 */
package com.prilavia.littlebee.util;

import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.UploadImgModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an image twice: first the local path with status 1, then the uploaded id with status 0
 * ("" when the upload fails).
 */
public class ImageUploadTask implements Runnable {
    private String imagePath;
    private int chatType;
    private JSCallback localCallback;
    private JSCallback uploadCallback;

    public ImageUploadTask(String imagePath, int chatType, JSCallback localCallback, JSCallback uploadCallback) {
        this.imagePath = imagePath;
        this.chatType = chatType;
        this.localCallback = localCallback;
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void run() {

        // 1.先展示本地的照片
        if (localCallback != null) {
            localCallback.invoke(buildImageModel(1, imagePath));
        }


        // 2.上传照片到服务器
        RequestManager.uploadImageWithType("image/uploadImage.html", imagePath, chatType, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(String s, okhttp3.Call call, okhttp3.Response response) {
                Logger.logInfo("ImageUploadThread", "上传Im聊天照片:" + s);
                // The body is read as JSON with the id under "data". The Logger call above it has
                // an empty body and outputs nothing.
                handleUploadResponse(s);
            }

            @Override
            public void onError(okhttp3.Call call, okhttp3.Response response, Exception e) {
                if (uploadCallback != null) {
                    uploadCallback.invoke(buildImageModel(0, ""));
                }
            }
        });
    }

    private void handleUploadResponse(String s) {
        String id = "";
        try {
            // optString gives "" when "data" is absent. A body that is not JSON is printed and
            // also reported as "" with status 0, the same result as an upload error.
            id = new JSONObject(s).optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (uploadCallback != null) {
            uploadCallback.invoke(buildImageModel(0, id));
        }
    }

    private UploadImgModel buildImageModel(int status, String value) {
        return new UploadImgModel(status, value);
    }
}
