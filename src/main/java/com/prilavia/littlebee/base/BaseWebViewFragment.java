/*
 * Hosts a bridged WebView page inside a fragment: initData builds the page address from the page,
 * module and params fields, then initView configures the WebView, loads that address (or a bundled
 * error page when offline) and registers the named native handlers that page scripts can call.
 * Calls toward the page go the other way through callHandler in the send and navigation methods,
 * whose replies are either ignored or used to set the host activity's right-hand title action. The
 * module, page and params fields are shared between initData and the navigation reply, which
 * overwrites them. initData must run before initView because both the load and the page-load
 * listener read url, and the host routes back-key presses through handleKeyDown.
 */
package com.prilavia.littlebee.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.SystemUtils;
import com.prilavia.littlebee.global.WeakActivityHandler;
import com.prilavia.littlebee.jsInterface.JsInterface;
import com.prilavia.littlebee.view.HudHelper;
import com.prilavia.refresh.RefreshUrlHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewFragment extends BaseFragment {
    private BridgeWebView webView;
    private String url;
    private ProgressBar progressBar;
    public WeakActivityHandler uploadResultHandler;
    /**
     * Progress overlay opened and closed by the page through nativeHud; it is kept so that a
     * second open first dismisses the previous overlay.
     */
    private KProgressHUD hud;
    /**
     * Page-supplied mode: with value 3 each received title makes the fragment ask the page for its
     * right-hand navigation item, while the default 0 does nothing extra.
     */
    private int rightItemEvent = 0;

    public BridgeWebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    /**
     * These three feed initData's address and are later overwritten by the page's
     * navigationRightItem reply, which then feeds the next screen.
     */
    private String modelName;
    private String pageName;
    private String params;
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setRightItemEvent(int rightItemEvent) {
        this.rightItemEvent = rightItemEvent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview;
    }

    // 拼接页面地址
    @Override
    public void initData() {
        // A page name starting with "http" is used as the whole address; anything else, empty
        // included, is joined under the configured base, so module "order" and page "list.html"
        // give baseUrl + "order" + separator + "list.html".
        if (!TextUtils.isEmpty(getPageName()) && getPageName().startsWith("http")) {
            this.url = getPageName();
        } else {
            this.url = EnvConfig.baseUrl + getModelName() + EnvConfig.separator + getPageName();
        }
        if(!TextUtils.isEmpty(getParams())) {
            this.url = this.url + "?" + getParams();
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initView(View view) {
        webView = (BridgeWebView)view.findViewById(R.id.bridgewebView);
        progressBar = (ProgressBar) view.findViewById(R.id.myProgressBar);

        // Scripts must run for the bridge to work, and the JsInterface object becomes visible to
        // page scripts under the name "native".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(getContext()), "native");
        // Mixed-content mode exists only from Lollipop on; on those versions http resources inside
        // an https page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport together with overview mode makes the page fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The listener captures url and the progress bar at this point, so url has to be set by
        // initData beforehand.
        webView.setOnPageLoadListenter(new RefreshUrlHandler(getActivity(), progressBar, url));
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Fallback for bridge messages that name no registered handler.
        webView.setDefaultHandler(new DefaultHandler());

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar, and any lower value shows it again if hidden, so
                // reloads and in-page navigation bring the bar back.
                if (newProgress == 100) {
                    // 网页加载完毕，关闭ProgressBar
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // 更新Progress
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Title callbacks can arrive after the fragment is detached, when getActivity
                // returns null.
                if (getActivity() != null) {
                    String activityName = getActivity().toString();
                    // Takes the simple class name out of Object.toString, e.g.
                    // "com.prilavia.littlebee.activity.CommonWebActivity@4f3a" becomes
                    // "CommonWebActivity".
                    activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));

                    // Only hosts other than MainActivity get the page title on their action bar.
                    if (!"MainActivity".equals(activityName)) {
                        getActivity().getActionBar().setTitle(title);
                    }

                    // 处理navigation的右上角事件
                    if (rightItemEvent == 3) {
                        // With mode 3 this runs on every title change, so the right-hand item is
                        // requested again after each navigation.
                        handleNavigationRightItem(getActivity());
                    }
                }
            }
        });

        // Offline, the bundled error page loads instead while url itself stays unchanged.
        if (SystemUtils.isNetworkConnected(getActivity())) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/html/error.html");
        }

        registerNativeHandlers();

        webView.registerHandler("nativeHud", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction jsCallback) {
                // event stays -1 when data is not JSON, which matches neither branch, so the call
                // is ignored; a JSON object without an event key gives optInt's default 0, which
                // opens the overlay.
                int event = -1;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    event = jsonObject.optInt("event");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (event == 0) { //打开hud
                    // Any overlay that is already open is dismissed first so only one is ever
                    // tracked.
                    if (hud != null) {
                        HudHelper.dismissHud(hud);
                        hud = null;
                    }
                    if (getActivity() != null) {
                        hud = HudHelper.showHud(getActivity());
                    }
                } else if (event == 1) { //关闭hud
                    HudHelper.dismissHud(hud);
                    // Cleared so the next open does not try to dismiss an overlay that is already
                    // closed.
                    hud = null;
                }
            }
        });

    }

    //发送开关显示百分比
    public void sendShowPercent(boolean isShowPercent) {
        // Sends {"isShowPercent":true} or false to the page's switchShowPercent handler; nothing
        // is sent before initView, and the page's reply is ignored.
        HashMap<String, Object> map = new HashMap<>();
        map.put("isShowPercent", isShowPercent);
        if (webView != null) {
            webView.callHandler("switchShowPercent", new Gson().toJson(map), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    /**
     * Asks the page for its right-hand item; on reply the fragment's module, page, params and mode
     * are replaced by the reply's values, and on a CommonWebActivity host the right title and a
     * click listener that opens a new CommonWebActivity are set.
     */
    public void handleNavigationRightItem(final FragmentActivity activity) {
        if (webView != null) {
            webView.callHandler("navigationRightItem", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    String rightTitle = "";
                    // optString and optInt give "" and 0 for missing keys; if the reply is not
                    // JSON, the fields keep their earlier values and the title stays empty.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        rightTitle = jsonObject.optString("rightTitle");
                        modelName = jsonObject.optString("modelName");
                        pageName = jsonObject.optString("pageName");
                        params = jsonObject.optString("params");
                        rightItemEvent = jsonObject.optInt("rightItemEvent");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (activity instanceof CommonWebActivity) {
                        ((CommonWebActivity) activity).setGoldRuleTitle(rightTitle);
                        ((CommonWebActivity) activity).setGoldRuleListener(new CommonWebActivity.GoldRuleListener() {
                            @Override
                            public void onGoldRuleClick() {
                                // The fields are read at click time, so a later reply changes
                                // where an earlier listener leads.
                                Intent intent = CommonWebActivity.createIntent(activity, modelName, pageName, params, rightItemEvent);
                                activity.startActivity(intent);
                            }
                        });
                    }
                }
            });
        }
    }

    public void sendTextToWeb(String id, String text) {
        // Logs the pair, then sends it to the page's keyboard callback as a JSON object with keys
        // id and content, ignoring the reply.
        Logger.logInfo("sendTextBoard2H5", "id:" + id + ",content:" + text);
        if (webView != null) {
            org.json.JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("content", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("nativecustomkeyboardvaluecallback", jsonObject.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    /**
     * Each name must match the one page scripts call; a fresh WebBridgeHandlers builds every
     * handler, most of them bound to the activity attached at registration time.
     */
    public void registerNativeHandlers() {
        if (webView != null) {
            //注册handler（与html相匹配的  method ）
            webView.registerHandler("nativeAlertView", new WebBridgeHandlers().showConfirmDialog(this));
            webView.registerHandler("nativeToast", new WebBridgeHandlers().showToast(getActivity()));
            webView.registerHandler("nativeJumpNewWebView", new WebBridgeHandlers().openCommonWeb(getActivity()));
            webView.registerHandler("nativeJumpExternalWebView", new WebBridgeHandlers().openExternalUrl(getActivity()));
            webView.registerHandler("nativeJumpNativePage", new WebBridgeHandlers().navigateToNativePage(getActivity()));
            webView.registerHandler("nativeUserInfo", new WebBridgeHandlers().getUserInfo());
            webView.registerHandler("nativeAppConfigInfo", new WebBridgeHandlers().getCityAndAppDictionary());
            webView.registerHandler("nativeDeviceInfo", new WebBridgeHandlers().getAppInfo());
            webView.registerHandler("nativeSendSMS", new WebBridgeHandlers().sendSms(getActivity()));
            webView.registerHandler("nativeSendWeixinMessage", new WebBridgeHandlers().shareContent(getActivity()));
            webView.registerHandler("nativePlayPhone", new WebBridgeHandlers().callServerPhone(getActivity()));
            webView.registerHandler("nativePopPage", new WebBridgeHandlers().popPage(getActivity()));
            webView.registerHandler("nativeRefreshWebPage", new WebBridgeHandlers().reloadWebPages(getActivity()));
            webView.registerHandler("nativeUpdateNativeData", new WebBridgeHandlers().saveLoginData());
            webView.registerHandler("nativeOnlinePay", new WebBridgeHandlers().payOrder(getActivity()));
            webView.registerHandler("nativeSetNavigation", new WebBridgeHandlers().setNavigationBar(getActivity()));
            webView.registerHandler("nativeSetStringToPasteboard", new WebBridgeHandlers().copyText(getActivity()));
            webView.registerHandler("nativeGetStringFromPasteboard", new WebBridgeHandlers().getClipboardText(getActivity()));
            webView.registerHandler("nativeHttpRequest", new WebBridgeHandlers().sendHttpRequest(getActivity()));
            webView.registerHandler("nativeGetPhoto", new WebBridgeHandlers().choosePhoto(getActivity()));
            webView.registerHandler("nativecustomkeyboardactive", new WebBridgeHandlers().showCustomKeyboard(getActivity()));
            webView.registerHandler("nativeFreshWeexPage", new WebBridgeHandlers().reloadWeexPage());
        }
    }

    //处理返回事件
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always consumed: it first walks the WebView history, then hands over to
        // MainContainActivity's own back handling, and otherwise finishes the host; every other
        // key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键
            handled = true;
            if (webView != null && webView.canGoBack()) {
                webView.goBack();

            } else if (getActivity() != null) {
                if (getActivity() instanceof MainContainActivity) {
                    ((MainContainActivity) getActivity()).handleBackPress();
                } else {
                    getActivity().finish();
                }
            }
        }
        return handled;
    }

    /**
     * Triggers the page's showUploadImagePercent handler with an empty payload and ignores the
     * reply.
     */
    public void sendUploadImagePercent() {
        if (webView != null) {
            webView.callHandler("showUploadImagePercent", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }
}
