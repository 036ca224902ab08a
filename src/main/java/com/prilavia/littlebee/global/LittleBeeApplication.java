/*
 * Process-wide setup and push routing. onCreate brings up local storage, push, networking, user
 * and config state, location, crash and analytics reporting, and the Weex engine. It then starts
 * the first config, user, message-count and upgrade requests. An activity lifecycle counter
 * reports each move between foreground and background through UserManager. Push payloads posted
 * through sendMessage reach MessageHandler, which opens a page based on the payload and the login
 * state, starting each activity from the application context.
 */
package com.prilavia.littlebee.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.bugtags.library.Bugtags;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.igexin.sdk.PushManager;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXException;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.activity.ExternalWebActivity;
import com.prilavia.littlebee.activity.LoginActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.activity.MessageCenterActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.model.CommonWebModel;
import com.prilavia.littlebee.service.GetuiIntentService;
import com.prilavia.littlebee.service.GetuiPushService;
import com.prilavia.littlebee.util.CalcTextUtils;
import com.prilavia.littlebee.util.CityDataLoader;
import com.prilavia.littlebee.util.Logger;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.json.JSONObject;

import weex.activity.WeexWebActivity;
import weex.bridge.ActivityRegistry;
import weex.bridge.CrashHandler;
import weex.component.WXOfficalInput;
import weex.component.WyImage;
import weex.component.WyInput;
import weex.component.WySwitch;
import weex.component.WyWeb;
import weex.image.GlideImageAdapter;
import weex.module.WXEventModule;
import weex.module.WyPickersModule;

/**
 * the top class which as the application
 * <p/>
 * Application全局对象, 初始化一些配置, 工具类, 等等
 */
public class LittleBeeApplication extends Application {
    public static final String TAG = "BeeApplication";
    /**
     * Each key and secret takes its debug or release value once, when the class is initialised,
     * from EnvConfig.isDebug().
     */
    public final static String wechatShiBoAppKey = "YOUR_WECHAT_APP_ID";
    private static final String fileManagerAppKey = EnvConfig.isDebug() ? "YOUR_FILE_MANAGER_APP_KEY_DEBUG" : "YOUR_FILE_MANAGER_APP_KEY";
    private static final String fileManagerAppSecret = EnvConfig.isDebug() ? "YOUR_FILE_MANAGER_APP_SECRET_DEBUG" : "YOUR_FILE_MANAGER_APP_SECRET";
    private static final String bugtagsAppKey = EnvConfig.isDebug() ? "YOUR_BUGTAGS_APP_KEY_DEBUG" : "YOUR_BUGTAGS_APP_KEY";
    private static final String bugtagsAppSecret = EnvConfig.isDebug() ? "YOUR_BUGTAGS_APP_SECRET_DEBUG" : "YOUR_BUGTAGS_APP_SECRET";
    public static Context globalContext;
    public static String app;
    public static String version;
    public static long startTime;
    private static MessageHandler handler;
    private int startedActivityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        initRealm();
        // Must be set before the managers below, since AppConfigManager.init reads globalContext.
        globalContext = this;

        //初始化实例化Weex的错误异常处理器
        CrashHandler.getInstance(this);
        ActivityRegistry.getInstance().clear();

        // initGetui also creates the static MessageHandler. Because onCreate runs on the main
        // thread, the handler is bound to the main looper and handleMessage runs there.
        initGetui();
        initData();

        // Order matters: RequestManager is initialised before any fetch, and AppConfigManager.init
        // must come before fetchConfig so its callbacks can write to the store.
        RequestManager.init();
        UserManager.init();
        AppConfigManager.init();
        CityDataLoader.loadAll(this);
        AppConfigManager.fetchConfig();
        UserManager.fetchBeeInfo();
        UserManager.fetchMessageCount();
        // Silent check with no callback. If no activity is on top when the answer arrives, the
        // model is only cached for a later check.
        AppUpgradeManager.checkUpgrade(true, null);
        LocationManager.init();
        LocationManager.startLocation();

        // bugtags崩溃检测
        int mode = EnvConfig.isDebug() ? 2 : 0;
        Bugtags.start(bugtagsAppKey, this, mode);

        MobclickAgent.enableEncrypt(true);
        // Umeng's own uncaught-exception capture is turned off; crashes are left to the other
        // reporters set up in this method.
        MobclickAgent.setCatchUncaughtExceptions(false);

        initGrowingIO();
        initWeex();
        judgeBackground();

        //bugly异常捕捉 第三个参数是是否开启调试模式（输出bugly调试日志）
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }

    private void judgeBackground() {
        // startedActivityCount counts activities between onStart and onStop. Going from 0 to 1
        // reports "1", and going from 1 to 0 reports "0". Moving between two activities reports
        // nothing, because the next one starts before the previous one stops: A started (1,
        // report), B started (2), A stopped (1).
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                //如果startedActivityCount ==1，说明是从后台到前台
                if (startedActivityCount == 1) {
                    Logger.logInfo(TAG, "进入到了前台");
                    UserManager.reportAppClose("1");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                //如果startedActivityCount ==0，说明是前台到后台
                if (startedActivityCount == 0) {
                    Logger.logInfo(TAG, "退到了后台");
                    UserManager.reportAppClose("0");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void initRealm() {
        Realm.init(this);
        // When the Realm schema changes, the existing database file is deleted instead of
        // migrated, so locally stored data is lost.
        RealmConfiguration realmConf = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConf);
    }

    private void initWeex() {
        // The two try blocks are separate, so module and component registration is still attempted
        // if engine initialisation throws.
        try {
            InitConfig config = new InitConfig.Builder().setImgAdapter(new GlideImageAdapter()).build();
            WXSDKEngine.initialize(this, config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WXSDKEngine.registerModule("wyevent", WXEventModule.class);
            WXSDKEngine.registerModule("picker", WyPickersModule.class);
            WXSDKEngine.registerComponent("wyinput", WyInput.class);
            WXSDKEngine.registerComponent("switch", WySwitch.class);
            WXSDKEngine.registerComponent("scaleImage", WyImage.class);
            WXSDKEngine.registerComponent("web", WyWeb.class);

            WXSDKEngine.registerComponent("input", WXOfficalInput.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            // If the package lookup throws, app and version stay null.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            app = this.getPackageName();
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initGetui() {
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);

        if (handler == null) {
            handler = new MessageHandler();
        }
    }

    private void initGrowingIO() {
        GrowingIO.startWithConfiguration(this,
                new Configuration().useID().trackAllFragments().setChannel("flavors_tencent"));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static void sendMessage(Message msg) {
        // Only usable after onCreate has run initGetui; handler is null before that.
        handler.sendMessage(msg);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files are available to everything
        // initialised there.
        MultiDex.install(base);
        Beta.installTinker();
    }

    static public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (UserManager.isLoggedIn()) {
                        JSONObject payload = null;
                        String pageConfig = null;
                        String pageUrl = null;
                        int transmissionType = 0;
                        // Only what == 0 is handled. A non-String obj or invalid JSON is caught
                        // here and leaves transmissionType at 0, so the code falls to the last
                        // branch and only opens the main page. optString returns an empty string
                        // for a missing key, which TextUtils.isEmpty rejects below.
                        try {
                            payload = new JSONObject((String)msg.obj);
                            Logger.logInfo(TAG, "jo:" + payload.toString());
                            transmissionType = payload.optInt("transmissionType");
                            pageUrl = payload.optString("pageUrl");
                            pageConfig = payload.optString("pageConfig");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Type 1 opens pageUrl in ExternalWebActivity. Type 2 decodes pageConfig
                        // into a CommonWebModel and routes by its page name. Any other case opens
                        // the main page. Each start uses FLAG_ACTIVITY_NEW_TASK, which Android
                        // requires when starting an activity from a non-Activity context.
                        if (transmissionType == 1 && !TextUtils.isEmpty(pageUrl)) {
                            Intent intent = new Intent(globalContext, ExternalWebActivity.class);
                            intent.putExtra("url", pageUrl);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            globalContext.startActivity(intent);
                        } else if (transmissionType == 2 && !TextUtils.isEmpty(pageConfig)) {
                            CommonWebModel model = null;
                            try {
                                model = new Gson().fromJson(pageConfig,
                                        CommonWebModel.class);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // A pageConfig that Gson cannot decode leaves model null, and nothing
                            // is opened.
                            if (model != null) {
                                // The params' JSON body is written to Weex storage under
                                // CALC_PRICE_DETAILS before the DetailsView page is started above
                                // the main page. Both storage callbacks do nothing.
                                if ("details.html".equalsIgnoreCase(model.getPageName())) {
                                    setBottomActivity();
                                    new WXStorageModule().setItem("CALC_PRICE_DETAILS",
                                            CalcTextUtils.extractJsonBody(model.getParams()), new JSCallback() {
                                                @Override
                                                public void invoke(Object o) {

                                                }

                                                @Override
                                                public void invokeAndKeepAlive(Object o) {

                                                }
                                            });
                                    Intent intent = WeexWebActivity.createIntent(globalContext, "DetailsView", EnvConfig.DETAILS_PAGE_URL);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    globalContext.startActivity(intent);
                                } else if (model.getPageName() != null && model.getPageName().startsWith("http")) {
                                    setBottomActivity();
                                    Intent i = CommonWebActivity.createIntent(globalContext, model.getModelName(), model.getPageName(),
                                            model.getParams(), model.getRightItemEvent());
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    globalContext.startActivity(i);
                                } else if (model.getPageName() != null && "im".equalsIgnoreCase(model.getPageName())) {
                                    Intent i = MainContainActivity.createIntent(globalContext, 3);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    globalContext.startActivity(i);
                                } else {
                                    // Any other page name shows MessageCenterActivity above the
                                    // main page.
                                    setBottomActivity();
                                    Intent intent = new Intent(globalContext, MessageCenterActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    globalContext.startActivity(intent);
                                }
                            }
                        } else {
                            setBottomActivity();
                        }
                    } else {
                        // Users who are not logged in get the login screen, whatever the payload
                        // says.
                        Intent intent = new Intent(globalContext, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        globalContext.startActivity(intent);
                    }
            }
        }
    }

    // 先打开主页面, 再在其上打开目标页面
    private static void setBottomActivity() {
        // Needs globalContext, so it only works after onCreate has run.
        Intent intent = MainContainActivity.createIntent(globalContext, 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        globalContext.startActivity(intent);
    }
}
