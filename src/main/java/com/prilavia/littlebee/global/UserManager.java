/*
 * Holds the logged-in user's state in static fields and exposes it through null-safe getters. init
 * loads the saved LoginModel from PreferenceStore, and setLoginModel, fetchBeeInfo and logout
 * write it back, so the session survives restarts. The recipient and message-count models live
 * only in memory. Getters fall back to "", -1, 0 or false when there is no login or bee. City
 * details come from matching the bee's cityId against AppConfigManager's list. RequestManager
 * reads getToken for its headers and calls logout on its session codes.
 */
package com.prilavia.littlebee.global;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.igexin.sdk.PushManager;
import com.prilavia.littlebee.bean.UserBean;
import com.prilavia.littlebee.model.AppConfig;
import com.prilavia.littlebee.model.LoginModel;
import com.prilavia.littlebee.model.MsgCountModel;
import com.prilavia.littlebee.model.RecipientModel;
import com.prilavia.littlebee.util.GrowingIOUtil;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.PreferenceStore;

import java.util.HashMap;

public class UserManager
{

    private static Context context;
    private static LoginModel loginModel;
    private static RecipientModel recipientModel;
    private static MsgCountModel msgCountModel;
    /**
     * Set in init. setLoginModel, logout and a successful fetchBeeInfo write through it, so init
     * must run before them.
     */
    private static PreferenceStore storage;

    public synchronized static void init()
    {
        context = LittleBeeApplication.globalContext.getApplicationContext();
        storage = PreferenceStore.getInstance(context);
        loginModel = (LoginModel) storage.getObject("LoginModel");
    }

    public static String getToken()
    {
        // Returns "" rather than null when there is no login. A login whose xToken is null still
        // yields null.
        return loginModel != null ? loginModel.xToken : "";
    }

    public static String getPlatePrefix()
    {
        // This is the default prefix. A stored bee prefix is used only when it has at least two
        // characters, and then only its first, so "XY" gives "X". A one-character prefix falls
        // back to the default.
        String platePrefix = "沪";
        if (loginModel != null && loginModel.getBee() != null)
        {
            String beePlatePrefix = loginModel.getBee().platePrefix;
            if (!TextUtils.isEmpty(beePlatePrefix) && beePlatePrefix.length() > 1)
            {
                platePrefix = loginModel.getBee().platePrefix.substring(0,1);
            }
        }
        return platePrefix;
    }

    public static int getStatus()
    {
        // -1 means no login. isLoggedIn also treats status 0 as logged out.
        return loginModel != null ? loginModel.status : -1;
    }

    public static long getBeeId()
    {
        // -1 when there is no login or bee.
        return loginModel != null && loginModel.getBee() != null ? loginModel.getBee().beeId : -1;
    }

    public static String getBeeName()
    {
        return loginModel != null && loginModel.getBee() != null ? loginModel.getBee().beeName : "";
    }

    public static int getCityId()
    {
        return loginModel != null && loginModel.getBee() != null ? loginModel.getBee().getCityId() : -1;
    }

    public static String getCityName()
    {
        // The city-based getters return "" whenever getCurrentCity finds no city.
        return getCurrentCity() != null ? getCurrentCity().name : "";
    }

    public static String getBeePhone()
    {
        return loginModel != null && loginModel.getBee() != null ? loginModel.getBee().beePhone : "";
    }

    public static String getRecommendPhone()
    {
        return loginModel != null && loginModel.getBee() != null ? loginModel.getBee().recommendPhone : "";
    }

    public static String getWechatAppid()
    {
        return getCurrentCity() != null ? getCurrentCity().wechatAppid : "";
    }

    public static String getClientId()
    {
        return loginModel != null && loginModel.getBee() != null ? loginModel.getBee().getClientId() : "";
    }

    public static String getServiceTime()
    {
        return getCurrentCity() != null ? getCurrentCity().serviceTime : "";
    }

    public static String getServiceTelephone()
    {
        return getCurrentCity() != null ? getCurrentCity().serviceTelephone : "";
    }

    public static boolean isServiceSwitchOn()
    {
        if(loginModel != null && loginModel.getBee() != null)
        {
            return loginModel.getBee().serviceSwitch == 1;
        }
        return false;
    }

    /**
     * A linear scan that returns the first city whose cityId equals the bee's, or null when the
     * list is null or nothing matches. Without a login the search uses cityId -1.
     */
    public static AppConfig.CitysBean getCurrentCity()
    {
        if (AppConfigManager.getCitys() != null)
        {
            for (AppConfig.CitysBean city: AppConfigManager.getCitys())
            {
                if (city.cityId == UserManager.getCityId())
                {
                    return city;
                }
            }
        }
        return null;
    }

    public static int getMsgCount()
    {
        // The sum of the activity, notice and ordinary counts, e.g. 2 + 1 + 0 = 3. It is 0 until
        // fetchMessageCount succeeds, and 0 again after logout.
        return msgCountModel != null ? msgCountModel.getActivityMsgCount() + msgCountModel.getNoticeMsgCount() + msgCountModel.getOrdinaryMsgCount() : 0;
    }

    public static void setLoginModel(LoginModel model)
    {
        // Kept in memory and persisted at once. Passing null clears both but, unlike logout,
        // leaves the push alias and the other models alone.
        loginModel = model;
        storage.setObject("LoginModel",loginModel);
    }

    public static void setRecipientModel(RecipientModel model)
    {
        // Held in memory only; logout clears it.
        recipientModel = model;
    }

    public static RecipientModel getRecipientModel()
    {
        return recipientModel;
    }

    /**
     * Every key is always present. Missing or null text values become "", since TextUtils.isEmpty
     * treats null as empty. status, cityId and msgCount are decimal strings, so with no login they
     * are "-1", "-1" and "0".
     */
    public static HashMap<String,String> buildUserParams()
    {
        HashMap<String,String> params = new HashMap<>();
        if (!TextUtils.isEmpty(getBeePhone()))
        {
            params.put("mobile",getBeePhone());
        }
        else
        {
            params.put("mobile","");
        }
        if (!TextUtils.isEmpty(getToken()))
        {
            params.put("token",getToken());
        }
        else
        {
            params.put("token","");
        }
        if (!TextUtils.isEmpty(getBeeName()))
        {
            params.put("beeName",getBeeName());
        }
        else
        {
            params.put("beeName","");
        }
        params.put("status",String.valueOf(getStatus()));
        params.put("cityId",String.valueOf(getCityId()));
        if (!TextUtils.isEmpty(getCityName()))
        {
            params.put("cityName",getCityName());
        }
        else
        {
            params.put("cityName","");
        }
        if (!TextUtils.isEmpty(getRecommendPhone()))
        {
            params.put("recommendPhone",getRecommendPhone());
        }
        else
        {
            params.put("recommendPhone","");
        }
        if (!TextUtils.isEmpty(getWechatAppid()))
        {
            params.put("wechatAppid",getWechatAppid());
        }
        else
        {
            params.put("wechatAppid","");
        }
        if (!TextUtils.isEmpty(getClientId()))
        {
            params.put("clientId",getClientId());
        }
        else
        {
            params.put("clientId","");
        }
        if (!TextUtils.isEmpty(getServiceTime()))
        {
            params.put("serviceTime",getServiceTime());
        }
        else
        {
            params.put("serviceTime","");
        }
        if (!TextUtils.isEmpty(getServiceTelephone()))
        {
            params.put("serviceTelephone",getServiceTelephone());
        }
        else
        {
            params.put("serviceTelephone","");
        }
        params.put("msgCount",String.valueOf(getMsgCount()));
        return params;
    }

    public static UserBean toUserBean()
    {
        // Unlike buildUserParams, empty text values are skipped and those fields stay as
        // UserBean's constructor left them. The numbers are always set.
        UserBean userBean = new UserBean();
        if (!TextUtils.isEmpty(getBeePhone()))
        {
            userBean.setMobile(getBeePhone());
        }
        if (!TextUtils.isEmpty(getToken()))
        {
            userBean.setToken(getToken());
        }
        if (!TextUtils.isEmpty(getBeeName()))
        {
            userBean.setBeeName(getBeeName());
        }
        userBean.setStatus(getStatus());
        userBean.setCityId(getCityId());
        if (!TextUtils.isEmpty(getCityName()))
        {
            userBean.setCityName(getCityName());
        }
        if (!TextUtils.isEmpty(getRecommendPhone()))
        {
            userBean.setRecommendPhone(getRecommendPhone());
        }
        if (!TextUtils.isEmpty(getWechatAppid()))
        {
            userBean.setWechatAppid(getWechatAppid());
        }
        if (!TextUtils.isEmpty(getClientId()))
        {
            userBean.setClientId(getClientId());
        }
        if (!TextUtils.isEmpty(getServiceTime()))
        {
            userBean.setServiceTime(getServiceTime());
        }
        if (!TextUtils.isEmpty(getServiceTelephone()))
        {
            userBean.setServiceTelephone(getServiceTelephone());
        }
        userBean.setMsgCount(getMsgCount());
        return userBean;
    }

    public static void fetchBeeInfo()
    {
        if (!TextUtils.isEmpty(getToken()))
        {
            // A GET with no params. Passing BeeBean.class makes handleResponse parse data into
            // that type, which is why onSuccess can cast it. Failures are ignored, and the stored
            // bee stays as it was.
            RequestManager.sendRequest(Request.Method.GET, "getBeeInfo.html", null, LoginModel.BeeBean.class, new RequestManager.ResponseListener()
            {
                @Override
                public <T> void onSuccess(T data)
                {
                    // 请求期间可能已退出登录
                    if (loginModel == null)
                    {
                        return;
                    }
                    // Only the bee is replaced here; token and status are not touched.
                    loginModel.setBee((LoginModel.BeeBean) data);
                    if (loginModel != null && loginModel.getBee() != null && !TextUtils.isEmpty(loginModel.getBee().getClientId()))
                    {
                        Logger.logInfo("UserManager","绑定个推clientId:" + loginModel.getBee().getClientId());
                        // Binds the bee's clientId as the push alias. The boolean result is only
                        // logged.
                        boolean status = PushManager.getInstance().bindAlias(LittleBeeApplication.globalContext, loginModel.getBee().getClientId());
                        Logger.logInfo("UserManager","绑定个推状态：" + status);
                    }
                    // Persisted after the update so the refreshed bee survives a restart.
                    storage.setObject("LoginModel",loginModel);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {

                }
            });
        }
    }

    public static void fetchMessageCount()
    {
        // Skipped when there is no token, leaving the count unchanged.
        if (!TextUtils.isEmpty(getToken()))
        {
            RequestManager.sendRequest(Request.Method.GET, "getViewMessageCount.html", null, MsgCountModel.class, new RequestManager.ResponseListener()
            {
                @Override
                public <T> void onSuccess(T data)
                {
                    // The cast holds because MsgCountModel.class was passed as clazz.
                    msgCountModel = (MsgCountModel) data;
                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {

                }
            });
        }
    }

    public static void markMessageViewed(int recordId)
    {
        if (!TextUtils.isEmpty(getToken()))
        {
            HashMap<String, String> params = new HashMap<>();
            // recordId is sent as its decimal string.
            params.put("recordId",String.valueOf(recordId));
            // clazz is null, so a success would hand back the raw data object, and the result is
            // ignored here.
            RequestManager.sendRequest(Request.Method.POST, "viewMessage.html", params, null, new RequestManager.ResponseListener()
            {
                @Override
                public <T> void onSuccess(T data)
                {

                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {

                }
            });
        }
    }

    public static void logout()
    {
        // RequestManager calls this when a response carries one of its session codes.
        GrowingIOUtil.clearUserAndCity();
        //解除个推绑定
        if (loginModel != null && loginModel.getBee() != null && !TextUtils.isEmpty(loginModel.getBee().getClientId()))
        {
            Logger.logInfo("UserManager","解绑个推clientId:" + loginModel.getBee().getClientId());
            boolean result = PushManager.getInstance().unBindAlias(LittleBeeApplication.globalContext, loginModel.getBee().getClientId(),false);
            Logger.logInfo("UserManager","解绑个推状态:"+result);
        }
        // Cleared only after the unbind above, which reads the clientId from loginModel. The
        // stored copy is then overwritten with null, so the next init loads no login.
        loginModel = null;
        recipientModel = null;
        msgCountModel = null;
        storage.setObject("LoginModel",null);
    }

    public static Boolean isLoggedIn()
    {
        // Needs both a non-empty token and a status other than 0, so a stored login with status 0
        // counts as logged out. Returns a boxed Boolean.
        return !TextUtils.isEmpty(getToken()) && getStatus() != 0;
    }

    public static void reportAppClose(String appClose)
    {
        // Skipped when there is no token. The appClose value is sent as is, and the reply is
        // ignored.
        if (!TextUtils.isEmpty(getToken()))
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("appClose",appClose);
            Logger.logInfo("UserManager","appClose:"+appClose);
            RequestManager.sendRequest(Request.Method.POST, "syncAppCloseStatus.html", params, null, new RequestManager.ResponseListener()
            {
                @Override
                public <T> void onSuccess(T data)
                {

                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {

                }
            });
        }
    }
}
