/*
 * Hosts the home screen behind four bottom radio tabs. Tabs 1, 2 and 4 load a Weex bundle URL
 * through the inherited loadBundle, while tab 3 puts a ChatFragment, or a "service not open"
 * layout, into the container. Every tab change goes through a selectTabN method: from radio
 * clicks, from the "TAB" extra read in initView and onNewIntent, or from changeTab. Each
 * selectTabN unchecks all radios, checks its own, then sets the title bar, the page and the status
 * bar colour. Between onStart and onStop, an IM broadcast receiver stores each incoming ChatModel
 * and shows a red dot on the chat tab. Album and camera picks come back through onActivityResult
 * and are scaled, saved and uploaded on a background thread.
 */
package com.prilavia.littlebee.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.Manifest;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.fragment.ChatFragment;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.ChatModel;
import com.prilavia.littlebee.model.MsgCountModel;
import com.prilavia.littlebee.service.ImService;
import com.prilavia.littlebee.util.FileUtil;
import com.prilavia.littlebee.util.ImageSaver;
import com.prilavia.littlebee.util.ImageUploadTask;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.MessageDao;
import com.prilavia.littlebee.util.StatusBarUtil;
import com.prilavia.littlebee.view.Titlebar;
import com.prilavia.littlebee.view.WeexUploadImgDialog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import weex.activity.WeexBaseActivity;
import weex.bridge.ActivityRegistry;
import weex.bridge.StoragePaths;

/**
 * 应用首页承载容器界面
 */
public class MainContainActivity extends WeexBaseActivity implements View.OnClickListener {

    private Titlebar titlebar;

    private RadioButton radioTab1;

    private RadioButton radioTab2;

    private RadioButton radioTab3;

    private RadioButton radioTab4;

    /**
     * Shown or hidden together with the title bar by updateTitleBar.
     */
    private View topLine;

    /**
     * Red dot on the chat tab. The IM receiver shows it and selectTab3 hides it.
     */
    private TextView dotView;

    private LinearLayout contentLayout;

    /**
     * Built once in initBadgeView. setTitleBarInfo installs it as the title bar's right view, and
     * badgeIcon and badgeCount are its children.
     */
    private View badgeView;

    private ImageView badgeIcon;

    private TextView badgeCount;

    /**
     * Created in initView, registered in onStart and unregistered in onStop, so it only receives
     * while the activity is started.
     */
    private BroadcastReceiver messageReceiver;

    /**
     * The action here must match the one checked in onReceive, or messages are silently ignored.
     */
    private IntentFilter messageFilter = new IntentFilter("com.prilavia.broadcast.im");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_contain;
    }

    /**
     * 用于外部跳转首页时传递需要显示的标签
     */
    public static Intent createIntent(Context context, int tab) {
        // Valid tabs are 1 to 4; changeTab sends any other value to tab 1.
        Intent intent = new Intent(context, MainContainActivity.class);
        intent.putExtra("TAB", tab);
        return intent;
    }

    /**
     * A missing "TAB" extra defaults to 1. Because this runs on every launch and every new intent,
     * the chosen tab's page is reloaded each time.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            int tab = intent.getIntExtra("TAB", 1);
            Logger.logInfo("MainContainActivity", "receiver tab:" + tab);
            changeTab(tab);
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        Logger.logInfo("MainContainActivity", "onNewIntent");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Views and listeners must be set up before handleIntent at the end, because selecting a tab
     * touches the radios, title bar, dot and container.
     */
    @Override
    protected void initView() {
        Logger.logInfo("MainContainActivity", "initView");
        pageName = "MainContainActivity";
        contentLayout = (LinearLayout) findViewById(R.id.ll);
        titlebar = (Titlebar) findViewById(R.id.titleBar);
        topLine = findViewById(R.id.top_line);
        // errorLayout, refreshText and container are inherited fields set here. selectTab3 hides
        // errorLayout, and showChatFragment swaps the container's content.
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        // The refresh text goes to onClick, which passes it to super.onClick; the tab switch
        // ignores its id.
        refreshText.setOnClickListener(this);
        container = (ViewGroup) findViewById(R.id.container);

        radioTab1 = (RadioButton) findViewById(R.id.rb1);
        radioTab2 = (RadioButton) findViewById(R.id.rb2);
        radioTab3 = (RadioButton) findViewById(R.id.rb3);
        radioTab4 = (RadioButton) findViewById(R.id.rb4);

        dotView = (TextView) findViewById(R.id.tv_dot);

        initBadgeView();

        // Wires the inherited uploadDialog to the album and camera actions, whose results arrive
        // in onActivityResult.
        setupPhotoPicker();
        radioTab1.setOnClickListener(this);
        radioTab2.setOnClickListener(this);
        radioTab3.setOnClickListener(this);
        radioTab4.setOnClickListener(this);

        // IM消息广播
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.prilavia.broadcast.im".equals(intent.getAction())) {
                    ChatModel model = (ChatModel) intent.getSerializableExtra("Message");
                    // 保存收到的消息
                    MessageDao.getInstance().addMessage(model);
                    // 非聊天界面显示小红点
                    if (!radioTab3.isChecked()) {
                        dotView.setVisibility(View.VISIBLE);
                    }
                    Logger.logInfo("MainContainActivity", "首页收到消息：" + model.outPutImString());
                }
            }
        };

        // Both title bar buttons are forwarded to the Weex page as global events. Nothing happens
        // until a Weex instance exists.
        titlebar.setOnTitleClickListener(new Titlebar.OnTitleClickListener() {
            @Override
            public boolean onLeftClick() {
                fireClickLeftItem();
                return false;
            }

            @Override
            public void onRightClick() {
                fireClickRightItem();
            }
        });
        // Registered under pageName, which is why pageName is assigned at the top of this method.
        ActivityRegistry.getInstance().register(pageName, this);
        AppConfigManager.fetchDefaultAddress();
        ActivityStack.addActivity(this, "MainContainActivity");
        // 埋点
        GrowingIO.getInstance().setPageName(this, "android_" + pageName);
        // Must stay last: it selects a tab, which needs every view, listener and registration
        // above.
        handleIntent(getIntent());
    }

    /**
     * Public so that outside callers can hide or show the whole content area.
     */
    public void setContentVisible(boolean show) {
        if (show) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the title bar, then clears whatever views the container holds from the previous tab.
     * Only if the IM service switch is on does the fragment replace the container content.
     * commitAllowingStateLoss lets the transaction commit even after state has been saved, for
     * example when a tab change arrives through a new intent.
     */
    private void showChatFragment(ChatFragment fragment) {
        updateTitleBar(3);
        container.removeAllViews();
        if (UserManager.isServiceSwitchOn()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        } else {
            // 服务未开通页面
            View view = LayoutInflater.from(this).inflate(R.layout.im_chat_no_open, null);
            container.addView(view);
        }
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }

    /**
     * Records the URL in the inherited bundleUrl field, then loads it.
     */
    private void loadTabPage(String url) {
        bundleUrl = url;
        loadBundle(bundleUrl);
    }

    /**
     * super.onClick runs first for views handled by the base class. A click on an already checked
     * tab still reloads its page.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rb1:
                selectTab1();
                break;
            case R.id.rb2:
                selectTab2();
                break;
            case R.id.rb3:
                selectTab3();
                break;
            case R.id.rb4:
                selectTab4();
                break;
            default:
                break;
        }
    }

    /**
     * Tabs 1 and 2 show fixed titles. Tabs 3 and 4 hide both the title bar and the top line. Any
     * other value leaves them as they are.
     */
    private void updateTitleBar(int tab) {
        switch (tab) {
            case 1:
                topLine.setVisibility(View.VISIBLE);
                titlebar.setVisibility(View.VISIBLE);
                titlebar.setTitle("又一单");
                break;
            case 2:
                topLine.setVisibility(View.VISIBLE);
                titlebar.setVisibility(View.VISIBLE);
                titlebar.setTitle("报价记录");
                break;
            case 3:
                topLine.setVisibility(View.GONE);
                titlebar.setVisibility(View.GONE);
                break;
            case 4:
                topLine.setVisibility(View.GONE);
                titlebar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * An empty title keeps the current one, and an empty left URL hides the left button. A
     * non-empty right URL loads its icon into the badge view and installs that view; an empty one
     * hides the right button. The badge count is updated in every case.
     */
    public void setTitleBarInfo(String titleName, String leftIconUrl, String rightIconUrl, int msgCount) {
        if (!TextUtils.isEmpty(titleName)) {
            titlebar.setTitle(titleName);
        }

        if (!TextUtils.isEmpty(leftIconUrl)) {
            titlebar.setLeftBtnIconByNet(leftIconUrl);
        } else {
            titlebar.setLeftIconButtonVisible(false);
        }

        if (!TextUtils.isEmpty(rightIconUrl)) {
            // 消息徽章
            Glide.with(this).load(rightIconUrl).into(badgeIcon);
            titlebar.setRight1CustomView(badgeView);
            titlebar.setRightTextButtonVisible(true);
        } else {
            titlebar.setRightTextButtonVisible(false);
        }

        setMessageBadge(msgCount);
    }

    /**
     * Example: 0 or a negative count hides the badge, 7 shows "7", and 150 is capped to "99+".
     */
    public void setMessageBadge(int msgCount) {
        if (msgCount > 0) {
            badgeCount.setVisibility(View.VISIBLE);
            if (msgCount > 99) {
                badgeCount.setText("99+");
            } else {
                badgeCount.setText(String.valueOf(msgCount));
            }
        } else {
            badgeCount.setVisibility(View.GONE);
        }
    }

    private void initBadgeView() {
        badgeView = LayoutInflater.from(this).inflate(R.layout.message_badge, null);
        badgeIcon = (ImageView) badgeView.findViewById(R.id.iv);
        badgeCount = (TextView) badgeView.findViewById(R.id.tv_badge);
    }

    /**
     * Does nothing while weexInstance is null, so title clicks before a page has loaded are
     * dropped.
     */
    public void fireClickLeftItem() {
        if (weexInstance != null) {
            Logger.logInfo("MainContainActivity", "clickleftitem");
            weexInstance.fireGlobalEventCallback("clickleftitem", null);
        }
    }

    public void fireClickRightItem() {
        if (weexInstance != null) {
            Logger.logInfo("MainContainActivity", "clickrightitem");
            weexInstance.fireGlobalEventCallback("clickrightitem", null);
        }
    }

    /**
     * 根据传递的标签进行首页切换
     */
    public void changeTab(int tab) {
        switch (tab) {
            case 1:
                Logger.logInfo("MainContainActivity", "changeTabByOutSide tab1");
                selectTab1();
                break;
            case 2:
                Logger.logInfo("MainContainActivity", "changeTabByOutSide tab2");
                selectTab2();
                break;
            case 3:
                Logger.logInfo("MainContainActivity", "changeTabByOutSide tab3");
                selectTab3();
                break;
            case 4:
                Logger.logInfo("MainContainActivity", "changeTabByOutSide tab4");
                selectTab4();
                break;
            default:
                selectTab1();
                break;
        }
    }

    /**
     * On every resume, tab 1 refetches the unread count for its badge, and tab 4 is selected
     * again, which reloads its page. Tabs 2 and 3 are left alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (radioTab1.isChecked()) {
            // 更新消息中心徽章
            RequestManager.sendRequest(Request.Method.GET, "getViewMessageCount.html", null, MsgCountModel.class, new RequestManager.ResponseListener() {
                @Override
                public <T> void onSuccess(T response) {
                    MsgCountModel countModel = (MsgCountModel) response;
                    setMessageBadge(countModel.getOrdinaryMsgCount());
                }

                @Override
                public void onFailure(int errorCode, String msg) {

                }
            });
        } else if (radioTab4.isChecked()) {
            Logger.logInfo("MainContainActivity", "当前选中我的页面");
            selectTab4();
        }
    }

    /**
     * Starts ImService after super.onCreate; onDestroy stops it, so the service runs as long as
     * this activity exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 开启IM服务
        Logger.logInfo("MainContainActivity", "开启ImService服务");
        startService(new Intent(this, ImService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        Logger.logInfo("MainContainActivity", "关闭ImService服务");
        stopService(new Intent(this, ImService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logInfo("MainContainActivity", "onStart");
        // With a permission argument, only senders holding Manifest.permission.IM can deliver to
        // this receiver.
        registerReceiver(messageReceiver, messageFilter, Manifest.permission.IM, null);
    }


    @Override
    protected void onStop() {
        super.onStop();
        Logger.logInfo("MainContainActivity", "onStop");
        unregisterReceiver(messageReceiver);
    }

    /**
     * Replaces the default back behaviour with the inherited handleBackPress.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * 55555 and 55556 are the request codes used by setupPhotoPicker. An album pick is read from
     * the returned URI; a camera shot is read from imagePath, where the camera wrote it. Both are
     * scaled using photoWidth, saved, and the saved path uploaded. An album result with no data
     * intent, or a camera file that does not decode, uploads nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("MainContainActivity", "onActivityResult requestCode:" + requestCode);
        if (requestCode == 55555) {
            if (data != null) {
                uploadImage(ImageSaver.saveBitmap(ImageSaver.loadScaledBitmap(this, data.getData(), photoWidth)), imageType);
            }
        } else if (requestCode == 55556) {
            if (BitmapFactory.decodeFile(imagePath) != null) {
                uploadImage(ImageSaver.saveBitmap(ImageSaver.scaleBitmap(BitmapFactory.decodeFile(imagePath), photoWidth)), imageType);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both choices close the dialog. The album choice opens an image picker for result 55555.
     */
    private void setupPhotoPicker() {
        uploadDialog.setListener(new WeexUploadImgDialog.OnSourceSelectedListener() {
            @Override
            public void onAlbumClick() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 55555);
                hideUploadDialog();
            }

            @Override
            public void onTakePicClick() {
                //sdcard是否存在
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    //图片路径
                    imagePath = StoragePaths.getImageDir()
                            + System.currentTimeMillis() + ".jpg";
                    FileUtil.deleteByPath(imagePath);
                    // 调用系统的拍照功能
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write its image to this file instead of
                    // returning a thumbnail in the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(imagePath)));
                    startActivityForResult(intent, 55556);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            R.string.confirm_sdcard, Toast.LENGTH_LONG);
                    toast.show();
                    // Reports the shown toast to the analytics agent.
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }
                hideUploadDialog();
            }
        });
    }

    /**
     * Each call makes its own single-thread executor. shutdown() right after execute still lets
     * the queued task run, and the thread ends once it finishes. The upload outcome goes to the
     * inherited successCallback and failureCallback.
     */
    public void uploadImage(String imgFilePath, int imageType) {
        Logger.logInfo("MainContainActivity", "uploadImgFile:" + imgFilePath + ",imageType:" + imageType);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new ImageUploadTask(imgFilePath, imageType, successCallback, failureCallback));
        pool.shutdown();
    }

    /**
     * The radios are managed by hand: every selectTabN clears all four before checking one, so
     * exactly one stays checked.
     */
    private void uncheckAllTabs() {
        radioTab1.setChecked(false);
        radioTab2.setChecked(false);
        radioTab3.setChecked(false);
        radioTab4.setChecked(false);
    }

    /**
     * Sets the analytics page name, radio state, title, Weex page and status bar colour.
     */
    private void selectTab1() {
        Logger.logInfo("MainContainActivity", "tab1");

        //埋点
        GrowingIO.getInstance().setPageName(this, "android_tab1");

        uncheckAllTabs();
        radioTab1.setChecked(true);
        updateTitleBar(1);
        loadTabPage(EnvConfig.TAB1_URL);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }

    private void selectTab2() {
        Logger.logInfo("MainContainActivity", "tab2");

        //埋点
        GrowingIO.getInstance().setPageName(this, "android_tab2");

        uncheckAllTabs();
        radioTab2.setChecked(true);
        updateTitleBar(2);
        loadTabPage(EnvConfig.TAB2_URL);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }

    /**
     * Hides any error layout left by a failed Weex load, since the chat tab is not a Weex page. A
     * new ChatFragment is created on every selection.
     */
    private void selectTab3() {
        Logger.logInfo("MainContainActivity", "tab3");

        //埋点
        GrowingIO.getInstance().setPageName(this, "android_tab3");
        trackImEnter();
        if (errorLayout.isShown()) {
            errorLayout.setVisibility(View.GONE);
        }
        // 隐藏小红点
        dotView.setVisibility(View.GONE);
        uncheckAllTabs();
        radioTab3.setChecked(true);
        showChatFragment(ChatFragment.newInstance());
    }

    /**
     * Unlike the other tabs, which use black, this tab gives the status bar its own colour.
     */
    private void selectTab4() {
        Logger.logInfo("MainContainActivity", "tab4");

        //埋点
        GrowingIO.getInstance().setPageName(this, "android_tab4");

        uncheckAllTabs();
        radioTab4.setChecked(true);
        updateTitleBar(4);
        loadTabPage(EnvConfig.TAB4_URL);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FC9D18"));
    }

    /**
     * im页面进入埋点，
     * bottomButton——从底部按钮
     */
    private void trackImEnter() {
        try {
            JSONObject messageFrom = new JSONObject();
            messageFrom.put("imEnter_from", "bottomButton");
            GrowingIO.getInstance().track("imEnter", messageFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
