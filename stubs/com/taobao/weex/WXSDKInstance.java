// Stand-in for Weex SDK's WXSDKInstance (com.taobao.weex): no JS engine or renderer runs here.
// renderByUrl really fetches the bundle over HTTP; when that fails the listener gets onException,
// when it succeeds the listener gets the (empty) RenderContainer through onViewCreated and then
// onRenderSuccess. Global events have no page script to reach.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.taobao.weex.common.WXRenderStrategy;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXSDKInstance {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private IWXRenderListener renderListener;
    private RenderContainer renderContainer;
    private String bundleUrl;
    private boolean trackComponent;
    private boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void setRenderContainer(RenderContainer container) {
        this.renderContainer = container;
    }

    public View getContainerView() {
        return renderContainer;
    }

    public void setBundleUrl(String url) {
        this.bundleUrl = url;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void setTrackComponent(boolean trackComponent) {
        this.trackComponent = trackComponent;
    }

    /**
     * pageName, options, jsonInitData and flag are ignored, and the fetched bundle is only checked
     * for a successful status, whereas Weex renders the page from the bundle using them.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            fail("wx_bundle_url_invalid", String.valueOf(e.getMessage()));
            return;
        }
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail("wx_network_error", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                response.close();
                if (!response.isSuccessful()) {
                    fail("wx_network_error", "HTTP " + code + " " + url);
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed || renderListener == null) {
                            return;
                        }
                        if (renderContainer == null) {
                            renderContainer = new RenderContainer(context);
                        }
                        renderListener.onViewCreated(WXSDKInstance.this, renderContainer);
                        renderListener.onRenderSuccess(WXSDKInstance.this, renderContainer.getWidth(), renderContainer.getHeight());
                    }
                });
            }
        });
    }

    private void fail(final String errCode, final String msg) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && renderListener != null) {
                    renderListener.onException(WXSDKInstance.this, errCode, msg);
                }
            }
        });
    }

    /** No page script runs, so no page listens for global events. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }

    /**
     * These lifecycle calls do nothing here, whereas Weex passes them on to the page's modules and
     * components.
     */
    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void destroy() {
        destroyed = true;
        renderListener = null;
    }
}
