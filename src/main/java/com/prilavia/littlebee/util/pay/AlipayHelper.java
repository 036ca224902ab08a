/*
 * Runs an Alipay payment and turns its result status into PayCallback calls. pay stores the
 * callback and the parsed out_trade_no in the singleton's fields. It then calls the Alipay SDK on
 * a new thread, which posts the result map to resultHandler. The handler maps the result status
 * either straight to onPaySuccess or to an AlertDialog on the top activity, whose OK button fires
 * the matching callback. Because the callback and order number live in shared fields, a second pay
 * call before the first result arrives replaces both.
 */
package com.prilavia.littlebee.util.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.global.ActivityStack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class AlipayHelper {

    /**
     * Eagerly created singleton, and pay relies on its fields persisting until the result is
     * handled.
     */
    private static final AlipayHelper instance = new AlipayHelper();

    /**
     * Set by each pay call and read when the result arrives; it is never cleared.
     */
    private PayCallback callback;
    private String outTradeNo;

    public static AlipayHelper getInstance() {
        return instance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
     * the pay thread's result is handled on that thread. Building it on a thread without a Looper
     * throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 1 is the only code pay sends; any other message is ignored.
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult result = new PayResult((Map<String, String>) msg.obj);
                // The status string from the map returned by payV2 selects the case below.
                String status = result.getResultStatus();
                // Status codes not listed here count as failure.
                switch (status) {
                    case "9000":    //支付成功
                        // Success reports at once, with no dialog.
                        callback.onPaySuccess(outTradeNo);
                        break;
                    case "4000":    //支付失败
                    // Any status other than 9000, 6001, 8000 and 6002 lands here with 4000, and
                    // the failure callback fires only when the user taps OK.
                    default:
                        showDialog("支付失败", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                                callback.onPayFailed(outTradeNo);
                            }
                        });
                        break;
                    case "6001":    //支付取消
                        // Each remaining case shows its own message and defers its callback to the
                        // OK tap.
                        showDialog("支付已取消", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                                callback.onPayCancelled(outTradeNo);
                            }
                        });
                        break;
                    case "8000":    //订单处理中
                        showDialog("支付处理中,请稍等", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                                callback.onPayProcessing(outTradeNo);
                            }
                        });
                        break;
                    case "6002":    //网络连接出错
                        showDialog("网络连接出错,请检查网络后再试", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                                callback.onNetworkError(outTradeNo);
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * Builds a one-button dialog on ActivityStack's top activity, then reports the show to
     * GrowingIO's VdsAgent.
     */
    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        // The flag lets at most one VdsAgent report run, checked in the order Dialog, Toast,
        // TimePickerDialog, PopupMenu.
        boolean handled = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.getTopActivity());
        builder.setTitle("支付宝支付");
        builder.setMessage(message);
        builder.setPositiveButton("确定", listener);

        AlertDialog mAlert = builder.create();
        // Outside taps cannot dismiss the dialog, so the listener, and with it the callback, runs
        // on OK.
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
     * Returns at once, and the outcome reaches callback later through resultHandler.
     */
    public void pay(final Activity activity, final String orderInfo, PayCallback callback) {
        this.callback = callback;

        //解析out_trade_no
        outTradeNo = parseOutTradeNo(orderInfo);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow ends, which is why it runs off the calling
                // thread; true asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // Hands the map to resultHandler's thread, where the dialogs are shown.
                resultHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Finds out_trade_no inside the biz_content JSON of a URL-encoded key=value string joined by
     * '&'. For example, "a=1&biz_content=%7B%22out_trade_no%22%3A%22T1%22%7D" decodes to a=1 and
     * biz_content={"out_trade_no":"T1"} and yields "T1". It returns null when no biz_content pair
     * is found and "" when the JSON lacks the key.
     */
    public String parseOutTradeNo(String payInfo) {
        String result = null;
        String decode = null;
        try {
            decode = URLDecoder.decode(payInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The whole string is decoded before splitting, so an encoded '&' or '=' inside a value
        // also acts as a separator.
        String[] kv = decode.split("[&]");
        for (String pair : kv) {
            String[] tempStr = pair.split("[=]");
            // A pair that splits into anything other than two parts, such as one whose value holds
            // another '=', is skipped.
            if (tempStr.length == 2 && tempStr[0].equals("biz_content")) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(tempStr[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the JSON did not parse, jsonObject is null and this catch leaves result null.
                try {
                    result = jsonObject.optString("out_trade_no");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the first biz_content pair counts.
                break;
            }
        }

        return result;
    }
}
