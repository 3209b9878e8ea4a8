/*
 * Builds the swipe-card view for one profile. init stores the profile, takes the photo size from
 * the shared StackCardConfig and has RInject fill in the layout resource id. getView then inflates
 * that layout and binds the photo, badges and text. Subclasses can override fillCardInfo,
 * setPlaceholder and isShowLikeYou to change the text, the placeholder or the like-you tip.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.swipe.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.stackcards.StackCardConfig;
import com.ixrovio.library.stackcards.model.BaseCardItem;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

public class PhotoCardItem extends BaseCardItem {
    protected ProfileBean profileBean;

    /**
     * Layout resource id assigned by RInject.inject in init, so init must run before getView
     * inflates it.
     */
    @BindRes protected int itemSwipePhotoCard;

    public ProfileBean getProfileBean() {
        return profileBean;
    }

    public PhotoCardItem() {
    }

    protected int photoWidth, photoHeight;
    protected FrameLayout.LayoutParams photoLayoutParams;

    public PhotoCardItem(Context context, int index) {
        super(context, index);
    }

    /**
     * The type argument is stored in the inherited index field.
     */
    protected void init(Context context, int type, ProfileBean profileBean) {
        this.mContext = context;
        this.index = type;
        this.profileBean = profileBean;
        this.photoWidth = StackCardConfig.getInstance().getDefaultItemWidth();
        this.photoHeight = StackCardConfig.getInstance().getDefaultItemHeight();
        // A single LayoutParams instance is shared by every view this item inflates.
        this.photoLayoutParams = new FrameLayout.LayoutParams(photoWidth, photoHeight);
        RInject.getInstance().inject(this);
    }

    @Override public View getView(View convertView, ViewGroup parent) {
        // convertView is not used, so each call inflates a fresh view.
        View v = View.inflate(mContext, itemSwipePhotoCard, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivLike = ViewUtils.findViewById(v, R.id.btnLike);
        viewHolder.ivDislike = ViewUtils.findViewById(v, R.id.btnDislike);
        // The holder with the like and dislike buttons is attached as the view's tag for code that
        // reads it back from the view.
        v.setTag(viewHolder);

        SimpleDraweeView draweeView = ViewUtils.findViewById(v, R.id.sdvAvatar);
        // 设置大小
        draweeView.setLayoutParams(photoLayoutParams);
        setPlaceholder(draweeView, profileBean.getGender());
        // 设置头像
        PhotoLoaderUtils.setAvatar(draweeView, profileBean.getMainPhoto(), photoWidth, photoHeight);
        // 是否显示“喜欢你”提示
        if (isShowLikeYou()) {
            // The tip is shown only when getLikedMe() is 1. Any other value hides it and frees its
            // space.
            ViewUtils.<View>findViewById(v, R.id.mTipsLayout).setVisibility(profileBean.getLikedMe() == 1 ? View.VISIBLE : View.GONE);
        }
        // 是否显示金皇冠
        AppUtils.setGoldIconVisibility(ViewUtils.<View>findViewById(v, R.id.ivGold), profileBean);
        // name and description
        fillCardInfo(v);
        return v;
    }

    protected void fillCardInfo(View v) {
        // name
        TextView tvMainName = ViewUtils.findViewById(v, R.id.tvTitle);
        tvMainName.setText(profileBean.getName());
        // short description
        TextView tvDesc = ViewUtils.findViewById(v, R.id.tvSubtitle);
        tvDesc.setText(AppUtils.makeSimpleRegion(profileBean));
    }

    protected void setPlaceholder(SimpleDraweeView draweeView, String gender) {
        PhotoLoaderUtils.setPlaceholder(draweeView, gender);
    }

    /**
     * Returns true here, so the like-you check runs. If a subclass returns false, the tip keeps
     * the visibility set in the layout.
     */
    protected boolean isShowLikeYou() {
        return true;
    }

    public static class ViewHolder {
        public ImageView ivLike;
        public ImageView ivDislike;
    }
}
