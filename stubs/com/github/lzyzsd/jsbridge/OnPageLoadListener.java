// Stand-in for the page-load listener of the JsBridge fork the app used (not served), set by
// BridgeWebView.setOnPageLoadListenter: URL overrides, page finished and load errors.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

public interface OnPageLoadListener {
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageFinished();

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
