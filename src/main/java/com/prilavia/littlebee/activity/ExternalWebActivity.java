/*
 * Shows the URL from the url extra in a WebView with JavaScript and built-in zoom turned on, and
 * titles the action bar after the loaded page. The back key and the home button both step back
 * through the WebView's history first. They fall back to the default behaviour only when there is
 * no page to go back to.
 */
package com.prilavia.littlebee.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.BaseActivity;

public class ExternalWebActivity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        WebChromeClient chromeClient = new WebChromeClient() {
            // Each page title received replaces the action bar title.
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                getActionBar().setTitle(title);
            }
        };
        webView.setWebChromeClient(chromeClient);
        // GrowingIO hooks pass the setWebChromeClient and loadUrl calls to its agent so that it
        // can track this WebView.
        if (VdsAgent.isRightClass("android/webkit/WebView", "setWebChromeClient", "(Landroid/webkit/WebChromeClient;)V",
                "android/webkit/WebView")) {
            VdsAgent.setWebChromeClient(webView, chromeClient);
        }
        webView.loadUrl(url);
        if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                "android/webkit/WebView")) {
            VdsAgent.loadUrl(webView, url);
        }

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_external_web;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // Home goes back one page while history exists; otherwise it falls through to super, and
        // the hook reports that result.
        if (item.getItemId() == android.R.id.home && webView.canGoBack()) {
            webView.goBack();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the home-button rule for the hardware back key.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
