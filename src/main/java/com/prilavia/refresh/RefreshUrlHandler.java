/*
 * Handles page-load events for a bridged WebView. A link starting with "refresh:" reloads the
 * stored page when the network is up, or shows a toast asking the user to check the connection.
 * Other URLs return false and load as usual. The progress bar is hidden when a page finishes, and
 * a load error swaps in the bundled error.html asset.
 */
package com.prilavia.refresh;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.OnPageLoadListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.prilavia.littlebee.util.SystemUtils;

public class RefreshUrlHandler implements OnPageLoadListener {
    private FragmentActivity activity;
    private ProgressBar progressBar;
    /**
     * The page to reload. The url parameter of shouldOverrideUrlLoading shadows it.
     */
    private String url;

    public RefreshUrlHandler(FragmentActivity activity, ProgressBar progressBar, String url) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any "refresh:" link is consumed (true), online or not. In both cases the stored this.url
        // is reloaded, not the link.
        if (url.startsWith("refresh:")) {
            if (SystemUtils.isNetworkConnected(activity)) {
                view.loadUrl(this.url);
                if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                        "android/webkit/WebView")) {
                    VdsAgent.loadUrl(view, this.url);
                }
            } else {
                Toast toast = Toast.makeText(activity, "无法连接,请检查网络后点击刷新", Toast.LENGTH_SHORT);
                toast.show();
                // When the Toast matches VdsAgent.isRightClass, it is also passed to
                // VdsAgent.showToast after being shown.
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished() {
        // The progress bar is optional; passing null to the constructor just skips hiding it.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error page comes from the app's assets, so it can load without a connection. Its
        // links can then lead back into the refresh branch above.
        view.loadUrl("file:///android_asset/html/error.html");
        if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                "android/webkit/WebView")) {
            VdsAgent.loadUrl(view, "file:///android_asset/html/error.html");
        }
    }

}
