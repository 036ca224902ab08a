/*
 * Runnable that sends a photo with its encoded image through RequestManager.uploadPhoto and
 * reports the outcome. On success it parses the JSON reply and either hands its "data" to the
 * JavaScript callback or toasts the server's "msg". On error it toasts a fixed failure string. In
 * both cases the optional OnFinishListener is told first, before the result is handled.
 */
package weex.bridge;

import android.content.Context;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.util.Logger;

import okhttp3.Response;
import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RecognizeImageTask implements Runnable {

    private Context context;
    private String path;
    private JSCallback callback;
    private String encodedImage;
    private OnFinishListener listener;

    public RecognizeImageTask(Context context, String path, String encodedImage, JSCallback callback, OnFinishListener listener) {
        this.context = context;
        this.path = path;
        this.encodedImage = encodedImage;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void run() {
        RequestManager.uploadPhoto(path, encodedImage, new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                notifyFinished();
                Logger.logInfo("RecognizeImgThread", "上传识别图片:" + s);
                handleResult(s);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                notifyFinished();
                Logger.logInfo("RecognizeImgThread", "上传识别图片失败:" + response);
                // On error the JavaScript callback is never invoked; only the toast shows.
                super.onError(call, response, e);
                Toast.makeText(context, R.string.recoginze_img_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleResult(String json){
        int code = 0;
        String msg = "";
        String result = "";
        try {
            JSONObject response = new JSONObject(json);
            // A reply without "code", or one that fails to parse, leaves code at 0 and is treated
            // as success; a parse failure then passes "" to the callback.
            code = response.optInt("code");
            msg = response.optString("msg");
            result = response.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (code == 0){
            if (callback != null){
                callback.invoke(result);
            }
        }
        else{
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void notifyFinished(){
        if (listener != null){
            listener.onFinished();
        }
    }

    /**
     * Implemented by the caller to learn that the request has ended, whether it succeeded or
     * failed.
     */
    public static interface OnFinishListener{
        public void onFinished();
    }
}
