/*
 * Stand-in for Alipay's SDK class com.alipay.sdk.app.PayTask (a billing service that can't be had
 * here). It pays nothing: every order answers resultStatus "6001", cancelled by the user. Only a
 * test's own call to setResultStatus makes it answer another status, such as "9000" or "8000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "6001";

    private static String sResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next orders answer with. */
    public static void setResultStatus(String szResultStatus) {
        sResultStatus = szResultStatus;
    }

    public Map<String, String> payV2(String szOrderInfo, boolean bShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sResultStatus);
        result.put("memo", UNPAID.equals(sResultStatus) ? "用户取消" : "");
        result.put("result", "");
        return result;
    }
}
