/*
 * Lists the owner's shipments and routes each tap by the item's status. onCreateView binds the
 * adapter to mItems, wires the item clicks and loads the data through onDataRequest. onDataRequest
 * empties the list, sends a GET and fills one TraceItem for each entry in the "content" array. An
 * item waiting for payment opens PaymentActivity, an item with an assigned car opens MapActivity,
 * and an item waiting for confirmation offers to cancel the delivery. A successful payment or
 * cancellation loads the list again.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.DeliverCancelRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.http.TraceRequest;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;
import com.ixmeria.tiaotiaotong.model.TraceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceFragment extends Fragment {

    private ListView mListView;
    /**
     * The adapter is given this same list object, so the list is cleared and filled in place,
     * followed by notifyDataSetChanged, and never replaced.
     */
    private List<TraceItem> mItems = new ArrayList<TraceItem>();
    private TraceItemAdapter mItemAdapter;

    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vw = inflater.inflate(R.layout.fragment_trace, container, false);

        mListView = (ListView)vw.findViewById(R.id.lstvwTraceItem);
        // The field outlives the view, so rows from an earlier view are dropped before a new
        // adapter wraps the list.
        mItems.clear();
        mItemAdapter = new TraceItemAdapter(getActivity(), mItems);
        mListView.setAdapter(mItemAdapter);

        handleListItemClick();

        onDataRequest();

        vw.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return vw;
    }

    private void handleListItemClick()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TraceItem item = (TraceItem) mItemAdapter.getItem(position);

                // Statuses are tested in this order: waiting for payment, then car assigned, then
                // waiting for confirmation. A tap on an item that matches none of them does
                // nothing.
                if (item.isWaitPay()) {
                    Intent i = PaymentActivity.newIntent(TraceFragment.this.getActivity(), item);
                    // Request code 12 is the only one onActivityResult acts on; returning from the
                    // map with code 1 reloads nothing.
                    startActivityForResult(i, 12);
                } else if (item.isCarAssigned()) {
                    Intent i = new Intent(TraceFragment.this.getActivity(), MapActivity.class);
                    i.putExtra("transportId", item.getTransportId());
                    i.putExtra("carIdNo", item.getCarIdNo());

                    startActivityForResult(i, 1);
                } else if (item.isWaitConfirm()) {
                    showCancelDialog(item.getCargoId());
                }
            }
        });
    }

    private void showCancelDialog(final String szCargoId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定撤销本次发货？").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeliverCancelRequest(szCargoId);
                    }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void onDeliverCancelRequest(String szCargoId) {
        mProgressDialog = ProgressDialog.show(getActivity(), "", "正在通讯中...", true);
        DeliverCancelRequest request = new DeliverCancelRequest();
        Map<String, String> params = new HashMap<String, String>();
        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // The cancel is sent as a PUT that names the cargo and the current user from OwnerInfo.
        params.put("createUserId", ownerInfo.getUserId());
        params.put("cargoId", szCargoId);

        request.requestPut(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                Toast.makeText(TraceFragment.this.getActivity(), "撤销成功", Toast.LENGTH_SHORT).show();
                // After a successful cancel the list is fetched again so the item's new status
                // shows.
                onDataRequest();
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                Toast.makeText(TraceFragment.this.getActivity(), szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onDataRequest()
    {
        // Old rows are cleared and shown as gone before the request, so a failed load leaves an
        // empty list.
        mItems.clear();
        mItemAdapter.notifyDataSetChanged();

        TraceRequest traceRequest = new TraceRequest();
        traceRequest.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nCount = content.length();
                    // getString throws if a key is missing. The loop then stops, the items parsed
                    // so far stay in the list, and the notify after the catch still shows them.
                    for(int i = 0; i < nCount; ++i) {
                        TraceItem item = new TraceItem();
                        JSONObject data = content.getJSONObject(i);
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
                        item.setOtherReq(data.getString("otherReq"));
                        item.setDriverId(data.getString("driverId"));
                        item.setDriverPhoneNo(data.getString("driverMobilePhone"));
                        item.setDriverName(data.getString("driverName"));
                        item.setCarIdNo(data.getString("licensePlateNo"));

                        mItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the payment screen reloads the list.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            onDataRequest();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
