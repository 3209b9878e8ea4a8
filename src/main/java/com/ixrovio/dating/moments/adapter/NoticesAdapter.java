/*
 * Binds moment notices to rows: the actor's avatar and name, a line saying whether they commented,
 * with the text, or liked, the time, and a thumbnail of the moment's first image. Tapping the row
 * opens the details page with the notice's moment, asking it to fetch the moment again and to
 * start on the tab that matches the notice type; the avatar or name open the actor's profile. Each
 * holder keeps its bound bean for the click handlers.
 */
package com.ixrovio.dating.moments.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.model.MomentsNoticeBean;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.Date;
import java.util.List;

/**
 * Rows of the moments notices: who liked or commented on which of my moments, and when. A row
 * opens that moment (fetched fresh), the avatar opens the user's profile.
 */
public class NoticesAdapter extends RecyclerView.Adapter<NoticesAdapter.ItemViewHolder> {
    private final Context mContext;
    /**
     * The caller's list itself, read on every bind.
     */
    private final List<MomentsNoticeBean> dataList;
    private final LayoutInflater mLayoutInflater;
    /**
     * Avatar and thumbnail are both loaded at this size.
     */
    private final int photoSize;

    public NoticesAdapter(Context context, List<MomentsNoticeBean> list) {
        mContext = context;
        dataList = list;
        mLayoutInflater = LayoutInflater.from(context);
        photoSize = ViewUtils.getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(mLayoutInflater.inflate(R.layout.item_moment_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        MomentsNoticeBean bean = dataList.get(position);
        holder.noticeBean = bean;
        ProfileBean profile = bean.getProfile();
        if (profile != null) {
            PhotoLoaderUtils.setPlaceholder(holder.ivAvatar, profile.getGender());
            PhotoLoaderUtils.setAvatar(holder.ivAvatar, profile.getMainPhoto(), photoSize, photoSize, null);
            holder.tvUsername.setText(profile.getName());
        } else {
            // Rows are recycled, so the name is cleared when the notice has no profile.
            holder.tvUsername.setText("");
        }
        // Only TYPE_COMMENT gets the comment text; any other type is shown as a like.
        if (bean.getType() == MomentsNoticeBean.TYPE_COMMENT) {
            // A null comment goes into the format string as empty text.
            holder.tvDesc.setText(ViewUtils.getString(R.string.label_notice_commented,
                    bean.getComments() == null ? "" : bean.getComments()));
        } else {
            holder.tvDesc.setText(R.string.label_notice_liked);
        }
        holder.tvTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(bean.getCreateAt()))));

        MomentBean moment = bean.getMoment();
        String url = "";
        if (moment != null && moment.getImagesList() != null && !moment.getImagesList().isEmpty()) {
            url = moment.getImagesList().get(0).getImageUrl();
        }
        // Hidden when the notice has no moment, the moment has no images or the first url is
        // empty.
        holder.ivPhoto.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            PhotoLoaderUtils.setAvatar(holder.ivPhoto, url, photoSize, photoSize);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public class ItemViewHolder extends RecycleBaseViewHolder {
        MomentsNoticeBean noticeBean;
        @BindView
        SimpleDraweeView ivAvatar, ivPhoto;
        @BindView
        TextView tvUsername, tvDesc, tvTime;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = {"lnlRootView", "ivPhoto", "tvDesc"})
        public void onItemClick(View v) {
            // Notices without a moment ignore the tap, since there is nothing to open.
            if (ViewUtils.isFastClick() || noticeBean == null || noticeBean.getMoment() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_moment_bean", noticeBean.getMoment());
            // The details page fetches the moment by id before showing it, and falls back to this
            // bean if the fetch fails.
            bundle.putBoolean("extra_is_pull_data", true);
            // A comment notice opens the comments tab (1); any other type opens the likes tab (2).
            bundle.putInt("extra_target_tab", noticeBean.getType() == MomentsNoticeBean.TYPE_COMMENT ? 1 : 2);
            RouteX.getInstance().make(mContext).build("MomentDetailsActivity").with(bundle).navigation();
        }

        @OnClick(ids = {"ivAvatar", "tvUsername"})
        public void onProfileClick(View v) {
            if (ViewUtils.isFastClick() || noticeBean == null || noticeBean.getProfile() == null) {
                return;
            }
            AppUtils.toUserProfile(mContext, noticeBean.getProfile());
        }
    }
}
