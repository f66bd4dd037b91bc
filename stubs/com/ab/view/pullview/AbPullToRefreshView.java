/*
 * Stand-in for the AndBase library's com.ab.view.pullview.AbPullToRefreshView: a layout around a
 * list that calls the header listener when the list is pulled down at its top, and the footer
 * listener when it is pulled up at its end while load-more is enabled. A pull waits for its
 * finish call before another pull of the same kind is reported.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * This stub adds no header or footer view and moves nothing on screen: a drag past the touch slop
 * at the list's top or end just calls the listener. AndBase's own view shows a pull header and a
 * load-more footer with progress while they run.
 */
public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterLoadListener mFooterListener;
    private boolean mLoadMoreEnable = true;
    private boolean mHeaderRefreshing;
    private boolean mFooterLoading;
    private float mDownY;
    private final int mTouchSlop;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mFooterListener = listener;
    }

    public void setLoadMoreEnable(boolean bEnable) {
        mLoadMoreEnable = bEnable;
    }

    public void onHeaderRefreshFinish() {
        mHeaderRefreshing = false;
    }

    public void onFooterLoadFinish() {
        mFooterLoading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            AbsListView list = (AbsListView) getChildAt(0);
            if (dy > mTouchSlop && isAtTop(list) && !mHeaderRefreshing && mHeaderListener != null) {
                mHeaderRefreshing = true;
                mHeaderListener.onHeaderRefresh(this);
            } else if (dy < -mTouchSlop && isAtEnd(list) && mLoadMoreEnable && !mFooterLoading
                    && mFooterListener != null) {
                mFooterLoading = true;
                mFooterListener.onFooterLoad(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private static boolean isAtTop(AbsListView list) {
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
    }

    private static boolean isAtEnd(AbsListView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
