package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.LocationRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows where the car of an assigned waybill was last located, as text.
 */
public class MapActivity extends Activity {

    private TextView mTvLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        ((TextView) findViewById(R.id.tvCarIdNo)).setText("车牌号：" + getIntent().getStringExtra("carIdNo"));
        mTvLocation = (TextView) findViewById(R.id.tvLocation);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        onLocationRequest();
    }

    private void onLocationRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("transportId", getIntent().getStringExtra("transportId"));

        LocationRequest request = new LocationRequest();
        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject content = jsonObject.getJSONObject("content");
                    mTvLocation.setText(content.getString("address") + "\n"
                            + content.getString("longitude") + ", " + content.getString("latitude") + "\n"
                            + content.getString("locateTime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(MapActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
