/*
 * Lists provinces and opens CityActivity for the tapped one, then passes the final choice back to
 * this screen's own caller. The provinces come from CityManager's map if it is already set.
 * Otherwise a CityRequest fetches them and its reply is parsed into that map, so later openings
 * skip the request. mItems backs the list adapter and is filled by showProvinces. A RESULT_OK from
 * CityActivity is forwarded with its data, and this screen then closes.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.CityRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.model.CityItem;
import com.ixmeria.tiaotiaotong.model.CityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceActivity extends Activity {

    /**
     * This list is shared with the adapter: showProvinces appends to it, then notifies the
     * adapter.
     */
    private List<CityItem> mItems = new ArrayList<>();
    private CityItemAdapter mItemAdapter;
    private ListView mListView;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);

        mListView = (ListView) findViewById(R.id.listView);
        mItemAdapter = new CityItemAdapter(this, mItems);
        mListView.setAdapter(mItemAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null map means the provinces have not been stored yet, so they are fetched. Otherwise
        // the stored map is shown with no request.
        if (CityManager.getInstance().get() == null) {
            onProvinceDataRequest();
        } else {
            showProvinces();
        }

        handleListItemClick();
    }

    private void handleListItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ProvinceActivity.this, CityActivity.class);
                CityItem cityItem = (CityItem) mItemAdapter.getItem(position);
                // CityActivity receives only the tapped province's regionCode.
                i.putExtra("regionCode", cityItem.getRegionCode());

                // Request code 1 must match the check in onActivityResult for the result to be
                // forwarded.
                startActivityForResult(i, 1);
            }
        });
    }

    /**
     * 请求省份数据
     */
    private void onProvinceDataRequest() {
        mProgressDialog = ProgressDialog.show(this, "", "正在获取信息...", true);

        Map<String, String> params = new HashMap<>();
        params.put("regionType", "2");
        params.put("parentCode", "1");

        CityRequest request = new CityRequest();
        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonContent = jsonObject.getJSONArray("content");
                    int nLength = jsonContent.length();
                    // A LinkedHashMap keeps the server's order for the list. A repeated regionCode
                    // replaces the earlier item but keeps its first position.
                    Map<String, CityItem> provinces = new LinkedHashMap<>();
                    for (int i = 0; i < nLength; ++i) {
                        JSONObject jsonProvince = jsonContent.getJSONObject(i);
                        CityItem cityItem = new CityItem();
                        cityItem.setRegionCode(jsonProvince.getString("regionCode"));
                        cityItem.setParentCode(jsonProvince.getString("parentCode"));
                        cityItem.setRegionName(jsonProvince.getString("regionName"));
                        cityItem.setType(jsonProvince.getInt("regionType"));
                        cityItem.setAbbName(jsonProvince.getString("abbname"));
                        cityItem.setZipCode(jsonProvince.getString("zip"));

                        provinces.put(cityItem.getRegionCode(), cityItem);
                    }
                    // Save the provinces.
                    CityManager.getInstance().set(provinces);
                } catch (JSONException e) {
                    // set is reached only after every entry parses, so one bad entry drops the
                    // whole reply.
                    e.printStackTrace();
                }
                // showProvinces runs whether or not parsing succeeded, and the dialog is dismissed
                // afterwards.
                showProvinces();
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(ProvinceActivity.this, szValue, Toast.LENGTH_SHORT).show();
                // After a failure the map stays unset, so the next opening of this screen requests
                // again.
                mProgressDialog.dismiss();
            }
        });
    }

    private void showProvinces() {
        Map<String, CityItem> provinces = CityManager.getInstance().get();
        // The map is still null after a reply that failed to parse, and the list stays empty.
        if (provinces != null) {
            for (Map.Entry<String, CityItem> entry : provinces.entrySet()) {
                CityItem cityItem = entry.getValue();
                mItems.add(cityItem);
            }
            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // CityActivity's data is passed back unchanged. Any other result, such as a back press
            // there, keeps this screen open.
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
