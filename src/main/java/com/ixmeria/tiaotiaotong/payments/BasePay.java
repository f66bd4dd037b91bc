/*
 * Base for payment flows: pay records the activity, order details and result callback, and an
 * Android Handler created in the constructor delivers messages back to this object's
 * handleMessage. The trade-number and message hooks do nothing here.
 */
package com.ixmeria.tiaotiaotong.payments;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BasePay {

    private static class PaymentHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the payment object alive.
         */
        private final WeakReference<BasePay> mPayment;

        public PaymentHandler(BasePay payment) {
            mPayment = new WeakReference<BasePay>(payment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BasePay pay = mPayment.get();
            // The payment may already have been garbage collected
            if (pay != null) {
                pay.handleMessage(msg);
            }
        }
    }

    protected Activity mActivity;
    protected Handler mHandler;
    protected String mszName;
    protected String mszDescript;
    protected String mszTradeNo;
    protected String mszPrice;
    protected SySdkApiResult mObjResult;

    public BasePay() {
        // The no-argument Handler binds to the Looper of the constructing thread, so construct on
        // a thread that has one, such as the main thread.
        mHandler = new PaymentHandler(this);
    }

    public void pay(Activity activity, String szName, String szDescript, String szPrice, SySdkApiResult objResult) {
        mActivity = activity;
        mObjResult = objResult;
        mszName = szName;
        mszDescript = szDescript;
        mszPrice = szPrice;
    }

    protected void getOutTradeNo() {}

    public void handleMessage(Message msg) {}

    protected void onOutTradeNoRetrieved(JSONObject response) {}
}
