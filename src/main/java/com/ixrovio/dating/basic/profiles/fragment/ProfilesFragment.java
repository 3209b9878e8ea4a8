/*
 * Shows the signed-in user's own profile screen. It fills the header from the cached profile in
 * BaseApp, then asks the server for fresh profile details and notice counts and redraws when they
 * arrive. Visibility changes, resume and bus events re-run the same redraw methods. The stored
 * noticeBean carries the photo-verify status that the verify button checks. The fragment registers
 * on the bus in onViewCreated and unregisters in both onDetach and onDestroy; subclasses extend it
 * through its protected hooks.
 */
package com.ixrovio.dating.basic.profiles.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.widget.PrivilegeLayout;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.rxbus.event.VerifyStatusChangedEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@Layout(layout = "fragment_profiles")
public class ProfilesFragment extends BaseFragment {

    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    protected TextView tvUsername;
    @BindView
    protected TextView tvLabel;
    @BindView
    protected TextView tvRegion;
    @BindView
    protected View ivGold;

    @BindView
    protected View vViewedDot;
    @BindView
    protected View vLikesDot;
    @BindView
    protected View vAccessDot;

    @BindView
    protected View vVerified;
    @BindView
    protected TextView vPending;

    @BindView
    protected TextView tvViewedMe;
    @BindView
    protected TextView tvLikesMe;
    @BindView
    protected TextView tvAccess;

    @BindView
    protected PrivilegeLayout mPrivilegeLayout;
    @BindView
    protected ViewGroup mSubscribeLayout;
    @BindView
    protected ViewGroup mPromptLayout;

    /**
     * This is the last notice received, and it stays null until the first notice reply or
     * NoticeUpdateEvent arrives. The btnVerifyPhoto branch of onClick reads it.
     */
    protected NoticeBean noticeBean;
    /**
     * This holds the simple class names of the pages that checkUpdateNotice closes.
     * makeNoticeRelated rebuilds it on every check.
     */
    protected List<String> noticeRelatedPages = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 初始化基本数据
        BaseApp.getInstance().getMyProfile();
        // The header is drawn from the cached profile straight away, so something is on screen
        // before the two network replies arrive.
        initBasicInfo();

        // 获取通知
        httpGetNotice();

        // 请求用户数据
        httpGetProfilesDetails();

        // 注册事件
        if (! BusProvider.getInstance().isRegistered(this)) {
            // The isRegistered guard stops a second register call when the view is created again
            // on the same fragment instance.
            BusProvider.getInstance().register(this);
        }
    }

    protected void initBasicInfo() {
        ProfileBean bean = BaseApp.getInstance().getMyProfile();
        if (bean == null) {
            // With no cached profile the views keep whatever they showed before, and
            // httpGetProfilesDetails also skips its request.
            return;
        }

        // 头像
        setAvatar(bean.getGender(), bean.getMainPhoto());

        // 用户名称
        tvUsername.setText(bean.getName());

        // 基本信息
        String genderShort = SelectorManager.getInstance()
                .getGenderShort().getData(bean.getGender());
        // The label is the age text and the short gender label joined by a comma. For example,
        // "28" and "M" give "28, M".
        String info = BasicUtils.makeAge(bean) + ", " + genderShort;
        tvLabel.setText(info);

        // 地区
        String region = AppUtils.makeSimpleRegion(bean);
        tvRegion.setText(region);

        // 其它数据
        initOtherBasicInfo(bean);

        // 设置默认状态
        setPrivilegeIndex();

        // 加载UI
        if (mPrivilegeLayout != null) {
            // The privilege layout is reset to position 0 before initUI, so each redraw starts
            // from the first item.
            mPrivilegeLayout.initUI(bean.getGold());
        }
    }

    // 其它数据，供子类扩展
    protected void initOtherBasicInfo(ProfileBean bean) { }

    // 设置用户头像
    protected void setAvatar(String gender, String photo) {
        // The placeholder is chosen by gender and set first, so it shows while the photo loads or
        // if no photo is given. The photo is requested as a square of profile_avatar_size pixels.
        PhotoLoaderUtils.setPlaceholder(ivAvatar, gender);
        int size = ViewUtils.getDimensionPixelSize(R.dimen.profile_avatar_size);
        PhotoLoaderUtils.setAvatar(ivAvatar, photo, size, size,
                null, null);
    }

    // 设置默认展示项
    protected void setPrivilegeIndex() {
        if (mPrivilegeLayout != null) {
            mPrivilegeLayout.setCurrentPos(0);
        }
    }

    @Override
    protected void onHiddenChanged() {
        // isVisible comes from BaseFragment. On show, the cached data is drawn first and then
        // refreshed from the server. On hide, the privilege layout is stopped.
        if (isVisible) {
            // 刷新用户信息
            updateProfileInfo();

            // 刷新数据
            httpGetProfilesDetails();
        } else {
            if (mPrivilegeLayout != null) {
                mPrivilegeLayout.stop();
            }
        }
    }

    protected void httpGetProfilesDetails() {
        // The profile is captured once, so a reply is merged into this same object even if the
        // cache changes meanwhile.
        final ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean == null) {
            return;
        }

        RestClient.getProfilesDetails(profileBean.getId())
                .enqueue(new OKHttpCallBack<GetProfileRes>() {
                    @Override
                    public void onSuccess(Call<GetProfileRes> call,
                                          GetProfileRes res) {
                        if (res == null || res.getRes() == null) {
                            return;
                        }

                        // The reply is merged into the cached profile, and the event lets other
                        // subscribers reload from it. Both local redraws then read the updated
                        // cache.
                        AppUtils.updateProfileCache(profileBean, res.getRes());

                        // 更新数据
                        BusProvider.getInstance().post(new ProfilesUpdateEvent());
                        updateProfileInfo();
                        initBasicInfo();
                    }

                    // On failure the screen keeps showing the cached profile.
                    @Override
                    public void onError(BaseRes baseRes,
                                        Call<GetProfileRes> retryCall) {
                        // Do nothing when data load is failed
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateProfileInfo();
    }

    // 更新UI
    protected void updateProfileInfo() {
        // 设置皇冠
        ProfileBean bean = BaseApp.getInstance().getMyProfile();
        if (bean != null) {
            // The crown icon and mPromptLayout follow the same gold rule, and the upgrade button
            // follows its own rule. The privilege layout is hidden when isShowGold returns true
            // for the user's gold value.
            AppUtils.setGoldIconVisibility(ivGold, bean);
            AppUtils.setUpgradeBtnVisibility(mSubscribeLayout, bean);
            AppUtils.setGoldIconVisibility(mPromptLayout, bean);

            // 特权项
            if (mPrivilegeLayout != null) {
                mPrivilegeLayout.setVisibility(
                        AppUtils.isShowGold(bean.getGold())
                                ? View.GONE : View.VISIBLE);
            }
            setAvatar(bean.getGender(), bean.getMainPhoto());
        }

        // 根据情况更新通知信息
        boolean needUpdate = checkUpdateNotice();
        // A new notice request is made only when a notice-related page was found open and closed.
        // Otherwise the displayed counts are kept.
        if (needUpdate) {
            httpGetNotice();
        }
    }

    // 关闭与通知相关的页面，返回是否存在这样的页面
    protected boolean checkUpdateNotice() {
        makeNoticeRelated();

        boolean isTargetExists = false;
        // Matches are collected first and removed afterwards, so activityStack is not changed
        // while it is being iterated. Pages match by simple class name only, so an activity with
        // that name in any package is closed.
        List<Activity> waitKillList = new ArrayList<>();

        for (Activity activity : ExitApplication.activityStack) {
            String name = activity.getClass().getSimpleName();
            if (noticeRelatedPages.contains(name)) {
                isTargetExists = true;
                waitKillList.add(activity);
            }
        }

        if (! waitKillList.isEmpty()) {
            for (Activity activity : waitKillList) {
                if (activity == null) {
                    continue;
                }

                ExitApplication.activityStack.remove(activity);
                activity.finish();
            }
        }

        return isTargetExists;
    }

    // 通知相关的页面
    protected void makeNoticeRelated() {
        // The list is cleared before it is filled, so repeated calls add no duplicates. A subclass
        // can override this method to change which pages are closed.
        noticeRelatedPages.clear();

        noticeRelatedPages.add("ViewedMeActivity");
        noticeRelatedPages.add("PhotoVerifyActivity");
        noticeRelatedPages.add("PrivatePhotoAccessActivity");
        noticeRelatedPages.add("ContactsLikesActivity");
    }

    // 获取通知
    protected void httpGetNotice() {
        // There is no onError override, so a failure leaves the last counts on screen.
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean bean) {
                if (bean == null || bean.getRes() == null) {
                    return;
                }

                // This fragment is also subscribed to NoticeUpdateEvent, so the posted bean
                // reaches onNoticeUpdateEvent and is applied a second time. onNoticeGot only
                // stores the bean and sets views, so the result is the same.
                onNoticeGot(bean.getRes());
                BusProvider.getInstance().post(
                        new NoticeUpdateEvent(bean.getRes()));
            }
        });
    }

    // 获取到通知
    protected void onNoticeGot(NoticeBean bean) {
        this.noticeBean = bean;
        // Each red dot shows only when its count of new items is above zero. The totals are
        // printed as plain numbers, so 12 becomes "12".
        vViewedDot.setVisibility(noticeBean.getNewVisitors() > 0
                ? View.VISIBLE : View.GONE);
        tvViewedMe.setText(this.noticeBean.getTotalVisitors() + "");
        vLikesDot.setVisibility(noticeBean.getNewLikes() > 0
                ? View.VISIBLE : View.GONE);
        tvLikesMe.setText(this.noticeBean.getTotalLikes() + "");
        vAccessDot.setVisibility(noticeBean.getNewPrivateAccess() > 0
                ? View.VISIBLE : View.GONE);
        tvAccess.setText(this.noticeBean.getTotalPrivateAccess() + "");

        setPhotoVerifyStatus(noticeBean.getPhotoVerifyStatus());
    }

    // 照片认证状态
    protected void setPhotoVerifyStatus(int status) {
        // Only pending and approved get a badge. Any other status hides both badges.
        if (status == StatusConstant.STATUS_VERIFY_PENDDING) { // 审核中
            vPending.setVisibility(View.VISIBLE);
            vVerified.setVisibility(View.GONE);
        } else if (status == StatusConstant.STATUS_VERIFY_APPROVED) { // 已认证
            vPending.setVisibility(View.GONE);
            vVerified.setVisibility(View.VISIBLE);
        } else {
            vPending.setVisibility(View.GONE);
            vVerified.setVisibility(View.GONE);
        }
    }

    @OnClick(ids = {"btnUpgrade"})
    public void onUpgradeClick(View v) {
        // The fast-click guard drops rapid repeated taps, so one tap cannot open the same page
        // twice.
        if (ViewUtils.isFastClick()) {
            return;
        }

        RouteX.getInstance().make(mContext)
                .build("PaymentActivity").navigation();
    }

    @OnClick(ids = {"ivAvatar"})
    public void onPhotoClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        RouteX.getInstance().make(mContext)
                .build("PhotoAlbumsActivity").navigation();
    }

    @OnClick(ids = {"btnSubscribe", "btnEditProfiles",
            "btnPhotoAlbums", "btnVerifyPhoto",
            "btnMoments", "btnSettings",
            "cvViewedMe", "tvViewedMe",
            "cvLikes", "tvLikesMe",
            "btnPrivateAccess"})
    @Override
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        // Each card is reachable through both its container id and its count text id, as with
        // cvViewedMe and tvViewedMe, and both lead to the same page.
        if (id == R.id.btnSubscribe) {
            RouteX.getInstance().make(mContext)
                    .build("PaymentActivity").navigation();

        } else if (id == R.id.btnEditProfiles) {
            RouteX.getInstance().make(mContext)
                    .build("EditProfilesActivity")
                    .navigation();

        } else if (id == R.id.btnPhotoAlbums) {
            RouteX.getInstance().make(mContext)
                    .build("PhotoAlbumsActivity").navigation();

        } else if (id == R.id.btnVerifyPhoto) {
            // 审核中或已认证时不再进入
            // (before the notices have loaded the status is unknown and the page itself checks)
            if (noticeBean != null && (noticeBean.getPhotoVerifyStatus() == StatusConstant.STATUS_VERIFY_PENDDING
                    || noticeBean.getPhotoVerifyStatus() == StatusConstant.STATUS_VERIFY_APPROVED)) {
                return;
            }

            RouteX.getInstance().make(mContext)
                    .build("PhotoVerifyActivity").navigation();

        } else if (id == R.id.btnMoments) {
            ProfileBean bean = BaseApp.getInstance().getMyProfile();
            if (bean == null) {
                return;
            }

            Bundle bundle = new Bundle();
            // The user's own id is passed as the target, so the posts page lists this user's posts
            // under the moments title.
            bundle.putLong("extra_target_id", bean.getId());
            bundle.putString("extra_page_title",
                    ViewUtils.getString(R.string.label_moments_posts_title));
            RouteX.getInstance().make(mContext)
                    .build("UserPostsActivity").with(bundle)
                    .navigation();

        } else if (id == R.id.btnSettings) {
            RouteX.getInstance().make(mContext)
                    .build("SettingsActivity").navigation();

        } else if (id == R.id.cvViewedMe || id == R.id.tvViewedMe) {
            RouteX.getInstance().make(mContext)
                    .build("ViewedMeActivity").navigation();

        } else if (id == R.id.cvLikes || id == R.id.tvLikesMe) {
            RouteX.getInstance().make(mContext)
                    .build("ContactsLikesActivity").navigation();

        } else if (id == R.id.btnPrivateAccess) {
            RouteX.getInstance().make(mContext)
                    .build("PrivatePhotoAccessActivity").navigation();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if (event == null) {
            return;
        }

        // The event carries the new gold value, so the button and crown are updated without
        // waiting for a profile reload. mPromptLayout and the privilege layout are left unchanged
        // here.
        AppUtils.setUpgradeBtnVisibility(mSubscribeLayout, event.gold);
        AppUtils.setGoldIconVisibility(ivGold, event.gold);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onVerifyStatusChangedEvent(VerifyStatusChangedEvent event) {
        if (event == null) {
            return;
        }

        // The stored notice is updated together with the badges, so the btnVerifyPhoto check sees
        // the new status.
        noticeBean.setPhotoVerifyStatus(event.status);
        setPhotoVerifyStatus(event.status);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        if (event == null || event.getNoticeBean() == null) {
            return;
        }

        // Notices fetched by another screen update this screen's dots and counts in the same way
        // as a local fetch.
        onNoticeGot(event.getNoticeBean());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both onDetach and onDestroy unregister from the bus. Any exception the bus throws here
        // is only printed.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
