/*
 * Binds one moment into a list item, filling its photo, text, author details, like and comment
 * counts and post time from a MomentBean. initUI stores the bean, which the more-button flow later
 * reads to build its report dialog. initMoreLayout shows a delete control on the viewer's own
 * moments and a more control on other people's. The more dialog's callback blocks or unblocks the
 * author, based on the blocked state read when the dialog opened, or starts a report.
 */
package app.garvatix.bdsmdating.moment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.garvatix.bdsmdating.R;

import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.view.MomentView;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Date;

public class MomentViewApp extends MomentView {
    @BindView
    public TextView tvTime;
    @BindView
    private TextView tvRegion;
    @BindView
    private View btnMore;
    @BindView
    private View btnDelete;

    public MomentViewApp(Context context) {
        super(context);
    }

    public MomentViewApp(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MomentViewApp(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initUI(MomentBean momentsBean) {
        mMomentBean = momentsBean;
        ProfileBean profile = momentsBean.getProfile();
        // Without a profile nothing is drawn, although mMomentBean has already been replaced, so
        // the view keeps its earlier contents.
        if (null == profile) return;
        int picSize = ViewUtils.getScreenWidth();
        // The main picture is the first image's URL, or an empty string when the list is null or
        // empty. It is loaded as a square the width of the screen.
        String mainPhoto = "";
        if (momentsBean.getImagesList() != null && !momentsBean.getImagesList().isEmpty()) {
            mainPhoto = momentsBean.getImagesList().get(0).getImageUrl();
        }
        PhotoLoaderUtils.setAvatar(ivPhoto, mainPhoto, picSize, picSize);
        tvDesc.setText(momentsBean.getContent());

        // picSize is reused for the avatar, now sized from the list-item photo dimension. The
        // gender placeholder is set before the photo loads.
        picSize = ViewUtils.getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
        PhotoLoaderUtils.setPlaceholder(ivAvatar, profile.getGender());
        PhotoLoaderUtils.setAvatar(ivAvatar, profile.getMainPhoto(), picSize, picSize, null);
        tvUsername.setText(profile.getName() + ", " + AppUtils.makeAge(profile, true));
        tvRegion.setText(AppUtils.makeSimpleRegion(profile));
        AppUtils.setGoldIconVisibility(ivGold, profile);
        initMoreLayout(profile);

        Drawable drawable;
        String text;
        if (momentsBean.getVoted() > 0) {
            drawable = voteActive;
        } else {
            drawable = voteNormal;
        }
        // A count of zero shows as blank. For example, 12 votes puts 12 on the button and the
        // liked label plus 12 on the tab, while 0 leaves only the label and a trailing space.
        text = momentsBean.getTotalVotes() > 0 ? "" + momentsBean.getTotalVotes() : "";
        btnLike.setText(text);
        mTabLikes.setText(tabLikedStr + " " + text);
        btnLike.setCompoundDrawables(drawable, null, null, null);//显示何种icon

        text = momentsBean.getTotalComments() > 0 ? "" + momentsBean.getTotalComments() : "";
        btnComments.setText(text);
        mTabComments.setText(tabCommentsStr + " " + text);
        tvTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(momentsBean.getCreateAt()))));
    }

    @Override
    protected void initMoreLayout(ProfileBean profile) {
        // Compares the viewer's profile id with the author's; matching ids mean the viewer owns
        // this moment.
        if (BaseApp.getInstance().getMyProfile().getId() == profile.getId()) {
            btnDelete.setVisibility(VISIBLE);
            btnMore.setVisibility(GONE);
        } else {
            btnDelete.setVisibility(GONE);
            btnMore.setVisibility(VISIBLE);
        }
    }

    @OnClick(ids = {"btnMore"})
    public void onAppBtnClick(View view) {
        if (ViewUtils.isFastClick()) return;
        if (view.getId() == R.id.btnMore) {
            doMoreAction();
        }
    }

    private void doMoreAction() {
        // The blocked state is read once here, so the callback acts on the state at the moment the
        // dialog opened; an author who was blocked then gets unblocked.
        boolean isBlockedByMe = mMomentBean.getProfile().getBlockedByMe() > 0;
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", mMomentBean.getProfile().getId());
        bundle.putBoolean("extra_is_blocked_by_me", isBlockedByMe);
        bundle.putBoolean("extra_is_show_block", false);

        ReportMoreDialog dialog = ReportMoreDialog.newInstance(bundle);
        dialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                if (!isBlockedByMe) {
                    // Blocking passes reportUserListener, while unblocking passes no listener.
                    AppUtils.doBlockUser(mContext, mMomentBean.getProfile().getId(), reportUserListener);
                } else {
                    AppUtils.doUnblockUser(mContext, mMomentBean.getProfile().getId(), null);
                }
            }

            @Override
            public void onReportClick() {
                AppUtils.doReportUser(fm, mMomentBean.getProfile().getId());
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.show(fm, "ReportMoreDialog");
    }
}
