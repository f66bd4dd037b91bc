/*
 * Defines the result callback for payment calls: onSuccess with a Bundle, or onFailure with one of
 * the error codes declared here.
 */
package com.ixmeria.tiaotiaotong.payments;

import android.os.Bundle;

public interface SySdkApiResult {
    int ERROR_OK = 0;
    int ERROR_CONTEXT_INVALID = 1;
    /**
     * Chained from 1, so these resolve to 2, 3, 4 and 5.
     */
    int ERROR_NOT_LOGIN = ERROR_CONTEXT_INVALID + 1;
    int ERROR_PASSWD_NOT_MATCH = ERROR_NOT_LOGIN + 1;
    int ERROR_LOGIN_FAILED = ERROR_PASSWD_NOT_MATCH + 1;
    int ERROR_ACCOUNT_BINDING_FAILED = ERROR_LOGIN_FAILED + 1;

    /**
     * Codes are spaced into separate ranges per group, such as 16 to 18 here and 32 to 34 next, so
     * values stay distinct.
     */
    int ERROR_PAYMENT_NOT_INIT = 16;
    int ERROR_PAYMENT_NOT_SUPPORT = 17;
    int ERROR_PAYMENT_FAILED_GET_TRADE_NO = 18;

    //银联
    int ERROR_UNIONPAY_NETWORK_ERROR = 32;
    int ERROR_UNIONPAY_RESULT_FAILED = 33;
    int ERROR_UNIONPAY_RESULT_CANCELED = 34;

    //汇付宝
    int ERROR_HEEPAY_INIT_ERROR = 49;
    int ERROR_HEEPAY_INIT_FAILED = 50;
    int ERROR_HEEPAY_PAYING = 51;
    int ERROR_HEEPAY_PAY_FAILED = 52;
    int ERROR_HEEPAY_PAY_NOT_FINISHED = 53;

    //支付宝
    int ERROR_ALIPAY_RESULT_CONFIRMING = 65;
    int ERROR_ALIPAY_RESULT_FAILED = 66;

    int ERROR_NETWORK_OR_SERVER_ERROR = 256;

    int ERROR_APPID_ERROR = 4096;


    void onSuccess(Bundle data);
    void onFailure(int errorCode);
}
