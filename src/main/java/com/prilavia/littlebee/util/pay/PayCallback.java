package com.prilavia.littlebee.util.pay;

/**
 * Each method gets the order number parsed in pay, which may be null or "".
 */
public interface PayCallback {
    void onSuccess(String outTradeNo);      //支付成功

    void onFailure(String outTradeNo);         //支付失败

    void onCancel(String outTradeNo);       //支付取消

    void onProcessing(String outTradeNo);      //支付处理中

    void onNetworkError(String outTradeNo);      //网络连接出错
}
