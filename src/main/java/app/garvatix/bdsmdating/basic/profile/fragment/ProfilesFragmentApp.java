/*
 * Shows the signed-in user's own profile header: an avatar with a gender-based placeholder, the
 * name, a "gender | age | region" line, a verified badge and gold/upgrade visibility. All data
 * comes from the profile cached in BaseApp, so both initBasicInfo and updateProfileInfo re-read it
 * rather than keeping their own copy. Bus subscribers keep the header current. An uploaded main
 * photo replaces the avatar, an upgrade event toggles the gold views, and a profile update redraws
 * the basic info. A notice fetched through httpGetNotice lands in onNoticeGot, which sets the
 * badge.
 */
package app.garvatix.bdsmdating.basic.profile.fragment;

import android.os.Bundle;
import android.view.View;

import app.garvatix.bdsmdating.R;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.profiles.fragment.ProfilesFragment;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "fragment_profiles")
public class ProfilesFragmentApp extends ProfilesFragment {

    @BindView
    protected SimpleDraweeView ivPhoto;

    @BindView
    protected View btnSubscribe;

    /**
     * Square decode size for the avatar, equal to the screen width in pixels, read once when the
     * fragment object is constructed.
     */
    private int photoSize = ScreenUtils.getScreenWidth();

    @Override
    protected void initBasicInfo() {
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        // Without a cached profile nothing is drawn, and the views keep what they already showed.
        if (myProfile == null) {
            return;
        }

        // The gender placeholder is installed before the photo request starts, so it is what shows
        // until the request completes.
        setPlaceholder(ivPhoto, myProfile.getGender());
        PhotoLoaderUtils.setAvatar(ivPhoto, myProfile.getMainPhoto(), photoSize, photoSize);

        tvUsername.setText(myProfile.getName());
        // The stored gender code is turned into its display label, so the line reads, for example,
        // "label | age | region".
        String gender = SelectorManager.getInstance().getGender().getData(myProfile.getGender());
        tvRegion.setText(gender + " | " + AppUtils.makeAge(myProfile, true) + " | " + AppUtils.makeSimpleRegion(myProfile));
    }

    protected void setPlaceholder(SimpleDraweeView draweeView, String gender) {
        int placeholderResId;
        SelectorManager.MustacheGender mustacheGender = SelectorManager.getInstance().getGender();
        // Female is checked first, then couple; any value neither check accepts falls back to the
        // man image.
        if (mustacheGender.isFemale(gender)) {
            placeholderResId = R.drawable.ic_spark_default_woman;
        } else if (mustacheGender.isCouple(gender)) {
            placeholderResId = R.drawable.ic_spark_default_couple;
        } else {
            placeholderResId = R.drawable.ic_spark_default_man;
        }
        GenericDraweeHierarchy draweeHierarchy = draweeView.getHierarchy();
        draweeHierarchy.setPlaceholderImage(placeholderResId, ScalingUtils.ScaleType.CENTER_CROP);
        // The placeholder is also set as the current image so it shows at once, and the modified
        // hierarchy is assigned back to the view.
        draweeView.setImageResource(placeholderResId);
        draweeView.setHierarchy(draweeHierarchy);
    }

    @Override
    protected void onNoticeGot(NoticeBean notice) {
        noticeBean = notice;
        // The notice is stored in the field first, then posted on the bus so other subscribers get
        // the same object.
        BusProvider.getInstance().post(noticeBean);
        setPhotoVerifyStatus(noticeBean.getPhotoVerifyStatus());
    }

    @Override
    public void setPhotoVerifyStatus(final int status) {
        // Only an approved status shows the badge; pending and every other status hide it.
        if (status == StatusConstant.STATUS_VERIFY_PENDDING) {
            vVerified.setVisibility(View.GONE);
        } else if (status == StatusConstant.STATUS_VERIFY_APPROVED) {
            vVerified.setVisibility(View.VISIBLE);
        } else {
            vVerified.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateProfileInfo() {
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        if (myProfile != null) {
            AppUtils.setGoldIconVisibility(ivGold, myProfile);
            AppUtils.setUpgradeBtnVisibility(btnSubscribe, myProfile);
            PhotoLoaderUtils.setAvatar(ivPhoto, myProfile.getMainPhoto(), photoSize, photoSize);
        }
        // The notice is refetched only when the inherited check allows it, and the reply arrives
        // through onNoticeGot.
        if (checkUpdateNotice()) {
            httpGetNotice();
        }
    }

    @OnClick(ids = {"ivChange", "btnFeedback"})
    public void onButtonClick(View view) {
        // Rapid repeat taps are dropped.
        if (ViewUtils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ivChange:
                Bundle args = new Bundle();
                // Upload type 1 is the value onPhotoUploaded matches to replace the avatar, and
                // the crop is done in circle-square mode.
                args.putInt("upload_type", 1);
                args.putSerializable("arg_crop_mode", CropImageView.CropMode.CIRCLE_SQUARE);
                UploadPhotoDialog.newInstance(args).show(getFragmentManager(), "UploadPhotoDialog");
                break;

            case R.id.btnFeedback:
                RouteX.getInstance().make(mContext)
                        .build("FeedbackActivity")
                        .navigation();
                break;
        }
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events without pictures are ignored.
        if (event == null || event.pictures == null || event.pictures.isEmpty()) {
            return;
        }
        // Only uploads of type 1, which ivChange starts, touch the avatar. The first picture's URL
        // is shown and cached as "main_photo" so later reads of the cached profile see it.
        if (event.uploadType == 1) {
            String photoUrl = event.pictures.get(0).getImageUrl();
            ivPhoto.setImageURI(photoUrl);
            BaseApp.getInstance().cacheMyProfile("main_photo", photoUrl);
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if (event != null) {
            AppUtils.setUpgradeBtnVisibility(btnSubscribe, event.gold);
            AppUtils.setGoldIconVisibility(ivGold, event.gold);
        }
    }

    @Subscribe
    public void onProfilesUpdateEvent(ProfilesUpdateEvent event) {
        // Re-reads the cached profile and redraws the name, info line and placeholder.
        initBasicInfo();
    }

}
