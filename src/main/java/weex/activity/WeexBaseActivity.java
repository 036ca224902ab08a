/*
 * Hosts a Weex page inside an Android activity and serves the native features the page asks for:
 * photo upload, document recognition with cropping, car plate and address pickers, invite and
 * loading dialogs, and code scanning. onCreate creates the Weex instance, each lifecycle callback
 * is forwarded to it, and loadBundle rebuilds it whenever a bundle URL is rendered into the
 * container. The photo flows share state across calls. A show method stores width, type and JS
 * callbacks in fields, a dialog starts the album or camera under a request code, and
 * onActivityResult reads those fields to upload, crop or recognize on a background executor before
 * the callbacks run. A subclass either returns -1 from getLayoutId to use the default layout, or
 * supplies its own layout and builds it in initView.
 */
package weex.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.CropPicActivity;
import com.prilavia.littlebee.activity.ServiceExchangeActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.Address;
import com.prilavia.littlebee.model.Carboard;
import com.prilavia.littlebee.model.City;
import com.prilavia.littlebee.model.Country;
import com.prilavia.littlebee.model.Province;
import com.prilavia.littlebee.util.CityDataLoader;
import com.prilavia.littlebee.util.FileUtil;
import com.prilavia.littlebee.util.GrowingIOUtil;
import com.prilavia.littlebee.util.ImageSaver;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.StatusBarUtil;
import com.prilavia.littlebee.util.SystemUtils;
import com.prilavia.littlebee.view.CarboardPopup;
import com.prilavia.littlebee.view.InviteFriendDialog;
import com.prilavia.littlebee.view.LoadingDialog;
import com.prilavia.littlebee.view.RecognizePhotoDialog;
import com.prilavia.littlebee.view.WeexUploadImgDialog;
import com.prilavia.littlebee.view.picker.AddressPickerView;
import weex.bridge.RecognizeImageTask;
import weex.bridge.StoragePaths;
import weex.bridge.UploadImageTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义的基本Activity，实现了图片选择
 */

public abstract class WeexBaseActivity extends AppCompatActivity implements View.OnClickListener,IWXRenderListener {

    /**
     * Parent of the rendered Weex view. It is set only by the default layout branch of onCreate,
     * so with a custom layout it stays null and onViewCreated and loadBundle do nothing.
     */
    protected ViewGroup container;
    /**
     * Replaced by a fresh instance on every loadBundle call, so any reference held elsewhere may
     * point to a destroyed instance.
     */
    protected WXSDKInstance weexInstance;
    protected WeexUploadImgDialog uploadDialog;//上传图片对话框，设置图片和拍照
    protected LinearLayout errorLayout;
    protected TextView refreshText;
    private LoadingDialog loadingDialog;
    private CarboardPopup carBoardDialog;
    /**
     * Camera output file for the upload flow (request 20000). It is kept separate from capturePath
     * so that the upload and recognition captures never overwrite each other's target.
     */
    protected String imagePath;
    /**
     * Camera output file for the recognition flow (request 40000), read back in onActivityResult.
     */
    private String capturePath;
    private InviteFriendDialog inviteDialog;
    /** 图片识别对话框，包含了选择是图片和拍照 */
    private RecognizePhotoDialog recognizeDialog;
    /**
     * Receives both the cropped image result (request 50000) and the recognition result passed to
     * RecognizeImageTask.
     */
    private JSCallback cropCallback;//裁剪图片的回调函数
    /** 图片识别类型，驾驶证/身份证 */
    private int recognizeType=0;

    /** 上一次按返回键的时间 */
    private long lastBackPressTime=0;

    /** 加载的url地址 */
    protected String bundleUrl="";
    protected String pageName = "";

    /** 图片宽度，默认为800；图片类型，默认为0 */
    protected double photoWidth=800;
    protected int imageType=0;
    /**
     * JS callbacks handed to UploadImageTask. They are overwritten by each showUploadDialog call,
     * so only the most recent caller is answered.
     */
    protected JSCallback successCallback;
    protected JSCallback failureCallback;

    /** 城市选择器，可以选择省市区 */
    private AddressPickerView optionsPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Weex instance and all dialogs are built before setContentView, so they exist
        // whichever layout branch runs.
        super.onCreate(savedInstanceState);
        GrowingIOUtil.setUserAndCity(UserManager.getBeeId(), UserManager.getCityId());
        initWeex();
        loadingDialog = new LoadingDialog(this);
        inviteDialog=new InviteFriendDialog(this);
        initUploadDialog();
        initRecognizeDialog();
        initOptionsPicker();
        // -1 means the subclass accepts the default layout, which has a container, an error panel,
        // a refresh link and a debug reload button.
        if (getLayoutId() == -1) {
            setContentView(R.layout.weex_app_bar_main);
            container = (ViewGroup) findViewById(R.id.container);
            errorLayout = (LinearLayout) findViewById(R.id.ll_error);
            refreshText = (TextView) findViewById(R.id.tv_refresh);
            refreshText.setOnClickListener(this);
            container.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    // 焦点变化时收起软键盘
                    if (newFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(newFocus.getWindowToken(), 0);
                    }
                }
            });
            setupReloadButton();
        } else {
            // With a custom layout, container, errorLayout and refreshText stay null, and the
            // subclass must set up its views in initView.
            setContentView(getLayoutId());
            initView();
        }
        // 设置状态栏为黑色
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }

    /** 初始化Weex */
    public void initWeex() {
        // This first instance has no render container or bundle URL. loadBundle destroys it and
        // replaces it.
        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener(this);
        weexInstance.setTrackComponent(true);
    }

    /** 识别结束后隐藏加载框的回调 */
    private RecognizeImageTask.OnFinishListener createLoadingCallback() {
        // Passed to RecognizeImageTask so that the loading dialog shown by uploadRecognizedImage
        // is dismissed when recognition ends.
        return new RecognizeImageTask.OnFinishListener() {
            @Override
            public void onFinished() {
                hideLoading();
            }
        };
    }

    /** 初始化识别图片的对话框 */
    private void initRecognizeDialog() {
        recognizeDialog = new RecognizePhotoDialog(this);
        recognizeDialog.setListener(new RecognizePhotoDialog.OnSourceSelectedListener() {
            @Override
            public void onAlbumClick() {
                Intent gallery = new Intent(Intent.ACTION_PICK);
                gallery.setType("image/*");
                // Request 30000 routes the picked image to the crop screen rather than straight to
                // upload.
                startActivityForResult(gallery, 30000);
                hideRecognizeDialog();
            }

            @Override
            public void onTakePicClick() {
                String storageState = Environment.getExternalStorageState();// 判断sdcard是否存在
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    // A millisecond timestamp name, such as 1700000000000.jpg, gives each capture
                    // its own file. The delete clears any leftover file with the same path.
                    capturePath = StoragePaths.getImageDir()
                            + System.currentTimeMillis() + ".jpg";
                    FileUtil.deleteByPath(capturePath);
                    Intent camera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(capturePath)));
                    // Request 40000 sends the captured file straight to recognition without
                    // cropping.
                    startActivityForResult(camera, 40000);
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            R.string.confirm_sdcard,
                            Toast.LENGTH_LONG);
                    toast.show();
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }
                // Runs on both branches, so the dialog closes even when storage is missing.
                hideRecognizeDialog();
            }
        });
    }

    private void initOptionsPicker() {
        optionsPicker=new AddressPickerView(this);
        // Must run before setAddressData, which receives the three static lists directly.
        ensureCityData();
        optionsPicker.setAddressData(CityDataLoader.provinces,CityDataLoader.cities,CityDataLoader.countries);
        optionsPicker.setTitle("选择城市");
        optionsPicker.setTextSize(18f);
        optionsPicker.setCanceledOnTouchOutside(true);
    }

    /**
     * 确保城市数据已加载
     */
    private void ensureCityData() {
        // A null or empty list triggers a full load, and each list is checked separately.
        if(CityDataLoader.provinces==null||CityDataLoader.provinces.size()==0){
            CityDataLoader.loadAll(this);
        }
        if(CityDataLoader.cities==null||CityDataLoader.cities.size()==0){
            CityDataLoader.loadAll(this);
        }
        if(CityDataLoader.countries==null||CityDataLoader.countries.size()==0){
            CityDataLoader.loadAll(this);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance wxSDKInstance, View view) {
        if (container != null) {
            // Adding a view that already has a parent would throw, so the view is added only when
            // it is detached.
            if (view.getParent() == null) {
                container.addView(view);
            }
            container.requestLayout();
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance wxSDKInstance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxSDKInstance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance wxSDKInstance, String errCode, String msg) {
        // A render error only shows the error panel when the device is offline. Other failures
        // leave the page as it is.
        checkNetwork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (weexInstance != null) {
            weexInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (weexInstance != null) {
            weexInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (weexInstance != null) {
            weexInstance.onActivityStop();
        }
        // Closes the loading dialog and car plate popup so that neither stays open while the
        // activity is stopped.
        hideLoading();
        hideCarBoard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }
        // After this, showLoading and showInviteDialog do nothing because of their null checks.
        loadingDialog = null;
        inviteDialog = null;
    }

    /** 处理系统返回按钮的事件 */
    public void handleBackPress() {
        long curTime = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the toast. With a press
        // at t=10000 and another at t=11000, the gap is 1000 ms, which is not over 1500, so the
        // second press moves the app to the home screen.
        if (curTime - lastBackPressTime > 1500) {// 1.5s内只能回退一次
            Toast toast = Toast.makeText(getApplicationContext(),
                    R.string.quit_app, Toast.LENGTH_SHORT);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // 设置成后台运行
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    public void showLoading() {
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
            // The tracked flag stops the chain after the first VdsAgent check that matches, so at
            // most one tracking call receives the dialog.
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/prilavia/littlebee/view/LoadingDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(loadingDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/LoadingDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) loadingDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/LoadingDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) loadingDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/LoadingDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) loadingDialog);
            }
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showInviteDialog() {
        // Same show-once guard and single-match tracking chain as showLoading.
        if(inviteDialog!=null&&!inviteDialog.isShowing()){
            inviteDialog.show();
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/prilavia/littlebee/view/InviteFriendsDialog", "show", "()V",
                    "android/app/Dialog")) {
                VdsAgent.showDialog(inviteDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/InviteFriendsDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) inviteDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/InviteFriendsDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) inviteDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/InviteFriendsDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) inviteDialog);
            }
        }
    }

    /** 显示汽车车牌  */
    public void showCarBoard(List<Carboard> carboards, int carView, JSCallback callback) {
        // Builds a new popup on every call, using the Weex instance's context. hideCarBoard drops
        // the reference afterwards.
        carBoardDialog=new CarboardPopup(weexInstance.getContext());
        // The popup is first handed the plates, the view id and the callback, and only then shown.
        carBoardDialog.show(carboards,carView,callback);
        carBoardDialog.show();
        boolean tracked = false;
        if (VdsAgent.isRightClass("com/prilavia/littlebee/view/CarBoardDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(carBoardDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/CarBoardDialog", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) carBoardDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/CarBoardDialog", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) carBoardDialog);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/CarBoardDialog", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) carBoardDialog);
        }
    }

    public void hideCarBoard() {
        if (carBoardDialog != null && carBoardDialog.isShowing()) {
            carBoardDialog.dismiss();
        }
        // Cleared even if the popup was not showing, so a later hideCarBoard call is a no-op.
        carBoardDialog = null;
    }

    /** 加载RenderContainer  */
    protected void loadBundle(String url) {
        if (container != null) {
            if (weexInstance != null) {
                // The old instance is destroyed before the container is cleared and a new instance
                // is built, so only one instance renders into the container.
                weexInstance.destroy();
            }
            RenderContainer renderContainer = new RenderContainer(this);
            container.removeAllViews();
            container.addView(renderContainer);
            weexInstance = new WXSDKInstance(this);
            weexInstance.setRenderContainer(renderContainer);
            weexInstance.registerRenderListener(this);
            // The render listener and component tracking are registered again because they belong
            // to the new instance, not the destroyed one.
            weexInstance.setBundleUrl(url);
            weexInstance.setTrackComponent(true);
            // Renders asynchronously in append mode under the page name WeexBaseActivity, with no
            // options and no initial JSON data.
            weexInstance.renderByUrl("WeexBaseActivity", url,
                    null, null, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    /** 重新加载js脚本   */
    public void reload() {
        // bundleUrl defaults to "", so refresh and the debug button do nothing until setBundleUrl
        // has been called.
        if (!TextUtils.isEmpty(bundleUrl)) {
            loadBundle(bundleUrl);
        }
    }

    /** 建立测试按钮（仅测试版本可见）   */
    private void setupReloadButton() {
        // The button lives only in the default layout, which is why this runs only in that branch
        // of onCreate.
        if (EnvConfig.isDebug()) {
            findViewById(R.id.bt).setVisibility(View.VISIBLE);
            findViewById(R.id.bt).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    reload();
                }
            });
        }
    }

    /** 初始化上传图片的对话框  */
    private void initUploadDialog() {
        uploadDialog = new WeexUploadImgDialog(this);
        uploadDialog.setListener(new WeexUploadImgDialog.OnSourceSelectedListener() {
            @Override
            public void onAlbumClick() {
                Intent gallery = new Intent(Intent.ACTION_PICK);
                gallery.setType("image/*");
                // Request 10000 uploads the picked image after it has been scaled to photoWidth.
                startActivityForResult(gallery, 10000);
                hideUploadDialog();
            }

            @Override
            public void onTakePicClick() {
                String storageState = Environment.getExternalStorageState();// 判断sdcard是否存在
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    imagePath = StoragePaths.getImageDir()
                            + System.currentTimeMillis() + ".jpg";
                    FileUtil.deleteByPath(imagePath);
                    Intent camera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(imagePath)));
                    // Request 20000 decodes this file in onActivityResult. If the camera wrote
                    // nothing, decoding yields null and the upload is skipped.
                    startActivityForResult(camera, 20000);
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            R.string.confirm_sdcard,
                            Toast.LENGTH_LONG);
                    toast.show();
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }
                hideUploadDialog();
            }
        });
    }

    /** 显示图片上传的Dialog */
    public void showUploadDialog(double photoWidth,int imageType,JSCallback success,JSCallback failure) {
        // The width, type and callbacks are stored before the showing check, so a later album or
        // camera result uses the newest values even if the dialog was already open.
        this.photoWidth=photoWidth;
        // imageType is stored here, but none of the code shown here reads it.
        this.imageType=imageType;
        this.successCallback=success;
        this.failureCallback=failure;

        // When the dialog is already open, only the fields above are refreshed.
        if (uploadDialog != null && !uploadDialog.isShowing()) {
            uploadDialog.show();
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/prilavia/littlebee/view/UploadImgDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(uploadDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/UploadImgDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) uploadDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/UploadImgDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) uploadDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/UploadImgDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) uploadDialog);
            }
        }
    }

    /** 隐藏图片上传的Dialog */
    public void hideUploadDialog() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    /** 设置回调函数并显示图片识别的Dialog  */
    public void showRecognizeDialog(int type,JSCallback callback) {
        // Both values are read later in onActivityResult, after the album or camera returns.
        recognizeType=type;
        cropCallback = callback;
        if (recognizeDialog != null && !recognizeDialog.isShowing()) {
            recognizeDialog.show();
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/prilavia/littlebee/view/RecognizPictureDialog", "show", "()V",
                    "android/app/Dialog")) {
                VdsAgent.showDialog(recognizeDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/RecognizPictureDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) recognizeDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/RecognizPictureDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) recognizeDialog);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/RecognizPictureDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) recognizeDialog);
            }
        }
    }

    /** 隐藏图片识别的Dialog  */
    public void hideRecognizeDialog() {
        if (recognizeDialog != null && recognizeDialog.isShowing()) {
            recognizeDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is not checked in the branches below. A cancelled album pick is caught by the
        // null intent, and a cancelled capture by a failed decode.
        Logger.logInfo("WeexBaseActivity","photoWidth:"+photoWidth);
        if (requestCode == 10000) {//相册
            if (intent != null) {
                Uri uri = intent.getData();
                // The picked image is scaled to photoWidth and saved, and the path of the saved
                // copy is uploaded.
                uploadPhoto(ImageSaver.saveBitmap(ImageSaver.loadScaledBitmap(this, uri, photoWidth)));
            }
        }else if (requestCode == 20000){//拍照

           // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
           // for example when the camera was cancelled.
           Bitmap bitmap= BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                uploadPhoto(ImageSaver.saveBitmap(ImageSaver.scaleBitmap(bitmap, photoWidth)));
            }
        } else if (requestCode == 30000) {// 图片裁剪
            if (intent != null) {
                Uri uri = intent.getData();
                // The recognition path always scales to width 800, whatever photoWidth was
                // last set; the crop screen reads the saved file.
                String path = ImageSaver.saveBitmap(ImageSaver.loadScaledBitmap(this, uri, 800.0));

                // The crop screen receives the saved file and the recognition type, and reports
                // back under request 50000.
                Intent cropIntent = CropPicActivity.createIntent(this,path,recognizeType);
                startActivityForResult(cropIntent, 50000);
            }

        } else if (requestCode == 40000) { // 拍照时调用
            Bitmap bitmap=BitmapFactory.decodeFile(capturePath);
            if (bitmap != null) {
                // The capture is compressed to width 800 and checked to be non-empty. It is then
                // recompressed from the file, Base64 encoded, and sent for recognition.
                byte[] dataBytes=ImageSaver.compressBitmapToBytes(bitmap,800.0);
                if(dataBytes!=null&&dataBytes.length>0){
                    byte[] byteData = ImageSaver.compressBitmapToBytes(BitmapFactory.decodeFile(capturePath),800.0);
                    String encode = ImageSaver.encodeToBase64(byteData);
                    uploadRecognizedImage(recognizeType,encode);
                }
            }
        } else if (requestCode == 50000) { // 裁剪之后
            if (intent != null) {
                // An intent without a "code" extra yields 0 and is treated as success.
                int returnCode = intent.getIntExtra("code", 0);
                String returnMsg = intent.getStringExtra("msg");
                String returnData=intent.getStringExtra("image_result");
                Logger.logInfo("WeexBaseActivity", "返回裁剪图片结果:code=" + returnCode + ",data=" + returnData);
                if (returnCode == 0) {
                    if (cropCallback != null) {
                        // The cropped image string is passed to the JS callback only on success.
                        // Otherwise the returned message is shown as a toast.
                        cropCallback.invoke(returnData);
                    }
                } else {
                    Toast toast= Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT);
                    toast.show();
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        } else {
            // 扫码
            com.google.zxing.integration.android.IntentResult scanResult =
                    com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // Every request code not handled above is offered to the scan parser. Only a non-null
            // result with non-null contents opens the service exchange screen.
            String content = null;
            if (scanResult != null) {
                content = scanResult.getContents();
                if (content != null) {
                    startActivity(ServiceExchangeActivity.createIntent(this,content));
                }
            }
        }
    }

    /** 把图片上传到服务器 */
    private void uploadPhoto(String localPath) {
        // Each upload gets its own single-thread executor. shutdown still lets the queued task
        // run, and the thread ends once it finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new UploadImageTask(localPath,successCallback,failureCallback));
        executor.shutdown();
    }

    /** 识别上传图片  */
    private void uploadRecognizedImage(int type,String encodedImage) {
        Logger.logInfo("WeexBaseActivity", "uploadRecognizedImgFile:" + encodedImage);
        // Type 0 goes to the driver licence OCR endpoint and type 1 to the ID card endpoint. Any
        // other type does nothing and shows no loading dialog.
        if (type == 0) {
            // The loading dialog shown here is dismissed by the finish listener from
            // createLoadingCallback.
            showLoading();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(
                    new RecognizeImageTask(this, "ocr/driverLicence.html", encodedImage, cropCallback, createLoadingCallback()));
            executor.shutdown();
        } else if (type == 1) {
            showLoading();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(
                    new RecognizeImageTask(this, "ocr/idCard.html", encodedImage, cropCallback, createLoadingCallback()));
            executor.shutdown();
        }
    }

    /** 显示已选择的城市  */
    public void showAddressPicker(int provinceId,int cityId,int countyId,final JSCallback callback) {
        // Ids select the initially shown province, city and county.
        optionsPicker.setCurrentItems(provinceId,cityId,countyId);
        // The listener is replaced on every call, so only the latest callback receives a
        // selection.
        optionsPicker.setListener(new AddressPickerView.AddressSelectListener() {
            @Override
            public void onAddressSelected(Province province, City city, Country county) {
                // The address label joins the three names with single spaces, as in "P C D".
                Address address=new Address(province.provinceId,city.cityId,county.countyId,province.name+" "+city.name+" "+county.name);
                callback.invoke(address);
            }
        });
        optionsPicker.show();
        boolean tracked = false;
        if (VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) optionsPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) optionsPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) optionsPicker);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/pickerview/OptionsPickerView", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) optionsPicker);
        }
    }

    public void checkNetwork() {
        // The toast and error panel appear only when there is no connection. errorLayout is null
        // with a custom layout, hence the check.
        if (!SystemUtils.isNetworkConnected(this)) {
            Toast toast = Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
            if(errorLayout!=null){
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_refresh:
                // The error panel is hidden before the reload, and checkNetwork shows it again if
                // the new render fails while offline.
                errorLayout.setVisibility(View.GONE);
                reload();
                break;
            default:
                break;
        }
    }

    /** 必须给base链接bundleUrl赋值  */
    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    /** 滚动容器 */
    public void scrollContainer(boolean isScroll,int y){
        // A false value resets the scroll to the top whatever y is.
        if(isScroll){
            container.scrollTo(0,y);
        }else{
            container.scrollTo(0,0);
        }
    }

    // 如果keyboard弹起，且点击其他位置的时候keyboard收起
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, the keyboard is hidden and that result is returned, so
        // super.onTouchEvent is not called for the event.
        if (getCurrentFocus() != null) {
            // 强制将输入法收回
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called only when getLayoutId returns something other than -1, right after the subclass
     * layout is set.
     */
    protected abstract void initView();

    /**
     * Return -1 to use the default Weex layout, or a layout resource id to supply a custom one.
     */
    protected abstract int getLayoutId();
}
