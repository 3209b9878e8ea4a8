/*
 * Binds moment beans to feed cards and turns taps on a card into navigation, server requests or a
 * listener call. Each holder keeps its bound bean, and its click handlers pass it to openDetails,
 * doVote, doDelete or OnOperateListener. doVote and doDelete change nothing in dataList: on
 * success they only post MomentVoteEvent or MomentDelEvent, so shown counts and rows change once
 * whoever owns the list reacts to the event. ownId, read once in the constructor, decides which
 * cards get the delete and more buttons.
 */
package com.ixrovio.dating.moments.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.event.MomentDelEvent;
import com.ixrovio.dating.moments.event.MomentVoteEvent;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

import retrofit2.Call;

/**
 * Moments feed cards. A card shows the first photo, the text, the author and the like and comment
 * counts. Like toggles my vote on the server, the photo, text and comments open the details page,
 * delete (own moments, when allowed) removes the moment after a confirmation. Every change is
 * posted on the bus so all lists stay in step.
 */
public class MomentsListAdapter extends RecyclerView.Adapter {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Layout id of the card, filled by RInject in the constructor and inflated in
     * onCreateViewHolder.
     */
    @BindRes
    protected int itemMomentsCard;
    /**
     * The caller's list itself, so the caller's changes show once it notifies the adapter.
     */
    protected List<MomentBean> dataList;
    protected int photoSize;
    protected Drawable voteActive, voteNormal;
    /**
     * My own user id, to tell my moments from the others.
     */
    protected long ownId;
    /**
     * Set through setShowDel; the delete button shows only when this is true and the moment is
     * mine.
     */
    protected boolean isShowDel;
    protected FragmentManager fm;
    protected OnOperateListener mListener;

    public MomentsListAdapter(Context context, List<MomentBean> data) {
        mContext = context;
        dataList = data;
        mLayoutInflater = LayoutInflater.from(context);
        // Must run before the first onCreateViewHolder, which inflates itemMomentsCard.
        RInject.getInstance().inject(this);
        photoSize = ViewUtils.getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
        voteNormal = ViewUtils.getDrawable(R.drawable.ic_moments_card_like);
        // setCompoundDrawables draws with the bounds set here, so each icon gets its own minimum
        // size; without bounds it would not be drawn.
        voteNormal.setBounds(0, 0, voteNormal.getMinimumWidth(), voteNormal.getMinimumHeight());
        voteActive = ViewUtils.getDrawable(R.drawable.ic_moments_card_liked);
        voteActive.setBounds(0, 0, voteActive.getMinimumWidth(), voteActive.getMinimumHeight());
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // ownId is -1 when my profile is not loaded.
        ownId = me == null ? -1 : me.getId();
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setShowDel(boolean showDel) {
        isShowDel = showDel;
    }

    public void setListener(OnOperateListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemMomentsCard, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MomentBean data = dataList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.momentBean = data;
        itemViewHolder.position = position;

        String imageUrl = "";
        // Only the first image is shown; no images, or an empty first url, hide the photo view.
        if (data.getImagesList() != null && !data.getImagesList().isEmpty()) {
            imageUrl = data.getImagesList().get(0).getImageUrl();
        }
        if (TextUtils.isEmpty(imageUrl)) {
            itemViewHolder.ivPhoto.setVisibility(View.GONE);
        } else {
            itemViewHolder.ivPhoto.setVisibility(View.VISIBLE);
            PhotoLoaderUtils.setAvatar(itemViewHolder.ivPhoto, imageUrl, 500, 500);
        }
        itemViewHolder.tvDesc.setText(data.getContent() == null ? "" : data.getContent());

        ProfileBean profile = data.getProfile();
        if (profile != null) {
            PhotoLoaderUtils.setPlaceholder(itemViewHolder.ivAvatar, profile.getGender());
            PhotoLoaderUtils.setAvatar(itemViewHolder.ivAvatar, profile.getMainPhoto(), photoSize, photoSize, null);
            AppUtils.setGoldIconVisibility(itemViewHolder.ivGold, profile);
            // The name, a comma and what AppUtils.makeAge gives for the profile.
            itemViewHolder.tvUsername.setText(profile.getName() + ", " + AppUtils.makeAge(profile, true));
            // Shown only when enabled through setShowDel and the author is me.
            itemViewHolder.btnDelete.setVisibility(isShowDel && profile.getId() == ownId ? View.VISIBLE : View.GONE);
        }

        // Zero counts leave the button text empty: 0 votes shows only the icon, 7 votes shows "7".
        itemViewHolder.btnLike.setText(data.getTotalVotes() > 0 ? data.getTotalVotes() + "" : "");
        // Any voted value above 0 picks the liked icon.
        itemViewHolder.btnLike.setCompoundDrawables(data.getVoted() > 0 ? voteActive : voteNormal, null, null, null);
        itemViewHolder.btnComments.setText(data.getTotalComments() > 0 ? data.getTotalComments() + "" : "");

        initReportLayout(itemViewHolder, data);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * The "more" button (report or block the author) shows on the other users' moments only.
     */
    protected void initReportLayout(ItemViewHolder itemViewHolder, MomentBean data) {
        // Looked up here since the layout may lack this view; then nothing is changed.
        View btnMore = itemViewHolder.itemView.findViewById(R.id.btnMore);
        if (btnMore != null) {
            // A moment without a profile counts as not mine, so its more button shows.
            boolean isMine = data.getProfile() != null && data.getProfile().getId() == ownId;
            btnMore.setVisibility(isMine ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the details page of the moment; page 1 starts on the comments tab, 2 on the likes tab.
     */
    protected void openDetails(MomentBean bean, int page) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_moment_bean", bean);
        // No "extra_is_pull_data" is set, so the details page shows the bean as it is in this
        // list.
        bundle.putInt("extra_target_tab", page);
        RouteX.getInstance().make(mContext).build("MomentDetailsActivity").with(bundle).navigation();
    }

    /**
     * Likes the moment, or takes my like back when I liked it already.
     */
    protected void doVote(final MomentBean bean) {
        // A voted value of 0 or below means the tap likes; any positive value takes the like back.
        final boolean vote = bean.getVoted() <= 0;
        Call<BaseRes> call;
        if (vote) {
            // The owner's id goes as a string, empty when the moment has no profile.
            String ownerId = bean.getProfile() == null ? "" : bean.getProfile().getId() + "";
            call = HttpApiClient.voteMoment(bean.getId(), ownerId);
        } else {
            // The card's icon and count are not changed here; they change only through the vote
            // event.
            call = HttpApiClient.revokeMoment(bean.getId());
        }
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // The lists update the counts when they receive the event.
                BusProvider.getInstance().post(new MomentVoteEvent(bean.getId(), vote));
            }

            @Override
            public void onError(BaseRes res) {
                // Nothing is shown for a missing response, an invalid session or an empty message.
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Asks first, then deletes the moment on the server.
     */
    protected void doDelete(final MomentBean bean) {
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        dialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.delete_moment_dialog_title)
                .setNegativeButton(R.string.label_cancel, v -> dialog.dismiss())
                .setPositiveButton(R.string.label_delete, v -> {
                    // The request is sent only after this confirmation; cancel or a touch outside
                    // sends nothing.
                    dialog.dismiss();
                    HttpApiClient.deleteMoment(bean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
                        @Override
                        public void onSuccess(Call<BaseRes> call, BaseRes res) {
                            // The row is not removed here; it goes when the owner of the list
                            // handles the event.
                            BusProvider.getInstance().post(new MomentDelEvent(bean.getId()));
                        }

                        @Override
                        public void onError(BaseRes res) {
                            if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
                                ToastUtils.textToast(res.getMessage());
                            }
                        }
                    });
                })
                .show();
    }

    public class ItemViewHolder extends RecycleBaseViewHolder {
        /**
         * Set on every bind, so a recycled holder always acts on the bean it currently shows.
         */
        public MomentBean momentBean;
        public int position;

        @BindView
        public SimpleDraweeView ivPhoto, ivAvatar;
        @BindView
        public TextView tvDesc, tvUsername, btnLike, btnComments;
        @BindView
        public View btnDelete, ivGold, lnlRootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = {"lnlRootView", "ivPhoto", "tvDesc", "btnComments"})
        public void onDetailsClick(View v) {
            if (ViewUtils.isFastClick() || momentBean == null) {
                return;
            }
            // The comments button opens the comments tab (1); the root, photo and text open the
            // likes tab (2).
            openDetails(momentBean, v.getId() == R.id.btnComments ? 1 : 2);
        }

        @OnClick(ids = {"ivAvatar", "tvUsername"})
        public void onProfileClick(View v) {
            if (ViewUtils.isFastClick() || momentBean == null || momentBean.getProfile() == null) {
                return;
            }
            AppUtils.toUserProfile(mContext, momentBean.getProfile());
        }

        @OnClick(ids = "btnLike")
        public void onLikeClick(View v) {
            if (ViewUtils.isFastClick() || momentBean == null) {
                return;
            }
            // The vote direction comes from the bean's voted value at the time of the tap.
            doVote(momentBean);
        }

        @OnClick(ids = "btnDelete")
        public void onDeleteClick(View v) {
            if (ViewUtils.isFastClick() || momentBean == null) {
                return;
            }
            doDelete(momentBean);
        }

        @OnClick(ids = "btnMore")
        public void onMoreClick(View v) {
            if (ViewUtils.isFastClick() || momentBean == null) {
                return;
            }
            // Without a listener the more button does nothing.
            if (mListener != null) {
                mListener.onMoreClick(momentBean);
            }
        }
    }

    /**
     * Receives the bean of the card whose more button was tapped.
     */
    public interface OnOperateListener {
        void onMoreClick(MomentBean momentBean);
    }
}
