/*
 * Shows one paged list of profiles and keeps it in step with app-wide bus events. Subclasses
 * supply the request, list type, adapter and empty-state text. onViewCreated wires the views,
 * builds the adapter over the shared profilesList, shows the loading state, starts the first
 * refresh and registers on the bus. onRefresh and onLoadMore set pageNum and isRefresh;
 * httpGetProfileList then enqueues the subclass's call, and its callback clears or appends rows,
 * ends the matching indicator and chooses the content, empty or upgrade-banner state. Later like,
 * dislike and upgrade events edit the same list in place, and the bus registration is dropped on
 * detach or destroy.
 */
package com.ixrovio.dating.contacts.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

/**
 * makeAdapter in each subclass must assign adapter backed by profilesList. Load results are
 * written only into that list, followed by notifyDataSetChanged.
 */
public abstract class DataLoadFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener
{
    @BindView
    protected TextView btnSearch;
    @BindView
    private TextView btnSubscribe;
    @BindView
    private TextView btnSwipe;
    @BindView
    protected TextView btnRefresh;

    @BindView
    protected TextView tvOr;
    @BindView
    private TextView emptyStateTitleTextView;
    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    private ViewGroup mUpgradeLayout;
    @BindView
    protected RecyclerView mRecyclerView;

    public LikesListAdapter adapter;
    /**
     * Rows shown by the adapter. Responses, dislike removals and like-flag edits all change this
     * one list and then notify the adapter.
     */
    public List<ProfileBean> profilesList = new ArrayList<>();

    /**
     * Whether the pending response replaces the list (true, set by onRefresh) or appends to it
     * (false, set by onLoadMore). It is read only when the response arrives.
     */
    private boolean isRefresh;
    /**
     * Page to request, starting at 1. Each refresh resets it and each load-more increments it, so
     * a refresh followed by two load-mores requests pages 1, 2 and 3.
     */
    protected int pageNum = 1;
    /**
     * Reset to 0 when a refresh starts and again when a refresh response arrives.
     */
    protected int visibleCnt = 0;
    /**
     * Set true when the adapter reports onOpenBilling; nothing in this class resets it.
     */
    protected boolean isOpenBilling;

    // 1 = likes me, 2 = my likes, 3 = matched
    private int listType;
    /**
     * Latest request, replaced on every refresh or load-more.
     */
    private Call<LikesResBean>  getDataCall;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        setLayoutManager();
        emptyStateTitleTextView.setText(getEmptyTipsRes());
        // The type is read once here; onClick, the load callback and the event handlers all branch
        // on this cached value.
        listType = getListType();
        // Type 1 (likes me) labels btnRefresh for profile editing and btnSubscribe for unlocking
        // likes, while the other types label btnRefresh for discovery; onClick follows the same
        // split. btnRefresh may be absent from the layout, hence the null checks.
        if (listType == 1)
        {
            if (btnRefresh != null)
            {
                btnRefresh.setText(R.string.label_edit_profiles);
            }
            btnSubscribe.setText(R.string.label_unlock_likes);
        }
        else
        {
            if (btnRefresh != null)
            {
                btnRefresh.setText(R.string.btn_discover_new);
            }
        }
        // Hook for subclasses; it does nothing by default.
        displayOperateBtn();

        // Must run before setOperateListener, which uses the adapter that the subclass assigns
        // here.
        makeAdapter();
        adapter.setOperateListener(new LikesListAdapter.OnItemOperateListener() {
            @Override
            public void onItemOperate(int position) {
                // When the adapter reports position 0, the view switches to the same custom state
                // used for an empty list.
                if (position == 0) {
                    mDataLoadLayout.showCustom();
                }
            }

            @Override
            public void onOpenBilling() {
                isOpenBilling = true;
            }
        });

        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setRefreshListener(this);

        // The loading state stays until the first response swaps it for content, the empty state
        // or the network-error view.
        mDataLoadLayout.showLoading();
        onRefresh();
        // The check keeps the fragment from registering twice when its view is created again while
        // still registered.
        if (!BusProvider.getInstance().isRegistered(this))
        {
            BusProvider.getInstance().register(this);
        }
    }

    protected abstract void makeAdapter();

    /**
     * Returns the request for a 1-based page. Returning null skips the load entirely, leaving the
     * loading state and refresh indicators as they are.
     */
    protected abstract Call<LikesResBean> getDataLoadCall(int pageNum);
    protected abstract int getEmptyTipsRes();

    protected void setLayoutManager()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Restarts from page 1. The list is cleared only when the response arrives, so old rows stay
     * visible meanwhile.
     */
    @Override
    public void onRefresh()
    {
        visibleCnt = 0;
        pageNum = 1;
        isRefresh = true;
        httpGetProfileList();
    }

    /**
     * Requests the next page and appends it on success. If that request fails, retrying goes
     * through onRefresh, which restarts at page 1.
     */
    @Override
    public void onLoadMore()
    {
        pageNum++;
        isRefresh = false;
        httpGetProfileList();
    }

    private void httpGetProfileList()
    {
        getDataCall = getDataLoadCall(pageNum);
        if (getDataCall == null) {
            return;
        }

        getDataCall.enqueue(new OKHttpCallBack<LikesResBean>()
        {
            @Override
            public void onSuccess(Call<LikesResBean> call, LikesResBean resBean)
            {
                // Clearing here rather than in onRefresh keeps the old rows on screen until
                // replacements arrive.
                if (isRefresh)
                {
                    visibleCnt = 0;
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                }
                else
                {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showContent();

                // A null body or an empty result adds nothing, so a refresh that returns no rows
                // leaves the list empty and shows the empty state.
                if (resBean != null && resBean.getRes() != null && !resBean.getRes().isEmpty())
                {
                    profilesList.addAll(resBean.getRes());
                }
                adapter.notifyDataSetChanged();

                if (profilesList.isEmpty())
                {
                    mDataLoadLayout.showCustom();
                }
                else
                {
                    mDataLoadLayout.showContent();
                    // The upgrade banner shows only on type 1 with at least one row, when the
                    // user's gold is 0 and UpgradePageM.isShowUpgrade returns true for the key
                    // "LikesMeFragment". Every other case hides it.
                    if (BaseApp.getInstance().getMyProfile().getGold() == 0
                            && listType == 1
                            && UpgradePageM.getInstance().isShowUpgrade("LikesMeFragment"))
                    {
                        mUpgradeLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mUpgradeLayout.setVisibility(View.GONE);
                    }
                }

                // Runs after each successful refresh or load-more, once the views have been
                // updated.
                onDataLoaded(resBean);
            }

            @Override
            public void onError(BaseRes baseRes, final Call<LikesResBean> retryCall)
            {
                // A failed refresh or load-more ends its indicator, so later ones can start.
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
                // The error view's retry restarts from page 1, whichever page failed.
                mDataLoadLayout.showNetworkError(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Taps that come too quickly after the previous one are ignored.
                        if (ViewUtils.isFastClick())
                        {
                            return;
                        }

                        if (retryCall != null)
                        {
                            // The failed call object is cancelled and not reused; onRefresh asks
                            // the subclass for a new request.
                            retryCall.cancel();
                        }

                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    protected void displayOperateBtn()
    {


    }

    protected abstract int getListType();

    protected abstract void onDataLoaded(LikesResBean resBean);

    /**
     * Type 1 opens the profile editor. The other types open the main screen with the browse tab
     * selected through the extra_target_menu_item extra.
     */
    @Override
    @OnClick(ids = "btnRefresh")
    public void onClick(View v)
    {
        if (ViewUtils.isFastClick())
        {
            return;
        }

        if (listType == 1)
        {
            RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_target_menu_item", TabMenuItem.TAB_MENU_BROWSE);
            RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
        }
    }

    /**
     * Switches tabs by posting a bus event instead of starting a screen.
     */
    @OnClick(ids = {"btnSearch", "btnSwipe"})
    public void onBtnClick(View view)
    {
        if (ViewUtils.isFastClick())
        {
            return;
        }

        int id = view.getId();
        if (id == R.id.btnSearch)
        {
            BusProvider.getInstance().post(new TabSwitchEvent(TabMenuItem.TAB_MENU_BROWSE));
        }
        else if (id == R.id.btnSwipe)
        {
            BusProvider.getInstance().post(new TabSwitchEvent(TabMenuItem.TAB_MENU_SWIPE));
        }
    }

    @OnClick(ids = "btnRetry")
    public void onRetryClick(View v)
    {
        if (ViewUtils.isFastClick())
        {
            return;
        }

        mDataLoadLayout.showLoading();
        onRefresh();
    }

    /**
     * Runs on the main thread. Unlike the load path, it uses the gold value from the event and
     * does not consult UpgradePageM.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event)
    {
        if (event != null)
        {
            // Gold 0 shows the banner and any other value hides it; as on loading, it shows only
            // on the likes-me list (type 1) with rows.
            mUpgradeLayout.setVisibility(event.gold == 0 && listType == 1 && !profilesList.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Type 3 (matched) refreshes on a new match and removes the user when unliked; an event that
     * is matched but not liked does both. Type 2 (my likes) refreshes on a like and otherwise
     * removes the user. Type 1 (likes me) keeps its rows and, on an unlike, only clears likedByMe
     * on the matching rows.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLikeProfileEvent(LikeProfileEvent event)
    {
        if (listType == 3)
        {
            if (event.isMatched())
            {
                onRefresh();
            }
            if (!event.isLiked())
            {
                doDislikeEvent(event.getUserID());
            }
        }
        else if (listType == 2)
        {
            if (event.isLiked())
            {
                onRefresh();
            }
            else
            {
                doDislikeEvent(event.getUserID());
            }
        }
        else if (listType == 1)
        {
            if (!event.isLiked()) {
                if (profilesList.isEmpty())
                {
                    return;
                }

                // Every row with the same id is updated, including duplicates.
                for (ProfileBean profile : profilesList) {
                    if (profile.getId() == event.getUserID()) {
                        profile.setLikedByMe(0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes every row for the user through the iterator, which avoids the
     * ConcurrentModificationException that removing inside a for-each would raise. If no rows
     * remain, the empty state is shown.
     */
    private void doDislikeEvent(long userID)
    {
        if (profilesList.isEmpty())
        {
            return;
        }

        for (Iterator<ProfileBean> iterator = profilesList.iterator(); iterator.hasNext();)
        {
            ProfileBean profile = iterator.next();
            if (profile.getId() == userID)
            {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();

        if (profilesList.isEmpty())
        {
            mDataLoadLayout.showCustom();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Unregisters in both onDetach and onDestroy; the isRegistered check makes whichever runs
        // second do nothing.
        if (BusProvider.getInstance().isRegistered(this))
        {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this))
        {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Each subclass passes this value to the adapter when building it in makeAdapter.
     */
    protected abstract boolean canSwipe();
}
