/*
 * Shows a paged, pull-to-refresh list of access requests fetched from HttpApiClient. onRefresh
 * loads page 1 and replaces the list, and onLoadMore requests the next page and appends it. Both
 * go through httpGetAccessList, which switches the loading layout between loading, content, empty
 * and network-error states. The adapter shares accessBeanList and reports row removals back, so
 * the empty state can show as rows are removed. The most recent request is cancelled when the
 * fragment detaches or is destroyed.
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
import com.ixrovio.library.constant.AppConstant;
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

@Layout(layout = "fragment_request_access")
public class RequestMyAccessFragment extends BaseFragment
        implements DataRefreshLayout.OnRefreshListener {

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private DataLoadingLayout mDataLoadLayout;

    private RequestedAccessAdapter accessAdapter;
    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * reassigned. Otherwise notifyDataSetChanged would redraw a stale list.
     */
    private List<PrivateAccessBean> accessBeanList = new ArrayList<>();
    /**
     * Pages count from 1. It holds the page of the latest request, and a failed load more rolls it
     * back.
     */
    private int pageNum = 1;
    private boolean isRefresh;
    private Call<PrivateAccessRes> dataCall;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        accessAdapter = new RequestedAccessAdapter(mContext, accessBeanList);
        // The adapter calls this after removing a row and passes the number of rows left.
        accessAdapter.setListener(new RequestedAccessAdapter.OnItemOperateListener() {
            @Override
            public void onItemRemoved(int remainingSize) {
                // The empty state is shown only when no rows remain; otherwise the list stays on
                // screen.
                if (remainingSize == 0) {
                    mDataLoadLayout.showEmpty(ViewUtils.getString(
                            R.string.tips_request_my_access_empty),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDataLoadLayout.showLoading();
                                    // A tap on the empty view shows the loading state and reloads
                                    // from page 1.
                                    onRefresh();
                                }
                            });
                }
            }
        });
        mRecyclerView.setAdapter(accessAdapter);

        mRefreshLayout.setRefreshListener(this);

        // The first load shows the full-screen loading state instead of the pull-to-refresh
        // indicator.
        mDataLoadLayout.showLoading();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetAccessList();
    }

    @Override
    public void onLoadMore() {
        // For example, after pages 1 and 2 have loaded, this asks for page 3.
        pageNum ++;
        isRefresh = false;
        httpGetAccessList();
    }

    private void httpGetAccessList() {
        // Each request asks for 15 items. Only the latest call is stored, so cancelling later
        // stops that call alone.
        // Whether this request is a refresh is kept with it, so a load-more started meanwhile
        // does not change how its answer is handled.
        final boolean refresh = isRefresh;
        dataCall = HttpApiClient.getRequestMyAccessList(pageNum, AppConstant.PAGE_SIZE);
        dataCall.enqueue(new OKHttpCallBack<PrivateAccessRes>() {
            @Override
            public void onSuccess(Call<PrivateAccessRes> call, PrivateAccessRes res) {
                // On a refresh the old items are cleared only now, so they stay on screen until
                // new data is ready.
                if (refresh) {
                    accessBeanList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                // The content view is shown before the results are counted. The empty state below
                // replaces it when no rows exist.
                mDataLoadLayout.showContent();

                // A null or empty page adds nothing. A load more that returns no results leaves
                // the list as it was.
                if (res != null && res.getRes() != null
                        && ! res.getRes().isEmpty()) {
                    accessBeanList.addAll(res.getRes());
                }
                accessAdapter.notifyDataSetChanged();

                // The check covers the whole list, so an empty later page does not show the empty
                // state while earlier rows exist.
                if (accessBeanList.isEmpty()) {
                    mDataLoadLayout.showEmpty(ViewUtils.getString(
                            R.string.tips_request_my_access_empty),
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
            public void onError(BaseRes baseRes, final Call<PrivateAccessRes> retryCall) {
                if (!refresh) {
                    // The failed page is asked again on the next load more; the loaded list stays.
                    pageNum--;
                    mRefreshLayout.finishLoadmore();
                    return;
                }
                // A failed refresh replaces the screen with the network-error view. A failed load
                // more keeps the list, as handled above.
                mRefreshLayout.finishRefreshing();
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        if (retryCall != null) {
                            // The failed call object is cancelled, and the retry starts a fresh
                            // page-1 request through onRefresh.
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void onDetach() {
        // Only the latest stored call is cancelled, so an earlier call still in flight is not
        // stopped here.
        if (dataCall != null) {
            dataCall.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (dataCall != null) {
            dataCall.cancel();
        }
        super.onDestroy();
    }
}
