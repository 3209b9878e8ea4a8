/*
 * Shows a paged list of people who viewed the user, fetched from the server and rendered from
 * profilesList by a VisitorsAdapter. Pull-to-refresh, load-more and the retry buttons all go
 * through httpGetProfiles, whose callback replaces or extends profilesList, marks which first-page
 * visitors are visible and sets the empty view and upgrade bar. onViewCreated wires everything and
 * starts the first refresh and bus registration, which onDetach and onDestroy undo along with
 * cancelling the pending call. Opening the payment page sets isOpenBilling; on the next resume, a
 * user still without gold may get a tips dialog whose button reloads the list and later shows the
 * rate dialog.
 */
package com.ixrovio.dating.contacts.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.adapter.VisitorsAdapter;
import com.ixrovio.dating.contacts.dialog.FreeTipsDialog;
import com.ixrovio.dating.contacts.http.HttpApiClient;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.dialog.RateUsDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.RateUsUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 曾看过我展示界面
 */
@Layout(layout = "fragment_viewed_me")
public class ViewedMeFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener, VisitorsAdapter.OnItemOperateListener, FreeTipsDialog.OnButtonClickListener {
    /**
     * Delay of 5 * 1000 = 5000 ms before onButtonClick shows the rate dialog.
     */
    protected static final int DELAY_TIME_SHOW_RATE = 5 * 1000;
    /**
     * On the first page, only the first 3 visitors with status 1 are marked visible.
     */
    protected static final int TOTAL_VISIBLE_CNT = 3;

    @BindView
    protected DataLoadingLayout mDataLoadLayout;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    protected RecyclerView mRecyclerView;
    @BindView
    private ViewGroup mUpgradeLayout;

    @BindView
    private TextView btnContinue;

    protected VisitorsAdapter adapter;

    /**
     * Whether the request started last is a refresh; each request keeps its own value for its
     * answer.
     */
    private boolean isRefresh;
    /**
     * Starts at 1; onRefresh resets it to 1 and onLoadMore increments it before the request is
     * built.
     */
    private int pageNum = 1;

    /**
     * Passed to the adapter in makeAdapter; onSuccess clears and appends to it and then calls
     * notifyDataSetChanged.
     */
    protected List<VisitorResBean.VisitorBean> profilesList = new ArrayList<>();

    /**
     * Set when the payment page is opened, from onUpgradeClick or the adapter's onOpenBilling, and
     * cleared by showRateUs on a later resume.
     */
    private boolean isOpenBilling = false;
    /**
     * 记录当前页面一共展示多少行
     */
    private int visibleCnt = 0;
    private boolean isProfileNeedCompleted = false;

    /**
     * Holds only the most recently started request, so onDetach and onDestroy cancel that one.
     */
    private Call<VisitorResBean> getDataCall;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // makeAdapter must run before the next line, which uses the adapter it creates.
        setLayoutManager();
        makeAdapter();
        adapter.setOperateListener(this);
        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setRefreshListener(this);

        // The loading view is shown until the first answer or error replaces it.
        mDataLoadLayout.showLoading();
        onRefresh();

        // The check avoids registering twice when the view is created again for the same fragment.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void setLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    protected void makeAdapter() {
        adapter = new VisitorsAdapter(mContext, profilesList);
    }

    @Override
    public void onResume() {
        super.onResume();

        showRateUs();
    }

    protected void showRateUs() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        // The flag is cleared before the limit checks, so one visit to the payment page gives at
        // most one chance at the tips dialog.
        if (isOpenBilling && profileBean != null && profileBean.getGold() <= 0) {
            isOpenBilling = false;

            boolean isCountLess = RateUsUtils.isShowRateUs(2);
            boolean isTimeout = RateUsUtils.canShowRateInLimitTime("cache_key_rate_time");
            //如果不符合显示条数和时间限制，不展示
            if (!(isCountLess && isTimeout)) {
                return;
            }

            FreeTipsDialog tipsDialog = FreeTipsDialog.newInstance(R.string.label_rate_us_visitor, "viewed_me");
            tipsDialog.setOnButtonClickListener(this);
            tipsDialog.show(getFragmentManager(), "FreeTipsDialog");
        }
    }

    @Override
    public void onRefresh() {
        // A refresh starts counting visible visitors and pages from scratch.
        visibleCnt = 0;
        pageNum = 1;
        isRefresh = true;
        httpGetProfiles();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        isRefresh = false;
        httpGetProfiles();
    }

    private void httpGetProfiles() {
        final int pageSize = 15;
        // Copied into a final local so this answer is handled as the request it was, even if
        // another request changes isRefresh before it returns.
        final boolean refresh = isRefresh;
        getDataCall = HttpApiClient.getVisitorList(pageNum, pageSize);
        getDataCall.enqueue(new OKHttpCallBack<VisitorResBean>() {
            @Override
            public void onSuccess(Call<VisitorResBean> call, VisitorResBean response) {
                // A refresh replaces the list with this page; a load-more appends to it.
                if (refresh) {
                    visibleCnt = 0;
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();

                // A null or empty result adds nothing, but the adapter is still notified and the
                // empty state is still decided below.
                if (response != null && response.getRes() != null && !response.getRes().isEmpty()) {
                    profilesList.addAll(response.getRes());
                }
                onVisitorsGot(response);
                adapter.notifyDataSetChanged();
                changeContinueBtnVisibility();

                // With nothing to show, the custom empty view replaces the list and the upgrade
                // bar is hidden.
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showCustom();

                    mUpgradeLayout.setVisibility(View.GONE);
                } else {
                    mDataLoadLayout.showContent();

                    // 非金牌用户且允许展示升级页时，显示升级按钮
                    if (BaseApp.getInstance().getMyProfile().getGold() == 0 &&
                            UpgradePageM.getInstance().isShowUpgrade("ViewedMeActivity")) {
                        mUpgradeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mUpgradeLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(BaseRes errorRes, final Call<VisitorResBean> call) {
                // A failed refresh or load-more ends its indicator. Retry always restarts from
                // page 1, even when the failed request was a load-more.
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
                // The retry handler ignores fast repeat taps and cancels the failed call before
                // refreshing again.
                mDataLoadLayout.showNetworkError(view -> {
                    if (ViewUtils.isFastClick()) {
                        return;
                    }
                    if (call != null) {
                        call.cancel();
                    }
                    mDataLoadLayout.showLoading();
                    onRefresh();
                });
            }
        });
    }

    /**
     * 访客信息获取完成
     */
    protected void onVisitorsGot(VisitorResBean response) {
        // Marks visibility only when isRate is positive, the total visible count is positive and
        // the page has visitors; otherwise the response is left as it came. Example on page 1 with
        // statuses 1, 0, 1, 1, 1: the status-1 visitors get true, true, true, false, and
        // visibleCnt ends at 4. On later pages visibleCnt still counts up, but no flags are set.
        boolean isTrue;
        if (response == null || response.isRate <= 0)
            isTrue = false;
        else if (response.getTotalVisibleCnt() <= 0) //总数不大于0，逻辑异常
            isTrue = false;
        else if (response.getRes() == null || response.getRes().isEmpty()) //数据集合异常
            isTrue = false;
        else
            isTrue = true;

        if (isTrue) {
            List<VisitorResBean.VisitorBean> list = response.getRes();
            for (VisitorResBean.VisitorBean visitorBean : list) {
                if (visitorBean.getStatus() == 1) {
                    if (pageNum == 1) {
                        visitorBean.setVisible(visibleCnt < TOTAL_VISIBLE_CNT);
                    }
                    visibleCnt++;
                }
            }
        }
    }

    private void changeContinueBtnVisibility() {
        boolean isGold = AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold());

        // Nothing changes unless the list has visitors and isProfileNeedCompleted is set; then the
        // button shows only for users whose gold counts as gold to AppUtils.isGold.
        if (profilesList.isEmpty() || !isProfileNeedCompleted) {
            return;
        }
        btnContinue.setVisibility(((!profilesList.isEmpty()) && isProfileNeedCompleted && isGold) ? View.VISIBLE : View.GONE);
    }

    @Override
    @OnClick(ids = {"btnRefresh", "btnContinue"})
    public void onClick(View view) {
        // Taps that come too soon after the previous one are ignored.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnRefresh) {
            onRefreshClick();
        } else if (id == R.id.btnContinue) {
            RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();
        }
    }

    protected void onRefreshClick() {
        // Opens the main screen on its browse tab.
        Bundle args = new Bundle();
        args.putSerializable("extra_target_menu_item", TabMenuItem.TAB_MENU_BROWSE);
        RouteX.getInstance().make(mContext).build("MainActivity").with(args).navigation();
    }

    @OnClick(ids = "btnSubscribe")
    public void onUpgradeClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Set before navigating so showRateUs sees it when this page resumes.
        isOpenBilling = true;
        RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
    }

    @OnClick(ids = "btnRetry")
    public void onRetryClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        mDataLoadLayout.showLoading();
        onRefresh();
    }

    /**
     * 用户升级事件
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if (event != null) {
            // A gold value of 0 shows the upgrade bar, anything else hides it, and the rows are
            // rebound.
            mUpgradeLayout.setVisibility(event.gold == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent event) {
        // Acts only for tab 2: scrolls to the top and starts the refresh indicator.
        if (event != null && event.getTab() == 2) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.startRefresh();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The isRegistered check keeps this and onDestroy from unregistering twice.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        if (getDataCall != null) {
            getDataCall.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        if (getDataCall != null) {
            getDataCall.cancel();
        }
    }

    @Override
    public void onItemOperate(int position) {
        // An operation on position 0 switches the page to the custom view.
        if (position == 0) {
            mDataLoadLayout.showCustom();
        }
    }

    @Override
    public void onOpenBilling() {
        isOpenBilling = true;
    }

    @Override
    public void onButtonClick() {
        // Reloads at once; the rate dialog follows 5000 ms later on the current thread's Looper,
        // unless the page has left the screen or its state is saved by then.
        onRefresh();

        // The check stops the dialog from being shown after the fragment has left its activity or
        // once its state is saved, when a FragmentManager transaction would throw.
        new Handler().postDelayed(() -> {
            if (!isAdded() || isStateSaved()) {
                return;
            }
            RateUsDialog rateUsDialog = RateUsDialog.newInstance();
            rateUsDialog.setListener(RateUsUtils.getRateUsListener(null));
            rateUsDialog.show(getFragmentManager(), "RateUsDialog");
        }, DELAY_TIME_SHOW_RATE);
    }
}
