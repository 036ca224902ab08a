/*
 * Exposes native Android actions to Weex JavaScript pages. Each @JSMethod takes a JSON string
 * and/or a JSCallback, reads its fields with org.json, and then does one of three things through
 * the host context from mWXSDKInstance: starts an activity, calls a helper on the host activity
 * (when it is a WeexBaseActivity, MainContainActivity, WeexWebActivity or FragmentActivity), or
 * answers through the callback. When parsing fails, most methods log the error and go on with
 * default values. Shared state lives in static managers and registries such as UserManager,
 * AppConfigManager, ActivityRegistry and CallbackRegistry. The module has no state of its own
 * beyond TAG, so its methods can be called in any order.
 */
package weex.module;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.prilavia.littlebee.activity.AppInfoActivity;
import com.prilavia.littlebee.activity.BalanceActivity;
import com.prilavia.littlebee.activity.BindCardActivity;
import com.prilavia.littlebee.activity.CashActivity;
import com.prilavia.littlebee.activity.CertificationNameActivity;
import com.prilavia.littlebee.activity.ChatActivity;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.activity.CustomScanActivity;
import com.prilavia.littlebee.activity.LoginActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.activity.MessageCenterActivity;
import com.prilavia.littlebee.activity.MyBankCardActivity;
import com.prilavia.littlebee.activity.PhotoActivity;
import com.prilavia.littlebee.activity.RegisterActivity;
import com.prilavia.littlebee.activity.ServiceExchangeActivity;
import com.prilavia.littlebee.activity.SetingActivity;
import com.prilavia.littlebee.activity.UserInfoActivity;
import com.prilavia.littlebee.activity.UserProtocolActivity;
import com.prilavia.littlebee.util.ServiceCallUtils;
import com.prilavia.littlebee.util.SystemUtils;
import com.prilavia.littlebee.util.WeChatShare;
import com.prilavia.littlebee.util.CityDataLoader;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.MessageDao;
import com.prilavia.littlebee.util.ShareDialogHelper;
import com.prilavia.littlebee.util.StatusBarUtil;
import com.prilavia.littlebee.util.CalcTextUtils;
import com.prilavia.littlebee.util.DeviceUtils;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.model.BankInfoModel;
import com.prilavia.littlebee.model.Carboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weex.activity.WeexBaseActivity;
import weex.activity.WeexWebActivity;
import weex.bridge.ActivityRegistry;
import weex.bridge.CallbackRegistry;
import weex.bridge.ScanBridge;
import weex.bridge.WeexActivityUtils;

/**
 * 交互事件
 */

public class WXEventModule extends WXModule {

    /**
     * Log tag used by this module's Logger calls.
     */
    private static final String TAG = "WXEventModule";

    /**类型为Push**/
    @JSMethod
    public void push(String json) {
        Logger.logInfo(TAG, "push:" + json);
        // These defaults apply only if parsing fails before a field is read. Once the JSON parses,
        // optInt and optString return 0 and "" for keys that are absent, so a payload with no
        // "type" is handled as type 0.
        int type = 0;
        String modelName = null;
        String pageName = null;
        String url = null;
        String params = null;
        int rightItemEvent = 0;
        JSONObject jsonObject = null;
        try{
            // If this throws, nothing opens.
            jsonObject = new JSONObject(json);
            type = jsonObject.optInt("type");
            modelName = jsonObject.optString("modelName");
            pageName = jsonObject.optString("pageName");
            url = jsonObject.optString("url");
            params = jsonObject.optString("params");
            rightItemEvent = jsonObject.optInt("rightItemEvent");
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        // The payload's "type" picks the route: 0 opens a CommonWebActivity with modelName,
        // pageName, params and rightItemEvent; 1 opens a WeexWebActivity with pageName and url; 2
        // picks a native screen by pageName, ignoring case. Any other type, or a type-2 pageName
        // that matches no branch, opens nothing.
        if(type == 0){
            mWXSDKInstance.getContext().startActivity(CommonWebActivity.createIntent(mWXSDKInstance.getContext(), modelName, pageName, params, rightItemEvent));
        }else if(type == 1){
            mWXSDKInstance.getContext().startActivity(WeexWebActivity.createIntent(mWXSDKInstance.getContext(), pageName, url));

        }else if(type == 2){
            // The main screen opens on tab 1 when params is empty or has no "tab". If params is
            // present but is not valid JSON, nothing opens. For example, params "{\"tab\":3}"
            // opens tab 3.
            if("main".equalsIgnoreCase(pageName)){
                if(!TextUtils.isEmpty(params)){
                    try {
                        JSONObject paramsJson = new JSONObject(params);
                        int tab = paramsJson.optInt("tab", 1);
                        mWXSDKInstance.getContext().startActivity(MainContainActivity.createIntent(mWXSDKInstance.getContext(), tab));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    mWXSDKInstance.getContext().startActivity(MainContainActivity.createIntent(mWXSDKInstance.getContext(), 1));
                }
            }else if("myinfo".equalsIgnoreCase(pageName)){
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), UserInfoActivity.class));

            }else if("setting".equalsIgnoreCase(pageName)){
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), SetingActivity.class));

            }else if("register".equalsIgnoreCase(pageName)){
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), RegisterActivity.class));

            }else if("login".equalsIgnoreCase(pageName)){
                // Logs out, clears stored messages, finishes the tracked activities, then starts
                // LoginActivity from this context. jumpNativePage runs the same four steps for
                // type 2.
                UserManager.logout();
                MessageDao.getInstance().clearAllMessages();
                ActivityStack.finishAll();
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), LoginActivity.class));

            }else if("userprotocol".equalsIgnoreCase(pageName)){
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), UserProtocolActivity.class));

            }else if("appinfo".equalsIgnoreCase(pageName)){
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), AppInfoActivity.class));

            }else if("editaddress".equalsIgnoreCase(pageName)){
                // The stored recipient is serialized with Gson and sent as the params string
                // "result=<json>" to the "address.html" page of the "another" model.
                Intent intent = CommonWebActivity.createIntent(mWXSDKInstance.getContext(), "another", "address.html" , "result=" +new Gson().toJson(UserManager.getRecipientModel()));
                mWXSDKInstance.getContext().startActivity(intent);

            }else if("messagecenter".equalsIgnoreCase(pageName)){
                // The tab is read from the top-level payload, not from params. Without a "tab" key
                // it defaults to 1.
                int tab = 1;
                if(jsonObject != null){
                    tab = jsonObject.optInt("tab", 1);
                }
                mWXSDKInstance.getContext().startActivity(MessageCenterActivity.createIntent(mWXSDKInstance.getContext(), tab));
            }else if("balance".equalsIgnoreCase(pageName)){
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), BalanceActivity.class));

            }else if("bindcard".equalsIgnoreCase(pageName)){
                // With empty params nothing opens. When "exists" is not 1, or params cannot be
                // parsed, model stays null and BindCardActivity opens with no prefilled card. The
                // last argument is 1 here, while the cash branch passes 0.
                if(!TextUtils.isEmpty(params)) {
                    BankInfoModel model = null;
                    try{
                        JSONObject paramsJson = new JSONObject(params);
                        int exist = paramsJson.optInt("exists", 0);
                        String info = paramsJson.optString("bankInfo");
                        if(exist == 1){
                            model = new Gson().fromJson(info, BankInfoModel.class);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    Intent it = BindCardActivity.createIntent(mWXSDKInstance.getContext(), "保存",model,1);
                    mWXSDKInstance.getContext().startActivity(it);
                }

            }else if("cash".equalsIgnoreCase(pageName)){
                // The cash flow needs non-empty, parsable params. If "exists" is 1 and the card's
                // status is 1 or 2, the card screen opens with model filled in; any other status
                // goes straight to CashActivity. If "exists" is not 1, the card screen opens
                // empty. If bankInfo deserializes to null, nothing opens.
                if(!TextUtils.isEmpty(params)){
                    try{
                        JSONObject paramsJson = new JSONObject(params);
                        int exist = paramsJson.optInt("exists", 0);
                        String info = paramsJson.optString("bankInfo");
                        if(exist == 1){
                            BankInfoModel model = new Gson().fromJson(info, BankInfoModel.class);
                            if(model != null) {
                                if (model.status == 1 || model.status == 2) {
                                    Intent it = BindCardActivity.createIntent(mWXSDKInstance.getContext(), "下一步", model, 0);
                                    mWXSDKInstance.getContext().startActivity(it);
                                } else {
                                    Intent it = new Intent(mWXSDKInstance.getContext(), CashActivity.class);
                                    mWXSDKInstance.getContext().startActivity(it);
                                }
                            }

                        }else{
                            Intent it = BindCardActivity.createIntent(mWXSDKInstance.getContext(), "下一步",null, 0);
                            mWXSDKInstance.getContext().startActivity(it);
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }else if("exchange".equalsIgnoreCase(pageName)){
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), ServiceExchangeActivity.class));

            }else if("scan".equalsIgnoreCase(pageName)){
                // A scan starts only when the host is a WeexBaseActivity. IntentIntegrator
                // launches CustomScanActivity, and the scan result comes back through that
                // activity's onActivityResult.
                if(mWXSDKInstance.getContext() instanceof WeexBaseActivity){
                    new com.google.zxing.integration.android.IntentIntegrator((WeexBaseActivity)mWXSDKInstance.getContext())
                            .setBeepEnabled(false)
                            .setOrientationLocked(false)
                            .setCaptureActivity(CustomScanActivity.class)
                            .initiateScan();
                }

            }else if("chat".equalsIgnoreCase(pageName)){
                // Both the IM type and the message text are taken from the same raw params string
                // by CalcTextUtils.
                int imType = CalcTextUtils.getImType(params);
                String content = CalcTextUtils.buildMessageFromJson(params);
                mWXSDKInstance.getContext().startActivity(ChatActivity.newIntent(mWXSDKInstance.getContext(), imType, content));

            }else if("certification".equalsIgnoreCase(pageName)){
                // Empty params opens certification type 0. Params holding {"type":2} opens type 2.
                // Params that cannot be parsed open nothing.
                if(!TextUtils.isEmpty(params)){
                    try{
                        JSONObject paramsJson= new JSONObject(params);
                        int certificationType = paramsJson.optInt("type",0);
                        mWXSDKInstance.getContext().startActivity(CertificationNameActivity.createIntent(mWXSDKInstance.getContext(), certificationType));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else{
                    mWXSDKInstance.getContext().startActivity(CertificationNameActivity.createIntent(mWXSDKInstance.getContext(), 0));
                }

            }else if("mybankcard".equalsIgnoreCase(pageName)){
                mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), MyBankCardActivity.class));

            }
        }
    }

    /**拨打客服电话**/
    @JSMethod
    public void phoneCall(String json) {
        // The host context must be a FragmentActivity, because the cast below is unchecked. A
        // payload with a missing "serverPhoneType", or one that cannot be parsed, passes type 0 to
        // the service dialog.
        Logger.logInfo(TAG, "phoneCall:" + json);
        int serverPhoneType = 0;
        try{
            JSONObject jsonObject = new JSONObject(json);
            serverPhoneType = jsonObject.optInt("serverPhoneType");
        }catch (Exception e){
            e.printStackTrace();
        }
        ServiceCallUtils.showServiceDialog((FragmentActivity)mWXSDKInstance.getContext(), serverPhoneType);
    }

    /**获取token**/
    @JSMethod
    public void token(JSCallback jsCallback) {
        // Returns whatever UserManager holds right now and calls the callback straight away.
        Logger.logInfo(TAG, "token:" + UserManager.getToken());
        jsCallback.invoke(UserManager.getToken());
    }

    /**车牌号选择**/
    @JSMethod
    public void plateNumberPicker(String json, JSCallback jsCallback) {
        // The picker gets one Carboard per "provinces" entry, and only the entry at selectedIndex
        // is marked. For example, with selectedIndex 1 and ["A","B","C"], only "B" is selected. A
        // negative index is clamped to 0. An index past the end marks nothing, but it is still
        // passed on. A missing "provinces" array makes the loop throw, and the exception is
        // caught, so the picker opens with whatever entries were built, which may be none.
        Logger.logInfo(TAG, "plateNumberPicker:" + json);
        int selectedIndex = 0;
        List<Carboard> datas = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(json);
            selectedIndex = jsonObject.optInt("selectedIndex",0);
            if(selectedIndex < 0){
                selectedIndex = 0;
            }

            JSONArray jsonArray = jsonObject.optJSONArray("provinces");
            for(int i = 0; i < jsonArray.length(); i ++){
                Carboard board = new Carboard(jsonArray.optString(i), false);
                if(i == selectedIndex){
                    board.setSelected(true);
                }
                datas.add(board);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        WeexActivityUtils.showCarBoard(mWXSDKInstance.getContext(), datas, selectedIndex, jsCallback);
    }

    @JSMethod
    public void showHud(String json) {
        Logger.logInfo(TAG, "showHud:" + json);
        // An event of -1 reaches showOrHideLoading only when parsing fails. A payload that parses
        // but has no "event" sends 0.
        int event = -1;
        try{
            JSONObject jsonObject = new JSONObject(json);
            event = jsonObject.optInt("event");
        }catch (Exception e){
            e.printStackTrace();
        }
        WeexActivityUtils.showOrHideLoading(mWXSDKInstance.getContext(), event);
    }

    /**
     * Only logs the payload and changes no title.
     */
    @JSMethod
    public void setNavBarTitle(String json) {
        Logger.logInfo(TAG, "setNavBarTitle:" + json);
    }

    @JSMethod
    public void setNavBar(String json) {
        // Only a MainContainActivity host applies these values. Missing keys arrive as "" and a
        // missing count as 0. If parsing fails, the three strings stay null.
        Logger.logInfo(TAG, "setNavBar:" + json);
        String title = null;
        String leftIcon = null;
        String rightIcon = null;
        int rightNoticeMsgCount = 0;
        try{
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.optString("title");
            leftIcon = jsonObject.optString("leftIcon");
            rightIcon = jsonObject.optString("rightIcon");
            rightNoticeMsgCount = jsonObject.optInt("rightNoticeMsgCount", 0);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mWXSDKInstance.getContext() instanceof MainContainActivity){
            ((MainContainActivity) mWXSDKInstance.getContext()).setTitleBarInfo(title, leftIcon, rightIcon, rightNoticeMsgCount);
        }
    }

    /**
     *跳转原生页面
     * */
    @JSMethod
    public void jumpNativePage(String json) {
        Logger.logInfo(TAG, "jumpNativePage:" + json);
        // Type 1 opens the main container on tab 1, and type 2 returns to login after clearing the
        // session. Any other value, including 0 from a bad or empty payload, does nothing.
        int nativePageMapingType = 0;
        try{
            JSONObject jsonObject = new JSONObject(json);
            nativePageMapingType = jsonObject.optInt("nativePageMapingType");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(nativePageMapingType == 1){
            mWXSDKInstance.getContext().startActivity(MainContainActivity.createIntent(mWXSDKInstance.getContext(), 1));
        }else if(nativePageMapingType == 2){
            UserManager.logout();
            MessageDao.getInstance().clearAllMessages();
            ActivityStack.finishAll();
            mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), LoginActivity.class));
        }
    }

    /**
     * Only logs the payload.
     */
    @JSMethod
    public void showDrawer(String json) {
        Logger.logInfo(TAG, "showDrawer:" + json);
    }

    /**刷新指定页面**/
    @JSMethod
    public void refresh(String json) {
        // The page is looked up by name in ActivityRegistry and reloaded. Nothing happens when the
        // name is empty, when parsing fails, or when no activity is registered under that name.
        Logger.logInfo(TAG, "refresh:" + json);
        String pageName = null;
        try{
            JSONObject jsonObject = new JSONObject(json);
            pageName = jsonObject.optString("pageName");
        }catch (Exception e){
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(pageName)) {
            WeexBaseActivity baseActivity = ActivityRegistry.getInstance().getActivity(pageName);
            if (baseActivity != null) {
                baseActivity.reload();
            }
        }
    }

    /**
     * Only closes the page when the host is a WeexWebActivity; other hosts ignore the call.
     */
    @JSMethod
    public void close() {
        Logger.logInfo(TAG, "close:");
        if(mWXSDKInstance.getContext() instanceof WeexWebActivity){
            ((WeexWebActivity) mWXSDKInstance.getContext()).finish();
        }
    }

    /**获取小e的名字**/
    @JSMethod
    public void beeName(JSCallback jsCallback) {
        // Sends the current value from UserManager to the callback.
        Logger.logInfo(TAG, "beeName:" + UserManager.getBeeName());
        jsCallback.invoke(UserManager.getBeeName());

    }


    /**获取客服电话**/
    @JSMethod
    public void customerServiceTel(JSCallback jsCallback) {
        // Sends the stored service phone number to the callback as-is.
        Logger.logInfo(TAG, "customerServiceTel:" + UserManager.getServiceTelephone());
        jsCallback.invoke(UserManager.getServiceTelephone());
    }

    /**
     * Only logs the payload.
     */
    @JSMethod
    public void becomeAndResignFirstResponder(String json) {
        Logger.logInfo(TAG, "becomeAndResignFirstResponder:" + json);

    }

    /**发送短信**/
    @JSMethod
    public void sendSMS(String json) {
        // If parsing fails the body stays "", and a missing "message" key also gives "".
        Logger.logInfo(TAG, "sendSMS:" + json);
        String message = "";
        try{
            JSONObject jsonObject = new JSONObject(json);
            message = jsonObject.optString("message");
        }catch (Exception e){
            e.printStackTrace();
        }
        // ACTION_SENDTO with a bare "smsto:" URI names no recipient, so the SMS app opens with
        // only the "sms_body" extra filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", message);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**发送微信消息**/
    @JSMethod
    public void sendWeChatMessage(String json) {
        // Every field keeps its "" or 0 default when parsing fails, and the same defaults apply
        // when a key is missing.
        Logger.logInfo(TAG, "sendWeChatMessage:" + json);
        int type = 0;
        String message = "";
        String title = "";
        String desc = "";
        String img_url = "";
        String link = "";
        int miniType = 0;
        String webpageUrl = "";
        String userName = "";
        String path = "";
        String imageUrl = "";
        int miniProgramType = 0;
        try{
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("type");
            message = jsonObject.optString("message");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            img_url = jsonObject.optString("img_url");
            link = jsonObject.optString("link");
            miniType = jsonObject.optInt("miniType", 0);
            webpageUrl = jsonObject.optString("webpageUrl");
            userName = jsonObject.optString("userName");
            path = jsonObject.optString("path");
            imageUrl = jsonObject.optString("imageUrl");
            miniProgramType = jsonObject.optInt("miniProgramType", 0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A miniType of 100 takes priority over type. It shares a mini program through
        // WeChatShare, passing "" for the argument that sits between title and webpageUrl.
        if(miniType == 100 ){
            WeChatShare.getInstance().shareMiniProgramByUrl(mWXSDKInstance.getContext(),userName,path,miniProgramType,imageUrl,title,"",webpageUrl);
            return;
        }
        // Type 1 shows the share dialog, but only when the host is a FragmentActivity; otherwise
        // nothing happens. Every other type, including 0, just opens WeChat.
        if(1 == type) {
            if(mWXSDKInstance.getContext() instanceof FragmentActivity) {
                ShareDialogHelper.getInstance().showShareDialog((FragmentActivity) mWXSDKInstance.getContext(), img_url, title, desc, link);
            }

        }else {
            WeChatShare.getInstance().openWeChat(mWXSDKInstance.getContext());
        }
    }

    /**获取图片**/
    @JSMethod
    public void uploadPicture(String json, JSCallback photoSuccess, JSCallback photoFailure) {
        // The photo width is passed on as the first argument to the host's upload dialog, with 0
        // as the second. Hosts other than WeexBaseActivity do nothing.
        Logger.logInfo(TAG, "uploadPicture:" + json);
        // A missing "photoWidth" or JSON that fails to parse keeps 800.
        double photoWidth = 800;
        try{
            JSONObject jsonObject = new JSONObject(json);
            photoWidth = jsonObject.optDouble("photoWidth", photoWidth);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(mWXSDKInstance.getContext() instanceof WeexBaseActivity){
            ((WeexBaseActivity)mWXSDKInstance.getContext()).showUploadDialog(photoWidth, 0, photoSuccess, photoFailure);
        }
    }

    /**展示选择地址市区县控件**/
    @JSMethod
    public void showSelectAddressPicker(String json, final JSCallback jsCallback) {
        // The keyboard is hidden first so the picker is not shown under it.
        Logger.logInfo(TAG, "showSelectAddressPcicker:" + json);
        SystemUtils.hideKeyboard(mWXSDKInstance.getContext(), mWXSDKInstance.getContainerView());
        // The value 1 survives only when parsing fails, and it then sends (1,1,1) to the picker. A
        // parsed payload with no "provinceId" gives 0. That 0 selects the fallback below: the
        // user's stored city with its province, and county 0.
        int provinceId = 1;
        int cityId = 1;
        int countyId = 1;
        try{
            JSONObject jsonObject = new JSONObject(json);
            provinceId = jsonObject.optInt("provinceId" ,0);
            cityId = jsonObject.optInt("cityId" ,0);
            countyId = jsonObject.optInt("countyId",0);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mWXSDKInstance.getContext() instanceof WeexBaseActivity){
            // For example, provinceId 0 with stored city 5 calls showAddressPicker(province of
            // city 5, 5, 0, callback), and the payload's cityId and countyId are ignored.
            if(provinceId == 0){
                ((WeexBaseActivity)mWXSDKInstance.getContext()).showAddressPicker(CityDataLoader.getCityById(UserManager.getCityId()).provinceId
                        , UserManager.getCityId()
                        , 0, jsCallback);
            }else {
                ((WeexBaseActivity) mWXSDKInstance.getContext()).showAddressPicker(provinceId, cityId, countyId, jsCallback);
            }
        }

    }

    /**获取小e的手机号**/
    @JSMethod
    public void getBeePhoneNumber(JSCallback jsCallback) {
        // Sends the current phone value from UserManager to the callback.
        Logger.logInfo(TAG, "getBeePhoneNumber:" + UserManager.getBeePhone());
        jsCallback.invoke(UserManager.getBeePhone());
    }

    @JSMethod
    public void getUserInfo(JSCallback jsCallback) {
        // Sends the user bean's toString() text, not a Gson serialization. toUserBean() is called
        // once for the log line and again for the callback.
        Logger.logInfo(TAG, "getUserInfo:" + UserManager.toUserBean().toString());
        jsCallback.invoke(UserManager.toUserBean().toString());
    }

    /**
     * 获取APP配置信息
     * */
    @JSMethod
    public void getAppConfigInfo(JSCallback jsCallback) {
        // Missing config is sent as "" rather than leaving the key out, so the page always
        // receives both keys. A full result looks like
        // {"cityList":[...],"appDictionary":{"supplierList":[...]}}.
        JSONObject configInfo = new JSONObject();
        try{
            if(AppConfigManager.getCityArray() != null){
                configInfo.put("cityList", AppConfigManager.getCityArray());
            }else{
                configInfo.put("cityList", "");
            }

            if(AppConfigManager.getSupplierArray() != null){
                JSONObject appDictionary = new JSONObject();
                appDictionary.put("supplierList", AppConfigManager.getSupplierArray());
                configInfo.put("appDictionary", appDictionary);

            }else{
                configInfo.put("appDictionary", "");
            }

            Logger.logInfo(TAG, "getAppConfigInfo:" + configInfo.toString());
            jsCallback.invoke(configInfo.toString());
        }catch (Exception e){
        }
    }

    /**
     * Only logs and launches the browser; the callback is handed over below rather than invoked
     * here.
     */
    @JSMethod
    public void showPhotoBrowser(String json, JSCallback jsCallback) {
        Logger.logInfo(TAG, "showPhotoBrowser:" + json);
        // A missing "photos" array makes the loop throw before the callback is registered and
        // before the activity starts, so nothing opens.
        int uploadTag = 0;
        int pageIndex = 0;
        ArrayList<String> photos = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.optJSONArray("photos");
            for(int i = 0; i < array.length(); i ++){
                photos.add(array.optString(i));
            }
            uploadTag = jsonObject.optInt("uploadTag",0);
            pageIndex = jsonObject.optInt("pageIndex", 0);
            // The callback is stored under the key "PhotoActivity" in CallbackRegistry before the
            // activity is launched, so it is registered by the time the screen starts.
            CallbackRegistry.getInstance().register("PhotoActivity", jsCallback);
            mWXSDKInstance.getContext().startActivity(PhotoActivity.newIntent(mWXSDKInstance.getContext(), photos, uploadTag, pageIndex));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**手机应用内快速支付**/
    @JSMethod
    public void onlinePay(String json, JSCallback jsCallback) {
        // Pay type 2 goes to ScanBridge.payByWechat and type 1 to payByAlipay; the Alipay route
        // needs a WeexBaseActivity host. Any other value, including 0 from a bad payload, does
        // nothing.
        Logger.logInfo(TAG, "onlinePay:" + json);
        int payType = 0;
        String url = "";
        try{
            JSONObject jsonObject = new JSONObject(json);
            payType = jsonObject.optInt("payType");
            url = jsonObject.optString("url");
        }catch (Exception e){
            e.printStackTrace();
        }

        if(payType == 2){
            ScanBridge.payByWechat(url, jsCallback);
        }else if(payType == 1){
            if(mWXSDKInstance.getContext() instanceof WeexBaseActivity){
                ScanBridge.payByAlipay((WeexBaseActivity)mWXSDKInstance.getContext(), url, jsCallback);
            }
        }

    }

    /**获取设备信息**/
    @JSMethod
    public void getDeviceInfo(JSCallback jsCallback) {
        // Every value is sent as a string. Identifier, version, platform and channel are fixed
        // literals, while the OS release and device ID are read at call time. Gson turns the map
        // into a flat JSON object string.
        Map<String,String> map = new HashMap<>();
        map.put("appIdentifer", "com.prilavia.littlebee" );
        map.put("appVersion", "68" );
        map.put("systemVersion", Build.VERSION.RELEASE);
        map.put("appPlatform", "Android");
        map.put("appChannel", "flavors_tencent");
        map.put("deviceId", DeviceUtils.getDeviceId(mWXSDKInstance.getContext()));
        jsCallback.invoke(new Gson().toJson(map));
        Logger.logInfo(TAG, "getDeviceInfo:" + new Gson().toJson(map));
    }

    /**邀请好友**/
    @JSMethod
    public void inviteFriends() {
        // Only a WeexBaseActivity host can show the invite dialog; other hosts ignore the call.
        Logger.logInfo(TAG, "inviteFriends");
        if(mWXSDKInstance.getContext() instanceof WeexBaseActivity){
            ((WeexBaseActivity)mWXSDKInstance.getContext()).showInviteDialog();
        }
    }

    @JSMethod
    public void showOCRRecognized(String json, JSCallback jsCallback) {
        // The type defaults to 0 when the payload is missing or cannot be parsed. The callback
        // goes to the host's recognize dialog only when the host is a WeexBaseActivity.
        Logger.logInfo(TAG, "showOCRRecognized:" + json);
        int type = 0;
        try{
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("type");
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mWXSDKInstance.getContext() instanceof WeexBaseActivity){
            ((WeexBaseActivity)mWXSDKInstance.getContext()).showRecognizeDialog(type, jsCallback);
        }
    }

    @JSMethod
    public void changeStatusColor(String json) {
        Logger.logInfo(TAG, "changeStatusColor:" + json);
        // Black is used when parsing fails or "color" is absent.
        String color = "#000000";
        try{
            JSONObject jsonObject = new JSONObject(json);
            color =jsonObject.optString("color", "#000000");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as "#zz".
        // The catch then sets the status bar to black instead.
        if(mWXSDKInstance.getContext() instanceof WeexBaseActivity) {
            WeexBaseActivity activity = (WeexBaseActivity)mWXSDKInstance.getContext();
            try {
                StatusBarUtil.setStatusBarColor(activity, Color.parseColor(color));
            }catch (Exception e){
                StatusBarUtil.setStatusBarColor(activity,Color.parseColor("#000000"));
            }
        }
    }

    @JSMethod
    public void newPhoneCall(String json) {
        // Unlike phoneCall, there is no dialog and no cast. ServiceCallUtils.callService gets the
        // plain context with the parsed type, or 0 when parsing fails.
        Logger.logInfo(TAG, "newPhoneCall:" + json);
        int serverPhoneType = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            serverPhoneType = jsonObject.optInt("serverPhoneType");
        }catch (Exception e){
            e.printStackTrace();
        }
        ServiceCallUtils.callService(mWXSDKInstance.getContext(), serverPhoneType);
    }

    @JSMethod
    public void track(String event) {
        // Sends the event name to GrowingIO with no attributes.
        Logger.logInfo(TAG, "track:" + event);
        GrowingIO.getInstance().track(event);
    }


    @JSMethod
    public void track(String event, String variable) {
        // The variable string must parse as a JSON object. If it does not, nothing is tracked and
        // only the stack trace is printed.
        try {
            JSONObject jsonObject = new JSONObject(variable);
            Logger.logInfo(TAG, "track:" + " eventId:" + event + ",variable:" + jsonObject.toString());
            GrowingIO.getInstance().track(event, jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
