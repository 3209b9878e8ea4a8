/*
 * Loads the members grid page by page. Refresh and load-more set pageNum and isRefresh, then
 * httpGetList cancels any running request, builds the query from the saved filter, and replaces or
 * extends profilesList, which the adapter reads by reference. Bus events for block changes and
 * profile updates either edit the list in place or start a new refresh. onDestroy cancels the
 * request and leaves the bus. The Retrofit service is created once and shared by all instances.
 */
package com.ixrovio.dating.browse.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.browse.R;
import com.ixrovio.dating.browse.adapter.BrowseAdapter;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Members list, sorted by the sort key of the saved filter (newest, last login or nearby) and
 * paged 15 at a time with pull-to-refresh and load-more. The server applies the filters kept in my
 * profile (gender, age, region); the filters kept only on the device (sexuality, role, body type,
 * height, distance from my GPS position) are sent with each request.
 */
@Layout(layout = "fragment_browse")
public class BrowseFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener {
    protected static final int PAGE_SIZE = 15;

    @BindView
    protected RecyclerView mRecyclerView;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    protected DataLoadingLayout mDataLoadLayout;
    @BindView
    protected TextView tvFilterTips;

    protected BrowseAdapter adapter;
    protected List<ProfileBean> profilesList = new ArrayList<>();
    protected int pageNum = 1;
    private boolean isRefresh = true;
    private Call<ProfileListRes> listCall;

    private static BrowseService mService;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two spans per row, matching the two-column card size the adapter computes.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        makeAdapter();
        mRefreshLayout.setRefreshListener(this);
        initFiltersTips();
        // The loading state is shown before the first request; the callbacks replace it with
        // content, the empty view or the error view.
        mDataLoadLayout.showLoading();
        onRefresh();
        // The check avoids a second registration on the bus when the view is created again while
        // the fragment object lives on.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void makeAdapter() {
        adapter = new BrowseAdapter(mContext, profilesList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Shows the line inviting the user to the advanced filters.
     */
    protected void initFiltersTips() {
        if (tvFilterTips != null) {
            tvFilterTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetList();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        isRefresh = false;
        httpGetList();
    }

    private void httpGetList() {
        // Only one list request is kept: starting a new one cancels the previous one, so only the
        // latest request is awaited.
        if (listCall != null) {
            listCall.cancel();
        }
        // isRefresh is copied because a later refresh or load-more can change the field before
        // this response arrives; the callback must finish the gesture that started it.
        final boolean refresh = isRefresh;
        listCall = getService().getProfilesList(makeParams());
        listCall.enqueue(new OKHttpCallBack<ProfileListRes>() {
            @Override
            public void onSuccess(Call<ProfileListRes> call, ProfileListRes res) {
                if (!isAdded()) {
                    return;
                }
                // A refresh replaces the list only once the new page has arrived, so the old cards
                // stay visible while it loads.
                if (refresh) {
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                List<ProfileBean> list = res == null ? null : res.getRes();
                if (list != null && !list.isEmpty()) {
                    profilesList.addAll(list);
                } else if (!refresh) {
                    // Nothing more: the next load-more asks for the same page again.
                    pageNum--;
                }
                // The whole set is redrawn because a refresh may have replaced every row.
                adapter.notifyDataSetChanged();
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes res, Call<ProfileListRes> call) {
                if (!isAdded()) {
                    return;
                }
                // Both indicators are stopped since either gesture may have started this request.
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
                // A failed load-more gives back its page number so the next attempt asks for the
                // same page; e.g. pageNum 3 fails and returns to 2, and the next load-more
                // requests 3 again.
                if (!refresh) {
                    pageNum--;
                }
                // The full-screen error only replaces an empty list; with rows already shown, the
                // user keeps them and can pull again.
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showNetworkError(v -> {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    });
                }
            }
        });
    }

    /**
     * Page, sort key and the filters that only the device knows.
     */
    private Map<String, Object> makeParams() {
        FilterBean filter = FilterBean.getInstance();
        Map<String, Object> params = new HashMap<>();
        // pageNum is read when the request is built, so refresh and load-more must set it before
        // calling httpGetList.
        params.put("page_num", pageNum);
        params.put("page_size", PAGE_SIZE);
        String sortBy = filter.getSortBy();
        // "Swipe" only switches to the swipe screen; it is no server sort key.
        if (!"login_time".equals(sortBy) && !"distance".equals(sortBy)) {
            sortBy = "create_at";
        }
        params.put("sort_by", sortBy);
        // Zero counts as unset here, so only filters with a positive value are sent.
        if (filter.getSexuality() > 0) {
            params.put("sexuality", filter.getSexuality());
        }
        if (filter.getRoles() > 0) {
            params.put("role", filter.getRoles());
        }
        if (filter.getBodyType() > 0) {
            params.put("body_type", filter.getBodyType());
        }
        if (filter.getMinHeight() > 0) {
            params.put("min_height", filter.getMinHeight());
        }
        if (filter.getMaxHeight() > 0) {
            params.put("max_height", filter.getMaxHeight());
        }
        if (filter.getLocationType() > 0) {
            params.put("location_type", filter.getLocationType());
        }
        // Coordinates and distance are sent only for location type 3, and only when both
        // coordinates are stored.
        if (filter.getLocationType() == 3 && !TextUtils.isEmpty(filter.getGpsLat())
                && !TextUtils.isEmpty(filter.getGpsLon())) {
            params.put("latitude", filter.getGpsLat());
            params.put("longitude", filter.getGpsLon());
            String[] options = ViewUtils.getStringArray(R.array.filterDistanceOptions);
            int index = filter.getDistanceIndex();
            // The distance text is taken from the options array by the saved index; an index
            // outside the array sends no distance.
            if (index >= 0 && index < options.length) {
                params.put("distance", options[index]);
            }
        }
        return params;
    }

    @OnClick(ids = {"btnFilter", "tvFilterTips"})
    public void onFilterClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        RouteX.getInstance().make(mContext).build("FilterActivity").navigation();
    }

    /**
     * A blocked user leaves the list at once; after an unblock the list is loaded again.
     */
    @Subscribe
    public void onBlockChangedEvent(BlockChangedEvent event) {
        if (event == null || !isAdded()) {
            return;
        }
        // Removal goes by user id through the iterator, so every row of that user is dropped,
        // duplicates included, without a new request.
        if (event.isBlocked()) {
            Iterator<ProfileBean> iterator = profilesList.iterator();
            while (iterator.hasNext()) {
                ProfileBean bean = iterator.next();
                if (bean != null && bean.getId() == event.getUserID()) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // An unblocked user cannot be put back locally, so the list is refreshed through the
            // refresh layout instead.
            mRefreshLayout.startRefresh();
        }
    }

    /**
     * My profile or filters changed: the list is loaded again from the top.
     */
    @Subscribe
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        if (!isAdded()) {
            return;
        }
        mRefreshLayout.startRefresh();
        // Scrolling to the top keeps the view on the first page, which the refresh replaces.
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onDestroy() {
        // The running request is cancelled as the fragment goes away; the callbacks also check
        // isAdded before touching views.
        if (listCall != null) {
            listCall.cancel();
        }
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * synchronized makes the lazy creation happen once even if two threads ask at the same moment;
     * the service then stays in the static field for every instance.
     */
    private static synchronized BrowseService getService() {
        if (mService == null) {
            mService = RestClient.createHttpService(BrowseService.class, RestClient.builder);
        }
        return mService;
    }

    /**
     * Members list endpoint of the browse module.
     */
    public interface BrowseService {
        @GET("app/browse/get_list")
        Call<ProfileListRes> getProfilesList(@QueryMap Map<String, Object> params);
    }

    /**
     * One page of members.
     */
    public static class ProfileListRes extends BaseRes {
        /**
         * Stays null when the response has no res field; onSuccess treats that like an empty page.
         */
        private List<ProfileBean> res;

        public List<ProfileBean> getRes() {
            return res;
        }

        public void setRes(List<ProfileBean> res) {
            this.res = res;
        }
    }
}
