/*
 * Binds a list of profiles to swipeable rows whose delete label and like button depend on the list
 * type fixed at construction: likes-me, my-likes or matched. In the likes-me list, when the own
 * profile's gold is 0 and the upgrade page is on, rows not marked visible get a blurred avatar,
 * text and icons, and open payment instead of the profile. Row clicks go through the view holder,
 * which calls RestClient to like, unlike, unmatch or delete; successful answers update the bean or
 * remove it from the shared list, tell the registered listeners and post a LikeProfileEvent on the
 * bus. One SlideManager is shared by all rows to handle their swipe menus.
 */
package com.ixrovio.dating.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.AppConstant;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.slidelayout.SlideManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

import retrofit2.Call;

public class LikesListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; delete and unmatch answers remove items from it directly, so the caller's
     * list changes too.
     */
    protected List<ProfileBean> profilesList;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * One of the LIST_TYPE_ values; it decides the delete label, like-button visibility, swipe
     * enabling and which request delete sends.
     */
    protected int type;

    /**
     * These ids are assigned only by the RInject call at the end of the constructor;
     * onCreateViewHolder inflates itemContactsLikes and showMessageBtn picks between the two
     * drawables.
     */
    @BindRes
    protected int itemContactsLikes;
    @BindRes(type = "drawable")
    protected int icListMsg;
    @BindRes(type = "drawable")
    protected int icListMsgBlur;

    /**
     * Shared by every row's slide listener, so opening one row can close the others through
     * closeAll.
     */
    private SlideManager mSlideManager;
    private boolean isSwipeEnable;
    private CustomProgressDialog progressDialog;
    private boolean isStand = false;//是否需要模糊处理
    private ProfileBean myProfileBean;
    protected OnLikedListener likedListener;
    protected OnItemOperateListener operateListener;
    /**
     * Pixel size used both for loading and for blurring avatars.
     */
    protected int photoSize;

    /**
     * Callers must pass one of these as type; any other value keeps the layout's delete text and
     * hides the like button.
     */
    public static final int LIST_TYPE_LIKE_ME = 1;
    public static final int LIST_TYPE_MATCHED = 3;
    public static final int LIST_TYPE_MY_LIKE = 2;

    public interface OnItemOperateListener {
        /**
         * Receives the list size after a dislike, unmatch or delete succeeds; a dislike removes no
         * row, so its size is unchanged.
         */
        void onItemOperate(int count);

        /**
         * Called just before the payment screen opens from a blurred row.
         */
        void onOpenBilling();
    }

    public interface OnLikedListener {
        /**
         * matched is true only when a like answer reports getIsMatched() above 0; dislikes always
         * pass false, false.
         */
        void onLiked(long userId, boolean liked, boolean matched);
    }

    public LikesListAdapter(Context context, List<ProfileBean> list,
                            boolean isSwipeEnable, int type) {
        this.mContext = context;
        this.profilesList = list;
        this.isSwipeEnable = isSwipeEnable;
        this.type = type;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mSlideManager = new SlideManager();
        progressDialog = new CustomProgressDialog(context);
        // getMyProfile must not return null here, since getGold is called on its result straight
        // away.
        myProfileBean = BaseApp.getInstance().getMyProfile();
        // Blur mode needs all three conditions: e.g. gold 0 in a LIST_TYPE_LIKE_ME list with the
        // upgrade page shown for LikesMeFragment gives true, while gold 5 or a matched list gives
        // false. It is computed once and not updated after construction.
        isStand = myProfileBean.getGold() == 0 && type == LIST_TYPE_LIKE_ME
                && UpgradePageM.getInstance().isShowUpgrade("LikesMeFragment");
        photoSize = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);

        // Runs after every other field is set; until it runs, the @BindRes ids keep the int
        // default 0.
        RInject.getInstance().inject(this);
    }

    public void setOperateListener(OnItemOperateListener listener) {
        this.operateListener = listener;
    }

    public void setLikedListener(OnLikedListener likedListener) {
        this.likedListener = likedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View view = mLayoutInflater.inflate(itemContactsLikes, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // position must be valid for profilesList; a null entry returns early, leaving the
        // recycled holder with its previous row and bean.
        final ProfileBean profileBean = profilesList.get(position);

        if (profileBean == null) return;

        itemHolder.position = position;
        itemHolder.profileBean = profileBean;

        // Restores each row's own open state, since holders are reused across profiles.
        itemHolder.mSlideLayout.setOpen(profileBean.isOpen, false);
        itemHolder.mSlideLayout.setOnStateChangeListener(
                new SlideLayout.OnStateChangeListener() {
                    @Override
                    public void onChange(SlideLayout mSlideLayout, boolean isOpen) {
                        // Stored on the bean so the state survives recycling and is restored on
                        // the next bind.
                        profileBean.isOpen = isOpen;
                        mSlideManager.onChange(mSlideLayout, isOpen);
                    }

                    @Override
                    public boolean closeAll(SlideLayout selfItemLayout) {
                        return mSlideManager.closeAll(selfItemLayout);
                    }
                });

        if (type == LIST_TYPE_LIKE_ME) {
            // Only likes-me rows are touched: status 1 turns swipe off, anything else turns it on;
            // other list types never call setEnable here.
            itemHolder.mSlideLayout.setEnable(profileBean.getStatus() != 1);
        }

        setBaseInfo(profileBean,
                itemHolder.ivAvatar, itemHolder.tvUsername, itemHolder.tvAge,
                itemHolder.tvRegion, itemHolder.ivGold);

        // Blurred rows get the blurred like, message and gold images; the gold image is set before
        // the visibility call below, which still decides whether it shows.
        if (isStand && !profileBean.isVisible()) {
            itemHolder.btnLike.setImageResource(profileBean.getLikedByMe() > 0 ?
                    R.drawable.ic_contacts_liked_blur : R.drawable.ic_contacts_like_blur);
            showMessageBtn(itemHolder.btnMessage, true);
            itemHolder.ivGold.setImageResource(R.drawable.ic_gold_blur);
        } else {
            itemHolder.btnLike.setImageResource(profileBean.getLikedByMe() > 0 ?
                    R.drawable.ic_contacts_liked : R.drawable.ic_contacts_like);
            showMessageBtn(itemHolder.btnMessage, false);
        }
        AppUtils.setGoldIconVisibility(itemHolder.ivGold, profileBean);

    }

    protected void setBaseInfo(ProfileBean bean, SimpleDraweeView ivAvatar, TextView tvName,
                               TextView tvAge, TextView tvRegion, View viewGold) {
        // The gender placeholder is applied before either avatar path runs.
        PhotoLoaderUtils.setPlaceholder(ivAvatar, bean.getGender());

        if (isStand && !bean.isVisible()) {
            makeBlurAvatar(ivAvatar, photoSize, bean.getGender(), bean.getMainPhoto());

            // The ', ' suffix is part of the name text, so the age view follows it directly; in
            // blur mode the suffix is filtered along with the name.
            tvName.setText(AppUtils.makeInfoFilterSpan(bean.getName() + ", "));
            tvAge.setText(AppUtils.makeLabelFilterSpan(AppUtils.makeAge(bean)));
            // tvRegion may be null, in which case the region text is skipped in both branches.
            if (tvRegion != null) {
                tvRegion.setText(AppUtils.makeLabelFilterSpan(AppUtils.makeSimpleRegion(bean)));
            }
        } else {
            String avatarUrl = bean.getMainPhoto();
            PhotoLoaderUtils.setAvatar(ivAvatar, avatarUrl, photoSize, photoSize, null);

            tvName.setText(bean.getName() + ", ");
            tvAge.setText(AppUtils.makeAge(bean));
            if (tvRegion != null) {
                tvRegion.setText(AppUtils.makeSimpleRegion(bean));
            }
        }
        AppUtils.setGoldIconVisibility(viewGold, bean);
    }

    protected void showMessageBtn(ImageView iv, boolean isBlur) {
        // only ids from the app package (0x7F......) are treated as valid resources
        if (iv != null && icListMsg > AppConstant.RES_START_ADDR) {
            iv.setImageResource(isBlur ? icListMsgBlur : icListMsg);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return profilesList == null ? 0 : profilesList.size();
    }

    public void makeBlurAvatar(SimpleDraweeView ivAvatar, int size, String gender, String
            avatarUrl) {
        // Delegates with the same size used for normal avatars.
        AppUtils.makeBlurAvatar(ivAvatar, size, gender, avatarUrl);
    }


    public class ItemViewHolder extends RecycleBaseViewHolder {
        @BindView
        public SimpleDraweeView ivAvatar;
        @BindView
        public TextView tvUsername;
        @BindView
        public TextView tvAge;
        @BindView
        public TextView tvRegion;
        @BindView
        public ImageView ivGold;

        @BindView
        public SlideLayout mSlideLayout;
        @BindView
        public ImageView btnLike;
        @BindView
        public ImageView btnMessage;
        @BindView
        public TextView btnDelete;

        /**
         * Set on each bind; the click handlers read them, so they reflect the last row bound to
         * this holder.
         */
        public int position;
        public ProfileBean profileBean;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // init dereferences btnDelete and btnLike, so they must already be bound when the
            // super constructor returns.
            init();
        }

        protected void init() {
            if (type == LIST_TYPE_MATCHED) {
                btnDelete.setText(R.string.btn_unmatched);
            } else if (type == LIST_TYPE_MY_LIKE) {
                btnDelete.setText(R.string.label_unlike);
            } else if (type == LIST_TYPE_LIKE_ME) {
                btnDelete.setText(R.string.label_delete);
            }
            // Only likes-me rows show the like button.
            btnLike.setVisibility(type == LIST_TYPE_LIKE_ME ? View.VISIBLE : View.GONE);
        }

        @OnClick(ids = {"mRootViewLayout",
                "btnLike", "btnMessage", "btnDelete"})
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) return;

            int id = view.getId();
            if (id == R.id.mRootViewLayout) {
                // In blur mode a blurred likes-me row opens payment; a free (visible) row opens
                // the profile.
                if (type == LIST_TYPE_LIKE_ME && isStand && !profileBean.isVisible()) {
                    if (operateListener != null) {
                        operateListener.onOpenBilling();
                    }
                    RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
                } else {
                    // Opens the entry at the bind-time position, with source "like_me" only for
                    // visible rows in blur mode and an empty string otherwise.
                    AppUtils.toUserProfile(mContext, profilesList.get(position),
                            isStand && profileBean.isVisible() ? "like_me" : "");
                }
            } else if (id == R.id.btnLike) {
                // Undoing an existing like asks for confirmation first; a new like is sent at
                // once.
                if (profileBean.getLikedByMe() > 0) {
                    final CustomAlertDialog dialog =
                            new CustomAlertDialog(mContext);
                    // Tapping outside or cancel dismisses with no request; only the positive
                    // button calls doDislike.
                    dialog.builder()
                            .setCanceledOnTouchOutside(true)
                            .setMsg(R.string.dislike_dialog_title)
                            .setNegativeButton(R.string.label_cancel, v1 -> dialog.dismiss())
                            .setPositiveButton(R.string.btn_dislike, v -> {
                                doDislike();
                                dialog.dismiss();
                            }).show();
                } else {
                    doLike();
                }
            } else if (id == R.id.btnMessage) {
                toChat(profileBean);
            } else if (id == R.id.btnDelete) {
                // The dialog is dismissed in the unmatch and delete callbacks, on both success and
                // error.
                if (progressDialog != null) {
                    progressDialog.show();
                }
                // The slide menu closes at once, before any answer arrives.
                mSlideLayout.close();
                if (type == LIST_TYPE_MATCHED) {
                    doUnmatched();
                } else if (type == LIST_TYPE_MY_LIKE || type == LIST_TYPE_LIKE_ME) {
                    // true for likes-me and false for my-likes, sent as the request's second
                    // argument.
                    doDeleteLike(type == LIST_TYPE_LIKE_ME);
                    btnDelete.setText(R.string.label_delete);
                }
            }
        }

        private void doLike() {
            RestClient.likeProfile(profileBean.getId())
                    .enqueue(new OKHttpCallBack<MatchResBean>() {
                        @Override
                        public void onSuccess(Call<MatchResBean> call, MatchResBean res) {
                            // The bean is updated before the listener and the bus event run, so
                            // they see liked set to 1; the list itself is unchanged.
                            profileBean.setLikedByMe(1);
                            btnLike.setImageResource(R.drawable.ic_contacts_liked);
                            if (likedListener != null) {
                                // getIsMatched() above 0 is passed as matched, e.g. 1 gives true
                                // and 0 gives false.
                                likedListener.onLiked(profileBean.getId(), true, res.getIsMatched() > 0);
                            }
                            BusProvider.getInstance().post(new LikeProfileEvent(profileBean.getId(), true, res.getIsMatched() > 0));
                        }

                        @Override
                        public void onError(BaseRes res) {
                            // Errors with no message are silent.
                            if (res != null && !TextUtils.isEmpty(res.getMessage())) {
                                ToastUtils.textToast(res.getMessage());
                            }

                        }
                    });
        }

        private void doDislike() {
            RestClient.unlikeProfile(profileBean.getId())
                    .enqueue(new OKHttpCallBack<BaseRes>() {
                        @Override
                        public void onSuccess(Call<BaseRes> call, BaseRes o) {
                            // The row stays in the list, so the size given to onItemOperate is the
                            // same as before.
                            profileBean.setLikedByMe(0);
                            btnLike.setImageResource(R.drawable.ic_contacts_like);
                            if (operateListener != null) {
                                operateListener.onItemOperate(profilesList.size());
                            }

                            if (likedListener != null) {
                                likedListener.onLiked(profileBean.getId(), false, false);
                            }
                            BusProvider.getInstance().post(new LikeProfileEvent(profileBean.getId(), false, false));
                        }

                        @Override
                        public void onError(BaseRes res) {
                            // Session-invalid errors show no toast; every other non-null error
                            // passes its message to textToast with no emptiness check.
                            if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID) {
                                ToastUtils.textToast(res.getMessage());
                            }
                        }
                    });
        }

        private void doUnmatched() {
            // The answer removes this profile itself: by then the holder may show another row or
            // the list may have shifted, so the holder's bean and bind-time position are stale.
            final ProfileBean deleted = profileBean;
            // The id is read when the request is sent, from the same bean kept above.
            RestClient.unmatched(profileBean.getId())
                    .enqueue(new OKHttpCallBack<BaseRes>() {
                        @Override
                        public void onSuccess(Call<BaseRes> call, BaseRes o) {
                            // Dismissed on both outcomes before anything else runs.
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            // The row is removed and all rows are rebound before the new size is
                            // reported.
                            profilesList.remove(deleted);
                            notifyDataSetChanged();

                            if (operateListener != null) {
                                operateListener.onItemOperate(profilesList.size());
                            }
                            // Bus listeners receive the removal as not liked and not matched,
                            // keyed by the kept profile's id.
                            BusProvider.getInstance().post(new LikeProfileEvent(deleted.getId(), false, false));
                        }

                        @Override
                        public void onError(BaseRes res) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID) {
                                ToastUtils.textToast(res.getMessage());
                            }
                        }
                    });
        }

        /**
         * 喜欢我的列表删除时 shouldDislike 传 true
         *
         * @param shouldDislike
         */
        private void doDeleteLike(boolean shouldDislike) {
            // As with unmatch, the profile is kept for the answer.
            final ProfileBean deleted = profileBean;
            // shouldDislike is sent through this two-argument unlike call, whereas doDislike uses
            // the one-argument form.
            RestClient.unlikeProfile(profileBean.getId(), shouldDislike)
                    .enqueue(new OKHttpCallBack<BaseRes>() {
                        @Override
                        public void onSuccess(Call<BaseRes> call, BaseRes o) {
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            // As with unmatch, the row is removed, all rows are rebound, and then
                            // the new size is reported.
                            profilesList.remove(deleted);
                            notifyDataSetChanged();

                            if (operateListener != null) {
                                operateListener.onItemOperate(profilesList.size());
                            }
                            // Posted with the kept profile's id, as the holder may by now be bound
                            // to another row.
                            BusProvider.getInstance().post(new LikeProfileEvent(deleted.getId(), false, false));
                        }

                        @Override
                        public void onError(BaseRes res) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID) {
                                ToastUtils.textToast(res.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Called from btnMessage clicks with the holder's bound profile, and delegates to
     * AppUtils.toChat.
     */
    protected void toChat(ProfileBean toBean) {
        AppUtils.toChat(mContext, toBean);
    }
}
