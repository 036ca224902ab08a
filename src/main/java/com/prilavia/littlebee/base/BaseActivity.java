/*
 * Provides the shared lifecycle for the app's activities. onCreate registers the activity in
 * ActivityStack, sets the layout from getLayoutId(), builds the image-source dialog, then calls
 * initData and initViews; onDestroy unregisters it. Back handling is shared through backEnabled,
 * which onKeyDown checks, and through homeInterceptEnabled and finishPending, which let the
 * ActionBar home button defer finish() until finishIfPending() is called. The image dialog starts
 * the gallery or camera with request codes 10000 and 20000, and leaves imagePath and photoWidth in
 * fields for a subclass's onActivityResult to read. Lifecycle, touch and menu events are also
 * passed to Bugtags, AnalyticsUtils and VdsAgent.
 */
package com.prilavia.littlebee.base;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.LittleBeeApplication;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.util.AnalyticsUtils;
import com.prilavia.littlebee.util.FileUtil;
import com.prilavia.littlebee.util.GrowingIOUtil;
import com.prilavia.littlebee.util.PreferenceStore;
import com.prilavia.littlebee.view.WeexUploadImgDialog;

import java.io.File;

import weex.bridge.StoragePaths;

/**
 * 说明：<br>
 * 这是所有Activity的基类,定义了获取layoutId(布局id)的方法以及初始化数据和控件的方法,该类提供了:
 * <ul>
 * <li>设置是否禁用返回按钮的功能</li><li>设置是否禁用Action Bar上所有菜单(包括overflow菜单)的功能</li>
 * </ul>
 * 使用方法:<br>
 * 要使用禁用返回按钮的功能,直接在onCreate()中调用{@link BaseActivity#disableBack()},同理,启用的话调用{@link BaseActivity#enableBack()} <br>
 * 同样的,要使用禁用ActionBar菜单的话,直接在onCreate()中调用{@link BaseActivity#disableOptionsMenu()},启用调用{@link BaseActivity#enableOptionsMenu()},
 * <br>默认为启用状态
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Assigned in onCreate before initData runs, so subclasses can use it from initData and
     * initViews.
     */
    protected PreferenceStore preferenceStore;
    /**
     * Created in onCreate and set to null in onDestroy, so showUploadDialog and
     * dismissUploadDialog check it for null first.
     */
    protected WeexUploadImgDialog uploadDialog;

    // 照相或从相册选择回调
    protected String imagePath;// 照相回调
    /**
     * Target width given to showUploadDialog and read later when the picked or captured image is
     * scaled; it keeps the last value until the dialog is shown again.
     */
    protected double photoWidth;

    /**
     * Read by onKeyDown, and while it is false the back key is swallowed; only disableBack and
     * enableBack change it, and they also toggle the ActionBar arrow.
     */
    protected boolean backEnabled = true;// 默认返回按钮可用

    /**
     * While this is false, onCreateOptionsMenu returns false and no menu is shown; both setters
     * call invalidateOptionsMenu so the change takes effect at once.
     */
    private boolean optionsMenuEnabled = true;

    protected BottomSheetLayout bottomSheet;//底部popupwindow

    public  boolean enabledFlag=false;

    /**
     * Set only by onOptionsItemSelected when a home press is intercepted, and never reset in this
     * class; once it is set, finishIfPending() closes the activity.
     */
    private boolean finishPending = false;//返回键被拦截后记录的待关闭状态
    /**
     * Toggled by enableHomeIntercept and disableHomeIntercept; when true, the home button records
     * finishPending instead of finishing.
     */
    private boolean homeInterceptEnabled = false;//是否拦截ActionBar左上角的返回键

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onStop() {
        super.onStop();
        //当activity进入stop状态时，应当让图片选择对话框消失掉
        dismissUploadDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置用户ID使用埋点的统计
        GrowingIOUtil.setUserAndCity(UserManager.getBeeId(), UserManager.getCityId());
        // Web pages are registered under the pageName extra, which is null when the intent lacks
        // it; other activities use getClass().toString(), which gives "class " followed by the
        // full class name.
        if (this instanceof CommonWebActivity) {//webActivity 的ActivityName由跳转参数pageName而定
            ActivityStack.addActivity(this, getIntent().getStringExtra("pageName"));
        } else {
            ActivityStack.addActivity(this, getClass().toString());
        }
        // The layout is set before initData and initViews run, so subclasses can look up views in
        // those methods.
        setContentView(getLayoutId());

        // The dialog only picks the source; the results come back through onActivityResult with
        // request code 10000 for the gallery and 20000 for the camera.
        uploadDialog = new WeexUploadImgDialog(this);
        uploadDialog.setListener(new WeexUploadImgDialog.OnSourceSelectedListener() {
            @Override
            public void onAlbumClick() {// 相册选择
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                BaseActivity.this.startActivityForResult(intent, 10000);
                dismissUploadDialog();
            }

            @Override
            public void onTakePicClick() {// 拍照选择
                // The camera writes to a file on external storage, so when storage is not mounted
                // only a toast is shown and no camera is started.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    imagePath = StoragePaths.getImageDir() + "/myfavoritepicture.jpg";
                    // The old file is deleted first, so if the capture is cancelled no file exists
                    // and the result handler has nothing to decode instead of sending the previous
                    // photo again.
                    FileUtil.deleteByPath(imagePath);
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                    BaseActivity.this.startActivityForResult(intent, 20000);
                } else {
                    Toast toast = Toast.makeText(BaseActivity.this.getApplicationContext(), R.string.confirm_sdcard, Toast.LENGTH_LONG);
                    toast.show();
                    // The toast is reported to VdsAgent only when isRightClass accepts the given
                    // class and method signature.
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }
                dismissUploadDialog();
            }
        });

        preferenceStore = PreferenceStore.getInstance(this);
        initData(savedInstanceState);
        initViews();
        // This runs after initData and initViews, so an up arrow hidden by disableBack() inside
        // those methods is switched back on here, while backEnabled stays false.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);//设置actionBar上面的图标是否可以显示
            actionBar.setDisplayHomeAsUpEnabled(true);//是否显示可以点击的返回箭头
        }
    }

    /**
     * 获取activity布局id
     *
     * @return 返回布局id
     */
    protected abstract int getLayoutId();

    /**
     * 获取activity的获取数据的方法
     *
     * @param savedInstanceState 获取上一次保存的bundle数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化控件的方法
     */
    protected abstract void initViews();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bugtags and AnalyticsUtils get the resume here and the matching pause in onPause.
        Bugtags.onResume(this);
        AnalyticsUtils.trackResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
        AnalyticsUtils.trackPause(this);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the activity overwrites the shared LittleBeeApplication.startTime before
        // the event is dispatched.
        LittleBeeApplication.startTime = System.currentTimeMillis();//此处获取开始时间
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // This matches the ActivityStack.addActivity call in onCreate; clearing uploadDialog makes
        // any later show or dismiss call skip it.
        ActivityStack.removeActivity(BaseActivity.this);
        uploadDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being displayed, which is how disableOptionsMenu
        // hides every item, including the overflow menu.
        return optionsMenuEnabled ? super.onCreateOptionsMenu(menu) : false;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        VdsAgent.onOptionsItemSelected(this, item);
        // The home (up) button either finishes at once or, with the intercept on, only sets
        // finishPending and returns false as unhandled; finishIfPending() completes the close
        // later.
        if (item.getItemId() == android.R.id.home) {
            if(homeInterceptEnabled) {
                finishPending = true;
                handled = false;
                VdsAgent.handleClickResult(new Boolean(false));
            } else {
                finish();
                VdsAgent.handleClickResult(new Boolean(true));
            }
        } else {
            handled = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(new Boolean(handled));
        }

        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back disabled, the back key returns false without reaching super, so
        // FragmentActivity's default back handling is skipped; other keys pass through unchanged.
        if(keyCode == KeyEvent.KEYCODE_BACK && !backEnabled) return false;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 禁用返回按钮
     * <p/>
     * 隐藏ActionBar左上角的返回箭头并使该区域不可点击,同时屏蔽返回键;
     * 启用返回按钮调用{@link BaseActivity#enableBack()}
     */
    public void disableBack() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        backEnabled = false;
    }

    /**
     * 启用ActionBar菜单
     */
    public void enableOptionsMenu() {
        optionsMenuEnabled = true;
        invalidateOptionsMenu();
    }

    /**
     * 禁用Action Bar菜单,包括overflow菜单
     */
    public void disableOptionsMenu() {
        optionsMenuEnabled = false;
        invalidateOptionsMenu();
    }

    /**
     * 启用返回按钮
     */
    public void enableBack() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        backEnabled = true;
    }

    public void hideActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.hide();
    }

    public void showActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.show();
        // Each isRightClass check that matches reports the show to VdsAgent and sets instrumented,
        // so the later checks are skipped and at most one report is made.
        int instrumented = 0;
        if (VdsAgent.isRightClass("android/app/ActionBar", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) actionBar);
            instrumented = 1;
        }
        if (instrumented == 0 && VdsAgent.isRightClass("android/app/ActionBar", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) actionBar);
            instrumented = 1;
        }
        if (instrumented == 0 && VdsAgent.isRightClass("android/app/ActionBar", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) actionBar);
            instrumented = 1;
        }
        if (instrumented == 0 && VdsAgent.isRightClass("android/app/ActionBar", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) actionBar);
        }
    }

    public void enableHomeIntercept() {
        homeInterceptEnabled = true;
    }

    public void disableHomeIntercept() {
        homeInterceptEnabled = false;
    }

    public void finishIfPending() {
        // Does nothing unless an intercepted home press has already set finishPending.
        if(finishPending) {
            finish();
        }
    }

    /**
     * 展示图片选择对话框
     * @param photoWidth 这里为要处理的图片设置宽度
     */
    public void showUploadDialog(double photoWidth) {
        // photoWidth is stored even when the dialog is already showing, so the most recent width
        // is the one used for scaling.
        this.photoWidth = photoWidth;
        // Showing is skipped when the dialog is already up or was cleared in onDestroy.
        if (uploadDialog != null && !uploadDialog.isShowing()) {
            WeexUploadImgDialog dialog = uploadDialog;
            dialog.show();
            int instrumented = 0;
            if (VdsAgent.isRightClass("com/prilavia/littlebee/view/UploadImgDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(dialog);
                instrumented = 1;
            }
            if (instrumented == 0 && VdsAgent.isRightClass("com/prilavia/littlebee/view/UploadImgDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) dialog);
                instrumented = 1;
            }
            if (instrumented == 0 && VdsAgent.isRightClass("com/prilavia/littlebee/view/UploadImgDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                instrumented = 1;
            }
            if (instrumented == 0 && VdsAgent.isRightClass("com/prilavia/littlebee/view/UploadImgDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
            }
        }
    }
    public void dismissUploadDialog() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }
}
