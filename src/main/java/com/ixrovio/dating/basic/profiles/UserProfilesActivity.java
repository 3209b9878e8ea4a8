/*
 * Shows another member's profile, starting from a provisional ProfileBean built out of the
 * launching intent's extras and then replacing it with the server copy. getExtraData fills userID,
 * the status and that first bean; initUI checks the status, prepares the fading top bar and the
 * photo albums, requests the details and registers for bus events. A successful request wires the
 * block/report menu and fills the page, and the like, unlike and block handlers then flip flags on
 * the shared profileBean field and refresh the matching views. onDestroy cancels the latest
 * details request and undoes the bus registration made in initUI.
 */
package com.ixrovio.dating.basic.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.widget.ProfileMoreLayout;
import com.ixrovio.dating.basic.profiles.widget.ProfilePhotoAlbums;
import com.ixrovio.dating.basic.profiles.widget.ProfilesScrollView;
import com.ixrovio.dating.basic.profiles.widget.UserBasicLayout;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.VerifyBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.RateUsUtils;
import com.ixrovio.library.utils.StatusBarUtil;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.List;

import retrofit2.Call;

/**
 * Description: 查看用户资料页
 */
@Layout(layout = "activity_user_profiles", hasToolBar = false)
public class UserProfilesActivity extends PluginManagerActivity implements ProfilesScrollView.OnTransparentListener {
    public static final int PHOTO_ITEM_SPACE = 15;
    /**
     * Read from the "extra_user_id" extra (0 when the extras carry no such key) and used both for
     * the details request and for the block/report menu.
     */
    protected long userID;

    @BindView
    protected ProfilePhotoAlbums mPhotoAlbums;
    @BindView
    protected DataLoadingLayout mDataLoadLayout;

    // 用户基本信息
    @BindView
    protected TextView tvBasic;
    @BindView
    protected View tvVerified;
    @BindView
    protected TextView tvUsername;
    @BindView
    protected TextView tvRegion;
    @BindView
    protected TextView btnLike;
    @BindView
    protected TextView tvTopBarCenter;
    @BindView
    protected TextView tvBlockedTips;
    @BindView
    protected View ivGold;

    @BindView
    private TextView tvTips;
    @BindView
    private ProfileMoreLayout mProfileMoreLayout;
    @BindView
    private UserBasicLayout mUserBasicLayout;
    // 用户动态
    @BindView
    private FrameLayout mUserDateLayout;
    @BindView
    private TextView tvRole;

    @BindView
    private ProfilesScrollView mScrollView;
    @BindView
    private View vTopBarBg;
    @BindView
    private ViewGroup mTopLayout;

    /**
     * Status from the extras, defaulting to 1 when absent; it only gates initUI before the server
     * copy of the profile arrives.
     */
    private int userStatus = 0;
    /**
     * Built from the extras first, then replaced wholesale in the details callback; listeners read
     * and mutate this field, so they always act on whichever bean is current.
     */
    protected ProfileBean profileBean;
    protected SelectorManager selectorManager = SelectorManager.getInstance();
    protected CustomProgressDialog progressDialog;

    /**
     * Passed unchanged as the second argument of the details request.
     */
    private String openFrom = "";

    @Override
    protected void getExtraData() {
        // When the intent or its extras are missing, every field keeps its default and no
        // provisional bean is built.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                userID = bundle.getLong("extra_user_id");
                String imageUrl = bundle.getString("extra_image_url");
                String username = bundle.getString("extra_username");
                String age = bundle.getString("extra_age");
                String gender = bundle.getString("extra_gender");
                userStatus = bundle.getInt("extra_account_status", 1);
                openFrom = bundle.getString("extra_open_from");

                profileBean = new ProfileBean();
                profileBean.setId(userID);
                profileBean.setName(username);
                // The age extra arrives as a String and is parsed into the bean's int age.
                profileBean.setAge(Integer.parseInt(age));
                profileBean.setMainPhoto(imageUrl);
                profileBean.setGender(gender);
                profileBean.setStatus(userStatus);
            }
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // An unavailable or pending account stops setup here, so no details request is sent, no
        // progress dialog exists and the activity never registers on the bus.
        if (!testUserStatus(userStatus)) {
            return;
        }
        mScrollView.setListener(this);
        // The bar and title start fully transparent; onScrollChanged raises their alpha as the
        // page scrolls.
        vTopBarBg.setAlpha(0f);
        tvTopBarCenter.setAlpha(0f);
        mPhotoAlbums.setFragmentManager(getSupportFragmentManager());
        // The gallery can block the user, so closing it restores the status bar and copies the
        // block result into the bean before refreshing the tips.
        mPhotoAlbums.setOnDismissListener(new PhotoGalleryDialog.OnDismissListener() {
            @Override
            public void onDismiss(int position, boolean hasBlocked) {
                setStatusBarColor();
                if (hasBlocked) {
                    profileBean.setBlockedByMe(1);
                } else {
                    profileBean.setBlockedByMe(0);
                }
                showBlockTips(profileBean);
            }
        });
        // Gender-based placeholder shown until the album photos load; initPage sets it again from
        // the server bean.
        int defaultRes = PhotoLoaderUtils.getPlaceholder(profileBean.getGender());
        mPhotoAlbums.setDefaultAvatarRes(defaultRes);
        mDataLoadLayout.showLoading();
        httpGetProfilesDetails();
        progressDialog = new CustomProgressDialog(mContext);

        // The check keeps a second registration from happening; onDestroy unregisters with the
        // same check.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Returns false for exactly six statuses: it swaps in the custom layout, shows the top bar and
     * hides the more menu. A pending account keeps the user's name as title and shows the pending
     * tip, while the other five show the not-available text in both places. Called once with the
     * extra's status and again with the server's.
     */
    protected boolean testUserStatus(int status) {
        // 0 为审核中，其余为账号不可用的状态
        if (StatusConstant.STATUS_BLOCKED_BY_SYS == status || StatusConstant.STATUS_REMOVED_BY_SYS == status
                || StatusConstant.STATUS_REMOVED_BY_USR == status || StatusConstant.STATUS_PENDDING == status
                || StatusConstant.STATUS_HOLD_BY_BLOCKED_LIMIT == status
                || StatusConstant.STATUS_HOLD_BY_REPORTED_LIMIT == status) {
            mDataLoadLayout.showCustom();
            mTopLayout.setVisibility(View.VISIBLE);

            String centerTitle;
            if (status == StatusConstant.STATUS_PENDDING) {
                centerTitle = profileBean.getName();
            } else {
                centerTitle = ViewUtils.getString(R.string.title_account_not_available);
            }
            tvTopBarCenter.setText(centerTitle);
            tvTips.setText(status == StatusConstant.STATUS_PENDDING ? R.string.tips_account_pending : R.string.title_account_not_available);

            hideMoreLayout();
            return false;
        }
        return true;
    }

    protected void hideMoreLayout() {
        mProfileMoreLayout.setVisibility(View.GONE);
    }

    protected void initBasicInfo() {
        tvTopBarCenter.setText(profileBean.getName());
        tvUsername.setText(profileBean.getName());
        // For age 25 the line reads "25, " followed by the gender label that the selector maps
        // from the stored gender value.
        String basic = profileBean.getAge() + ", " + selectorManager.getGender().getData(profileBean.getGender());
        tvBasic.setText(basic);

        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        List<VerifyBean> verifyBeans = profileBean.getVerifyList();
        // With no verification list, or an empty one, the badge is hidden.
        if (verifyBeans != null && !verifyBeans.isEmpty()) {
            // 找到是否通过真人认证
            boolean isKYC = false;

            // Only the first entry of type "7" decides: the loop breaks on it whether or not it is
            // approved, so later entries of that type are ignored.
            for (VerifyBean verifyBean : verifyBeans) {
                if (verifyBean.getVerifyType().equals("7")) {
                    // KYC
                    if (verifyBean.getVerifyStatus() == StatusConstant.STATUS_VERIFY_APPROVED) {
                        // Verified
                        isKYC = true;
                    }
                    break;
                }
            }

            tvVerified.setVisibility(isKYC ? View.VISIBLE : View.GONE);
        } else {
            tvVerified.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after a successful details request, so the menu is built from server values
     * rather than the provisional bean.
     */
    protected void initProfileMoreDialog() {
        mProfileMoreLayout.setFragmentManager(getSupportFragmentManager());
        mProfileMoreLayout.setListener(new OnReportUserListener() {

            @Override
            public void beginBlockUser() {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void blockUserSuccessful() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A successful block action toggles the flag: 0 becomes 1, and 1 becomes 0 and
                // also clears the private-photo access flag.
                if (profileBean.getBlockedByMe() <= 0) {
                    profileBean.setBlockedByMe(1);
                } else {
                    profileBean.setBlockedByMe(0);
                    profileBean.setHasMyPrivatePhotoAccess(0);
                }
            }

            @Override
            public void blockUserFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        // Each flag counts as true only when its value is above zero; a null bean makes all three
        // false.
        boolean isBlockUser = profileBean != null && profileBean.getBlockedByMe() > 0;
        boolean hasPrivatePhoto = profileBean != null && profileBean.getHasPrivatePhoto() > 0;
        boolean hasMyPrivatePhotoAccess = profileBean != null && profileBean.getHasMyPrivatePhotoAccess() > 0;
        mProfileMoreLayout.initUI(userID, isBlockUser, hasPrivatePhoto, hasMyPrivatePhotoAccess);
    }

    /**
     * 获取用户资料详情
     */
    protected Call<GetProfileRes> getProfileCall;
    /**
     * Kept in getProfileCall so onDestroy can cancel it; each retry overwrites the field with a
     * fresh call.
     */
    protected void httpGetProfilesDetails() {
        getProfileCall = RestClient.getProfilesDetails(userID, openFrom);
        getProfileCall.enqueue(new OKHttpCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes response) {
                mDataLoadLayout.showContent();
                // From here on every handler works on the server bean, since they all read the
                // field.
                profileBean = response.getRes();

                // The menu is set up before initPage, so it exists even when the server status
                // makes initPage return early.
                initProfileMoreDialog();
                initPage(profileBean);
            }

            @Override
            public void onError(BaseRes res, final Call<GetProfileRes> retryCall) {
                String message = res.getMessage();
                mDataLoadLayout.showNetworkError(ViewUtils.getString(R.string.network_offline), message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The failed call is cancelled and a new one is built, because
                                // httpGetProfilesDetails always creates its own call.
                                if (retryCall != null) {
                                    retryCall.cancel();
                                }
                                mDataLoadLayout.showLoading();
                                httpGetProfilesDetails();
                            }
                        });
            }
        });
    }

    protected void initPage(ProfileBean profileBean) {
        // The server status can differ from the extra, so the account is checked again before
        // anything is filled.
        if (!testUserStatus(profileBean.getStatus())) {
            return;
        }

        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        int defaultRes = PhotoLoaderUtils.getPlaceholder(profileBean.getGender());
        mPhotoAlbums.setDefaultAvatarRes(defaultRes);
        mPhotoAlbums.initPhotoAlbums(profileBean);

        String region = BasicUtils.makeRegion(profileBean);
        tvRegion.setText(region);

        // A role of zero or below hides the row; otherwise the number is turned into a string key
        // for the role selector.
        if (profileBean.getRole() > 0) {
            String role = selectorManager.getRole().getData(profileBean.getRole() + "", 1);
            tvRole.setText(role);
        } else {
            tvRole.setVisibility(View.GONE);
        }

        mUserBasicLayout.fillData(profileBean);
        initBasicInfo();
        // The button text follows the server's like flag; doLike and doDislike later keep it in
        // step.
        if (profileBean.getLikedByMe() > 0) {
            // 喜欢了该用户
            btnLike.setText(R.string.label_liked);
        } else {
            btnLike.setText(R.string.label_like);
        }

        showBlockTips(profileBean);
    }

    /**
     * Both checks may pass; the "you blocked" text is set last, so it wins when each side has
     * blocked the other. The name in the text always comes from the field, not the parameter.
     */
    protected void showBlockTips(ProfileBean profileBean) {
        boolean showTips = false;
        int blockedMe = profileBean.getBlockedMe();
        if (blockedMe > 0) {
            // 对方拉黑了我
            tvBlockedTips.setText(ViewUtils.getString(R.string.tips_message_error_blocked_me, this.profileBean.getName()));
            showTips = true;
        }
        if (profileBean.getBlockedByMe() > 0) {
            // 我拉黑了对方
            tvBlockedTips.setText(ViewUtils.getString(R.string.tips_message_error_you_blocked, this.profileBean.getName()));
            showTips = true;
        }
        tvBlockedTips.setVisibility(showTips ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setStatusBarColor() {
        // 设置顶部布局背景颜色
        StatusBarUtil.setTranslucentForImageView(this, 0, mTopLayout);
    }

    /**
     * 滑动监听
     */
    @Override
    public void onScrollChanged(NestedScrollView scrollView, int l, int t, int oldl, int oldt) {
        // For a 1080px-wide screen, dis = (int)(1080 / 1.22) - 100 = 885 - 100 = 785. At scrollY
        // 0, scale is 1 and alpha 0. At 392, scale = 393 / 785 ≈ 0.5 and alpha is 127. At 785 or
        // beyond, scale clamps to 0 and alpha reaches 255.
        float scrollY = scrollView.getScrollY();
        int dis = (int) (ViewUtils.getScreenWidth() / 1.22) - 100;
        float scale = Math.max((dis - scrollY) / dis, 0F);

        int alpha = (int) (255 * (1 - scale));
        StatusBarUtil.setTranslucentForImageView(this, alpha, mTopLayout);  // 设置顶部布局背景颜色

        // The bar and centered title fade in while the large username fades out by the same
        // amount.
        vTopBarBg.setAlpha(1 - scale);
        tvTopBarCenter.setAlpha(1 - scale);
        tvUsername.setAlpha(scale);
    }

    @Override
    @OnClick(ids = {"ivHomeIndicate", "ivAvatar", "btnMessage", "btnRefresh", "tvBlockedTips"})
    public void onClick(View v) {
        // Ignores a tap that follows the previous one too quickly, so a double tap cannot start
        // two actions.
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ivHomeIndicate) {
            finish();
        } else if (id == R.id.btnMessage) {
            toChat();
        } else if (id == R.id.btnRefresh) {
            Bundle bundle = new Bundle();
            // Opens MainActivity on the Browse item, then closes this page.
            bundle.putSerializable("extra_target_menu_item", TabMenuItem.TAB_MENU_BROWSE);
            RouteX.getInstance()
                    .make(mContext)
                    .build("MainActivity")
                    .with(bundle)
                    .navigation();
            finish();
        }
    }

    protected void toChat() {
        AppUtils.toChat(mContext, profileBean);
    }

    @OnClick(ids = "btnLike")
    public void onLikeClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        doLikeAction();
    }

    /**
     * An existing like asks for confirmation first, and only the positive button unlikes; with no
     * like, one tap sends the like at once.
     */
    protected void doLikeAction() {
        if (profileBean.getLikedByMe() > 0) {
            // 已喜欢（弹框）
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder()
                    .setCanceledOnTouchOutside(true)
                    .setMsg(R.string.dislike_dialog_title)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.btn_dislike, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doDislike();
                            confirmDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // 未喜欢（点击直接喜欢）
            doLike();
        }
    }

    /**
     * 喜欢对方
     */
    protected void doLike() {
        // On success the bean flag, the button, the rating check and a bus event with the match
        // result are updated in that order.
        Call<MatchResBean> call = RestClient.likeProfile(profileBean.getId());
        call.enqueue(new OKHttpCallBack<MatchResBean>() {
            @Override
            public void onSuccess(Call<MatchResBean> call, MatchResBean response) {
                profileBean.setLikedByMe(1);
                boolean isMatch = response.getIsMatched() > 0;
                likedSuccessful(isMatch);
                doRateUs(profileBean.getId(), isMatch);
                BusProvider.getInstance().post(new LikeProfileEvent(profileBean.getId(), true, isMatch));
            }

            @Override
            public void onError(BaseRes res) {
                // A toast appears only when the error carries a non-empty message.
                if (res != null && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    protected void likedSuccessful(boolean isMatched) {
        btnLike.setText(R.string.label_liked);
    }

    /**
     * 喜欢的人数达到上限，或配对成功的时候，弹出评分弹窗
     */
    protected void doRateUs(long likeUserId, boolean isMatch) {
        // Keeps, in a cache named after the signed-in member's id, a comma-separated list of the
        // distinct user ids that member has liked.
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        ACache mCache = ACache.get(BaseApp.getInstance(), "cache_key_likes_" + profileBean.getId());
        String likeIds = mCache.getAsString("cache_key_likes");
        if (TextUtils.isEmpty(likeIds)) {
            likeIds = String.valueOf(likeUserId);
        } else {
            // 判断是否添加
            if (-1 == ("," + likeIds + ",").indexOf("," + likeUserId + ",")) {
                likeIds += ("," + likeUserId);
            }
        }

        mCache.put("cache_key_likes", likeIds);
        String[] likeIdArray = likeIds.split(",");

        // The prompt opens once the number of stored ids reaches the configured limit, or on any
        // match; doDislike does not remove ids from this list.
        if (likeIdArray.length >= ViewUtils.getInteger(R.integer.app_rate_max_likes) || isMatch) {
            RateUsUtils.doRateUs(getSupportFragmentManager(), null);
        }
    }

    /**
     * 取消喜欢对方
     */
    protected void doDislike() {
        // A successful unlike clears the flag, resets the button and posts an unlike event with no
        // match.
        Call<BaseRes> call = RestClient.unlikeProfile(profileBean.getId());
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                profileBean.setLikedByMe(0);
                dislikedSuccessful();
                BusProvider.getInstance().post(new LikeProfileEvent(profileBean.getId(), false, false));
            }

            @Override
            public void onError(BaseRes res) {
                // Session-invalid errors are skipped here; every other error toasts its message.
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    protected void dislikedSuccessful() {
        btnLike.setText(R.string.label_like);
    }

    /**
     * Block changes from other screens reach this page through the bus; events for other users are
     * ignored.
     */
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        if (event.getUserID() == profileBean.getId()) {
            // The bean, the menu and the tips are updated together so all three agree.
            profileBean.setBlockedByMe(event.isBlocked() ? 1 : 0);
            mProfileMoreLayout.setBlockedByMe(event.isBlocked());
            showBlockTips(profileBean);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * super is not called, so nothing, not even view state, is written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the most recent details call, which is the one the last retry stored.
        if (getProfileCall != null) {
            getProfileCall.cancel();
        }

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

}
