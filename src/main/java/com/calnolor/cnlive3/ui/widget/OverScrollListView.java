/*
 * Adds its own header and footer texts in the constructor, so adapter positions sit one past the
 * owner's (setSelection makes up for this). dispatchTouchEvent follows a drag that starts at the
 * top and opens the header to half the drag. A release past the threshold calls OnRefreshListener
 * and holds the header open until stopRefresh. Scrolling to the end and tapping the footer both go
 * through loadMore, which refuses while disabled, loading, refreshing or without rows. loadingMore
 * stays set until stopLoadMore.
 */
package com.calnolor.cnlive3.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.cnlive3.util.SystemTools;

/**
 * ListView with pull to refresh (drag down from the top past the threshold and let go) and load
 * more (reaching the footer once the owner enables it). The owner ends each with stopRefresh and
 * stopLoadMore.
 */
public class OverScrollListView extends ListView implements AbsListView.OnScrollListener {

    public static abstract class OnRefreshListener {
        public abstract void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final TextView headerText;
    private final TextView footerText;
    /**
     * 60 dp in pixels: both the pull needed to refresh and the footer height.
     */
    private final int threshold;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no pull is being followed for the current gesture.
     */
    private float downY = -1;

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = SystemTools.dipToPx(context, 60);
        headerText = addEdge(true);
        footerText = addEdge(false);
        // The footer shows only on a screen that pages and turns it on.
        setLoadMoreEnabled(false);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        setOnScrollListener(this);
    }

    private TextView addEdge(boolean header) {
        LinearLayout wrapper = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        // The header starts at height 0 and grows with the pull; the footer keeps a fixed height.
        wrapper.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, header ? 0 : threshold));
        if (header) {
            // Added as not selectable, so taps on it are not list item clicks.
            addHeaderView(wrapper, null, false);
        } else {
            text.setText("加载更多");
            addFooterView(wrapper, null, false);
        }
        return text;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        footerText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Positions count from the owner's own headers and rows, past this list's refresh header. */
    @Override
    public void setSelection(int position) {
        // The +1 skips the refresh header added in the constructor.
        super.setSelection(position + 1);
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText("加载更多");
    }

    private void setHeaderHeight(int height) {
        // Clamps upward drags, whose pull is negative, to 0.
        headerText.getLayoutParams().height = Math.max(height, 0);
        headerText.requestLayout();
    }

    /** Watches every touch, also those that start on a header such as a banner. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is followed only if it starts at the top while no refresh is running.
                downY = atTop() && !refreshing ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0) {
                    // The header grows by half the finger's travel: with a 120 px threshold, a 240
                    // px drag reaches it.
                    int pull = (int) (ev.getY() - downY) / 2;
                    setHeaderHeight(pull);
                    headerText.setText(pull >= threshold ? "释放立即刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release is measured again, so sliding back under the threshold before
                // letting go cancels the refresh.
                if (downY >= 0 && (ev.getY() - downY) / 2 >= threshold && refreshListener != null) {
                    refreshing = true;
                    setHeaderHeight(threshold);
                    headerText.setText("正在刷新…");
                    refreshListener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                downY = -1;
                break;
        }
        // The event always goes on, so the list still scrolls and clicks as usual.
        return super.dispatchTouchEvent(ev);
    }

    /** Whether the list shows its top: no row above the headers, the first one not scrolled up. */
    private boolean atTop() {
        // An empty list counts as at the top; otherwise a header must be first and not scrolled
        // up.
        return getChildCount() == 0 || (getFirstVisiblePosition() < getHeaderViewsCount()
                && getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void loadMore() {
        // The adapter count includes the headers and footers, so only the two edge views count as
        // no rows.
        boolean hasRows = getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount();
        // loadingMore stops repeated calls from successive scroll events until stopLoadMore.
        if (loadMoreEnabled && !loadingMore && !refreshing && hasRows && loadMoreListener != null) {
            loadingMore = true;
            footerText.setText("正在加载…");
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so this fires when the footer, or the last row if it
        // is hidden, comes into view.
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
