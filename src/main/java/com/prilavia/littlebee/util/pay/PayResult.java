/*
 * Keeps only resultStatus from the payment result map. A null map or a missing key leaves it null,
 * so compare it by calling equals on the constant string.
 */
package com.prilavia.littlebee.util.pay;

import java.util.Map;

/**
 * The result map that Alipay's PayTask.payV2 returns; resultStatus is its status code, e.g. "9000".
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
