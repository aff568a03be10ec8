// Stand-in for the Alipay SDK's PayTask (not served by any registry): answers unpaid
// (resultStatus "6001", user cancelled) unless a test set another status with setTestResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus later payV2 calls answer ("9000" = paid); null restores "6001". */
    public static void setTestResult(String resultStatus) {
        testResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus;
        if (status == null) {
            status = "6001";
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "处理成功" : "6001".equals(status) ? "用户取消" : "");
        return result;
    }
}
