package com.ixmeria.tiaotiaotong.payments.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ixmeria.tiaotiaotong.http.DepositRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;
import com.ixmeria.tiaotiaotong.payments.BasePay;
import com.ixmeria.tiaotiaotong.payments.SySdkApiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays through Alipay: the server makes a deposit order and its trade number, Alipay's PayTask
 * pays it on a worker thread, and its result status comes back through mHandler.
 */
public class Alipay extends BasePay {

    private static final String RESULT_SUCCESS = "9000";
    private static final String RESULT_CONFIRMING = "8000";

    @Override
    public void pay(Activity activity, String szName, String szDescript, String szPrice, SySdkApiResult objResult) {
        super.pay(activity, szName, szDescript, szPrice, objResult);
        getOutTradeNo();
    }

    @Override
    protected void getOutTradeNo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", OwnerInfo.getInstance().getUserId());
        params.put("amount", mszPrice);
        params.put("subject", mszName);
        params.put("body", mszDescript);

        DepositRequest request = new DepositRequest();
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                onOutTradeNoRetrieved(jsonObject);
            }

            @Override
            public void onFailure(String szValue) {
                mObjResult.onFailure(SySdkApiResult.ERROR_PAYMENT_FAILED_GET_TRADE_NO);
            }
        });
    }

    @Override
    protected void onOutTradeNoRetrieved(JSONObject response) {
        try {
            mszTradeNo = response.getJSONObject("content").getString("tradeNo");
        } catch (JSONException e) {
            mObjResult.onFailure(SySdkApiResult.ERROR_PAYMENT_FAILED_GET_TRADE_NO);
            return;
        }
        final String szOrderInfo = "out_trade_no=" + mszTradeNo + "&subject=" + mszName
                + "&body=" + mszDescript + "&total_amount=" + mszPrice;

        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                Message msg = new Message();
                msg.obj = payTask.payV2(szOrderInfo, true);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        String szResultStatus = ((Map<String, String>) msg.obj).get("resultStatus");
        if (RESULT_SUCCESS.equals(szResultStatus)) {
            Bundle bundle = new Bundle();
            bundle.putString("tradeNo", mszTradeNo);
            mObjResult.onSuccess(bundle);
        } else if (RESULT_CONFIRMING.equals(szResultStatus)) {
            mObjResult.onFailure(SySdkApiResult.ERROR_ALIPAY_RESULT_CONFIRMING);
        } else {
            mObjResult.onFailure(SySdkApiResult.ERROR_ALIPAY_RESULT_FAILED);
        }
    }
}
