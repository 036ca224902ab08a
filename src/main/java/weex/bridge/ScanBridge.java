/*
 * Connects two payment helpers to a JavaScript callback and reduces each helper's five PayCallback
 * outcomes to a numeric status: 1 for success, 2 for processing, and 3 for failure, cancellation
 * or a network error. Both methods use the same mapping; only the Alipay path needs an Activity.
 */
package weex.bridge;

import android.app.Activity;

import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.util.pay.PayCallback;
import com.prilavia.littlebee.util.pay.WechatPayHelper;
import com.prilavia.littlebee.util.pay.AlipayHelper;

public class ScanBridge {
    /**
     * The callback is invoked with no null check, so it must be non-null. The resultInfo text from
     * the helper is never forwarded.
     */
    public static void payByWechat(String orderInfo, final JSCallback callback) {
        WechatPayHelper.getInstance().pay(orderInfo, new PayCallback() {
            @Override
            public void onPaySuccess(String resultInfo) {
                callback.invoke(1);
            }

            @Override
            public void onPayFailed(String resultInfo) {
                callback.invoke(3);
            }

            @Override
            public void onPayCancelled(String resultInfo) {
                callback.invoke(3);
            }

            @Override
            public void onPayProcessing(String resultInfo) {
                callback.invoke(2);
            }

            @Override
            public void onNetworkError(String resultInfo) {
                callback.invoke(3);
            }
        });
    }

    /**
     * Example: a user cancelling in the Alipay flow yields callback.invoke(3), the same value a
     * network error gives.
     */
    public static void payByAlipay(Activity activity, String orderInfo, final JSCallback callback){
        AlipayHelper.getInstance().pay(activity, orderInfo, new PayCallback() {
            @Override
            public void onPaySuccess(String resultInfo) {
                callback.invoke(1);
            }

            @Override
            public void onPayFailed(String resultInfo) {
                callback.invoke(3);
            }

            @Override
            public void onPayCancelled(String resultInfo) {
                callback.invoke(3);
            }

            @Override
            public void onPayProcessing(String resultInfo) {
                callback.invoke(2);
            }

            @Override
            public void onNetworkError(String resultInfo) {
                callback.invoke(3);
            }
        });
    }
}
