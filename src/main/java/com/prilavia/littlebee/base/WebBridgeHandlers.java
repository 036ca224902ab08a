/*
 * Builds the native side of a JavaScript bridge: each public method returns a BridgeHandler bound
 * to the Activity or Fragment it was given, and the web page invokes that handler with a JSON
 * string. Every handler follows the same path: it parses the payload with org.json or Gson, falls
 * back to default values when parsing fails, performs a native action, and for some actions
 * replies by passing ResponseUtil.buildResult output to BridgeUtil.respondJson. Shared state lives
 * in static managers such as UserManager, ActivityStack and AppConfigManager rather than in this
 * class. Handlers that pay, upload or make HTTP calls hold on to the callback and reply later from
 * a listener or Handler.
 */
package com.prilavia.littlebee.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.activity.ExternalWebActivity;
import com.prilavia.littlebee.activity.LoginActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.fragment.dialog.CommonDialog;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.global.LittleBeeApplication;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.global.WeakActivityHandler;
import com.prilavia.littlebee.model.CommonWebModel;
import com.prilavia.littlebee.model.LoginModel;
import com.prilavia.littlebee.model.RecipientModel;
import com.prilavia.littlebee.util.BridgeUtil;
import com.prilavia.littlebee.util.DeviceUtils;
import com.prilavia.littlebee.util.ResponseUtil;
import com.prilavia.littlebee.util.ServiceCallUtils;
import com.prilavia.littlebee.util.ShareDialogHelper;
import com.prilavia.littlebee.util.SystemUtils;
import com.prilavia.littlebee.util.WeChatShare;
import com.prilavia.littlebee.util.pay.AlipayHelper;
import com.prilavia.littlebee.util.pay.PayCallback;
import com.prilavia.littlebee.util.pay.WechatPayHelper;
import com.prilavia.littlebee.view.KeyboardHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.HttpResponse;

import org.json.JSONObject;

import weex.activity.WeexBaseActivity;
import weex.bridge.ActivityRegistry;

/**
 * The class has no fields, so one instance can build handlers for any number of pages, and each
 * factory call returns a new handler object.
 */
public class WebBridgeHandlers {

    /**
     * 显示选择弹框
     * */
    public BridgeHandler showConfirmDialog(final Fragment fragment) {
        // Reads four optional strings from the payload and shows a CommonDialog. The page learns
        // which button was pressed only through the reply sent from the dialog listeners.
        return new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                String title = "";
                String message = "";
                String okTitle = "";
                String cancelTitle = "";
                // A null or malformed payload is caught here, so all four strings stay empty and
                // the dialog is still shown, just without custom text.
                try {
                    JSONObject json = new JSONObject(data);
                    title = json.optString("title");
                    message =json.optString("message");
                    okTitle = json.optString("confirmTitle");
                    cancelTitle = json.optString("cancelTitle");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CommonDialog dialog = new CommonDialog();
                Bundle bundle = new Bundle();
                // Only non-empty values are put into the Bundle. A missing or blank field
                // therefore leaves that argument key absent rather than set to an empty string,
                // and the dialog decides what to show in its place.
                if (!TextUtils.isEmpty(title)) {
                    bundle.putString("title", title);
                }
                if (!TextUtils.isEmpty(message)) {
                    bundle.putString("content", message);
                }
                if (!TextUtils.isEmpty(okTitle)) {
                    bundle.putString("okText", okTitle);
                }
                if (!TextUtils.isEmpty(cancelTitle)) {
                    bundle.putString("cancelText", cancelTitle);
                }
                dialog.setArguments(bundle);
                // OK replies with index 0 and cancel with index 1, so the page matches buttons by
                // position. The dialog is dismissed before the reply is sent.
                dialog.setOkListener(new CommonDialog.OkListener() {
                    @Override
                    public void onOk() {
                        dialog.dismiss();
                        HashMap<String, Object> temp = new HashMap<String, Object>();
                        temp.put("index", 0);
                        HashMap<String, Object> result = ResponseUtil.buildResult(temp, "");
                        BridgeUtil.respondJson(callback, result);
                    }
                });
                dialog.setCancelListener(new CommonDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        HashMap<String, Object> temp = new HashMap<String, Object>();
                        temp.put("index", 1);
                        HashMap<String, Object> result = ResponseUtil.buildResult(temp, "");
                        BridgeUtil.respondJson(callback, result);
                    }
                });
                // The dialog is shown through the fragment's own FragmentManager, so this handler
                // expects the fragment to still be attached when the call arrives.
                FragmentManager fragmentManager = fragment.getFragmentManager();
                dialog.show(fragmentManager, "");
                // After the normal show, VdsAgent is called with the same dialog, manager and tag,
                // but only when its class check for this exact show signature passes.
                if (VdsAgent.isRightClass("com/prilavia/littlebee/fragment/dialog/CommonDialog", "show",
                        "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                        "android/support/v4/app/DialogFragment")) {
                    VdsAgent.showDialogFragment(dialog, fragmentManager, "");
                }
            }
        };
    }

    /**
     * 显示提示
     * */
    public BridgeHandler showToast(final FragmentActivity activity) {
        // Shows a toast and never replies, so the callback is ignored.
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                String message = "";
                try {
                    JSONObject json = new JSONObject(data);
                    message = json.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty message, including one left empty by a parse failure, shows nothing.
                // Length picks the duration: a 25-character message gets LENGTH_LONG, and a
                // 20-character message gets LENGTH_SHORT because the test is strictly greater than
                // 20.
                if (!message.isEmpty()) {
                    if (message.length() > 20) {
                        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    } else {
                        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    }
                }
            }
        };
    }

    /**
     * 打开纯展示Web页面
     * */
    public BridgeHandler openCommonWeb(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                Gson gson = new Gson();
                // Gson maps the whole payload onto CommonWebModel. Gson returns null for null
                // input, which the next check covers.
                final CommonWebModel model = gson.fromJson(data, CommonWebModel.class);
                // Both modelName and pageName must be non-empty. Params and rightItemEvent are
                // optional and are forwarded as they are.
                if (model != null && !TextUtils.isEmpty(model.getModelName()) && !TextUtils.isEmpty(model.getPageName())) {
                    Intent intent = CommonWebActivity.createIntent(activity, model.getModelName(), model.getPageName(), model.getParams(), model.getRightItemEvent());
                    activity.startActivity(intent);
                }
            }
        };
    }

    /**
     * 打开外部网页
     * */
    public BridgeHandler openExternalUrl(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // The default of 1 only survives a parse failure. When parsing succeeds without
                // the key, optInt yields 0, and both cases take the in-app branch below.
                int openType = 1;
                String url = "";
                try {
                    JSONObject json = new JSONObject(data);
                    openType = json.optInt("webOpenType");
                    url = json.optString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(url)) {
                    // Only webOpenType 2 hands the URL to whatever app handles ACTION_VIEW. Every
                    // other value opens ExternalWebActivity with the URL in the "url" extra.
                    if (openType == 2) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ExternalWebActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * 导航到原生页面
     * */
    public BridgeHandler navigateToNativePage(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // The type defaults to 0, and 0 or any unknown value does nothing. No reply is
                // sent for any type.
                int type = 0;
                JSONObject params = null;
                try {
                    JSONObject json = new JSONObject(data);
                    type = json.optInt("nativePageMapingType");
                    params = json.optJSONObject("nativePageParams");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Type 1 opens MainContainActivity through its factory with 1 as the second
                // argument.
                if (type == 1) {
                    Intent intent = MainContainActivity.createIntent(activity, 1);
                    activity.startActivity(intent);
                } else if (type == 2) {
                    // Type 2 clears the user session first, finishes every tracked activity, and
                    // then starts LoginActivity from the activity held by this handler.
                    UserManager.logout();
                    ActivityStack.finishAll();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            }
        };
    }

    /**
     * 获取用户信息
     * */
    public BridgeHandler getUserInfo() {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Replies with the user parameter map that UserManager builds. The payload is
                // ignored.
                HashMap<String, String> temp = UserManager.buildUserParams();
                HashMap<String, Object> result = ResponseUtil.buildResult(temp, "");
                BridgeUtil.respondJson(callback, result);
            }
        };
    }

    /**
     * 获取城市字典表和app字典表
     * */
    public BridgeHandler getCityAndAppDictionary() {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                HashMap<String, Object> temp = new HashMap<String, Object>();
                // Both keys are always present in the reply, either with the current value or
                // explicitly null, so the page can tell an absent dictionary from a missing field.
                if (AppConfigManager.getCitys() != null) {
                    temp.put("cityList", AppConfigManager.getCitys());
                } else {
                    temp.put("cityList", null);
                }

                if (AppConfigManager.getDictionary() != null) {
                    temp.put("appDictionary", AppConfigManager.getDictionary());
                } else {
                    temp.put("appDictionary", null);
                }
                HashMap<String, Object> result = ResponseUtil.buildResult(temp, "");
                BridgeUtil.respondJson(callback, result);
            }
        };
    }

    /**
     * 获取APP信息
     * */
    public BridgeHandler getAppInfo() {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                HashMap<String, Object> temp = new HashMap<String, Object>();
                // These values are fixed strings compiled into the handler, not read from the
                // package. Only the system version and device id are read at call time.
                temp.put("appIdentifer", "com.prilavia.littlebee");
                temp.put("appVersion", "68");
                temp.put("systemVersion", Build.VERSION.RELEASE);
                temp.put("appPlatform", "Android");
                temp.put("appChannel", "flavors_tencent");
                // The device id is taken with the application context rather than a page's
                // activity, so this handler needs no activity.
                temp.put("deviceId", DeviceUtils.getDeviceId(LittleBeeApplication.globalContext));
                HashMap<String, Object> result = ResponseUtil.buildResult(temp, "");
                BridgeUtil.respondJson(callback, result);
            }
        };
    }

    /**
     * 发送短信
     * */
    public BridgeHandler sendSms(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                String message = "";
                try {
                    JSONObject json = new JSONObject(data);
                    message = json.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The payload's "message" field is passed as the phone argument of
                // ServiceCallUtils.sendServiceSms, with null as the middle argument. An empty
                // string is passed when parsing fails.
                final String phone = message;
                ServiceCallUtils.sendServiceSms(activity, null, phone);
            }
        };
    }

    /**
     * 分享内容
     * */
    public BridgeHandler shareContent(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                String text = "";
                String title = "";
                String content = "";
                String img = "";
                String link = "";
                int type = 0;
                try {
                    JSONObject json = new JSONObject(data);
                    type = json.optInt("type");
                    text = json.optString("message");
                    title = json.optString("title");
                    content = json.optString("desc");
                    img = json.optString("img_url");
                    link = json.optString("link");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Type 1 opens the share dialog with image, title, desc and link. Any other type,
                // including the default 0, shares only the "message" text through WeChatShare with
                // false as the last argument.
                if (1 == type) {
                    ShareDialogHelper.getInstance().showShareDialog(activity, img, title, content, link);
                } else {
                    WeChatShare.getInstance().shareText(activity, text, false);
                }
            }
        };
    }

    /**
     * 拨打客服电话
     * */
    public BridgeHandler callServerPhone(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                int phoneType = 0;
                try {
                    JSONObject json = new JSONObject(data);
                    phoneType = json.optInt("serverPhoneType");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The phone type is forwarded unchanged, and parse failure passes 0.
                // ServiceCallUtils decides what each type shows.
                ServiceCallUtils.showServiceDialog(activity, phoneType);
            }
        };
    }

    /**
     * 关闭页面：回到已打开的指定页面，未指定时关闭当前页面
     * */
    public BridgeHandler popPage(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                String modelName = "";
                String pageName = "";
                try {
                    JSONObject json = new JSONObject(data);
                    modelName = json.optString("modelName");
                    pageName = json.optString("pageName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both names are required to target a page, but only pageName is used for the
                // stack lookup. If either is empty, the handler falls back to closing the current
                // activity.
                if (!TextUtils.isEmpty(modelName) && !TextUtils.isEmpty(pageName)) {
                    // Replies 1 as the first argument when ActivityStack reports that it finished
                    // the activities above the named page. Otherwise it passes 2 as the second
                    // argument.
                    if (ActivityStack.finishActivitiesAbove(pageName)) {
                        BridgeUtil.respondJson(callback, ResponseUtil.buildResult(1, ""));
                    } else {
                        BridgeUtil.respondJson(callback, ResponseUtil.buildResult("", 2));
                    }
                } else {
                    // The current activity is finished only when more than one activity is
                    // tracked. With a single activity it stays open and the reply carries 3
                    // instead.
                    if (ActivityStack.getActivityCount() > 1) {
                        activity.finish();
                        BridgeUtil.respondJson(callback, ResponseUtil.buildResult(1, ""));
                    } else {
                        BridgeUtil.respondJson(callback, ResponseUtil.buildResult("", 3));
                    }
                }
            }
        };
    }

    /**
     * 通知原生reload web页面
     * */
    public BridgeHandler reloadWebPages(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                String modelName = "";
                String pageName = "";
                String newParams = "";
                try {
                    JSONObject json = new JSONObject(data);
                    modelName = json.optString("modelName");
                    pageName = json.optString("pageName");
                    newParams = json.optString("newParams");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(modelName) && !TextUtils.isEmpty(pageName)) {
                    // Walks every tracked web activity and reloads each one whose fragment matches
                    // both names, so several open copies of the same page all reload.
                    for(Activity theActivity:ActivityStack.getWebActivities()){
                        BaseWebViewFragment webFragment = null;
                        // Only BaseWebActivity exposes a fragment. Other activities leave
                        // webFragment null and are skipped by the check below.
                        if(theActivity instanceof BaseWebActivity){
                            webFragment = ((BaseWebActivity)theActivity).getWebFragment();
                        }
                        if(webFragment != null
                                && modelName.equals(webFragment.getModelName())
                                && pageName.equals(webFragment.getPageName())){
                            String url = "";
                            // A non-empty newParams rebuilds the URL from the configured base. For
                            // example, model "shop", page "list" and newParams "id=3" give
                            // EnvConfig.baseUrl + "shop" + EnvConfig.separator + "list" + "?id=3".
                            // Without newParams, the fragment's current URL is reused.
                            if (!TextUtils.isEmpty(newParams)) {
                                url = EnvConfig.baseUrl + modelName + EnvConfig.separator + pageName + "?" + newParams;
                            } else  {
                                url = webFragment.getUrl();
                            }

                            // With no network connection, the bundled error page in the app assets
                            // is loaded instead of the URL, and newParams is not applied.
                            if (SystemUtils.isNetworkConnected(activity)) {
                                BridgeWebView webView = webFragment.getWebView();
                                webView.loadUrl(url);
                                boolean tracked;
                                // After the normal load, VdsAgent.loadUrl runs at most once. It
                                // runs first when the class check names the platform WebView, and
                                // otherwise only when the second check names the alternative
                                // WebView class; the tracked flag stops a second call.
                                if (VdsAgent.isRightClass("com/github/lzyzsd/jsbridge/BridgeWebView", "loadUrl",
                                        "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                                    VdsAgent.loadUrl(webView, url);
                                    tracked = true;
                                } else {
                                    tracked = false;
                                }
                                if (!tracked && VdsAgent.isRightClass("com/github/lzyzsd/jsbridge/BridgeWebView",
                                        "loadUrl", "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                                    VdsAgent.loadUrl(webView, url);
                                }
                            } else {
                                BridgeWebView webView = webFragment.getWebView();
                                webView.loadUrl("file:///android_asset/html/error.html");
                                boolean tracked;
                                if (VdsAgent.isRightClass("com/github/lzyzsd/jsbridge/BridgeWebView", "loadUrl",
                                        "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                                    VdsAgent.loadUrl(webView, "file:///android_asset/html/error.html");
                                    tracked = true;
                                } else {
                                    tracked = false;
                                }
                                if (!tracked && VdsAgent.isRightClass("com/github/lzyzsd/jsbridge/BridgeWebView",
                                        "loadUrl", "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                                    VdsAgent.loadUrl(webView, "file:///android_asset/html/error.html");
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * 保存登录数据
     * */
    public BridgeHandler saveLoginData() {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                int type = 0;
                JSONObject dataObj = null;
                try {
                    JSONObject resultObj = new JSONObject(data);
                    type = resultObj.optInt("dataType");
                    dataObj = resultObj.optJSONObject("dataObj");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // dataType 1 stores a LoginModel and 2 stores a RecipientModel. Any other value,
                // or a missing dataObj, leaves UserManager unchanged, and no reply is ever sent.
                switch (type) {
                    case 1:
                        if (dataObj != null) {
                            Gson gson = new Gson();
                            LoginModel model = null;
                            try {
                                model = gson.fromJson(dataObj.toString(), LoginModel.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (model != null) {
                                UserManager.setLoginModel(model);
                            }
                        }
                        break;
                    case 2:
                        if (dataObj != null) {
                            Gson gson = new Gson();
                            RecipientModel model = null;
                            try {
                                model = gson.fromJson(dataObj.toString(), RecipientModel.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (model != null) {
                                UserManager.setRecipientModel(model);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 支付订单
     * */
    public BridgeHandler payOrder(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                int payType = 0;
                String targetUrl = "";
                try {
                    JSONObject json = new JSONObject(data);
                    payType = json.optInt("payType");
                    targetUrl = json.optString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // payType 2 goes to WechatPayHelper and 1 goes to AlipayHelper, each given the URL
                // from the payload. Any other value starts no payment and sends no reply.
                if (payType == 2) {
                    WechatPayHelper.getInstance().pay(targetUrl, new PayCallback() {
                        @Override
                        public void onPaySuccess(String s) {
                            // In both branches, success replies 1 and failure or cancellation
                            // replies 3, so the page cannot tell a failure from a cancellation.
                            HashMap<String, Object> result = ResponseUtil.buildResult(1, "");
                            BridgeUtil.respondJson(callback, result);
                        }

                        @Override
                        public void onPayFailed(String s) {
                            HashMap<String, Object> result = ResponseUtil.buildResult(3, "");
                            BridgeUtil.respondJson(callback, result);
                        }

                        @Override
                        public void onPayCancelled(String s) {
                            HashMap<String, Object> result = ResponseUtil.buildResult(3, "");
                            BridgeUtil.respondJson(callback, result);
                        }

                        // In this branch, processing and network-error events send nothing, so the
                        // page gets a reply only on success, failure or cancellation.
                        @Override
                        public void onPayProcessing(String s) {

                        }

                        @Override
                        public void onNetworkError(String s) {

                        }
                    });
                } else if (payType == 1) {
                    // Unlike the other branch, this one also passes the activity, and it replies 2
                    // while the payment is processing and 3 on a network error.
                    AlipayHelper.getInstance().pay(activity, targetUrl, new PayCallback() {
                        @Override
                        public void onPaySuccess(String s) {
                            HashMap<String, Object> result = ResponseUtil.buildResult(1, "");
                            BridgeUtil.respondJson(callback, result);
                        }

                        @Override
                        public void onPayFailed(String s) {
                            HashMap<String, Object> result = ResponseUtil.buildResult(3, "");
                            BridgeUtil.respondJson(callback, result);
                        }

                        @Override
                        public void onPayCancelled(String s) {
                            HashMap<String, Object> result = ResponseUtil.buildResult(3, "");
                            BridgeUtil.respondJson(callback, result);
                        }

                        @Override
                        public void onPayProcessing(String s) {
                            HashMap<String, Object> result = ResponseUtil.buildResult(2, "");
                            BridgeUtil.respondJson(callback, result);
                        }

                        @Override
                        public void onNetworkError(String s) {
                            HashMap<String, Object> result = ResponseUtil.buildResult(3, "");
                            BridgeUtil.respondJson(callback, result);
                        }
                    });
                }
            }
        };
    }

    /**
     * 设置导航条信息
     * */
    public BridgeHandler setNavigationBar(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                int type = 0;
                try {
                    JSONObject json = new JSONObject(data);
                    type = json.optInt("setNavigationType");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (activity instanceof BaseActivity) {
                    // Does nothing unless the activity is a BaseActivity. Types 1 and 2 disable
                    // and enable back, 3 and 4 disable and enable the options menu, 5 and 7 both
                    // hide the action bar, and 6 and 8 both show it. Any other value is ignored,
                    // and there is no reply.
                    if (type == 1) {
                        ((BaseActivity) activity).disableBack();
                    } else if (type == 2) {
                        ((BaseActivity) activity).enableBack();
                    } else if (type == 3) {
                        ((BaseActivity) activity).disableOptionsMenu();
                    } else if (type == 4) {
                        ((BaseActivity) activity).enableOptionsMenu();
                    } else if (type == 5 || type == 7) {
                        ((BaseActivity) activity).hideActionBar();
                    } else if (type == 6 || type == 8) {
                        ((BaseActivity) activity).showActionBar();
                    }
                }
            }
        };
    }

    /**
     * 复制文本
     * */
    public BridgeHandler copyText(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                String text = "";
                try {
                    JSONObject json = new JSONObject(data);
                    text = json.optString("text");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Empty text is never copied, so a failed parse cannot clear the clipboard. No
                // reply is sent.
                if (!TextUtils.isEmpty(text)) {
                    SystemUtils.copyToClipboard(activity, text);
                }
            }
        };
    }

    public BridgeHandler getClipboardText(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                String text = SystemUtils.getClipboardText(activity);
                // The clipboard text goes in the first argument of buildResult with an empty
                // second argument, matching the success replies elsewhere in this class.
                HashMap<String, Object> result = ResponseUtil.buildResult(text, "");
                BridgeUtil.respondJson(callback, result);
            }
        };
    }

    /**
     * 发起网络请求
     * */
    public BridgeHandler sendHttpRequest(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                int type = 0;//1 get请求 2 post 请求
                String url = "";
                String params = "";
                try {
                    JSONObject json = new JSONObject(data);
                    type = json.optInt("type");
                    url = json.optString("url");
                    params = json.optString("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The Handler is created before the worker thread starts. The thread passes its
                // result through sendMessage, and the callback is called from handleMessage rather
                // than from the network thread.
                final WeakActivityHandler uiHandler = new WeakActivityHandler(activity) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Reads the "data" and "error" strings that the worker puts in the message
                        // Bundle. Exactly one Message is sent per request, so the callback answers
                        // once.
                        HashMap<String, Object> result = ResponseUtil.buildResult(msg.getData().get("data"), msg.getData().get("error"));
                        BridgeUtil.respondJson(callback, result);
                    }
                };
                // Copies into final locals so that the anonymous Runnable can capture the parsed
                // values.
                final int finalType = type;
                final String finalUrl = url;
                final String finalParams = params;
                // Each request runs on its own new Thread with its own DefaultHttpClient. Nothing
                // is pooled or reused between calls.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpResponse response = null;
                        String content = "";
                        String error = "";
                        if (finalType == 1) {
                            org.apache.http.client.methods.HttpGet mHttpGet = new org.apache.http.client.methods.HttpGet(finalUrl);
                            org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
                            try {
                                response = client.execute(mHttpGet);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only status 200 reads the body. Any other status sets error to the
                            // reason phrase and leaves data empty. If execute threw, response
                            // stays null and error becomes "HttpResponseNull".
                            if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200) {
                                try {
                                    content = org.apache.http.util.EntityUtils.toString(response.getEntity());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    error = e.getMessage();
                                }
                            } else {
                                content = "";
                                error = response != null ? response.getStatusLine().getReasonPhrase() : "HttpResponseNull";
                            }
                            // The client's connection manager is shut down once the body has been
                            // read, in both the success and failure paths, because the client is
                            // not used again.
                            client.getConnectionManager().shutdown();
                        } else if (finalType == 2) {
                            org.apache.http.client.methods.HttpPost mHttpPost = new org.apache.http.client.methods.HttpPost(finalUrl);
                            List<BasicNameValuePair> paramsList = new ArrayList<>();

                            JSONObject paramsObj = null;
                            try {
                                // The "data" field must itself be a JSON object string. If it
                                // fails to parse, paramsObj stays null and the POST is sent with
                                // an empty form body.
                                paramsObj = new JSONObject(finalParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (paramsObj != null) {
                                Iterator<String> keys = paramsObj.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String value = paramsObj.optString(key);
                                    // Keys with empty values are dropped from the form. For
                                    // example, {"a":"1","b":""} posts only a=1.
                                    if (!TextUtils.isEmpty(value)) {
                                        paramsList.add(new BasicNameValuePair(key, value));
                                    }
                                }
                            }
                            // The form entity is built from the list even when the list is empty.
                            try {
                                mHttpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(paramsList));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
                            try {
                                response = client.execute(mHttpPost);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200) {
                                try {
                                    content = org.apache.http.util.EntityUtils.toString(response.getEntity());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    error = e.getMessage();
                                }
                            } else {
                                content = "";
                                error = response != null ? response.getStatusLine().getReasonPhrase() : "HttpResponseNull";
                            }
                            client.getConnectionManager().shutdown();
                        } else {
                            // Any type other than 1 or 2 makes no request, but a message is still
                            // sent, with empty data and "TypeNotSupport" as the error.
                            error = "TypeNotSupport";
                        }
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", content);
                        bundle.putString("error", error);
                        msg.setData(bundle);
                        uiHandler.sendMessage(msg);
                    }
                }).start();
            }
        };
    }

    /**
     * 选择图片上传，结果通过回调返回
     * */
    public BridgeHandler choosePhoto(final FragmentActivity activity) {
        return new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                // The default width of 1000 is also passed to optDouble as its fallback, so it is
                // kept both when parsing fails and when photoWidth is missing.
                double width = 1000;
                try {
                    JSONObject json = new JSONObject(data);
                    width = json.optDouble("photoWidth", width);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reply Handler is stored on the page's web fragment, and the upload flow
                // answers through it later. A second call before the first finishes replaces the
                // stored Handler, so only the latest callback receives the result.
                if(activity instanceof BaseWebActivity){
                    ((BaseWebActivity)activity).getWebFragment().uploadResultHandler = new WeakActivityHandler(activity){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            HashMap<String, Object> result = ResponseUtil.buildResult(msg.getData().get("data"), msg.getData().get("error"));
                            BridgeUtil.respondJson(callback, result);
                        }
                    };
                    ((BaseWebActivity)activity).showUploadDialog(width);
                } else {
                    // A page that is not a BaseWebActivity has no upload dialog, so the handler
                    // replies immediately with empty data and the error "page error".
                    BridgeUtil.respondJson(callback, ResponseUtil.buildResult("","page error"));
                }

            }
        };
    }

    /**
     * 显示自定义键盘
     * */
    public BridgeHandler showCustomKeyboard(final FragmentActivity activity){
        return new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                String id = "";
                String content = "";
                try {
                    JSONObject json = new JSONObject(data);
                    id = json.optString("id");
                    content = json.optString("content");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The id and content are passed to the KeyboardHelper instance obtained for this
                // activity. Empty strings are passed when parsing fails, and no reply is sent.
                KeyboardHelper.getInstance(activity).show(id, content);
            }
        };
    }

    /**
     * 通知原生reload weex页面
     * */
    public BridgeHandler reloadWeexPage() {
        return new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // The page name starts as null and becomes an empty string when the key is
                // missing. TextUtils.isEmpty below rejects both.
                String pageName = null;
                try {
                    JSONObject json = new JSONObject(data);
                    pageName = json.optString("pageName");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(pageName)) {
                    // The page is looked up by name in ActivityRegistry and reloaded only if it is
                    // currently registered. Otherwise the call does nothing, and no reply is sent
                    // either way.
                    WeexBaseActivity weexActivity = ActivityRegistry.getInstance().getActivity(pageName);
                    if(weexActivity != null) {
                        weexActivity.reload();
                    }
                }

            }
        };
    }
}
