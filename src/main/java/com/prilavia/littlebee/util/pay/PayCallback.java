/*
 * Five payment outcomes a pay helper reports, each carrying the order number it parsed from the
 * payload.
 */
package com.prilavia.littlebee.util.pay;

public interface PayCallback {
    void onPaySuccess(String outTradeNo);      //支付成功

    void onPayFailed(String outTradeNo);         //支付失败

    void onPayCancelled(String outTradeNo);       //支付取消

    void onPayProcessing(String outTradeNo);      //支付处理中

    void onNetworkError(String outTradeNo);      //网络连接出错
}
