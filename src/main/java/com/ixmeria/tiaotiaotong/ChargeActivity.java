/*
 * Recharge screen that reads the amount the user types and hands it to an Alipay payment. The
 * outcome comes back through this activity's own SySdkApiResult callbacks. The OK button starts
 * the payment, and the back button simply closes the screen. On success it shows a toast, sets
 * RESULT_OK and closes; on failure it only shows toasts and stays open.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.payments.BasePay;
import com.ixmeria.tiaotiaotong.payments.SySdkApiResult;
import com.ixmeria.tiaotiaotong.payments.alipay.Alipay;

/**
 * 充值
 */
public class ChargeActivity extends Activity implements SySdkApiResult {

    private BasePay mPayment;
    private EditText mEditAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        // One payment object is created per onCreate and reused by every OK click.
        mPayment = new Alipay();
        mEditAmount = (EditText) findViewById(R.id.edtAmount);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szAmount = mEditAmount.getText().toString();
                // This activity is passed twice, as the context for the payment and as the
                // listener that receives onSuccess or onFailure.
                mPayment.pay(ChargeActivity.this, "充值", "账户充值", szAmount, ChargeActivity.this);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess(Bundle bundle) {
        Toast.makeText(this, "充值成功！", Toast.LENGTH_SHORT).show();
        // RESULT_OK tells a caller that started this screen for a result that the charge
        // succeeded, before the screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(int nCode) {
        // Only Alipay's confirming and failed codes show a message; any other failure code is
        // ignored without feedback.
        switch (nCode) {
            case ERROR_ALIPAY_RESULT_CONFIRMING:
                Toast.makeText(this, "交易确认中... ...", Toast.LENGTH_SHORT).show();
                break;
            case ERROR_ALIPAY_RESULT_FAILED:
                Toast.makeText(this, "充值失败！", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
