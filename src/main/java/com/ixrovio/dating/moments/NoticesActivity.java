/*
 * Shows a paged list of moment notices with pull-to-refresh and load-more. onRefresh and
 * onLoadMore set pageNum and isRefresh, then httpGetNoticesList requests 15 items of that page.
 * Its callback either replaces noticesList or appends to it, and then chooses the loading layout's
 * content, empty or network-error state. The adapter shares noticesList. initUI shows the loading
 * state and starts the first refresh. The network-error retry and the btnRefresh click both start
 * again from page one.
 */
package com.ixrovio.dating.moments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.moments.adapter.NoticesAdapter;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentsNoticeBean;
import com.ixrovio.dating.moments.model.NoticeResBean;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@Layout(layout = "activity_moment_notices")
public class NoticesActivity extends PluginManagerActivity implements DataRefreshLayout.OnRefreshListener {
    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private TextView emptyStateTitleTextView;

    /**
     * The adapter holds this same list object, so the list is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<MomentsNoticeBean> noticesList = new ArrayList<>();
    private NoticesAdapter adapter;
    /**
     * Holds the most recent request; each fetch overwrites it.
     */
    private Call<NoticeResBean> getDataCall;

    /**
     * 1-based page index: reset to 1 on refresh and raised by one for each load-more.
     */
    private int pageNum = 1;

    private boolean isRefresh;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_notices_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        adapter = new NoticesAdapter(mContext, noticesList);
        mRecyclerView.setAdapter(adapter);

        mRefreshLayout.setRefreshListener(this);
        emptyStateTitleTextView.setText(R.string.tips_empty_notice);
        mDataLoadLayout.showLoading();

        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetNoticesList();
    }

    @Override
    public void onLoadMore() {
        // After the first refresh this asks for page 2, and the result is appended to the list.
        pageNum += 1;
        isRefresh = false;
        httpGetNoticesList();
    }

    private void httpGetNoticesList() {
        // Copied to a final local so the callback sees the mode of this request, even if a later
        // call changes isRefresh before the response arrives.
        final boolean refresh = isRefresh;
        // The second argument is the page size, 15 items.
        getDataCall = HttpApiClient.getNoticeList(pageNum, 15);
        getDataCall.enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean response) {
                // Whether this request was a refresh decides whether the list is replaced or the
                // new page is appended, and which refresh indicator is stopped.
                if (refresh) {
                    noticesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();

                // A null or empty response adds nothing; after a refresh the list then stays
                // empty.
                if (response != null && response.getRes() != null && !response.getRes().isEmpty()) {
                    noticesList.addAll(response.getRes());
                }

                adapter.notifyDataSetChanged();
                // An empty list shows the custom empty state, whose title initUI set to the
                // no-notices text.
                if (noticesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes errorRes, final Call<NoticeResBean> retryCall) {
                // A failed refresh or load-more ends its indicator.
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
                // The retry always restarts from page one, whichever request failed.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) return;
                        // The failed call passed to this callback is cancelled, and a new refresh
                        // request is made instead.
                        if (retryCall != null) retryCall.cancel();
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    @OnClick(ids = {"btnRefresh"})
    public void onRefreshClick(View v) {
        if (ViewUtils.isFastClick()) return;
        mDataLoadLayout.showLoading();
        onRefresh();
    }
}
