/*
 * Builds the rows of a shipment-tracking list from a list of TraceItem objects, reusing inflated
 * rows through a ViewHolder kept in each row's tag. For every row, getView fills the text fields
 * and then uses the item's state to choose a colour scheme, an action image, and which of the fee,
 * driver and plate sections are shown. The action button gets a fresh listener on each bind. For
 * items waiting for payment, that listener forwards the tap to the enclosing list as an item
 * click, so the list's own item listener does the work. The list passed in is held by reference,
 * so the owner changes it and then calls notifyDataSetChanged.
 */
package com.ixmeria.tiaotiaotong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeria.tiaotiaotong.model.TraceItem;

import java.util.List;

public class TraceItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, so getCount and getItem always read the caller's current list.
     */
    private List<TraceItem> mItems;
    private Context mContext;

    public TraceItemAdapter(Context context, List<TraceItem> items) {
        this.mContext = context;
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
        // Every row reports id 0, and the click forwarded from the action button also passes 0, so
        // ids carry no meaning for this list.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TraceItem item = (TraceItem)getItem(position);
        ViewHolder vwHolder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once. Later binds of that row read them back from the tag.
        if (convertView == null) {
            // Inflated without a parent view, so the row is not attached here and the list adds it
            // itself.
            convertView = mInflater.inflate(R.layout.list_trace_item, null);

            vwHolder = new ViewHolder();
            vwHolder.mTvDate = (TextView)convertView.findViewById(R.id.tvDate);
            vwHolder.mTvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
            vwHolder.mTvWaybillNo = (TextView)convertView.findViewById(R.id.tvWaybillNo);
            vwHolder.mTvName = (TextView)convertView.findViewById(R.id.tvName);
            vwHolder.mTvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
            vwHolder.mTvVolume = (TextView) convertView.findViewById(R.id.tvVolume);
            vwHolder.mTvLoadPlace = (TextView) convertView.findViewById(R.id.tvLoadPlace);
            vwHolder.mTvDumpPlace = (TextView) convertView.findViewById(R.id.tvDumpPlace);
            vwHolder.mTvFee = (TextView) convertView.findViewById(R.id.tvFee);
            vwHolder.mTvDriver = (TextView)convertView.findViewById(R.id.tvDriver);
            vwHolder.mImgBtnAction = (ImageButton)convertView.findViewById(R.id.btnAction);
            vwHolder.mLyRootContainer = (LinearLayout)convertView.findViewById(R.id.lyRootContainer);
            vwHolder.mRlTitle = (RelativeLayout)convertView.findViewById(R.id.rlTitle);
            vwHolder.mLyFee = (LinearLayout)convertView.findViewById(R.id.lyFee);
            vwHolder.mLyDriver = (LinearLayout)convertView.findViewById(R.id.lyDriver);
            vwHolder.mLyCarIdNo = (LinearLayout)convertView.findViewById(R.id.lyCarIdNo);
            vwHolder.mTvCarIdNo = (TextView)convertView.findViewById(R.id.tvCarIdNo);

            convertView.setTag(vwHolder);
        } else {
            vwHolder = (ViewHolder)convertView.getTag();
        }

        // Rebind the action on every call so recycled rows act on their current item.
        handleClick(convertView, item);

        vwHolder.mTvStatus.setText(item.getStatusLabel());
        vwHolder.mTvWaybillNo.setText(item.getCargoCd());
        vwHolder.mTvName.setText(item.getCargoName());
        vwHolder.mTvLoadPlace.setText(item.getLoadPlace());
        vwHolder.mTvDumpPlace.setText(item.getDumpPlace());
        vwHolder.mTvWeight.setText(item.getWeightLabel());
        vwHolder.mTvVolume.setText(item.getVolumeLabel());
        vwHolder.mTvFee.setText(item.getFreightFee());
        // Name and phone are joined by a single space into one line.
        vwHolder.mTvDriver.setText(item.getDriverName() + " " + item.getDriverPhoneNo());
        // A fixed label is put in front of the plate number.
        vwHolder.mTvCarIdNo.setText("车牌号：" + item.getCarIdNo());

        // The checks run in this order, so an item for which several state tests hold takes the
        // first matching scheme. Each branch sets the background, title colour, action image and
        // all three optional sections, so a recycled row keeps nothing from its previous item.
        if (item.isWaitConfirm()) {
            vwHolder.mLyRootContainer.setBackgroundResource(R.drawable.board_wait_for_confirming);
            // Colour literals are ARGB ints with alpha 0xff, so the title bar is fully opaque.
            vwHolder.mRlTitle.setBackgroundColor(0xfffeca4c);
            vwHolder.mImgBtnAction.setImageResource(R.drawable.btn_trace_cancel);

            vwHolder.mLyFee.setVisibility(View.GONE);
            vwHolder.mLyDriver.setVisibility(View.GONE);
            vwHolder.mLyCarIdNo.setVisibility(View.GONE);

        } else if (item.isWaitPay()) {
            vwHolder.mLyRootContainer.setBackgroundResource(R.drawable.board_wait_for_paying);
            vwHolder.mRlTitle.setBackgroundColor(0xfffa4f52);
            vwHolder.mImgBtnAction.setImageResource(R.drawable.btn_trace_pay);

            vwHolder.mLyFee.setVisibility(View.VISIBLE);
            vwHolder.mLyDriver.setVisibility(View.GONE);
            vwHolder.mLyCarIdNo.setVisibility(View.GONE);

        } else if (item.isCarAssigned()) {
            vwHolder.mLyRootContainer.setBackgroundResource(R.drawable.board_car_assigned);
            vwHolder.mRlTitle.setBackgroundColor(0xff2cb2fb);
            vwHolder.mImgBtnAction.setImageResource(R.drawable.btn_trace_check);

            vwHolder.mLyFee.setVisibility(View.VISIBLE);
            vwHolder.mLyDriver.setVisibility(View.VISIBLE);
            vwHolder.mLyCarIdNo.setVisibility(View.VISIBLE);

        } else {
            // Any other state reuses the car-assigned board and title colour, blanks the action
            // image with a transparent resource, and shows only the fee section.
            vwHolder.mLyRootContainer.setBackgroundResource(R.drawable.board_car_assigned);
            vwHolder.mRlTitle.setBackgroundColor(0xff2cb2fb);
            vwHolder.mImgBtnAction.setImageResource(android.R.color.transparent);

            vwHolder.mLyFee.setVisibility(View.VISIBLE);
            vwHolder.mLyDriver.setVisibility(View.GONE);
            vwHolder.mLyCarIdNo.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The listener captures this call's item and replaces any listener from an earlier binding of
     * the same view. Only wait-for-payment items act, as a tap on their row does.
     */
    private void handleClick(View convertView, final TraceItem item) {
        convertView.findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isWaitPay()) {
                    // Taps the row itself, whose fragment opens the payment and reloads once paid.
                    AdapterView<?> list = (AdapterView<?>) convertView.getParent();
                    // getPositionForView finds this row's current position, which may differ from
                    // the position at bind time. The cast above needs the row to be a direct child
                    // of the AdapterView.
                    list.performItemClick(convertView, list.getPositionForView(convertView), 0);
                } else if (item.isCarAssigned()) {

                }
            }
        });
    }

    /**
     * Caches a row's child views so each bind skips the lookups. One instance is stored as the tag
     * of each inflated row.
     */
    private static class ViewHolder {
        public TextView mTvDate;
        public TextView mTvStatus;
        public TextView mTvWaybillNo;
        public TextView mTvName;
        public TextView mTvWeight;
        public TextView mTvVolume;
        public TextView mTvLoadPlace;
        public TextView mTvDumpPlace;
        public TextView mTvFee;
        public TextView mTvDriver;
        public ImageButton mImgBtnAction;

        public LinearLayout mLyRootContainer;
        public RelativeLayout mRlTitle;
        public LinearLayout mLyFee;
        public LinearLayout mLyDriver;

        public LinearLayout mLyCarIdNo;
        public TextView mTvCarIdNo;
    }
}
