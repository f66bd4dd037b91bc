/*
 * Shows the full details of one waybill. On creation it reads the transport id, transport code and
 * driver name from the launching intent and requests the detail record by transport id. On success
 * it copies the fields of the response's content object into a WaybillItem, then writes them into
 * the layout's text views. A parse error or a request failure is reported with a short toast, and
 * the views stay as laid out.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.HistoryItemRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.model.WaybillItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaybillDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill_detail);
        // The back button only closes this screen.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        onDataRequest();
    }

    private void onDataRequest() {
        Intent i = getIntent();
        // Only transportId is sent to the server. transportCd and driverName are taken from the
        // caller's intent and copied into the item as they are, not read from the response.
        final String szTransportId = i.getStringExtra("transportId");
        final String szTransportCd = i.getStringExtra("transportCd");
        final String szDriverName = i.getStringExtra("driverName");

        Map<String, String> params = new HashMap<String, String>();
        params.put("transportId", szTransportId);

        HistoryItemRequest request = new HistoryItemRequest();
        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getString throws for any missing key, so one absent field jumps straight to
                    // the catch. Because all parsing comes before the first setTextViewText, no
                    // view is changed in that case.
                    JSONObject content = jsonObject.getJSONObject("content");
                    WaybillItem item = new WaybillItem();
                    item.setTransportId(content.getString("transportId"));
                    item.setTransportCd(szTransportCd);
                    item.setDriverName(szDriverName);
                    item.setCargoId(content.getString("cargoId"));
                    item.setCargoCd(content.getString("cargoCd"));
                    item.setCargoName(content.getString("cargoName"));
                    item.setCargoStatus(content.getString("cargoStatus"));
                    item.setWeight(content.getString("weight"));
                    item.setVolume(content.getString("volume"));
                    item.setFreightFee(content.getString("freightFeeStr"));
                    item.setCarType(content.getString("carType"));
                    item.setCarLength(content.getString("bodyLength"));
                    item.setLoadPlace(content.getString("loadPlace"));
                    item.setDumpPlace(content.getString("destinationPlace"));
                    item.setEarliestDate(content.getString("earliestDate"));
                    item.setLatestDate(content.getString("latestDate"));
                    item.setOrderDate(content.getString("createDate"));
                    item.setGoDate(content.getString("startDate"));
                    item.setSignedDate(content.getString("signDate"));
                    item.setCarLicenseNo(content.getString("licensePlateNo"));
                    item.setOtherReq(content.getString("otherReq"));

                    setTextViewText(R.id.tvWaybillNo, item.getCargoCd());
                    setTextViewText(R.id.tvStatus, item.getStatusLabel());
                    setTextViewText(R.id.tvItemName, item.getCargoName());
                    setTextViewText(R.id.tvLoadPlace, item.getLoadPlace());
                    setTextViewText(R.id.tvDumpPlace, item.getDumpPlace());
                    setTextViewText(R.id.tvFee, item.getFreightFee());
                    setTextViewText(R.id.tvCarType, item.getCarTypeLabel());
                    setTextViewText(R.id.tvCarLength, item.getCarLength());
                    setTextViewText(R.id.tvUseDate, item.getEarliestDate());
                    setTextViewText(R.id.tvOrderDate, item.getOrderDate());
                    setTextViewText(R.id.tvGoDate, item.getGoDate());
                    setTextViewText(R.id.tvSignedDate, item.getSignedDate());
                    setTextViewText(R.id.tvDriverName, item.getDriverName());
                    setTextViewText(R.id.tvCarNo, item.getCarLicenseNo());
                    setTextViewText(R.id.tvOtherReq, item.getOtherReq());
                } catch (JSONException e) {
                    // The toast shows a fixed text about failing to parse the response, and the
                    // stack trace goes to the log.
                    Toast.makeText(WaybillDetailActivity.this, "解析返回值错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                // The text handed over by the request layer is shown as it is.
                Toast.makeText(WaybillDetailActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks the view up on every call. The id must name a TextView in activity_waybill_detail, or
     * the cast fails.
     */
    private void setTextViewText(int id, String szValue) {
        TextView view = (TextView)findViewById(id);
        view.setText(szValue);
    }
}
