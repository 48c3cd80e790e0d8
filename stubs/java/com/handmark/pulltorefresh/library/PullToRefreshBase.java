/*
 * Stand-in for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase),
 * which no Maven registry here serves. A layout that wraps a scrolling view, keeps the refresh state
 * and calls OnRefreshListener2; the subclass detects the pulls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** A direction of refresh; the app's screens handle both. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private OnRefreshListener2<T> onRefreshListener;
    /** The direction of the refresh under way, or null when there is none. */
    private Mode refreshingFrom;
    protected final LoadingLayout headerLayout;
    protected final LoadingLayout footerLayout;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新");
        footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载");
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshingFrom != null;
    }

    /** Shows the refreshing header and then calls onPullDownToRefresh; does nothing while refreshing. */
    public final void setRefreshing() {
        if (!isRefreshing())
            startRefreshing(Mode.PULL_FROM_START);
    }

    /**
     * Enters the refresh state for a pull from the given end and then calls the matching listener
     * method. The call is posted, as the library calls it once its header has scrolled into view.
     */
    protected final void startRefreshing(final Mode from) {
        refreshingFrom = from;
        (from == Mode.PULL_FROM_START ? headerLayout : footerLayout).refreshing();
        post(new Runnable() {
            @Override
            public void run() {
                if (onRefreshListener == null)
                    return;
                if (from == Mode.PULL_FROM_START)
                    onRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                else
                    onRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
            }
        });
    }

    /** Ends the refresh state and hides the header and footer. */
    public final void onRefreshComplete() {
        refreshingFrom = null;
        headerLayout.reset();
        footerLayout.reset();
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) headerLayout.pullLabel = label;
                if (includeEnd) footerLayout.pullLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) headerLayout.releaseLabel = label;
                if (includeEnd) footerLayout.releaseLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) headerLayout.refreshingLabel = label;
                if (includeEnd) footerLayout.refreshingLabel = label;
            }
        };
    }

    /** A header or footer row: a text that is hidden unless a pull or a refresh is under way. */
    protected static class LoadingLayout extends FrameLayout {
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel = "正在加载...";
        private final TextView labelTv;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            labelTv = new TextView(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            labelTv.setPadding(0, pad, 0, pad);
            labelTv.setGravity(Gravity.CENTER);
            labelTv.setVisibility(GONE);
            addView(labelTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /** Shows the pull text, or the release text once the pull is long enough. */
        void pulled(boolean readyToRefresh) {
            show(readyToRefresh ? releaseLabel : pullLabel);
        }

        void refreshing() {
            show(refreshingLabel);
        }

        void reset() {
            labelTv.setVisibility(GONE);
        }

        private void show(CharSequence label) {
            labelTv.setText(label);
            labelTv.setVisibility(VISIBLE);
        }
    }
}
