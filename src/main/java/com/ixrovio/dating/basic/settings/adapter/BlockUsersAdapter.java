/*
 * Shows the blocked users in a list whose rows slide open to reveal delete and unblock buttons,
 * and unblocks a user on the server when either button is pressed. Each row's open state is saved
 * on its bean, and every change is passed to one SlideManager shared by all rows, so a rebound row
 * reopens as it was left. An unblock shows a progress dialog. On success it marks the user
 * unblocked in the local profile store, removes the row from the shared list, reports the new
 * count to the listener and posts a BlockChangedEvent on the bus. The layout id is filled in by
 * RInject in the constructor, which must run before any view holder is created.
 */
package com.ixrovio.dating.basic.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.model.BlockUsersResBean;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.slidelayout.SlideManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

import retrofit2.Call;

public class BlockUsersAdapter extends RecyclerView.Adapter {

    /**
     * Layout resource id for one row. It stays 0 until RInject.inject runs at the end of the
     * constructor, and onCreateViewHolder reads it.
     */
    @BindRes
    protected int itemBlockUser;

    protected LayoutInflater mLayoutInflater;

    /**
     * Receives each row's open and close changes and each closeAll request through the listener
     * set in onBindViewHolder.
     */
    private SlideManager mSlideManager;

    /**
     * Applied to each row's slide layout when the row is bound, so a change reaches only rows that
     * are bound afterwards.
     */
    private boolean canSlide = true;

    /**
     * Stored as passed in. A successful unblock removes entries from this same list object.
     */
    protected List<BlockUsersResBean.BlockUserBean> profilesList;

    private Context mContext;

    private CustomProgressDialog progressDialog;

    /**
     * Used as both the width and the height when loading avatars.
     */
    protected int photoSize;

    public BlockUsersAdapter(Context context, List<BlockUsersResBean.BlockUserBean> profilesList) {
        this.mContext = context;
        this.profilesList = profilesList;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mSlideManager = new SlideManager();
        progressDialog = new CustomProgressDialog(context);
        photoSize = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
        RInject.getInstance().inject(this);
    }

    private OnItemOperateListener mListener;

    public void setListener(OnItemOperateListener listener) {
        mListener = listener;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemBlockUser, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds an ItemViewHolder for every view type.
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        final BlockUsersResBean.BlockUserBean profileBean = profilesList.get(position);
        // A null entry skips binding, so the holder keeps the row and position it showed before.
        if (profileBean == null) return;

        // Click handlers read this index later. Rebinding after a removal refreshes it.
        mHolder.position = position;
        mHolder.mSlideLayout.setEnable(canSlide);
        // Restores the saved state without animation, since the holder may have been recycled from
        // another row.
        mHolder.mSlideLayout.setOpen(profileBean.isOpen, false);
        // A new listener replaces the old one on every bind, so a recycled holder writes only to
        // the bean it now shows.
        mHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout mLayout, boolean open) {
                profileBean.isOpen = open;
                mSlideManager.onChange(mLayout, open);
            }

            @Override
            public boolean closeAll(SlideLayout mLayout) {
                return mSlideManager.closeAll(mLayout);
            }
        });

        PhotoLoaderUtils.setPlaceholder(mHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(mHolder.ivAvatar, profileBean.getMainPhoto(), photoSize, photoSize, null);
        AppUtils.setGoldIconVisibility(mHolder.ivGold, profileBean);
        // The trailing comma and space join the name to the age shown in the next TextView.
        mHolder.tvUsername.setText(profileBean.getName() + ", ");
        mHolder.tvAge.setText(AppUtils.makeAge(profileBean));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return profilesList == null ? 0 : profilesList.size();
    }

    /**
     * Inner, non-static class, so its handlers can use the adapter's list, context, progress
     * dialog and listener.
     */
    public class ItemViewHolder extends RecycleBaseViewHolder {

        @BindView
        public SimpleDraweeView ivAvatar;

        @BindView
        public ImageView ivGold;

        @BindView
        public SlideLayout mSlideLayout;

        @BindView
        public TextView tvUsername;

        @BindView
        public TextView tvAge;

        public int position;


        public ItemViewHolder(View view) {
            super(view);
        }

        @OnClick(ids = "mRootViewLayout")
        public void onRootViewClick(View view) {
            //防止快速点击
            if (ViewUtils.isFastClick()) return;
            // Opens the profile for the row at this holder's stored position.
            AppUtils.toUserProfile(mContext, profilesList.get(position));
        }

        //scroll delete
        @OnClick(ids = {"btnDelete", "btnUnblock"})
        public void onClick(View view) {
            //防止快速点击
            if (ViewUtils.isFastClick()) return;

            // Closes the slide before the request is sent.
            mSlideLayout.close();
            doDelete();
        }

        public void doDelete() {
            if (progressDialog != null) {
                progressDialog.show();
            }
            // The row is found again when the answer comes: by then the holder may show another row.
            final BlockUsersResBean.BlockUserBean bean = profilesList.get(position);
            final long userId = bean.getId();
            RestClient.unblock(userId).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes res) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Marks the user unblocked in the local store, whether or not the row is still
                    // in the list.
                    ProfileBeanDBService.updateBlockStatus(userId, 0);
                    // indexOf finds the bean wherever it now sits. For example, if row 1 was
                    // removed while this request ran, a bean at position 3 is now at index 2. A
                    // result of -1 means it is already gone, and nothing is removed.
                    int index = profilesList.indexOf(bean);
                    if (index >= 0) {
                        profilesList.remove(index);
                        notifyItemRemoved(index);
                        // Rebinds the rows from index onward, because each of their positions
                        // moved down by one. For example, removing index 1 of 4 leaves 3 rows, and
                        // rows 1 and 2 get fresh positions.
                        notifyItemRangeChanged(index, profilesList.size());
                    }
                    if (mListener != null) {
                        // Reports the remaining count, for example 0 after the last blocked user
                        // is removed. This runs even when the bean was not found.
                        mListener.onItemUnblock(profilesList.size());
                    }
                    //发出取消拉黑的通知
                    BusProvider.getInstance().post(new BlockChangedEvent(userId, false));
                }

                @Override
                public void onError(BaseRes res) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The progress dialog is closed on both paths. A session-invalid code gets no
                    // toast, and any other error shows the server message.
                    if (BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                        ToastUtils.textToast(res.getMessage());
                    }
                }
            });
        }
    }

    public interface OnItemOperateListener {
        void onItemUnblock(int size);
    }

}
