/*
 * Shows another user's profile on top of the shared UserProfilesActivity, filling the header,
 * verification label, region, about text, blocked tip and like label from a ProfileBean in
 * initPage. After filling the page it starts a moments request whose total count decides whether
 * the moments button is shown, and onDestroy cancels that pending call. Taps on more, wink and
 * moments open a report/block dialog, a WinkDialog or the user's posts page, each ignored on a
 * fast repeat click. Block state lives in profileBean's blockedByMe value, which the
 * BlockChangedEvent subscriber keeps in step with the blocked tip.
 */
package app.garvatix.bdsmdating.basic.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.profile.dialog.WinkDialog;
import app.garvatix.bdsmdating.basic.profile.widget.UserBasicLayoutApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.profiles.UserProfilesActivity;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.VerifyBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import retrofit2.Call;

@Layout(layout = "activity_user_profiles", hasToolBar = false)
public class UserProfilesActivityApp extends UserProfilesActivity implements OnReportUserListener {

    @BindView
    protected View btnMoments;

    @BindView
    protected TextView tvAboutMe;

    @BindView
    protected UserBasicLayoutApp mUserBasicLayout;

    /**
     * Holds the latest moments request so onDestroy can cancel it; each initPage call assigns a
     * new one.
     */
    private Call<MomentsResBean> getMomentsCall;

    @Override
    protected void initBasicInfo() {
        tvTopBarCenter.setText(profileBean.getName());

        // Builds the line as name, gender label and age joined by " | ", e.g. "Alex | label | 30",
        // with the label looked up through the gender selector from the profile's gender code.
        String base = profileBean.getName() + " | "
                + selectorManager.getGender().getData(profileBean.getGender())
                + " | " + AppUtils.makeAge(profileBean, true);
        tvUsername.setText(base);
        AppUtils.setGoldIconVisibility(ivGold, profileBean);
    }

    @Override
    protected void initPage(ProfileBean aBean) {
        mPhotoAlbums.initPhotoAlbums(aBean);

        // The verified label stays hidden unless a verify entry of type "7" has a positive status;
        // a null or empty list hides it as well.
        boolean showVerifiedString = false;
        List<VerifyBean> verifyBeanList = aBean.getVerifyList();
        if (verifyBeanList != null && !verifyBeanList.isEmpty()) {
            // only the first entry of verify type "7" decides
            for (VerifyBean item : verifyBeanList) {
                // The loop stops at the first type "7" entry whatever its status, so with two such
                // entries of status 0 and 1 the label stays hidden.
                if (item.getVerifyType().equals("7")) {
                    if (item.getVerifyStatus() > 0) {
                        showVerifiedString = true;
                    }
                    break;
                }
            }
            tvVerified.setVisibility(showVerifiedString ? View.VISIBLE : View.GONE);
        } else {
            tvVerified.setVisibility(View.GONE);
        }

        String region = BasicUtils.makeRegion(aBean);
        tvRegion.setText(region);

        // An empty introduction leaves tvAboutMe's current text unchanged rather than clearing it.
        if(!TextUtils.isEmpty(aBean.getIntroduce())){
            tvAboutMe.setText(aBean.getIntroduce());
        }

        mUserBasicLayout.fillData(aBean);

        // initBasicInfo reads the profileBean field, not aBean, so the header shows whatever that
        // field holds at this point.
        initBasicInfo();

        // blockedByMe and likedByMe act as flags: any positive value counts as set, zero or below
        // as unset.
        if (aBean.getBlockedByMe() > 0) {
            tvBlockedTips.setVisibility(View.VISIBLE);
        } else {
            tvBlockedTips.setVisibility(View.GONE);
        }

        if (aBean.getLikedByMe() > 0) {
            btnLike.setText(R.string.label_liked);
        } else {
            btnLike.setText(R.string.label_like);
        }

        // Runs after the page is filled; the moments button only changes when the request answers.
        testHasMoments();
    }

    @Override
    protected void hideMoreLayout() {
    }

    private void testHasMoments() {
        String filter = BaseApp.getInstance().getMyProfile().getFilterGender();
        // Only getTotalCnt of the answer is read, so the listed moments themselves are never used
        // here.
        getMomentsCall = HttpApiClient.getMomentsList("" + userID, filter, 1, 1);
        getMomentsCall.enqueue(new OKHttpCallBack<MomentsResBean>() {
            @Override
            public void onSuccess(Call<MomentsResBean> call, MomentsResBean response) {
                // A null response or a count of zero hides the button; only onSuccess is
                // overridden, so a failed request leaves the button as it was.
                boolean showMomentsBtn = response != null && response.getTotalCnt() > 0;
                btnMoments.setVisibility(showMomentsBtn ? View.VISIBLE : View.GONE);
            }
        });
    }

    @OnClick(ids = {"btnMore", "btnWink", "tvBlockedTips"})
    public void onAppBtnClick(View view) {
        // A fast repeat tap returns before any dialog is opened.
        if (ViewUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnMore:
                doMoreAction();
                break;
            case R.id.btnWink:
                // Passes the target user id and profileBean's role to the wink dialog as long
                // extras.
                Bundle extras = new Bundle();
                extras.putLong("extra_user_id", userID);
                extras.putLong("extra_attr_role", profileBean.getRole());
                WinkDialog.newInstance(extras).show(getSupportFragmentManager(), "WinkDialog");
                break;
        }
    }

    @Override
    protected void initProfileMoreDialog() {
    }

    @Override
    protected void toChat() {
        // The message manager is looked up by route name; when it is absent, tapping chat does
        // nothing.
        IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (manager != null) {
            manager.startChat(mContext, profileBean.getId() + "", profileBean.getName(), null);
        }
    }

    @OnClick(ids = "btnMoments")
    public void onMomentClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Without a loaded profile there is no id or name to pass to the posts page, so the tap is
        // dropped.
        if (profileBean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("extra_target_id", profileBean.getId());
        // The page title is the moments title string formatted with the user's name.
        String pageTitle = ViewUtils.getString(R.string.label_moments_user_posts_title, profileBean.getName());
        bundle.putString("extra_page_title", pageTitle);
        RouteX.getInstance().make(mContext).build("UserPostsActivity").with(bundle).navigation();
    }

    private void doMoreAction() {
        // Block state is read once when the dialog opens, so onBlockClick acts on that snapshot:
        // blocks if the user was not blocked then, otherwise unblocks.
        boolean isBlockedByMe = profileBean.getBlockedByMe() > 0;
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userID);
        bundle.putBoolean("extra_is_blocked_by_me", isBlockedByMe);
        ReportMoreDialog dialog = ReportMoreDialog.newInstance(bundle);
        dialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onBlockClick() {
                if (!isBlockedByMe) {
                    // Passing this activity as listener routes progress to beginBlockUser and
                    // blockUserSuccessful; the unblock path passes null, so it gets no such
                    // callbacks.
                    AppUtils.doBlockUser(mContext, userID, UserProfilesActivityApp.this);
                } else {
                    AppUtils.doUnblockUser(mContext, userID, null);
                }
            }

            @Override
            public void onReportClick() {
                AppUtils.doReportUser(getSupportFragmentManager(), userID);
            }
        });
        dialog.show(getSupportFragmentManager(), "ReportMoreDialog");
    }

    @Subscribe
    @Override
    public void onEventBlockChanged(BlockChangedEvent event) {
        // Events for other users are ignored by comparing the event's user id with the shown
        // profile's id.
        if (event.getUserID() == profileBean.getId()) {
            profileBean.setBlockedByMe(event.isBlocked() ? 1 : 0);
            if (event.isBlocked()) {
                profileBean.setBlockedByMe(1);
                tvBlockedTips.setVisibility(View.VISIBLE);
            } else {
                profileBean.setBlockedByMe(0);
                tvBlockedTips.setVisibility(View.GONE);
                // Unblocking also resets the private photo access flag to 0.
                profileBean.setHasMyPrivatePhotoAccess(0);
            }
        }
    }

    @Override
    public void beginBlockUser() {
        // progressDialog is checked because it may be null.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void blockUserSuccessful() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void blockUserFailed() {

    }

    @Override
    protected void onDestroy() {
        // Cancels the pending moments request before the base teardown so a late answer no longer
        // drives btnMoments.
        if (getMomentsCall != null) {
            getMomentsCall.cancel();
        }
        super.onDestroy();
    }
}
