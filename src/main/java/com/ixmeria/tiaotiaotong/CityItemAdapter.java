package com.ixmeria.tiaotiaotong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeria.tiaotiaotong.model.CityItem;

import java.util.List;

/**
 * A row each region, showing its name. The list is held by reference, so callers change it and
 * then call notifyDataSetChanged.
 */
public class CityItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CityItem> mItems;

    public CityItemAdapter(Context context, List<CityItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mItems.get(position).getRegionName());
        return convertView;
    }
}
