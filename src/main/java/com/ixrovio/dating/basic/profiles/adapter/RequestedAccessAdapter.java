/*
 * Binds PrivateAccessBean rows into item_private_access views and sends the share and delete
 * requests from each row's buttons. The isMyRequests flag chosen at construction decides which
 * controls a row shows; the two-argument constructor means requests made to me. A successful share
 * changes the bean in place and redraws. A successful delete removes the bean from the caller's
 * list and reports how many rows remain to the listener.
 */
package com.ixrovio.dating.basic.profiles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.profiles.model.PrivateAccessBean;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

/**
 * Rows of private photo access requests. For requests made to me, "Share" grants access to my
 * private photos and "Delete" removes the request; for my own requests the row only shows their
 * state. Tapping a row opens that user's profile.
 */
public class RequestedAccessAdapter extends RecyclerView.Adapter<RequestedAccessAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself; delete removes from it, so the caller sees the change.
     */
    private List<PrivateAccessBean> dataList;
    private LayoutInflater mLayoutInflater;
    /**
     * True when the rows are my requests to others, which I cannot share or delete.
     */
    private boolean isMyRequests;
    /**
     * Optional; when it is null, removals are not reported.
     */
    private OnItemOperateListener mListener;

    public interface OnItemOperateListener {
        /**
         * Called after a row was removed, with the number of rows left.
         */
        void onItemRemoved(int remainingSize);
    }

    public RequestedAccessAdapter(Context context, List<PrivateAccessBean> dataList) {
        this(context, dataList, false);
    }

    public RequestedAccessAdapter(Context context, List<PrivateAccessBean> dataList, boolean isMyRequests) {
        this.mContext = context;
        this.dataList = dataList;
        this.isMyRequests = isMyRequests;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemOperateListener listener) {
        mListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mLayoutInflater.inflate(R.layout.item_private_access, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PrivateAccessBean bean = dataList.get(position);
        // The holder keeps the bean so that its click handler acts on the row it currently shows,
        // even after recycling.
        holder.bean = bean;
        int size = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
        PhotoLoaderUtils.setPlaceholder(holder.ivAvatar, bean.getGender());
        PhotoLoaderUtils.setAvatar(holder.ivAvatar, bean.getMainPhoto(), size, size);
        String name = TextUtils.isEmpty(bean.getName()) ? "" : bean.getName();
        // For example, name "Ann" with age 30 gives "Ann, 30". An age of 0 or below shows the name
        // alone, and a null name shows as empty text.
        holder.tvUsername.setText(bean.getAge() > 0 ? name + ", " + bean.getAge() : name);

        boolean granted = bean.getAccessStatus() == StatusConstant.STATUS_PRIVATE_HAS_ACCESS;
        if (isMyRequests) {
            // For my own requests the status text is always shown, reading either granted or
            // pending.
            holder.tvStatus.setText(granted ? R.string.label_private_access : R.string.label_pending);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.btnShare.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
        } else {
            // For requests made to me, once access is granted the status label replaces the Share
            // button, while Delete stays visible in both states.
            holder.tvStatus.setText(R.string.label_private_access);
            holder.tvStatus.setVisibility(granted ? View.VISIBLE : View.GONE);
            holder.btnShare.setVisibility(granted ? View.GONE : View.VISIBLE);
            holder.btnDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * The requester's id: fromId when the server gives one, else the row's profile id.
     */
    private static String requesterId(PrivateAccessBean bean) {
        // For example, fromId 57 gives "57", while a fromId of 0 falls back to the id field.
        return String.valueOf(bean.getFromId() > 0 ? bean.getFromId() : bean.getId());
    }

    class ItemViewHolder extends RecycleBaseViewHolder {
        @BindView
        SimpleDraweeView ivAvatar;
        @BindView
        TextView tvUsername;
        @BindView
        TextView tvStatus;
        @BindView
        View btnShare;
        @BindView
        View btnDelete;

        PrivateAccessBean bean;

        ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = {"mRootViewLayout", "btnShare", "btnDelete"})
        public void onClick(View v) {
            // bean is null before the first bind. Such clicks, and repeated taps flagged by
            // isFastClick, are ignored.
            if (ViewUtils.isFastClick() || bean == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.btnShare) {
                share(bean);
            } else if (id == R.id.btnDelete) {
                delete(bean);
            } else {
                // Any other id, which among the bound ids can only be the row root, opens the
                // profile.
                AppUtils.toUserProfile(mContext, bean);
            }
        }
    }

    private void share(final PrivateAccessBean bean) {
        HttpApiClient.sharePrivatePhoto(requesterId(bean)).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(retrofit2.Call<BaseRes> call, BaseRes res) {
                // Runs only after the server accepts. The bean changes in place, so the next bind
                // hides Share and shows the status.
                bean.setAccessStatus(StatusConstant.STATUS_PRIVATE_HAS_ACCESS);
                // Redraws all rows, because the row's position is not tracked here.
                notifyDataSetChanged();
            }

            @Override
            public void onError(BaseRes res) {
                showError(res);
            }
        });
    }

    private void delete(final PrivateAccessBean bean) {
        HttpApiClient.deletePrivateAccess(requesterId(bean)).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(retrofit2.Call<BaseRes> call, BaseRes res) {
                // remove(Object) drops the first element equal to the bean. If the bean is already
                // gone, nothing is removed but the listener is still called.
                dataList.remove(bean);
                notifyDataSetChanged();
                if (mListener != null) {
                    // For example, removing one of 3 rows reports 2.
                    mListener.onItemRemoved(dataList.size());
                }
            }

            @Override
            public void onError(BaseRes res) {
                showError(res);
            }
        });
    }

    private static void showError(BaseRes res) {
        // Session-invalid errors, and errors without a message, show no toast.
        if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
            ToastUtils.textToast(res.getMessage());
        }
    }
}
