/*
 * Loads the blocked-member list page by page into blockedList, the list the adapter is built on.
 * onRefresh goes back to page 1 and onLoadMore moves to the next page, and both call
 * httpGetBlockList. The callback reads the shared isRefresh flag to decide whether to replace the
 * list or append to it. The loading layout switches between the loading, content, empty and
 * network-error states, and the adapter's size listener shows the empty state once it reports 0.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.model.BlockUsersResBean;
import com.ixrovio.dating.basic.settings.adapter.BlockUsersAdapter;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The members I blocked (GET app/contacts/get_blocked_list, 20 a page), with pull to refresh and
 * load more. Rows are unblocked by BlockUsersAdapter; an empty list shows the empty state.
 */
@Layout(layout = "activity_block_users")
public class BlockUsersActivity extends PluginManagerActivity implements DataRefreshLayout.OnRefreshListener {

    private static final int PAGE_SIZE = 20;

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private DataLoadingLayout mDataLoadLayout;

    /**
     * Cleared on a refresh and appended to on load more, then shown through notifyDataSetChanged.
     */
    private final List<BlockUsersResBean.BlockUserBean> blockedList = new ArrayList<>();
    private BlockUsersAdapter mAdapter;
    /**
     * Counts from 1: onRefresh sets it to 1, each onLoadMore adds 1, and a failed load more takes
     * it back by 1.
     */
    private int pageNum = 1;
    /**
     * Set before each request and read when the response arrives, to choose between replacing and
     * appending.
     */
    private boolean isRefresh;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_block_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BlockUsersAdapter(this, blockedList);
        // When the listener reports a size of 0, the empty state replaces the list.
        mAdapter.setListener(size -> {
            if (size == 0) {
                showEmpty();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshListener(this);

        // Only the first load shows the full-page loading state; later refreshes show just the
        // pull indicator.
        mDataLoadLayout.showLoading();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetBlockList();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        isRefresh = false;
        httpGetBlockList();
    }

    private void httpGetBlockList() {
        HttpApiClient.getBlockList(pageNum, PAGE_SIZE).enqueue(new OKHttpCallBack<BlockUsersResBean>() {
            @Override
            public void onSuccess(Call<BlockUsersResBean> call, BlockUsersResBean res) {
                // The page may have closed while the request ran, and then no views are touched.
                if (isFinished()) {
                    return;
                }
                // A refresh replaces the list with page 1, while a load more appends the new page
                // after the rows already shown.
                if (isRefresh) {
                    blockedList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                // A missing body or list adds nothing, so a refresh with no data ends in the empty
                // state.
                if (res != null && res.getRes() != null) {
                    blockedList.addAll(res.getRes());
                }
                mAdapter.notifyDataSetChanged();
                if (blockedList.isEmpty()) {
                    showEmpty();
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes res) {
                if (isFinished()) {
                    return;
                }
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    // The failed page is asked again on the next load more.
                    pageNum--;
                    mRefreshLayout.finishLoadmore();
                }
                // The error page shows only when nothing is listed. Rows already on screen stay,
                // and its retry button reloads from page 1.
                if (blockedList.isEmpty()) {
                    mDataLoadLayout.showNetworkError(v -> {
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    });
                }
            }
        });
    }

    /**
     * Used both for an empty response and when the adapter reports 0 rows. Its button shows
     * loading and reloads from page 1.
     */
    private void showEmpty() {
        mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_blocked_users_empty), v -> {
            mDataLoadLayout.showLoading();
            onRefresh();
        });
    }
}
