/*
 * Binds a list of profiles to fixed-size grid cards. The constructor derives one photo size from
 * the screen width, and every new card's photo view is given that size. Binding loads the main
 * photo at that size and fills the name line, and each holder keeps its profile so clicks can
 * route to a chat or the profile page. The list is held by reference, so the owner changes it and
 * then notifies the adapter.
 */
package com.ixrovio.dating.browse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.browse.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

/**
 * Two-column grid of member cards: photo, "name, age" and the gold icon. A card opens the
 * profile, its message button opens a chat.
 */
public class BrowseAdapter extends RecyclerView.Adapter {
    /**
     * Photo height per width.
     */
    private static final float PHOTO_RATIO = 1.25f;

    protected Context mContext;
    protected List<ProfileBean> profilesList;
    protected LayoutInflater mLayoutInflater;
    protected int photoWidth, photoHeight;

    public BrowseAdapter(Context context, List<ProfileBean> profiles) {
        mContext = context;
        profilesList = profiles;
        mLayoutInflater = LayoutInflater.from(context);
        int margin = ViewUtils.dip2px(8);
        // Three 8dp gaps are taken from the screen width and the rest is split between two
        // columns; e.g. at 1080px wide with 8dp = 24px this gives (1080 - 72) / 2 = 504 wide and
        // 504 × 1.25 = 630 high.
        photoWidth = (ViewUtils.getScreenWidth() - margin * 3) / 2;
        photoHeight = (int) (photoWidth * PHOTO_RATIO);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.item_browse, parent, false);
        // Fixing the size here, before any image loads, gives every card's photo the same width
        // and height in the grid.
        itemView.findViewById(R.id.ivAvatar).setLayoutParams(new FrameLayout.LayoutParams(photoWidth, photoHeight));
        initOtherLayoutParams(itemView);
        return makeViewHolder(itemView);
    }

    /**
     * Hook to size further views of a new card; the photo is sized already.
     */
    protected void initOtherLayoutParams(View itemView) {
    }

    protected RecyclerView.ViewHolder makeViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        ProfileBean item = profilesList.get(position);
        // The bean is set before the null check so a recycled holder never keeps the previous
        // profile; for a null item, clicks are then ignored.
        itemHolder.bean = item;
        if (item == null) {
            return;
        }
        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, item.getGender());
        // The photo is requested at the card size computed in the constructor, matching the view's
        // fixed size.
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, item.getMainPhoto(), photoWidth, photoHeight);
        AppUtils.setGoldIconVisibility(itemHolder.ivGold, item);
        itemHolder.tvUsername.setText(item.getName() + ", " + AppUtils.makeAge(item, true));
    }

    @Override
    public int getItemCount() {
        return profilesList == null ? 0 : profilesList.size();
    }

    public class ItemViewHolder extends RecycleBaseViewHolder {
        @BindView
        public SimpleDraweeView ivAvatar;
        @BindView
        public View ivGold;
        @BindView
        public TextView tvUsername;
        /**
         * The profile shown by this card.
         */
        public ProfileBean bean;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = {"lnlRootView", "ivAvatar", "btnMessage"})
        public void onClick(View v) {
            if (ViewUtils.isFastClick() || bean == null) {
                return;
            }
            // The message button opens a chat through the routed message manager, passing the id
            // as text; when the route gives no manager the click does nothing. Every other
            // registered view opens the profile.
            if (v.getId() == R.id.btnMessage) {
                IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
                if (manager != null) {
                    manager.startChat(mContext, bean.getId() + "", bean.getName(), null);
                }
            } else {
                AppUtils.toUserProfile(mContext, bean);
            }
        }
    }
}
