/*
 * Runnable that uploads one local image through RequestManager.uploadImage and reports progress to
 * JavaScript as UploadImgModel values through two optional callbacks.
 */
package weex.bridge;

import com.lzy.okgo.callback.StringCallback;
import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.UploadImgModel;
import com.prilavia.littlebee.util.Logger;

import okhttp3.Response;
import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageTask implements Runnable {

    private String imagePath;
    private JSCallback startCallback;
    private JSCallback resultCallback;

    public UploadImageTask(String imagePath, JSCallback startCallback, JSCallback resultCallback) {
        this.imagePath = imagePath;
        this.startCallback = startCallback;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        // The start callback gets status 1 with the local path before the upload; the result
        // callback later gets status 0 with the returned "data", or with "" when the upload fails.
        if (startCallback != null) {
            startCallback.invoke(createUploadModel(1, imagePath));
        }
        RequestManager.uploadImage("uploadImage.html", imagePath, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Logger.logInfo("UploadThread", "上传照片:" + s);
                handleUploadResponse(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Both callbacks are optional; with no result callback, a failed upload goes
                // unreported.
                if (resultCallback != null) {
                    resultCallback.invoke(createUploadModel(0, ""));
                }
            }
        });
    }

    /**
     * A reply that fails to parse or lacks "data" yields "", so JavaScript sees the same value as
     * for a failed upload.
     */
    private void handleUploadResponse(String json) {
        String result = "";
        try {
            JSONObject response = new JSONObject(json);
            result = response.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultCallback != null) {
            resultCallback.invoke(createUploadModel(0, result));
        }
    }

    /**
     * Status and path go straight into the model: status 1 marks the start report and 0 the final
     * one.
     */
    private UploadImgModel createUploadModel(int status, String path) {
        return new UploadImgModel(status, path);
    }
}
