/*
 * Stand-in for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshListView),
 * which no Maven registry here serves. A layout view wrapping a ListView whose one header row and one
 * footer row show the pull and refresh texts. Pulling down at the top refreshes from the start;
 * pulling up at the end, or scrolling down to the last row, refreshes from the end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's list attributes (divider, selector...) apply to the inner list.
        final ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        lv.addHeaderView(headerLayout, null, false);
        lv.addFooterView(footerLayout, null, false);
        final float threshold = 60 * context.getResources().getDisplayMetrics().density;

        lv.setOnTouchListener(new OnTouchListener() {
            private float downY;
            private Mode pulling;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRefreshing())
                    return false;
                float dy = event.getY() - downY;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        pulling = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pulling = dy > 0 && atStart(lv) ? Mode.PULL_FROM_START
                                : dy < 0 && atEnd(lv) ? Mode.PULL_FROM_END : null;
                        if (pulling == Mode.PULL_FROM_START) headerLayout.pulled(dy > threshold);
                        else headerLayout.reset();
                        if (pulling == Mode.PULL_FROM_END) footerLayout.pulled(-dy > threshold);
                        else footerLayout.reset();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        headerLayout.reset();
                        footerLayout.reset();
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && pulling != null && Math.abs(dy) > threshold)
                            startRefreshing(pulling);
                        pulling = null;
                        break;
                }
                return false;
            }
        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirst;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a move of the list counts, so a short list that shows its end does not keep
                // asking for more.
                if (firstVisibleItem != lastFirst && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isRefreshing())
                    startRefreshing(Mode.PULL_FROM_END);
                lastFirst = firstVisibleItem;
            }
        });
        return lv;
    }

    private static boolean atStart(ListView lv) {
        return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= 0);
    }

    private static boolean atEnd(ListView lv) {
        return lv.getLastVisiblePosition() == lv.getCount() - 1
                && (lv.getChildCount() == 0 || lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Positions count the header row, so the adapter's item n is at position n + 1. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
