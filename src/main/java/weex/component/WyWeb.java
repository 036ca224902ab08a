/*
 * Hosts a WebView for a Weex component, with JavaScript turned on, and loads each src URL it is
 * given.
 */
package weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * The "web" component: a WebView that loads src and keeps following links inside itself.
 */
public class WyWeb extends WXComponent<WebView> {

    public WyWeb(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected WebView initComponentHostView(@NonNull Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links followed by the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        getHostView().loadUrl(src);
    }
}
