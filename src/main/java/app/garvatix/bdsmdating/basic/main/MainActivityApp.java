/*
 * Handles the main screen's tabs and opening from push notices. When the launch intent carries a
 * push bundle, getExtraData picks the starting tab from the notice type. A message notice first
 * connects the message service. A like, match or visit notice commits the contacts fragment with a
 * sub-tab chosen by openContacts. onTabItemClick handles the swipe and connection tabs itself and
 * passes every other tab to the parent. currentPageStr tracks the fragment now shown, so each
 * navigation knows which page it replaces. Main-thread bus subscribers update the red-dot badges
 * and turn tab-switch events into tab changes.
 */
package app.garvatix.bdsmdating.basic.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.cache.AppTabCache;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.main.MainActivity;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.google.fcm.FCMMessageConstant;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.MessageUnreadChangeEvent;
import com.ixrovio.library.rxbus.event.MsgUpdateEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_main", hasToolBar = false)
public class MainActivityApp extends MainActivity {

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getBundleExtra("push_notice_bundle_extra") != null) {
            // The explicit target-tab extra is read first and is -1 when absent. The notice type
            // below may overwrite it, and a value still at -1 falls through to the resource
            // default at the end.
            currentMenuItem = intent.getIntExtra("extra_target_menu_item", -1);
            Bundle bundle = intent.getBundleExtra("push_notice_bundle_extra");
            if (null != bundle) {
                // A bundle with no type key counts as a message notice.
                int type = bundle.getInt("type", FCMMessageConstant.NOTICE_TYPE_MESSAGE_YOU);
                if (type == FCMMessageConstant.NOTICE_TYPE_MESSAGE_YOU) {
                    IMessageManager iMessageManager = (IMessageManager)
                            RouteM.get("MessageManagerImp");
                    if (null != iMessageManager) {
                        // The server connection is opened before switching to the message tab. If
                        // nothing is registered under this route name, only the tab changes.
                        iMessageManager.connectServer();
                    }
                    currentMenuItem = TabMenuItem.TAB_MENU_MESSAGE;
                } else if (type == FCMMessageConstant.NOTICE_TYPE_MATCH_LIKE
                        || type == FCMMessageConstant.NOTICE_TYPE_MATCHED
                        || type == FCMMessageConstant.NOTICE_TYPE_VISIT_YOU) {
                    currentMenuItem = TabMenuItem.TAB_MENU_CONNECTION;
                    // The contacts fragment is committed here in a new transaction. This is
                    // skipped when isFinished reports true, but the tab is still set to
                    // connection.
                    if (!isFinished()) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        openContacts(fragmentManager, fragmentManager.beginTransaction());
                    }
                }
            }
        }

        // Reached when there is no push bundle or no extra, and the notice type matched none of
        // the branches above.
        if (-1 == currentMenuItem)
            currentMenuItem = ViewUtils.getInteger(R.integer.app_default_menu_item);
    }

    private void openContacts(FragmentManager fm, FragmentTransaction ft) {
        // Maps the notice type to a contacts sub-tab index: like gives 4, matched gives 0, visit
        // gives 2, and anything else keeps 0. For example, a visit notice opens sub-tab 2 with a
        // forced refresh.
        int targetTab = 0;
        Intent intent = getIntent();
        if (intent != null && intent.getBundleExtra("push_notice_bundle_extra") != null) {
            int type = intent.getBundleExtra("push_notice_bundle_extra")
                    .getInt("type", FCMMessageConstant.NOTICE_TYPE_MESSAGE_YOU);
            if (type == FCMMessageConstant.NOTICE_TYPE_MATCH_LIKE) {
                targetTab = 4;
            } else if (type == FCMMessageConstant.NOTICE_TYPE_MATCHED) {
                targetTab = 0;
            } else if (type == FCMMessageConstant.NOTICE_TYPE_VISIT_YOU) {
                targetTab = 2;
            }
        }

        // The chosen sub-tab is stored so that a later tap on the connection tab in onTabItemClick
        // reopens the same sub-tab.
        AppTabCache.getInstance().setContactsTab(targetTab);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_target_tab", targetTab);
        bundle.putBoolean("extra_is_refresh", true);
        RouteX.getInstance().make(fm).build("ContactsFragment").with(bundle)
                .navigation(R.id.flContentFrame, ft);
        // This must be updated after every navigation, because the next navigation passes it as
        // the page being replaced.
        currentPageStr = "ContactsFragment";
    }

    @Override
    protected void openVisitors() {
        // Only records the connection tab as current; no fragment is opened here.
        currentMenuItem = TabMenuItem.TAB_MENU_CONNECTION;
    }

    @Override
    protected void openLikes(boolean refresh) {
        currentMenuItem = TabMenuItem.TAB_MENU_CONNECTION;
    }

    @Override
    public void onTabItemClick(int menuItem) {
        if (menuItem == TabMenuItem.TAB_MENU_SWIPE || menuItem == TabMenuItem.TAB_MENU_CONNECTION) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (menuItem == TabMenuItem.TAB_MENU_SWIPE) {
                // The swipe page is shown with the browse item highlighted in the tab bar.
                mTabMenuLayout.setItemFocus(TabMenuItem.TAB_MENU_BROWSE);
                // currentPageStr is passed as the page being left, then updated to the new one.
                RouteX.getInstance().make(fm).build("SwipeFragment", currentPageStr)
                .navigation(R.id.flContentFrame, ft, true);
                currentPageStr = "SwipeFragment";
            } else if (menuItem == TabMenuItem.TAB_MENU_CONNECTION) {
                Bundle bundle = new Bundle();
                // Reuses the sub-tab last stored in AppTabCache. Unlike the push path, it asks for
                // no refresh.
                bundle.putInt("extra_target_tab", AppTabCache.getInstance().getContactsTab());
                bundle.putBoolean("extra_is_refresh", false);
                RouteX.getInstance().make(fm).build("ContactsFragment", currentPageStr).with(bundle)
                        .navigation(R.id.flContentFrame, ft, true);
                currentPageStr = "ContactsFragment";
            }
        } else {
            super.onTabItemClick(menuItem);
        }
    }

    @Override
    protected void onNoticeGot(NoticeBean noticeBean) {
        // The notice is re-posted on the bus so other subscribers receive it before the badge is
        // updated.
        BusProvider.getInstance().post(noticeBean);
        // The connection badge shows the sum of the three counts. For example, 2 visitors + 1 like
        // + 0 matches gives 3.
        int total = noticeBean.getNewVisitors() + noticeBean.getNewLikes() + noticeBean.getNewMatches();
        mTabMenuLayout.showConnectionRed(total);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onTabSwitch(TabSwitchEvent event) {
        // Null events and negative tabs are ignored. Swipe and browse bypass the tab layout's
        // click and go straight to onTabItemClick after the browse item is focused.
        if (event != null && event.tab > -1) {
            if (event.tab != TabMenuItem.TAB_MENU_SWIPE && event.tab != TabMenuItem.TAB_MENU_BROWSE) {
                mTabMenuLayout.performItemClick(event.tab);
            } else {
                mTabMenuLayout.setItemFocus(TabMenuItem.TAB_MENU_BROWSE);
                onTabItemClick(event.tab);
            }
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        if (event != null && event.getNoticeBean() != null) {
            onNoticeGot(event.getNoticeBean());
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onMsgUpdateEvent(MsgUpdateEvent event) {
        super.onMsgUpdateEvent(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onMessageUnreadChangeEvent(MessageUnreadChangeEvent event) {
        // Only the message badge changes; the connection badge is driven by onNoticeGot.
        if (event != null) {
            mTabMenuLayout.showMessageRed(event.unreadCnt);
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {

    }

    @Override
    protected void httpGetUnreadMsg() {

    }
}
