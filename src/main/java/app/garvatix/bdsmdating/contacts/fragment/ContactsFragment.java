/*
 * Hosts four contact lists (matches, likes me, my likes, visitors) in a ViewPager under a row of
 * tab labels, and keeps the selected label, the pager page and a tab code in step. The tab code in
 * currentTab differs from the pager index, so setCurrentPage, onTabClick and the event handlers
 * each translate between them. Tab changes arrive from the fragment arguments, invalidate, label
 * clicks and TabSwitchEvent on the bus. On resume, and when it becomes visible, it fetches notice
 * counts, broadcasts them as NoticeUpdateEvent and draws badges on three labels. The child lists
 * trigger the same fetch, and this fragment redraws its badges from that event.
 */
package app.garvatix.bdsmdating.contacts.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.cache.AppTabCache;
import app.garvatix.bdsmdating.contacts.adapter.ContactsPageAdapter;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.fragment.LikesMeFragment;
import com.ixrovio.dating.contacts.fragment.MatchedFragment;
import com.ixrovio.dating.contacts.fragment.MyLikesFragment;
import com.ixrovio.dating.contacts.fragment.ViewedMeFragment;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.TabCacheBean;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@Layout(layout = "fragment_contacts")
public class ContactsFragment extends BaseFragment {

    /**
     * Pager positions. They follow the order in which pages are added to pageList in
     * onViewCreated, and they are not the tab codes kept in currentTab.
     */
    private static final int PAGE_INDEX_MATCHED = 0;
    private static final int PAGE_INDEX_LIKE_ME = 1;
    private static final int PAGE_INDEX_I_LIKE = 2;
    private static final int PAGE_INDEX_VISITORS = 3;

    @BindView
    private TextView mTabMatches;
    @BindView
    private TextView mTabLikesMe;
    @BindView
    private TextView mTabLikes;
    @BindView
    private TextView mTabVisitors;
    @BindView
    private ViewPager mBottomLayout;

    private ViewedMeFragment mViewedMeFragment;
    private LikesMeFragment mLikesMeFragment;
    private MyLikesFragment mMyLikesFragment;
    private MatchedFragment mMatchedFragment;

    private String currentPageStr;
    /**
     * Holds a tab code, not a pager index. For example, code 4 selects mTabLikesMe and pager page
     * 1.
     */
    private int currentTab = PAGE_INDEX_MATCHED;
    private List<BaseFragment> pageList = new ArrayList<>(4);
    private ContactsPageAdapter pageAdapter;
    /**
     * The label currently marked selected. setCurrentPage clears it when set, and onTabClick
     * always clears it, before the next label is chosen.
     */
    private View selectTabView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The "extra_target_tab" argument picks the starting tab code. It falls back to 0
        // (matches) when the key is absent.
        Bundle bundle = getArguments();
        if (bundle != null) currentTab = bundle.getInt("extra_target_tab", 0);

        // The list is cleared first so a second call does not append another set of pages. The add
        // order must match the PAGE_INDEX constants.
        pageList.clear();
        mMatchedFragment = (MatchedFragment) RouteM.get("MatchedFragment");
        pageList.add(mMatchedFragment);
        mLikesMeFragment = (LikesMeFragment) RouteM.get("LikesMeFragment");
        pageList.add(mLikesMeFragment);
        mMyLikesFragment = (MyLikesFragment) RouteM.get("MyLikesFragment");
        pageList.add(mMyLikesFragment);
        mViewedMeFragment = (ViewedMeFragment) RouteM.get("ViewedMeFragment");
        pageList.add(mViewedMeFragment);

        pageAdapter = new ContactsPageAdapter(getChildFragmentManager(), pageList);
        mBottomLayout.setAdapter(pageAdapter);
        // Keeps one page on each side of the current page alive in the pager.
        mBottomLayout.setOffscreenPageLimit(1);
        setCurrentPage();
        // Registration is guarded so that repeated view creation does not register twice. Both
        // onDetach and onDestroy unregister.
        if (!BusProvider.getInstance().isRegistered(this)) BusProvider.getInstance().register(this);
    }

    /**
     * Applies the current value of currentTab to both the label selection and the pager, so
     * currentTab must be set before calling it.
     */
    private void setCurrentPage() {
        if (selectTabView != null) selectTabView.setSelected(false);
        // tab codes: 0 matched, 4 likes me, 1 my likes, 2 visitors
        if (currentTab == 0) {
            selectTabView = mTabMatches;
            mBottomLayout.setCurrentItem(PAGE_INDEX_MATCHED);
        } else if (currentTab == 4) {
            selectTabView = mTabLikesMe;
            mBottomLayout.setCurrentItem(PAGE_INDEX_LIKE_ME);
        } else if (currentTab == 1) {
            selectTabView = mTabLikes;
            mBottomLayout.setCurrentItem(PAGE_INDEX_I_LIKE);
        } else if (currentTab == 2) {
            selectTabView = mTabVisitors;
            mBottomLayout.setCurrentItem(PAGE_INDEX_VISITORS);
        }
        selectTabView.setSelected(true);
    }

    @Override
    public void invalidate(Bundle bundle) {
        // A null bundle is ignored and the current tab stays as it is.
        if (null == bundle) return;
        boolean isRefresh = false;
        if (null != bundle) {
            currentTab = bundle.getInt("extra_target_tab", 0);
            isRefresh = bundle.getBoolean("extra_is_refresh", false);
        }
        setCurrentPage();
        // When "extra_is_refresh" is true, a ComingNewEvent carrying the tab code is posted for
        // the child lists that subscribe to it.
        if (isRefresh) BusProvider.getInstance().post(new ComingNewEvent(currentTab));
    }

    @Override
    protected void onHiddenChanged() {
        // Fetches notices only when the change leaves the fragment visible.
        if (isVisible()) httpGetNotice();
    }

    @Override
    public void onResume() {
        super.onResume();
        httpGetNotice();
    }

    private void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean response) {
                // A null response or null payload is dropped without touching the badges.
                if (response == null || response.getRes() == null) return;
                // Posting shares the counts with other subscribers, and the direct call below
                // updates this fragment's badges at once.
                BusProvider.getInstance().post(new NoticeUpdateEvent(response.getRes()));
                onNoticeGot(response.getRes());
            }
        });
    }

    private void onNoticeGot(NoticeBean noticeBean) {
        // Each of three labels gets a badge with its own count, at top centre with a -20 offset.
        // The my-likes label gets no badge.
        ViewUtils.makeBadgeView(mContext, mTabMatches, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                -20.0F, noticeBean.getNewMatches());
        ViewUtils.makeBadgeView(mContext, mTabLikesMe, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                -20.0F, noticeBean.getNewLikes());
        ViewUtils.makeBadgeView(mContext, mTabVisitors, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                -20.0F, noticeBean.getNewVisitors());
    }

    @OnClick(ids = "btnMessage")
    public void onMessageClick(View view) {
        // Repeated rapid taps are dropped.
        if (ViewUtils.isFastClick()) return;

        TabCacheBean tabCacheBean = TabCacheBean.getInstance();
        // Tab 4 is stored in the shared TabCacheBean and persisted with cache() before the switch
        // is announced. While this fragment is registered, the posted TabSwitchEvent(4) also
        // reaches onTabSwitch here.
        tabCacheBean.setCurrentTab(4);
        tabCacheBean.cache();

        BusProvider.getInstance().post(new TabSwitchEvent(4));
    }

    @OnClick(ids = {"mTabMatches", "mTabLikesMe", "mTabLikes", "mTabVisitors"})
    public void onTabClick(View v) {
        if (ViewUtils.isFastClick()) return;

        int id = v.getId();
        // Tapping the label that is already selected does nothing, so the stored tab is not
        // rewritten.
        if (selectTabView.getId() == id) return;
        selectTabView.setSelected(false);
        if (id == R.id.mTabMatches) {
            selectTabView = mTabMatches;
            currentTab = 0;
            mBottomLayout.setCurrentItem(PAGE_INDEX_MATCHED);
        } else if (id == R.id.mTabLikesMe) {
            selectTabView = mTabLikesMe;
            currentTab = 4;
            mBottomLayout.setCurrentItem(PAGE_INDEX_LIKE_ME);
        } else if (id == R.id.mTabLikes) {
            selectTabView = mTabLikes;
            currentTab = 1;
            mBottomLayout.setCurrentItem(PAGE_INDEX_I_LIKE);
        } else if (id == R.id.mTabVisitors) {
            selectTabView = mTabVisitors;
            currentTab = 2;
            mBottomLayout.setCurrentItem(PAGE_INDEX_VISITORS);
        }
        // Only clicks write the contacts tab to AppTabCache. Changes made through setCurrentPage
        // are not stored.
        AppTabCache.getInstance().setContactsTab(currentTab);
        selectTabView.setSelected(true);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        // Events without a notice payload are ignored.
        if (null == event || event.getNoticeBean() == null) return;
        onNoticeGot(event.getNoticeBean());
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onTabSwitch(TabSwitchEvent event) {
        // Negative tab codes are ignored. Any other value replaces currentTab before the pager
        // moves.
        if (event == null || event.tab <= -1) return;
        currentTab = event.tab;
        setCurrentPage();
    }

    @Override
    public void onDetach() {
        // The isRegistered guards make whichever of onDetach and onDestroy runs second a no-op.
        if (BusProvider.getInstance().isRegistered(this)) BusProvider.getInstance().unregister(this);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (BusProvider.getInstance().isRegistered(this)) BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

}
