/*
 * Loads a paged list of private access entries into a RecyclerView through one request method,
 * used both for refresh and for load more. The list instance is shared with the adapter, so each
 * response changes it in place and then notifies the adapter. pageNum records the last page that
 * loaded. Page 1 replaces the list, while later pages are appended. DataLoadingLayout switches
 * between the loading, empty, network error and content states, and the last started call is
 * cancelled in onDestroy.
 */
package com.ixrovio.dating.basic.profiles.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.profiles.adapter.RequestedAccessAdapter;
import com.ixrovio.dating.basic.profiles.model.PrivateAccessBean;
import com.ixrovio.dating.basic.profiles.respanse.PrivateAccessRes;
import com.ixrovio.library.app.BaseFragment;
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
 * The private photo requests I sent to other users, 15 a page, with their state (pending or
 * granted). Pull to refresh reloads page 1, load more fetches the next page.
 */
@Layout(layout = "fragment_request_access")
public class MyRequestedAccessFragment extends BaseFragment
        implements DataRefreshLayout.OnRefreshListener {
    /**
     * Sent as the page size with every request.
     */
    private static final int PAGE_SIZE = 15;

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private DataLoadingLayout mDataLoadLayout;

    private RequestedAccessAdapter accessAdapter;
    /**
     * This same instance is handed to the adapter's constructor, so it is cleared and appended to
     * rather than reassigned.
     */
    private final List<PrivateAccessBean> accessBeanList = new ArrayList<>();
    /**
     * Changed only in onSuccess, so a failed load more asks for the same next page again.
     */
    private int pageNum = 1;
    /**
     * Holds only the most recently started request; it is null until the first load.
     */
    private Call<PrivateAccessRes> dataCall;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        accessAdapter = new RequestedAccessAdapter(mContext, accessBeanList, true);
        mRecyclerView.setAdapter(accessAdapter);
        mRefreshLayout.setRefreshListener(this);

        // The loading state covers the list until the first response arrives.
        mDataLoadLayout.showLoading();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        httpGetAccessList(1);
    }

    @Override
    public void onLoadMore() {
        // Example: after pages 1 and 2 have loaded, pageNum is 2, so this asks for page 3.
        httpGetAccessList(pageNum + 1);
    }

    private void httpGetAccessList(final int page) {
        dataCall = HttpApiClient.getMyRequestedAccessList(page, PAGE_SIZE);
        dataCall.enqueue(new OKHttpCallBack<PrivateAccessRes>() {
            @Override
            public void onSuccess(Call<PrivateAccessRes> call, PrivateAccessRes res) {
                // One callback serves both gestures, so both indicators are finished whichever one
                // started the request.
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
                pageNum = page;
                if (page == 1) {
                    accessBeanList.clear();
                }
                if (res != null && res.getRes() != null) {
                    accessBeanList.addAll(res.getRes());
                }
                accessAdapter.notifyDataSetChanged();

                // The empty state appears only when nothing at all is loaded. A later page that
                // returns no entries keeps the existing entries and shows the content state.
                if (accessBeanList.isEmpty()) {
                    mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_my_requested_access_empty),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDataLoadLayout.showLoading();
                                    onRefresh();
                                }
                            });
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes res, Call<PrivateAccessRes> retryCall) {
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
                // When entries are already shown, a failed refresh or load more keeps them and
                // shows no error.
                if (!accessBeanList.isEmpty()) {
                    return;
                }
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that isFastClick flags are dropped here; the empty-state retry
                        // above has no such check.
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the call held in dataCall is cancelled.
        if (dataCall != null) {
            dataCall.cancel();
        }
        super.onDestroy();
    }
}
