/*
 * Runs the browse list with four sort tabs, using the shared FilterBean's sortBy to pick the
 * highlighted tab and the list order. The Newest, Last Login and Nearby tabs set sortBy and
 * restart the list refresh. The Swipe tab instead posts a TabSwitchEvent asking for the swipe
 * menu. selectTabView remembers the last highlighted tab, so selecting another one first clears
 * it. The block and profile-update handlers are re-declared with @Subscribe on the main thread,
 * and the superclass keeps their handling.
 */
package app.garvatix.bdsmdating.browse.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.browse.adapter.BrowseAdapterApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.browse.fragment.BrowseFragment;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "fragment_browse")
public class BrowseFragmentApp extends BrowseFragment {
    /**
     * Left empty, so the superclass's filter tips are never set up on this screen.
     */
    @Override
    protected void initFiltersTips() {
    }

    @BindView private View btnFilter;
    @BindView private TextView mTabNewest, mTabLastLogin, mTabSwipe, mTabNearby;

    /**
     * The same singleton read by the rest of the browse code, so a sort chosen here outlives this
     * fragment.
     */
    private FilterBean filterBean;
    private View selectTabView;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        filterBean = FilterBean.getInstance();
        String sortBy = filterBean.getSortBy();
        // The default is written before super.onViewCreated, so anything the superclass starts
        // there already has a sort value.
        if (TextUtils.isEmpty(sortBy))
            filterBean.setSortBy("create_at");

        super.onViewCreated(view, savedInstanceState);

        // The value from before the default is passed, but selectTab treats empty the same as
        // "create_at", so Newest is highlighted either way.
        selectTab(sortBy);
    }

    @Override
    protected void onHiddenChanged() {
        String sortBy = filterBean.getSortBy();
        // Applies the same default again when the fragment's hidden state changes, then re-syncs
        // the highlight.
        if (TextUtils.isEmpty(sortBy))
            filterBean.setSortBy("create_at");
        selectTab(sortBy);
    }

    /**
     * Moves the highlight to match a sort value. For "Swipe" or an unknown value, no tab is
     * highlighted and selectTabView keeps pointing at the old, now cleared tab.
     */
    private void selectTab(String sortBy) {
        if (selectTabView != null)
            selectTabView.setSelected(false);
        if (TextUtils.isEmpty(sortBy) || sortBy.equals("create_at")) {
            mTabNewest.setSelected(true);
            selectTabView = mTabNewest;
        } else {
            if (sortBy.equals("login_time")) {
                mTabLastLogin.setSelected(true);
                selectTabView = mTabLastLogin;

            } else if (sortBy.equals("distance")) {
                mTabNearby.setSelected(true);
                selectTabView = mTabNearby;

            } else if (sortBy.equals("Swipe")) {
                // The stored "Swipe" sort makes each re-show post the switch to the swipe menu
                // again.
                openSpark();
            }
        }
    }

    @Override
    protected void makeAdapter() {
        adapter = new BrowseAdapterApp(mContext, profilesList);

        mRecyclerView.setAdapter(adapter);
    }

    @OnClick(ids = {"mTabNewest", "mTabLastLogin", "mTabSwipe", "mTabNearby"})
    public void onTabClick(View v) {
        if (ViewUtils.isFastClick())
            return;
        int id = v.getId();
        // Clicking the tab already selected does nothing. After a start with the Swipe sort or an
        // unknown one, no tab is selected yet.
        if (selectTabView != null && selectTabView.getId() == id)
            return;

        if (selectTabView != null)
            selectTabView.setSelected(false);

        if (id == R.id.mTabNewest) {
            // Newest and Last Login show the filter button, Nearby hides it, and Swipe leaves it
            // as it was.
            btnFilter.setVisibility(View.VISIBLE);
            selectTabView = mTabNewest;
            filterBean.setSortBy("create_at");
            refreshList();

        } else if (id == R.id.mTabLastLogin) {
            btnFilter.setVisibility(View.VISIBLE);
            selectTabView = mTabLastLogin;
            filterBean.setSortBy("login_time");
            refreshList();

        } else if (id == R.id.mTabSwipe) {
            // Swipe saves its sort but does not refresh, because the list is left for the swipe
            // menu.
            selectTabView = mTabSwipe;
            filterBean.setSortBy("Swipe");

        } else if (id == R.id.mTabNearby) {
            btnFilter.setVisibility(View.GONE);
            selectTabView = mTabNearby;
            filterBean.setSortBy("distance");
            refreshList();
        }
        selectTabView.setSelected(true);

        // The switch is posted only after the Swipe tab has been highlighted.
        if (id == R.id.mTabSwipe)
            openSpark();
    }

    private void refreshList() {
        // Starts the pull-to-refresh animation and scrolls to the top, so the re-sorted list is
        // seen from its first item.
        mRefreshLayout.startRefresh();
        mRecyclerView.smoothScrollToPosition(0);
    }

    private void openSpark() {
        // Any subscriber to TabSwitchEvent can act on this request for the swipe menu tab.
        BusProvider.getInstance().post(new TabSwitchEvent(TabMenuItem.TAB_MENU_SWIPE));
    }


    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onBlockChangedEvent(BlockChangedEvent event) {
        super.onBlockChangedEvent(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        super.onProfilesUpdate(event);
    }
}
