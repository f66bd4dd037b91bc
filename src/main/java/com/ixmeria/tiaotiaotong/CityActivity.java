/*
 * Lists the cities of one province and lets the user drill down to districts. The province is
 * looked up in CityManager's shared map by the regionCode extra. Its children are fetched from the
 * server only when absent and are then cached on that province object, so later visits render
 * without a request. Picking a city opens DistrictActivity for a result, and a RESULT_OK from it
 * is passed straight back to this activity's caller.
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

public class CityActivity extends Activity {

    private ListView mListView;

    /**
     * Backing list shared with the adapter; showCities appends rather than replaces, so it runs
     * once per screen.
     */
    private List<CityItem> mItems = new ArrayList<>();
    private CityItemAdapter mItemAdapter;

    private ProgressDialog mProgressDialog;
    /**
     * Entry taken from the shared province map, which also holds the cached city children.
     */
    private CityItem mProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city);
        mListView = (ListView) findViewById(R.id.listView);

        mItemAdapter = new CityItemAdapter(this, mItems);

        mListView.setAdapter(mItemAdapter);

        String szRegionCode = getIntent().getStringExtra("regionCode");
        // The caller must pass a regionCode present in CityManager's map, since mProvince is
        // dereferenced right below.
        Map<String, CityItem> provinces = CityManager.getInstance().get();
        mProvince = provinces.get(szRegionCode);

        ((TextView) findViewById(R.id.tvParent)).setText(mProvince.getAbbName());

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Null children means the cities were never loaded; an empty map counts as loaded and
        // shows an empty list.
        if (mProvince.getChildren() == null) onCityDataRequest();
        else showCities();

        handleListItemClick();
    }

    private void handleListItemClick() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(CityActivity.this, DistrictActivity.class);
                // The city sent is the adapter item at the clicked position, and the province code
                // goes along as parentRegionCode.
                i.putExtra("regionCode", ((CityItem)mItemAdapter.getItem(position)).getRegionCode());
                i.putExtra("parentRegionCode", mProvince.getRegionCode());
                // onActivityResult checks request code 1 to relay the district result.
                startActivityForResult(i, 1);
            }
        });
    }

    private void onCityDataRequest() {

        // The indeterminate dialog covers the screen until one of the two callbacks dismisses it.
        mProgressDialog = ProgressDialog.show(this, "", "正在获取信息...", true);

        Map<String, String> params = new HashMap<>();
        // Region type 3, with the province code as parentCode, asks the server for that province's
        // child regions.
        params.put("regionType", "3");
        params.put("parentCode", mProvince.getRegionCode());

        CityRequest request = new CityRequest();
        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();
                    // LinkedHashMap keeps the server's order for the list; a repeated regionCode
                    // overwrites the earlier data but keeps its first position.
                    Map<String, CityItem> cities = new LinkedHashMap<>();
                    for (int i = 0; i < nLength; i++) {
                        JSONObject city = content.getJSONObject(i);
                        CityItem item = new CityItem();
                        item.setRegionCode(city.getString("regionCode"));
                        item.setParentCode(city.getString("parentCode"));
                        item.setRegionName(city.getString("regionName"));
                        item.setType(city.getInt("regionType"));
                        item.setAbbName(city.getString("abbname"));
                        item.setZipCode(city.getString("zip"));
                        cities.put(item.getRegionCode(), item);
                    }
                    // Storing the children on the shared province object lets them outlive this
                    // activity, so the request is skipped next time.
                    mProvince.setChildren(cities);
                } catch (JSONException e) {
                    // On a parse error the children stay as they were (null on a first load), so
                    // the list stays empty while the dialog still closes.
                    e.printStackTrace();
                }
                showCities();
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(String szValue) {
                // The server message is shown and the children remain null, so the next visit to
                // this province retries the request.
                Toast.makeText(CityActivity.this, szValue, Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    private void showCities() {

        Map<String, CityItem> cities = mProvince.getChildren();
        // Children are null only when loading failed, in which case the adapter is left untouched.
        if (cities != null) {
            for (Map.Entry<String, CityItem> entry : cities.entrySet()) {
                CityItem city = entry.getValue();
                mItems.add(city);
            }
            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful district pick is forwarded; any other result leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The district's data intent is passed on unchanged so the original caller receives
            // it.
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
