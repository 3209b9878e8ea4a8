/*
 * Extends SwipeRefreshLayout so one OnRefreshListener gets both pull-to-refresh and load-more
 * requests. The constructor installs an internal pull listener that forwards to mRefreshListener.
 * On inflate, the first RecyclerView found depth-first among the children gets a scroll listener;
 * if none is found then, the search is repeated when a listener is set. Load-more is guarded by
 * the isLoadingMore flag, which only finishLoadmore() clears, and is skipped while a refresh is
 * shown.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container that also asks for the next page when its RecyclerView is scrolled to
 * the bottom. Each request stays pending until finishRefreshing() / finishLoadmore() is called.
 */
public class DataRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener mRefreshListener;
    private boolean isLoadingMore;
    private RecyclerView mRecyclerView;

    /**
     * Attached to at most one RecyclerView at a time; attachRecyclerView moves it when the target
     * changes.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Only a downward scroll that reaches the end asks for more, once per page.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                // loadMore decides whether this actually asks the listener.
                loadMore();
            }
        }
    };

    public DataRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public DataRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // The internal listener is registered on the superclass once. The app's listener is stored
        // separately, so it can be swapped or cleared without re-registering.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Searches the inflated children for a RecyclerView.
        attachRecyclerView(findRecyclerView(this));
    }

    /**
     * Depth-first in child order: the first RecyclerView met wins. Returns null when there is
     * none.
     */
    private RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void attachRecyclerView(RecyclerView recyclerView) {
        // Re-attaching the same RecyclerView is skipped, so it never gets the scroll listener
        // twice.
        if (recyclerView == null || recyclerView == mRecyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.mRefreshListener = listener;
        // A RecyclerView added after inflation is picked up here, on the first listener set after
        // it exists.
        if (mRecyclerView == null) {
            attachRecyclerView(findRecyclerView(this));
        }
    }

    /**
     * Shows the refresh indicator and asks the listener for fresh data.
     */
    public void startRefresh() {
        // setRefreshing(true) only shows the indicator, so the listener is called directly to
        // start the load.
        setRefreshing(true);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    public void finishLoadmore() {
        // Until this is called, no further onLoadMore is sent, however often the list reaches the
        // bottom.
        isLoadingMore = false;
    }

    private void loadMore() {
        // Nothing is requested while a load-more is pending, while a refresh is showing, or when
        // there is no listener.
        if (isLoadingMore || isRefreshing() || mRefreshListener == null) {
            return;
        }
        isLoadingMore = true;
        mRefreshListener.onLoadMore();
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
