/*
 * Binds each WaybillItem to a compact row showing its code, its status, one info line, and the
 * load and dump places, reusing rows through a ViewHolder stored in each row's tag.
 */
package com.ixmeria.tiaotiaotong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeria.tiaotiaotong.model.WaybillItem;

import java.util.List;

/**
 * Summary rows for the history list. The activity passes in its mShownItems, changes it, then calls
 * notifyDataSetChanged.
 */
public class WaybillItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WaybillItem> mItems;

    public WaybillItemAdapter(Context context, List<WaybillItem> items) {
        mInflater = LayoutInflater.from(context);
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vwHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_waybill_item, null);

            vwHolder = new ViewHolder();
            vwHolder.mTvWaybillNo = (TextView)convertView.findViewById(R.id.tvWaybillNo);
            vwHolder.mTvItemInfo = (TextView)convertView.findViewById(R.id.tvItemInfo);
            vwHolder.mTvFrom = (TextView)convertView.findViewById(R.id.tvFrom);
            vwHolder.mTvTo = (TextView) convertView.findViewById(R.id.tvTo);
            vwHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tvStatus);

            convertView.setTag(vwHolder);
        } else {
            vwHolder = (ViewHolder)convertView.getTag();
        }

        // Every field is set again on each bind, so a recycled row shows only this item.
        WaybillItem item = (WaybillItem)getItem(position);
        vwHolder.mTvWaybillNo.setText(item.getCargoCd());
        vwHolder.mTvStatus.setText(item.getStatusLabel());
        // Name, volume label and weight label are joined by single spaces into one line.
        vwHolder.mTvItemInfo.setText(item.getCargoName() + " " + item.getVolumeLabel() + " " + item.getWeightLabel());
        vwHolder.mTvFrom.setText(item.getLoadPlace());
        vwHolder.mTvTo.setText(item.getDumpPlace());

        return convertView;
    }

    /**
     * Holds the five text views looked up once per inflated row.
     */
    private static class ViewHolder {
        public TextView mTvWaybillNo;
        public TextView mTvItemInfo;
        public TextView mTvFrom;
        public TextView mTvTo;
        public TextView mTvStatus;
    }
}
