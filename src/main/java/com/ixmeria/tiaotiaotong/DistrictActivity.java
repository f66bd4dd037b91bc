/*
 * Lets the user pick a district inside a city and returns the full place name to the caller. The
 * province and city region codes come in as extras and are looked up in the CityManager map. The
 * list starts with a fixed "全市境" entry for the whole city, followed by the city's districts.
 * Districts are requested with CityRequest only when the city item has no children yet, and the
 * result is stored on that item through setChildren. A tap returns "cityName" with RESULT_OK and
 * closes the activity.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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

public class DistrictActivity extends Activity {
    private ListView mListView;
    private CityItemAdapter mItemAdapter;
    private List<CityItem> mItems = new ArrayList<>();
    private CityItem mProvince;
    private CityItem mCity;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district);

        // The whole-city item is always at position 0. Only its region name and short name are
        // set, and the click handler recognises it by its region name.
        mItems.clear();
        CityItem item = new CityItem();
        item.setRegionName("全市境");
        item.setAbbName("全市境");
        mItems.add(item);

        mListView = (ListView) findViewById(R.id.listView);
        mItemAdapter = new CityItemAdapter(this, mItems);
        mListView.setAdapter(mItemAdapter);

        Intent i = getIntent();
        String szProvinceRegionCode = i.getStringExtra("parentRegionCode");
        // Provinces are keyed by region code, and each province's children are its cities, keyed
        // the same way.
        Map<String, CityItem> provinces = CityManager.getInstance().get();
        mProvince = provinces.get(szProvinceRegionCode);
        String szRegionCode = i.getStringExtra("regionCode");
        Map<String, CityItem> cities =  mProvince.getChildren();
        mCity = cities.get(szRegionCode);
        ((TextView)findViewById(R.id.tvParent)).setText(mCity.getAbbName());
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null children map means this city's districts were never loaded. An empty map from an
        // earlier load counts as loaded and shows only the whole-city entry.
        if (mCity.getChildren() == null) {
            onDistrictDataRequest();
        } else {
            showDistricts();
        }

        handleListItemClick();
    }

    private void handleListItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityItem item = (CityItem) mItemAdapter.getItem(position);
                Intent i = new Intent();
                // Any item named "全市境" is treated as the whole city. Full region names are joined
                // with dots: province A and city B give "A.B", and district C gives "A.B.C".
                if (item.getRegionName().equals("全市境")) {
                    i.putExtra("cityName", mProvince.getRegionName() + "." + mCity.getRegionName());
                } else {
                    i.putExtra("cityName", mProvince.getRegionName() + "." + mCity.getRegionName() + "." + item.getRegionName());
                }
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    private void onDistrictDataRequest() {
        mProgressDialog = ProgressDialog.show(this, "", "正在获取信息...", true);
        Map<String, String> params = new HashMap<>();
        params.put("regionType", "4");
        params.put("parentCode", mCity.getRegionCode());
        CityRequest request = new CityRequest();
        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();
                    // LinkedHashMap keeps the server's order, which showDistricts iterates to
                    // build the list.
                    Map<String, CityItem> districts = new LinkedHashMap<>();
                    for (int i = 0; i < nLength; ++i) {
                        JSONObject district = content.getJSONObject(i);
                        CityItem item = new CityItem();
                        item.setRegionCode(district.getString("regionCode"));
                        item.setParentCode(district.getString("parentCode"));
                        item.setRegionName(district.getString("regionName"));
                        item.setType(district.getInt("regionType"));
                        item.setAbbName(district.getString("abbname"));
                        item.setZipCode(district.getString("zip"));
                        districts.put(item.getRegionCode(), item);
                    }
                    // Stored on the CityItem taken from CityManager, so a later lookup that
                    // returns this same item finds the districts and skips the request.
                    mCity.setChildren(districts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showDistricts();
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(DistrictActivity.this, szValue, Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Appends the districts after the whole-city entry in mItems, the list the adapter was built
     * on, then notifies the adapter. It runs once per activity, either from onCreate or from the
     * request callback.
     */
    private void showDistricts() {
        Map<String, CityItem> districts = mCity.getChildren();
        if (districts != null) {
            for (Map.Entry<String, CityItem> entry : districts.entrySet()) {
                CityItem district = entry.getValue();
                mItems.add(district);
            }
            mItemAdapter.notifyDataSetChanged();
        }
    }
}
