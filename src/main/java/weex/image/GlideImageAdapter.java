/*
 * Loads images for Weex image components with Glide. Each request is posted to the UI thread,
 * where the URL and view size are checked before Glide loads into the view, and the Weex image
 * listener is told whether the load succeeded.
 */
package weex.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.prilavia.littlebee.util.Logger;

/**
 * 图片加载Glide的适配器
 */

public class GlideImageAdapter implements IWXImgLoaderAdapter {

    private static String TAG="GlideImageAdapter";
    @Override
    public void setImage(final String url, final ImageView imageView, WXImageQuality quality, final WXImageStrategy strategy) {
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views without layout params are skipped, and the image is cleared when the URL
                // is empty.
                if(imageView==null||imageView.getLayoutParams()==null){
                    return;
                }
                if(TextUtils.isEmpty(url)){
                    imageView.setImageBitmap(null);
                    return;
                }
                String imageUrl = url;
                if (url.startsWith("//"))
                {
                    imageUrl = "http:" + url;
                }
                // A zero or negative width or height skips the load. This includes MATCH_PARENT
                // (-1) and WRAP_CONTENT (-2), so such views get no image from this adapter.
                if(imageView.getLayoutParams().width<=0||imageView.getLayoutParams().height<=0){
                    return;
                }
                // The placeholder is only logged. It is never shown.
                if(!TextUtils.isEmpty(strategy.placeHolder)){
                    Logger.logInfo(TAG,"placeHolder:"+strategy.placeHolder);
                }
                // Glide uses the application context, so the request is not tied to an activity's
                // lifecycle.
                Glide.with(WXEnvironment.getApplication())
                        .load(imageUrl)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                       boolean isFirstResource) {
                                if (strategy.getImageListener() != null) {
                                    // The listener receives the original url, not the prefixed
                                    // imageUrl. Returning false lets Glide go on with its default
                                    // handling for the target.
                                    strategy.getImageListener().onImageFinish(url, imageView, false, null);
                                }
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                           boolean isFromMemoryCache, boolean isFirstResource) {
                                if (strategy.getImageListener() != null) {
                                    strategy.getImageListener().onImageFinish(url, imageView, true, null);
                                }
                                return false;
                            }
                        })
                        .into(imageView);
            }
        },0);
    }
}
