/*
 * Lists waybill history page by page with pull-to-refresh. A header pull, and the first launch,
 * resets the paging state, shows a loading dialog and, after a one-second pause on a new thread,
 * requests page 0. A footer pull raises the page counter and requests the next page after the same
 * pause, without a dialog. Both response handlers parse each row into a WaybillItem, and the
 * load-more handler also drops rows whose cargoId is already shown and then turns load-more off.
 * Tapping a row opens WaybillDetailActivity with the row's transport id, transport code and driver
 * name.
 */
package com.ixmeria.tiaotiaotong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ixmeria.tiaotiaotong.http.HistoryRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.model.WaybillItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged history list. Pulling down reloads from page 0, and pulling up fetches the next page. Rows
 * from each response are buffered in mItems, appended to mShownItems, then the buffer is cleared.
 * mCargoIds records every shown cargoId so load-more can detect repeats.
 */
public class WaybillHistoryActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
    private WaybillItemAdapter mItemAdapter;
    private ListView mListView;
    private Context mContext;
    /**
     * Created in onCreate before listinit runs, since listinit clears it.
     */
    private List<String> mCargoIds = null;
    /**
     * Becomes false once a load-more page contains an already shown cargoId, and listinit sets it
     * back to true.
     */
    private boolean mIsLoadMore = true;
    private AbPullToRefreshView mAbPullToRefreshView;
    /**
     * Zero-based page sent as the page parameter. loadMoreTask raises it before the request, and a
     * failed load-more lowers it again.
     */
    private int mCurrentPage = 0;
    /**
     * Sent as the pagesize parameter, and kept as a String because the request parameters are a
     * String map.
     */
    private String mPageSize = "10";
    /**
     * Set by showDialog, and closed with loadFinish by both first-page handlers. Load-more never
     * shows it.
     */
    private AbLoadDialogFragment mDialogFragment = null;
    private List<WaybillItem> mItems = new ArrayList<>();
    /**
     * The list the adapter holds. Rows reach it only through addAll from mItems, followed by
     * notifyDataSetChanged.
     */
    List<WaybillItem> mShownItems = new ArrayList<WaybillItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_waybill_history);

        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.waybill_history_AbPullToRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnFooterLoadListener(this);

        mListView = (ListView)findViewById(R.id.lstvwWaybills);
        // The adapter keeps this same list object, so the list must be cleared and appended in
        // place, never replaced.
        mItemAdapter = new WaybillItemAdapter(this, mShownItems);
        mListView.setAdapter(mItemAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCargoIds = new ArrayList<String>();

        // listinit uses both mCargoIds and mItemAdapter, so it runs only after both exist.
        listinit();
        handleListItemClick();
    }

    private void handleListItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(WaybillHistoryActivity.this, WaybillDetailActivity.class);
                // Read through the adapter, so the clicked position maps into mShownItems.
                WaybillItem item = (WaybillItem)mItemAdapter.getItem(position);
                i.putExtra("transportId", item.getTransportId());
                i.putExtra("transportCd", item.getTransportCd());
                i.putExtra("driverName", item.getDriverName());
                // Request code 1 identifies this launch in any result sent back.
                startActivityForResult(i, 1);
            }
        });
    }

    private void onDataRequest() {
        HistoryRequest request = new HistoryRequest();

        Map<String, String> params = new HashMap<String, String>();
        params.put("pagesize", mPageSize);
        params.put("page", String.valueOf(mCurrentPage));

        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Closed before parsing, so the dialog also closes when parsing fails.
                    if (mDialogFragment != null)
                        mDialogFragment.loadFinish();

                    JSONArray array = jsonObject.getJSONObject("content").getJSONArray("data");
                    int nCount = array.length();
                    for (int i = 0; i < nCount; i ++) {
                        WaybillItem item = new WaybillItem();
                        JSONObject data = array.getJSONObject(i);
                        item.setCargoId(data.getString("cargoId"));
                        item.setCargoCd(data.getString("cargoCd"));
                        item.setCargoName(data.getString("cargoName"));
                        item.setWeight(data.getString("weight"));
                        item.setVolume(data.getString("volume"));
                        item.setLoadPlace(data.getString("loadPlace"));
                        item.setDumpPlace(data.getString("destinationPlace"));
                        item.setFreightFee(data.getString("freightFeeStr"));
                        item.setCargoStatus(data.getString("cargoStatus"));
                        item.setTransportId(data.getString("transportId"));
                        item.setTransportCd(data.getString("transportCd"));
                        item.setCarLicenseNo(data.getString("licensePlateNo"));
                        item.setOtherReq(data.getString("otherReq"));
                        item.setDriverId(data.getString("driverId"));
                        item.setDriverPhoneNo(data.getString("driverMobilePhone"));
                        item.setDriverName(data.getString("driverName"));
                        // The first page is taken without a duplicate check. Its cargoIds still go
                        // into mCargoIds so later pages can be compared against them.
                        mItems.add(item);

                        mCargoIds.add(data.getString("cargoId"));
                    }

                    mShownItems.addAll(mItems);
                    mItems.clear();
                } catch (JSONException e) {
                    // Rows parsed before the bad one are dropped with it.
                    mItems.clear();
                    e.printStackTrace();
                }
                // These run after both success and a parse error, so the list redraws and the
                // header spinner stops either way. Load-more is switched back on even if an
                // earlier page had turned it off.
                mItemAdapter.notifyDataSetChanged();
                mAbPullToRefreshView.onHeaderRefreshFinish();
                mAbPullToRefreshView.setLoadMoreEnable(true);

            }

            @Override
            public void onFailure(String szValue) {
                if (mDialogFragment != null)
                    mDialogFragment.loadFinish();
                // A failed first page leaves the list empty, because listinit already cleared
                // mShownItems.
                mAbPullToRefreshView.onHeaderRefreshFinish();
                Toast.makeText(WaybillHistoryActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        loadMoreTask();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        listinit();
    }

    /**
     * Resets all paging state before the fetch: page 0, load-more back on, cargoIds and shown rows
     * cleared. The list is redrawn empty so old rows are not visible while loading.
     */
    private void listinit(){
        mCurrentPage = 0;
        mIsLoadMore=true;
        mCargoIds.clear();
        mShownItems.clear();
        mItemAdapter.notifyDataSetChanged();
        showDialog();
    }

    private void showDialog() {
        // The dialog appears at once, and the fetch starts only after the thread's one-second
        // sleep.
        mDialogFragment =  AbDialogUtil.showLoadDialog(this, R.mipmap.ic_load,"查询中，请稍候......");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(1000);
                    // onDataRequest is called on this background thread. Any exception from it, or
                    // from the sleep, is caught here and ignored.
                    onDataRequest();
                } catch (Exception e) {

                }
            }
        }).start();
    }

    public void loadMoreTask(){
        // Raised before the request so the new page is queried. Example: after page 0, a pull asks
        // for page 1; if that fails, the counter is back at 0 and the next pull asks for page 1
        // again.
        mCurrentPage ++;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(1000);
                    onDataRequestLoadMore();
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Works like onDataRequest but for later pages: it filters repeated rows and finishes the
     * footer instead of the header.
     */
    private void onDataRequestLoadMore() {
        HistoryRequest request = new HistoryRequest();

        Map<String, String> params = new HashMap<String, String>();
        params.put("pagesize", mPageSize);
        params.put("page", String.valueOf(mCurrentPage));

        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray array = jsonObject.getJSONObject("content").getJSONArray("data");
                    int nCount = array.length();
                    for (int i = 0; i < nCount; i ++) {
                        WaybillItem item = new WaybillItem();
                        JSONObject data = array.getJSONObject(i);
                        item.setCargoId(data.getString("cargoId"));
                        item.setCargoCd(data.getString("cargoCd"));
                        item.setCargoName(data.getString("cargoName"));
                        item.setWeight(data.getString("weight"));
                        item.setVolume(data.getString("volume"));
                        item.setLoadPlace(data.getString("loadPlace"));
                        item.setDumpPlace(data.getString("destinationPlace"));
                        item.setFreightFee(data.getString("freightFeeStr"));
                        item.setCargoStatus(data.getString("cargoStatus"));
                        item.setTransportId(data.getString("transportId"));
                        item.setTransportCd(data.getString("transportCd"));
                        item.setCarLicenseNo(data.getString("licensePlateNo"));
                        item.setOtherReq(data.getString("otherReq"));
                        item.setDriverId(data.getString("driverId"));
                        item.setDriverPhoneNo(data.getString("driverMobilePhone"));
                        item.setDriverName(data.getString("driverName"));
                        // A cargoId already in mCargoIds is treated as the end of the data. That
                        // row is skipped and load-more is switched off after this page is
                        // appended. Example: page 1 returns ids C, A with A already shown, so C is
                        // added, A is dropped, and the footer is disabled.
                        boolean isadd = true;
                        // With an empty mCargoIds nothing can repeat, so every row is added.
                        if(mCargoIds.size()>0) {
                            // The scan does not stop at a match. It compares the row with every
                            // recorded id, so its cost grows with the number of rows shown so far.
                            for (String id : mCargoIds) {
                                if(id.equals(data.getString("cargoId"))){
                                   mIsLoadMore = false;
                                   isadd=false;
                                }
                            }
                        }
                        if(isadd) {
                            mCargoIds.add(data.getString("cargoId"));
                            mItems.add(item);
                        }
                    }

                    // Rows are appended even when a repeat was found, so the new rows of the final
                    // page still appear.
                    mShownItems.addAll(mItems);
                    mItems.clear();
                    // The footer animation is finished before load-more may be disabled.
                    mAbPullToRefreshView.onFooterLoadFinish();
                    if(!mIsLoadMore) {
                        mAbPullToRefreshView.setLoadMoreEnable(false);
                    }
                } catch (JSONException e) {
                    // A parse error drops the page's parsed rows but leaves mCurrentPage raised,
                    // so the next pull asks for the page after it. Cargo ids recorded before the
                    // error stay in mCargoIds.
                    mItems.clear();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    e.printStackTrace();
                }
                mItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String szValue) {
                // The same page is asked for again on the next pull.
                mCurrentPage--;
                mAbPullToRefreshView.onFooterLoadFinish();
                Toast.makeText(WaybillHistoryActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
