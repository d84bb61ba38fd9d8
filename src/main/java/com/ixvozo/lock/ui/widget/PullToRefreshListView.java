/*
 * The loading and hasMore flags decide both what the footer shows and whether a scroll may start a
 * load. onScrollStateChanged sets loading and calls the listener. The caller then calls
 * onLoadMoreComplete to clear it, and setHasMore(false) once the last page is in. The header and
 * footer are added as non-selectable views in the constructor, so data rows start at adapter
 * position 1 and the count always includes two extra rows.
 */
package com.ixvozo.lock.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvozo.ilock.R;

/**
 * A ListView with a header row at position 0 and a footer that shows loading, more, or the end
 * of the list. A scroll by the user that stops at the end while more remain calls onLoadMore once,
 * until onLoadMoreComplete; a layout alone never does, so a page that failed waits for the next scroll.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private final View header;
    private final ProgressBar progress;
    private final TextView more;
    private OnLoadMoreListener listener;
    private boolean loading;
    /**
     * Starts true so the footer first shows the more label.
     */
    private boolean hasMore = true;
    /**
     * Stays null until setHasMore runs; after that it is shown whenever hasMore is false and
     * nothing is loading.
     */
    private String endText;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = View.inflate(context, R.layout.pull_to_refresh_header, null);
        View footer = View.inflate(context, R.layout.pull_to_refresh_footer, null);
        progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
        more = (TextView) footer.findViewById(R.id.listview_foot_more);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
        // Runs with loading false and hasMore true, so the progress bar is hidden and the more
        // label is shown.
        showFooter();
    }

    public void setMode(Mode mode) {
        // PULL_FROM_END is the only mode and hides the header; a null mode shows it.
        header.setVisibility(mode == Mode.PULL_FROM_END ? View.GONE : View.VISIBLE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void onLoadMoreComplete() {
        loading = false;
        showFooter();
    }

    public void setHasMore(boolean hasMore) {
        setHasMore(hasMore, getResources().getString(R.string.pull_to_refresh_not_moredata_label));
    }

    public void setHasMore(boolean hasMore, String endText) {
        this.hasMore = hasMore;
        this.endText = endText;
        showFooter();
    }

    private void showFooter() {
        // Loading takes precedence over the end text, so a load already running keeps its label
        // even after setHasMore(false).
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        more.setText(loading ? getResources().getString(R.string.pull_to_refresh_loading_label)
                : hasMore ? getResources().getString(R.string.pull_to_refresh_more_label) : endText);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The IDLE state only comes after a scroll ends, so a layout never triggers a load. The
        // count test skips a list that holds only the header and footer (count 2). The last test
        // needs the footer in view: with 10 apps the count is 12, so a load starts when position
        // 11 is visible.
        if (scrollState == SCROLL_STATE_IDLE && listener != null && hasMore && !loading
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            // Set before the listener runs, so a second idle state during the fetch starts no
            // second load.
            loading = true;
            showFooter();
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public enum Mode {
        PULL_FROM_END
    }

    public interface OnLoadMoreListener {

        void onLoadMore();
    }
}
