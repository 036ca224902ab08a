/*
 * Routes an incoming deep-link URI to the right screen and then closes itself. It first makes sure
 * a home or login screen sits at the bottom of the activity stack. Then, for a logged-in user
 * whose URI host is "openPage", it opens the page that the query parameters name. With weexPage=1
 * it writes params through the Weex storage module under storageName and starts a WeexWebActivity
 * for url. Otherwise it rewrites params into query-string form and starts a CommonWebActivity.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.BaseActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.util.CalcTextUtils;
import com.prilavia.littlebee.util.Logger;

import weex.activity.WeexWebActivity;

public class BrowserOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_open);
        // finish() only marks the activity to close once onCreate returns, so the routing below
        // still runs and starts its activities from this context.
        finish();

        // When the stack's bottom activity is neither the main container nor login, a base screen
        // is started first, so the page opened below has a screen beneath it.
        if (!(ActivityStack.getBottomActivity() instanceof MainContainActivity) && !(ActivityStack.getBottomActivity() instanceof LoginActivity)) {
            redirectToHome();
        }

        if (UserManager.isLoggedIn()) {
            Uri data = getIntent().getData();
            String host = data.getHost();
            Logger.logInfo(BrowserOpenActivity.class.getSimpleName(), "uri:" + data);
            if (host != null && host.equals("openPage")) {
                final String weexPage = data.getQueryParameter("weexPage");
                final String modelName = data.getQueryParameter("modelName");
                String pageName = data.getQueryParameter("pageName");
                String params = data.getQueryParameter("params");
                Logger.logInfo(BrowserOpenActivity.class.getSimpleName(), "params:" + params);
                Logger.logInfo(BrowserOpenActivity.class.getSimpleName(), "weexPage:" + weexPage);

                // "1" in any case is the only value that takes the Weex path; any other or missing
                // weexPage falls to the web branch.
                if ("1".equalsIgnoreCase(weexPage)) {
                    final String storageName = data.getQueryParameter("storageName");
                    final String url = data.getQueryParameter("url");
                    WXStorageModule storage = new WXStorageModule();
                    //将参数写入 weex 存储模块
                    storage.setItem(storageName, CalcTextUtils.extractJsonBody(params), new JSCallback() {
                        @Override
                        public void invoke(Object o) {

                        }

                        @Override
                        public void invokeAndKeepAlive(Object o) {

                        }
                    });

                    // The url must be non-empty and begin with EnvConfig.baseUrl, and pageName
                    // must be present; otherwise the storage write is the only effect.
                    if (!TextUtils.isEmpty(url) && url.startsWith(EnvConfig.baseUrl) && !TextUtils.isEmpty(pageName))
                    startActivity(WeexWebActivity.createIntent(BrowserOpenActivity.this, pageName, url));
                } else {

                    if (params != null) {
                        // Every ":" becomes "=" and every "," becomes "&", e.g. "id:5,type:2"
                        // becomes "id=5&type=2"; a colon or comma inside a value is rewritten the
                        // same way.
                        params = params.replaceAll(":", "=").replaceAll(",", "&");
                    }

                    if (!TextUtils.isEmpty(modelName) && !TextUtils.isEmpty(pageName)) {
                        startActivity(CommonWebActivity.createIntent(BrowserOpenActivity.this, modelName, pageName, params));
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser_open;
    }

    /**
     * Opens the main container with argument 1 for a logged-in user, else the login screen; it is
     * called only when the stack's bottom is neither of these.
     */
    private void redirectToHome() {
        Intent intent;
        //判断用户是否已经登陆
        if (UserManager.isLoggedIn()) {
            //跳转到首页
            intent = MainContainActivity.createIntent(this, 1);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }

        this.startActivity(intent);
    }
}
