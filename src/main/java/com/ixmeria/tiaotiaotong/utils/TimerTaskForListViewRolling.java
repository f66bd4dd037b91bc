package com.ixmeria.tiaotiaotong.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmeria.tiaotiaotong.model.MessageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Rolls the notices through a ListView: each run scrolls the list on by a small step on the UI
 * thread, and the adapter repeats the notices so the list goes round and round.
 */
public class TimerTaskForListViewRolling extends TimerTask {

    private static final int STEP = 1;

    private Context mContext;
    private ListView mListView;
    private List<MessageItem> mItems = new ArrayList<MessageItem>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public TimerTaskForListViewRolling(ListView listView, Context context, List<MessageItem> items) {
        mContext = context;
        mListView = listView;
        mItems = items;
        mListView.setAdapter(new MyBaseAdapter());
    }

    public TimerTaskForListViewRolling(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollBy(STEP, 0);
            }
        });
    }

    /**
     * A row each notice, showing its name; the notices repeat without end while there are any.
     */
    public class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position % mItems.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(mContext);
                tv.setPadding(16, 8, 16, 8);
            }
            tv.setText(((MessageItem) getItem(position)).getNoticeName());
            return tv;
        }
    }
}
