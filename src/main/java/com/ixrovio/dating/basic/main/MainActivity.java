package com.ixrovio.dating.basic.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.main.widget.TabMenuLayout;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.response.UnreadMsgRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.RateUsUtils;
import com.ixrovio.library.rxbus.event.MsgUpdateEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * Main screen: a tab bar whose items (TabMenuItem numbers) show fragments in flContentFrame.
 * Fragments are added once and then shown/hidden by route name. Notices and unread messages are
 * fetched on resume and shown as badges.
 */
@Layout(layout = "activity_main", hasToolBar = false)
public class MainActivity extends PluginManagerActivity implements TabMenuLayout.OnTabItemClickListener {

    @BindView
    protected TabMenuLayout mTabMenuLayout;

    /**
     * Selected menu item, a TabMenuItem number.
     */
    protected int currentMenuItem = -1;

    /**
     * Route name of the fragment now shown in flContentFrame; hidden when another one opens.
     */
    protected String currentPageStr;

    /**
     * Starts from "extra_target_menu_item", else from app_default_menu_item.
     */
    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        currentMenuItem = intent == null ? -1 : intent.getIntExtra("extra_target_menu_item", -1);
        if (-1 == currentMenuItem) {
            currentMenuItem = ViewUtils.getInteger(R.integer.app_default_menu_item);
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
        mTabMenuLayout.setOnTabItemClickListener(this);
        showMenuItem(null);
        // Signed in: chat connects now, so a chat opened from any page can send.
        IMessageManager messageManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (messageManager != null) {
            messageManager.connectServer();
        }
        // The rate-us prompts follow the server's answer, kept by RateUsUtils.
        RateUsUtils.getCanRate();
    }

    /**
     * Opened again (e.g. from a notification or "back to browse"): the target item is read anew.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String shownBefore = currentPageStr;
        currentMenuItem = -1;
        getExtraData();
        showMenuItem(shownBefore);
    }

    /**
     * Clicks the current item; when getExtraData has just opened another page (a notice's
     * Connections) the item is only marked, so that page is not opened twice.
     */
    private void showMenuItem(String shownBefore) {
        if (TextUtils.equals(shownBefore, currentPageStr)) {
            mTabMenuLayout.performItemClick(currentMenuItem);
        } else {
            mTabMenuLayout.setItemFocus(currentMenuItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        httpGetNotice();
        httpGetUnreadMsg();
    }

    @Override
    public void onTabItemClick(int menuItem) {
        switch (menuItem) {
            case TabMenuItem.TAB_MENU_BROWSE:
                openPage("BrowseFragment", null);
                break;
            case TabMenuItem.TAB_MENU_PROFILE:
                openPage("ProfilesFragment", null);
                break;
            case TabMenuItem.TAB_MENU_MESSAGE:
                openPage("ConversionFragment", null);
                break;
            case TabMenuItem.TAB_MENU_SWIPE:
                openPage("SwipeFragment", null);
                break;
            case TabMenuItem.TAB_MENU_MOMENTS:
                openPage("MomentsFragment", null);
                break;
            case TabMenuItem.TAB_MENU_CONNECTION:
                openLikes(false);
                return;
            case TabMenuItem.TAB_MENU_VISITORS:
                openVisitors();
                return;
            default:
                // Items without a page in this app (date, bottle, egg, hugs, pickit).
                return;
        }
        currentMenuItem = menuItem;
    }

    /**
     * Shows the fragment of the route in flContentFrame and hides the one shown before.
     */
    protected void openPage(String route, Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = bundle == null ? new Bundle() : bundle;
        if (currentPageStr == null) {
            RouteX.getInstance().make(fm).build(route).with(args)
                    .navigation(R.id.flContentFrame, fm.beginTransaction(), true);
        } else {
            RouteX.getInstance().make(fm).build(route, currentPageStr).with(args)
                    .navigation(R.id.flContentFrame, fm.beginTransaction(), true);
        }
        currentPageStr = route;
    }

    /**
     * Shows the people who viewed me.
     */
    protected void openVisitors() {
        currentMenuItem = TabMenuItem.TAB_MENU_VISITORS;
        openPage("ViewedMeFragment", null);
    }

    /**
     * Shows the people who like me; refresh asks the list to reload.
     */
    protected void openLikes(boolean refresh) {
        currentMenuItem = TabMenuItem.TAB_MENU_CONNECTION;
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_refresh", refresh);
        openPage("LikesMeFragment", bundle);
    }

    /**
     * GET app/profile/get_notice; the result goes to onNoticeGot. Failures stay silent.
     */
    protected void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean res) {
                if (!isFinished() && res != null && res.getRes() != null) {
                    onNoticeGot(res.getRes());
                }
            }

            @Override
            public void onError(BaseRes res) {
            }
        });
    }

    /**
     * New visitors, likes and matches make the Connections badge.
     */
    protected void onNoticeGot(NoticeBean noticeBean) {
        mTabMenuLayout.showConnectionRed(noticeBean.getNewVisitors() + noticeBean.getNewLikes()
                + noticeBean.getNewMatches());
    }

    /**
     * GET app/message/get_unread_msg; the count goes to the Messages badge.
     */
    protected void httpGetUnreadMsg() {
        RestClient.getUnreadMsg()
                .enqueue(new OKHttpCallBack<UnreadMsgRes>() {
                    @Override
                    public void onSuccess(Call<UnreadMsgRes> call, UnreadMsgRes res) {
                        if (!isFinished() && res != null) {
                            mTabMenuLayout.showMessageRed(res.getRes());
                        }
                    }

                    @Override
                    public void onError(BaseRes res) {
                    }
                });
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onTabSwitch(TabSwitchEvent event) {
        if (event != null && event.tab > -1) {
            mTabMenuLayout.performItemClick(event.tab);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        if (event != null && event.getNoticeBean() != null) {
            onNoticeGot(event.getNoticeBean());
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onMsgUpdateEvent(MsgUpdateEvent event) {
        httpGetUnreadMsg();
    }

    /**
     * Back on the network: badges are fetched again.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        httpGetNotice();
        httpGetUnreadMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
