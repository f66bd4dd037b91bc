package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.http.WithdrawRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Takes an amount out of the available funds. The caller gets RESULT_OK after a successful
 * withdrawal.
 */
public class WithdrawActivity extends Activity {

    private EditText mEditAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        ((TextView) findViewById(R.id.tvAvailable)).setText("￥" + getIntent().getStringExtra("availableFunds"));
        mEditAmount = (EditText) findViewById(R.id.edtAmount);

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWithdrawRequest();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onWithdrawRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount", mEditAmount.getText().toString());

        WithdrawRequest request = new WithdrawRequest();
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Toast.makeText(WithdrawActivity.this, "提现申请成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(WithdrawActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
