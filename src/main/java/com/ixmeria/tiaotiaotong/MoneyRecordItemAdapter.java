/*
 * Turns the activity's list of money records into rows, reading that list by reference so that
 * in-place changes appear after notifyDataSetChanged. Rows are reused through a ViewHolder stored
 * in each view's tag, so the four text views are looked up once for each inflated row.
 */
package com.ixmeria.tiaotiaotong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeria.tiaotiaotong.model.MoneyRecordItem;

import java.util.List;

public class MoneyRecordItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MoneyRecordItem> mItems;
	
	public MoneyRecordItemAdapter(Context context, List<MoneyRecordItem> items) {
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list itself; the caller has to change it in place and then notify
		// this adapter.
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
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vwHolder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_money_record, null);
			
			vwHolder = new ViewHolder();
			vwHolder.mTvDate = (TextView)convertView.findViewById(R.id.tvDate);
			vwHolder.mTvTime = (TextView)convertView.findViewById(R.id.tvTime);
			vwHolder.mTvRemark = (TextView)convertView.findViewById(R.id.tvRemark);
			vwHolder.mTvAmount = (TextView)convertView.findViewById(R.id.tvAmount);
			
			convertView.setTag(vwHolder);
		} else {
			// A recycled view already carries the holder that was set when it was first inflated.
			vwHolder = (ViewHolder)convertView.getTag();
		}
		
		MoneyRecordItem item = (MoneyRecordItem)getItem(position);
		vwHolder.mTvDate.setText(item.getDateLabel());
		vwHolder.mTvTime.setText(item.getTimeLabel());
		vwHolder.mTvRemark.setText(item.getRemark());
		vwHolder.mTvAmount.setText(item.getAmount());
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView mTvDate;
		public TextView mTvTime;
		public TextView mTvRemark;
		public TextView mTvAmount;
	}
}
