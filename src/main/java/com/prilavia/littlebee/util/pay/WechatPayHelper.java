/*
 * Starts a WeChat Pay request from a JSON payload and reports the outcome through PayCallback. pay
 * checks that WeChat is installed and supports payment, stores the callback and out_trade_no in
 * the singleton's fields, and sends a PayReq built from WechatPayParam. The result does not come
 * back from pay. onPayResp must be called later with the PayResp, and it maps errCode to an
 * immediate success callback or to a dialog whose OK button fires the cancel or failure callback.
 */
package com.prilavia.littlebee.util.pay;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.util.WeChatShare;

import org.json.JSONObject;

public class WechatPayHelper {

    /**
     * Creating the singleton runs the constructor, which registers the app id with WeChatShare's
     * API before any pay call.
     */
    private static final WechatPayHelper instance = new WechatPayHelper();

    private PayCallback callback;
    private String outTradeNo;

    public WechatPayHelper() {
        //注册app
        WeChatShare.getInstance().api.registerApp(UserManager.getWechatAppid());
    }

    public static WechatPayHelper getInstance() {
        return instance;
    }

    /**
     * Uses the callback and order number stored by the latest pay call. The null checks make a
     * response with no prior pay do nothing beyond showing the dialog.
     */
    public void onPayResp(PayResp resp) {
        switch (resp.errCode) {
            case 0:     //支付成功
                if (callback != null) {
                    callback.onPaySuccess(outTradeNo);
                }
                break;
            case -2:    //用户取消
                showDialog("支付已取消", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onPayCancelled(outTradeNo);
                        }
                    }
                });
                break;
            // Any errCode other than 0 and -2, such as -1, counts as failure.
            default:    //支付失败
                showDialog("支付失败", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onPayFailed(outTradeNo);
                        }
                    }
                });
                break;
        }
    }

    public void pay(String authInfo, PayCallback callback) {
        // If WeChat is missing or too old, pay returns without storing the callback, so no
        // callback fires for this call.
        if (WeChatShare.getInstance().api.isWXAppInstalled() &&    //是否安装微信
                WeChatShare.getInstance().api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {   //微信是否支持该接口
            this.callback = callback;
            // The same JSON string gives the order number and the request fields.
            outTradeNo = parseOutTradeNo(authInfo);

            // The same authInfo JSON is read again, this time for the request fields.
            WechatPayParam param = new WechatPayParam(authInfo);

            // isValid requires every field except extData. An incomplete payload sends nothing,
            // and no callback fires from here.
            if (param != null && param.isValid()) {

                PayReq request = new PayReq();
                request.appId = param.getAppId();
                request.partnerId = param.getPartnerId();
                request.prepayId = param.getPrepayId();
                request.nonceStr = param.getNonceStr();
                request.timeStamp = param.getTimeStamp();
                request.packageValue = param.getPackageValue();
                request.sign = param.getSign();
                request.extData = param.getExtData();
                // sendReq hands the request to the WeChat app; its outcome comes back through
                // onPayResp.
                WeChatShare.getInstance().api.sendReq(request);
            }
        }
    }

    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        // Without a top activity no dialog appears, so the cancel or failure callback attached to
        // its button never runs.
        if (ActivityStack.getTopActivity() == null) {
            return;
        }
        // The flag lets at most one VdsAgent report run, in the order Dialog, Toast,
        // TimePickerDialog, PopupMenu.
        boolean handled = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.getTopActivity());
        builder.setTitle("微信支付");
        builder.setMessage(message);
        builder.setPositiveButton("确定", listener);
        AlertDialog mAlert = builder.create();
        // Outside taps cannot dismiss the dialog, so the callback runs only through OK.
        mAlert.setCanceledOnTouchOutside(false);
        mAlert.show();
        // 通知 GrowingIO 对话框已显示
        if (VdsAgent.isRightClass("android/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(mAlert);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("android/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) mAlert);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("android/app/AlertDialog", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) mAlert);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("android/app/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) mAlert);
        }
    }

    /**
     * out_trade_no of the JSON pay payload; null if the payload is not JSON, "" if the key is
     * missing.
     */
    public String parseOutTradeNo(String payInfo) {
        String result = null;
        try {
            result = new JSONObject(payInfo).optString("out_trade_no");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
