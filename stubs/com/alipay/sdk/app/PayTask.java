// Stand-in for Alipay's PayTask (com.alipay.sdk.app): the served SDK's payV2 is a blocking call
// into the Alipay app (or Alipay's own H5 pay pages on its servers), neither of which can be had
// here. As a payment stand-in it answers unpaid: resultStatus 6001 (the user did not pay).
// Only a test's own call to setResultStatusForTest makes it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatusForTest;

    public PayTask(Activity activity) {
    }

    public static void setResultStatusForTest(String resultStatus) {
        resultStatusForTest = resultStatus;
    }

    /**
     * orderInfo is ignored and nothing is paid, while Alipay's payV2 runs the signed order's
     * payment and blocks until it ends.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = resultStatusForTest;
        result.put("resultStatus", status != null ? status : "6001");
        result.put("result", "");
        result.put("memo", status != null ? "" : "Alipay is not available");
        return result;
    }
}
