/*
 * Shows one unpaid waybill from Intent extras, loads the owner's available funds, and pays for the
 * waybill on tap. newIntent writes the extras that init reads back, so the keys in the two places
 * must match. The funds reply is stored on OwnerInfo and shown as the balance. The pay request
 * sends the waybill number and userId, and on success it returns RESULT_OK to the caller and
 * closes. The back button returns RESULT_CANCELED.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.MoneyAccountRequest;
import com.ixmeria.tiaotiaotong.http.PayRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;
import com.ixmeria.tiaotiaotong.model.TraceItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    private TextView mTvWaybillNo;
    private TextView mTvName;
    private TextView mTvWeight;
    private TextView mTvVolume;
    private TextView mTvLoadPlace;
    private TextView mTvDumpPlace;
    private TextView mTvFee;
    private TextView mTvBalance;
    private TextView mTvTotalFee;

    private ProgressDialog mProgressDialog;

    /**
     * Opens this screen for an unpaid waybill, with the extras that init reads.
     */
    public static Intent newIntent(Context context, TraceItem item) {
        Intent i = new Intent(context, PaymentActivity.class);
        i.putExtra("waybillNo", item.getCargoId());
        i.putExtra("goodsName", item.getCargoName());
        i.putExtra("weight", item.getWeightLabel());
        i.putExtra("volume", item.getVolumeLabel());
        i.putExtra("loadPlace", item.getLoadPlace());
        i.putExtra("dumpPlace", item.getDumpPlace());
        i.putExtra("fee", item.getFreightFee());
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        init();
    }

    private void init() {
        mTvWaybillNo = (TextView) findViewById(R.id.tvWallbillNo);
        mTvName = (TextView) findViewById(R.id.tvName);
        mTvWeight = (TextView) findViewById(R.id.tvWeight);
        mTvVolume = (TextView) findViewById(R.id.tvVolume);
        mTvLoadPlace = (TextView) findViewById(R.id.tvLoadPlace);
        mTvDumpPlace = (TextView) findViewById(R.id.tvDumpPlace);
        mTvFee = (TextView) findViewById(R.id.tvFee);
        mTvBalance = (TextView) findViewById(R.id.tvBalance);
        mTvTotalFee = (TextView) findViewById(R.id.tvTotalFee);

        // 退出
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit RESULT_CANCELED lets the caller tell a plain exit from the RESULT_OK
                // that a successful payment sets.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The funds request starts before the labels are filled in, and the balance label keeps
        // its layout text until the reply arrives.
        onAvailableFundsDataRequest();

        Intent i = getIntent();
        mTvWaybillNo.setText(i.getStringExtra("waybillNo"));
        mTvName.setText(i.getStringExtra("goodsName"));
        mTvWeight.setText(i.getStringExtra("weight"));
        mTvVolume.setText(i.getStringExtra("volume"));
        mTvLoadPlace.setText(i.getStringExtra("loadPlace"));
        mTvDumpPlace.setText(i.getStringExtra("dumpPlace"));
        // The same fee fills both the fee and the total, with the yuan sign prepended. A fee of
        // "120" shows "￥120" twice. A missing extra shows as "￥null" through string concatenation.
        mTvFee.setText("￥" + i.getStringExtra("fee"));
        mTvTotalFee.setText("￥" + i.getStringExtra("fee"));

        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayRequest();
            }
        });
    }

    /**
     * 请求可用资金
     */
    private void onAvailableFundsDataRequest() {
        MoneyAccountRequest moneyAccountRequest = new MoneyAccountRequest();
        moneyAccountRequest.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject jsonContent = jsonObject.getJSONObject("content");
                    String szAvailableFunds = jsonContent.getString("availableFunds");
                    // 保存可用资金
                    OwnerInfo ownerInfo = OwnerInfo.getInstance();
                    ownerInfo.setAvailableFunds(szAvailableFunds);
                    // The balance is shown as the raw server string, without the "￥" the fee
                    // labels get.
                    mTvBalance.setText(szAvailableFunds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(PaymentActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 支付请求
     */
    private void onPayRequest() {
        // The dialog is indeterminate and blocks the screen until either callback dismisses it.
        mProgressDialog = ProgressDialog.show(this, "", "正在通讯中...", true);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();

        Map<String, String> params = new HashMap<>();
        // cargoId is taken from the displayed waybill label, which init filled from the
        // "waybillNo" extra.
        params.put("cargoId", mTvWaybillNo.getText().toString());
        params.put("userId", ownerInfo.getUserId());

        PayRequest request = new PayRequest();
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                // The result is set before finish so the caller's onActivityResult sees that the
                // payment went through.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                // After a failed payment the screen stays open, so the user can tap pay again.
                Toast.makeText(PaymentActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
