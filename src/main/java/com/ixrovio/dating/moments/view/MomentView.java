/*
 * Shows one moment as a card: its first image, the author's avatar and name, the text, like and
 * comment counts, and two tabs (likes and comments) with an animated indicator under the selected
 * one. initUI fills the card from a MomentBean. updateTabTipsCnt and updateLikeButton later
 * refresh the counts and the like icon. Delete, like and comment clicks go to OnItemClickListener,
 * and each tab change is reported to OnTabClickListener as page 2 for likes or 1 for comments. fm
 * and reportUserListener are read inside initUI, so their setters must be called before it.
 */
package com.ixrovio.dating.moments.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AnimUtils;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DCTextView;
import com.ixrovio.library.widget.ReportMoreLayout;

public class MomentView extends FrameLayout {
    /**
     * Used as the layout to inflate. RInject.inject runs before the inflate so this field already
     * holds its value when it is read.
     */
    @BindRes
    private int layoutMomentView;
    @BindView
    protected SimpleDraweeView ivPhoto, ivAvatar;
    @BindView
    protected TextView tvUsername, tvDesc, btnLike, mTabLikes, mTabComments, tvTips, tvCommentsTips;
    @BindView
    protected View mIndicatorView, ivGold;
    @BindView
    protected DCTextView btnComments;
    @BindView
    protected ReportMoreLayout mReportMoreLayout;

    protected Context mContext;
    private OnItemClickListener mListener;
    protected MomentBean mMomentBean;
    protected OnReportUserListener reportUserListener;
    protected OnTabClickListener tabClickListener;
    protected FragmentManager fm;
    protected Drawable voteNormal, voteActive;
    /**
     * The x positions that centre the indicator under each tab. They stay 0 until the first layout
     * pass computes them.
     */
    protected int tabLikesLeft = 0, tabCommentsLeft = 0;
    /**
     * 2 means the likes tab and 1 means the comments tab. The card starts on likes.
     */
    protected int currentPage = 2;

    protected String tabLikedStr = ViewUtils.getString(R.string.tab_likes_cnt);
    protected String tabCommentsStr = ViewUtils.getString(R.string.label_comments_cnt);

    public MomentView(Context context) {
        this(context, null);
    }

    public MomentView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr.
        this(context, attrs, -1);
    }

    public MomentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        RInject.getInstance().inject(this);
        LayoutInflater.from(context).inflate(layoutMomentView, this);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        voteNormal = ViewUtils.getDrawable(R.drawable.ic_moments_card_like);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the like
        // icons would have zero size.
        voteNormal.setBounds(0, 0, voteNormal.getMinimumWidth(), voteNormal.getMinimumHeight());
        voteActive = ViewUtils.getDrawable(R.drawable.ic_moments_card_liked);
        voteActive.setBounds(0, 0, voteActive.getMinimumWidth(), voteActive.getMinimumHeight());

        // Runs after the inflate, because the views and click handlers it binds are in the
        // inflated hierarchy.
        XInject.getInstance().inject(this, this);

        // Indicator positions are only known once the tabs have been laid out
        mTabLikes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the offsets are worked out once, on the first
                // layout. For example, a tab at left 100 and width 200 with a 40-wide indicator
                // gives 100 + (200 - 40) / 2 = 180.
                mTabLikes.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tabLikesLeft = mTabLikes.getLeft() + (mTabLikes.getWidth() - mIndicatorView.getWidth()) / 2;
                tabCommentsLeft = mTabComments.getLeft() + (mTabComments.getWidth() - mIndicatorView.getWidth()) / 2;
                // Moves the indicator to the starting tab and also reports currentPage to
                // tabClickListener.
                onTabSelected();
            }
        });
    }

    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setReportUserListener(OnReportUserListener reportUserListener) {
        this.reportUserListener = reportUserListener;
    }

    public void setTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * When the moment has no profile, the method returns after storing the bean, and the views
     * keep their old contents. Only the first image is shown, at screen width on both sides, and
     * an empty url is used when there are no images.
     */
    public void initUI(MomentBean bean) {
        mMomentBean = bean;

        ProfileBean profile = mMomentBean.getProfile();
        if (profile == null) {
            return;
        }
        int screenWidth = ViewUtils.getScreenWidth();
        String url = "";
        if (bean.getImagesList() != null && !bean.getImagesList().isEmpty()) {
            url = bean.getImagesList().get(0).getImageUrl();
        }
        PhotoLoaderUtils.setAvatar(ivPhoto, url, screenWidth, screenWidth);

        tvDesc.setText(mMomentBean.getContent());
        int size = ViewUtils.getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
        PhotoLoaderUtils.setPlaceholder(ivAvatar, profile.getGender());
        PhotoLoaderUtils.setAvatar(ivAvatar, profile.getMainPhoto(),
                size, size, null);
        tvUsername.setText(profile.getName());
        initOtherInfo(bean);
        AppUtils.setGoldIconVisibility(ivGold, profile);

        initMoreLayout(profile);

        // A count of 0 or less is shown as empty text. With 5 votes the button shows "5" and the
        // tab shows the label plus " 5". With 0 votes the tab shows the label and a trailing
        // space.
        int vote = mMomentBean.getVoted();
        String votesCnt = "";
        if (mMomentBean.getTotalVotes() > 0) {
            votesCnt += mMomentBean.getTotalVotes();
        }
        btnLike.setText(votesCnt);
        mTabLikes.setText(tabLikedStr + " " + votesCnt);
        // A voted value above 0 selects the filled icon.
        btnLike.setCompoundDrawables(vote > 0 ? voteActive : voteNormal, null, null, null);

        String commentsCnt = "";
        if (mMomentBean.getTotalComments() > 0) {
            commentsCnt += mMomentBean.getTotalComments();
        }
        btnComments.setText(commentsCnt);
        mTabComments.setText(tabCommentsStr + " " + commentsCnt);
    }

    /**
     * Hides the report/more menu when the author's id equals the signed-in user's id, but still
     * initialises it with fm and reportUserListener as they are at this moment.
     */
    protected void initMoreLayout(ProfileBean bean) {
        if (BaseApp.getInstance().getMyProfile().getId() == bean.getId()) {
            mReportMoreLayout.setVisibility(GONE);
        } else {
            mReportMoreLayout.setVisibility(VISIBLE);
        }
        mReportMoreLayout.initUI(bean.getId(), false);
        mReportMoreLayout.setFragmentManager(fm);
        mReportMoreLayout.setListener(reportUserListener);
    }

    /**
     * An empty hook for subclasses. initUI calls it after setting the username and before the gold
     * icon and more menu are set up.
     */
    protected void initOtherInfo(MomentBean bean) {

    }

    /**
     * type 1 updates comments, and any other value updates votes. Unlike initUI, a count of 0 is
     * shown here as "0". The empty-list tips change only for types 1 and 2. initUI must have run
     * first, because mMomentBean is used without a null check.
     */
    public void updateTabTipsCnt(int type, int cnt) {
        if (type == 1) {
            mMomentBean.setTotalComments(cnt);
            btnComments.setText(cnt + "");
            mTabComments.setText(tabCommentsStr + " " + cnt);
        } else {
            mMomentBean.setTotalVotes(cnt);
            btnLike.setText(cnt + "");
            mTabLikes.setText(tabLikedStr + " " + cnt);
        }
        if (type == 2) {
            tvTips.setVisibility(cnt > 0 ? GONE : VISIBLE);
            tvCommentsTips.setVisibility(GONE);
        } else if (type == 1) {
            tvTips.setVisibility(GONE);
            tvCommentsTips.setVisibility(cnt > 0 ? GONE : VISIBLE);
        }
    }

    /**
     * Changes only the icon, not the vote count.
     */
    public void updateLikeButton(boolean selected) {
        btnLike.setCompoundDrawables(selected ? voteActive : voteNormal, null, null, null);
    }

    @OnClick(ids = "mBasicInfoLayout")
    public void onBasicInfoClick(View view) {
        // Returns early when ViewUtils.isFastClick reports a repeated tap.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (mMomentBean != null && mMomentBean.getProfile() != null) {
            AppUtils.toUserProfile(mContext, mMomentBean.getProfile());
        }
    }

    /**
     * Each click goes to the matching listener method, and nothing happens when no listener is
     * set.
     */
    @OnClick(ids = {"btnDelete", "btnLike", "btnComments"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnDelete) {
            if (mListener != null) {
                mListener.onDeleteClick(view);
            }
        } else if (id == R.id.btnLike) {
            if (mListener != null) {
                mListener.onLikeClick(view);
            }
        } else if (id == R.id.btnComments) {
            if (mListener != null) {
                mListener.onCommentClick(view);
            }
        }
    }

    @OnClick(ids = {"ivAvatar", "tvUsername"})
    public void onProfileClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (mMomentBean != null && mMomentBean.getProfile() != null) {
            AppUtils.toUserProfile(mContext, mMomentBean.getProfile());
        }
    }

    /**
     * The empty-list tips are refreshed even when the tab is already selected. The early returns
     * skip the animation and the listener call in that case. mMomentBean must already be set.
     */
    @OnClick(ids = {"mTabLikes", "mTabComments"})
    public void onTabClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.mTabLikes) {
            tvTips.setVisibility(mMomentBean.getTotalVotes() > 0 ? GONE : VISIBLE);
            tvCommentsTips.setVisibility(GONE);
            if (currentPage == 2) {
                return;
            }
            currentPage = 2;
        } else if (view.getId() == R.id.mTabComments) {
            tvTips.setVisibility(GONE);
            tvCommentsTips.setVisibility(mMomentBean.getTotalComments() > 0 ? GONE : VISIBLE);
            if (currentPage == 1) {
                return;
            }
            currentPage = 1;
        }
        onTabSelected();
    }

    /**
     * Any currentPage other than 2 is treated as the comments tab. The selected tab is set to 16sp
     * and the other to 12sp. clearAnimation stops an earlier indicator move before the new one
     * starts.
     */
    protected void onTabSelected() {
        if (currentPage == 2) {
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabLikesLeft, 300);
            mTabLikes.setSelected(true);
            mTabLikes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTabComments.setSelected(false);
            mTabComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabCommentsLeft,300);
            mTabLikes.setSelected(false);
            mTabLikes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTabComments.setSelected(true);
            mTabComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        if (tabClickListener != null) {
            tabClickListener.onTabClick(currentPage);
        }
    }

    /**
     * There is no same-page check here, so the indicator animates and the listener is notified
     * even when the page does not change.
     */
    public void switchTab(int page) {
        currentPage = page;
        onTabSelected();
    }


    /**
     * Each method receives the view that was clicked.
     */
    public interface OnItemClickListener {

        void onDeleteClick(View view);
        void onLikeClick(View view);
        void onCommentClick(View view);
    }

    /**
     * page is 2 for the likes tab and 1 for the comments tab.
     */
    public interface OnTabClickListener {

        void onTabClick(int page);
    }
}
