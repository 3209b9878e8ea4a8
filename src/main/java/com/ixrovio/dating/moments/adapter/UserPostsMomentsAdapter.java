/*
 * Shows a user's moments as a grid of square cells, each loading the first image of a moment, and
 * turns the third cell into a "more" cell when the user has over three posts in total. The caller
 * supplies the list and sets the total separately with setTotal. Both getItemViewType and
 * onBindViewHolder read that total, so it should be set before the list is bound. Tapping an
 * ordinary cell opens that moment's details, and tapping the "more" cell opens the full posts page
 * for the stored profile id.
 */
package com.ixrovio.dating.moments.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

public class UserPostsMomentsAdapter extends RecyclerView.Adapter {

    private static final int ITEM_TYPE_MORE = 1;
    private static final int ITEM_TYPE_NORMAL = 2;

    private Context mContext;
    private List<MomentBean> dataList;
    /**
     * One layout params object, sized once in the constructor, shared by every cell's image and by
     * the count label of the "more" cell.
     */
    private FrameLayout.LayoutParams layoutParams;
    private long profileId;
    protected LayoutInflater mLayoutInflater;
    /**
     * Full number of the user's posts, which may exceed the size of dataList; only the "more" cell
     * logic reads it.
     */
    private int total;

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public UserPostsMomentsAdapter(Context context, List<MomentBean> dataList, long profileId) {
        mContext = context;
        this.dataList = dataList;
        this.profileId = profileId;
        mLayoutInflater = LayoutInflater.from(context);
        // Three equal square cells per row: with a 1080 px screen and a 30 px margin, (1080 - 90)
        // / 3 = 330 px per side.
        int cellSize = (ScreenUtils.getScreenWidth() - ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max) * 3) / 3;
        layoutParams = new FrameLayout.LayoutParams(cellSize, cellSize);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_MORE) {
            View v = mLayoutInflater.inflate(R.layout.item_user_post_moment_more, parent, false);
            v.findViewById(R.id.ivPhoto).setLayoutParams(layoutParams);
            // The count label gets the same size as the photo, so it lies over the whole cell.
            v.findViewById(R.id.tvCnt).setLayoutParams(layoutParams);
            return new ItemMoreViewHolder(v);
        } else {
            View v = mLayoutInflater.inflate(R.layout.item_user_post_moment, parent, false);
            v.findViewById(R.id.ivPhoto).setLayoutParams(layoutParams);
            return new ItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MomentBean momentBean = dataList.get(position);
        SimpleDraweeView imageView = null;
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            imageView = viewHolder.ivPhoto;
            viewHolder.momentBean = momentBean;
        } else if (holder instanceof ItemMoreViewHolder) {
            ItemMoreViewHolder viewHolder = (ItemMoreViewHolder) holder;
            imageView = viewHolder.ivPhoto;
            viewHolder.momentBean = momentBean;
            String cnt;
            // Counts the posts beyond the three shown: total 10 gives "7", and from a total of 103
            // up the label reads "99+".
            if (total - 3 > 99) {
                cnt = "99+";
            } else {
                cnt = "" + (total - 3);
            }
            viewHolder.tvCnt.setText(ViewUtils.getString(R.string.label_moments_more, cnt));
        }
        // A moment with a null or empty image list passes an empty URL; otherwise the first image
        // is requested at 300 by 300.
        PhotoLoaderUtils.setAvatar(imageView, momentBean.getImagesList() == null || momentBean.getImagesList().isEmpty() ? "" : momentBean.getImagesList().get(0).getImageUrl(), 300, 300);
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 2, the third cell, becomes the "more" cell, and only when the total is
        // over three; that cell still shows the third moment's image.
        if (total > 3 && position == 2) {
            return ITEM_TYPE_MORE;
        }
        return ITEM_TYPE_NORMAL;
    }

    class ItemMoreViewHolder extends RecycleBaseViewHolder {

        public MomentBean momentBean;
        @BindView
        private SimpleDraweeView ivPhoto;
        @BindView
        private TextView tvCnt;

        public ItemMoreViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Opens the user's posts page with profileId and a title built from the bound moment's
         * profile name; quick repeated taps are dropped.
         */
        @OnClick(ids = {"mRootViewLayout", "ivPhoto", "tvCnt"})
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("extra_target_id", profileId);
            bundle.putString("extra_page_title", ViewUtils.getString(R.string.label_moments_user_posts_title, momentBean.getProfile().getName()));
            RouteX.getInstance().make(mContext).build("UserPostsActivity").with(bundle).navigation();
        }
    }

    class ItemViewHolder extends RecycleBaseViewHolder {

        public MomentBean momentBean;
        @BindView
        private SimpleDraweeView ivPhoto;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Passes the bound moment itself, as a Serializable, to the details page.
         */
        @OnClick(ids = {"mRootViewLayout", "ivPhoto"})
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_moment_bean", momentBean);
            RouteX.getInstance().make(mContext).build("MomentDetailsActivity").with(bundle).navigation();
        }
    }
}
