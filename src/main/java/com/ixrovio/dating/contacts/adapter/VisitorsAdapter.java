/*
 * Shows a scrolling list of visitor profiles and either reveals or blurs each row, depending on
 * whether the user is unlocked (isGold) or that visitor is visible. The constructor computes
 * isGold once and runs RInject, and that must happen before any row is inflated. Each row slides
 * open to show a delete button. One SlideManager coordinates the rows, and the open state is kept
 * on the bean so recycled holders can restore it. Tapping a row opens the profile or the payment
 * screen. Deleting asks for confirmation, calls the server, then removes the bean from the shared
 * list and reports the new size to the listener.
 */
package com.ixrovio.dating.contacts.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.http.HttpApiClient;
import com.ixrovio.dating.contacts.model.VisitorResBean.VisitorBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.AppConstant;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.slidelayout.SlideManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

import retrofit2.Call;

public class VisitorsAdapter extends RecyclerView.Adapter {

    /**
     * Drawable ids are filled in by RInject. Each icon is applied only when its id is above
     * AppConstant.RES_START_ADDR; otherwise the button keeps its current image.
     */
    @BindRes(type = "drawable")
    private int icListMsgBlur;
    @BindRes(type = "drawable")
    private int icListMsg;
    /**
     * Row layout id, set by RInject in the constructor and inflated in onCreateViewHolder.
     */
    @BindRes
    protected int itemVisitor;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected ProfileBean myProfileBean;
    /**
     * Held by reference from the caller, so a successful delete removes the item from the caller's
     * list as well.
     */
    protected List<VisitorBean> dataList;
    protected OnItemOperateListener operateListener;
    protected int photoSize;
    /**
     * When true, every row shows real data whatever the visitor's own visibility flag is.
     */
    protected boolean isGold;

    /**
     * One manager for the whole adapter, so opening one row can close the others.
     */
    private SlideManager mSlideManager;

    public void setOperateListener(OnItemOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public VisitorsAdapter(Context context, List<VisitorBean> list) {
        this.mContext = context;
        this.dataList = list;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.photoSize = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
        this.myProfileBean = BaseApp.getInstance().getMyProfile();
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        // Everything is unlocked unless the upgrade page applies to this user and they have no gold
        boolean gold = profile.getIsAndroidSignWithGold() == 0 && UpgradePageM.getInstance().isShowUpgrade("ViewedMeActivity") ? true : false;
        // Computed once from the profile, so a later gold change needs a new adapter. Example:
        // with isAndroidSignWithGold 0 and the upgrade page shown, isGold is true only if
        // getGold() is 1; with isAndroidSignWithGold 1, isGold is true.
        isGold = !gold || profile.getGold() == 1;

        mSlideManager = new SlideManager();

        // Fills itemVisitor and the icon ids; onCreateViewHolder depends on itemVisitor being set.
        RInject.getInstance().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(itemVisitor, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        onViewHolderBind(viewHolder, i);
    }

    protected void onViewHolderBind(ItemViewHolder holder, int position) {
        // A null entry returns before anything is written, so the recycled holder keeps the fields
        // from its previous bind.
        final VisitorBean visitorBean = dataList.get(position);
        if (visitorBean == null) {
            return;
        }
        // The click handlers read the bean stored here, so it must be refreshed on every bind.
        holder.profileBean = visitorBean;
        holder.position = position;
        setBaseInfo(holder.ivAvatar, holder.tvUsername, holder.tvCnt, visitorBean);

        if (isGold || visitorBean.isVisible()) {
            if (holder.btnMessage != null && icListMsg > AppConstant.RES_START_ADDR)
                holder.btnMessage.setImageResource(icListMsg);
        } else {
            if (holder.btnMessage != null && icListMsgBlur > AppConstant.RES_START_ADDR)
                holder.btnMessage.setImageResource(icListMsgBlur);
        }

        // Restores the row's own saved state, because the holder may last have shown a row with a
        // different state.
        holder.mSlideLayout.setOpen(visitorBean.isOpen, false);
        holder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean open) {
                // Writes the new state back to the bean so it survives scrolling and recycling.
                visitorBean.isOpen = open;
                mSlideManager.onChange(layout, open);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return mSlideManager.closeAll(layout);
            }
        });
    }

    /**
     * The gender placeholder is set first in both branches, so the avatar shows something until
     * the photo or blurred image loads.
     */
    protected void setBaseInfo(SimpleDraweeView avatar, TextView name, TextView cnt, VisitorBean profileBean) {
        PhotoLoaderUtils.setPlaceholder(avatar, profileBean.getGender());

        if (isGold || profileBean.isVisible()) {
            PhotoLoaderUtils.setAvatar(avatar, profileBean.getMainPhoto(), photoSize, photoSize, null);
            name.setText(profileBean.getName() + ", " + AppUtils.makeAge(profileBean));
            // Example: 150 visits gives "99+" and 7 gives "7". The plural form is still chosen
            // from the uncapped count.
            final String vNum = profileBean.getVisitedCount() > 99 ? "99+" : "" + profileBean.getVisitedCount();
            String label = ViewUtils.getQuantityString(R.plurals.label_visited_cnt, profileBean.getVisitedCount(), vNum);
            SpannableString spanString = new SpannableString(label);
            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(ViewUtils.getColor(R.color.colorPrimary));
            // Colours the first occurrence of vNum in the label. For vNum "12" the span runs from
            // its index to that index plus 2.
            int start = label.indexOf(vNum);
            int end = start + vNum.length();
            spanString.setSpan(textColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            cnt.setText(spanString);
        } else {
            // Locked row: blurred avatar, and the name and count text are passed through the
            // filter-span helpers.
            makeBlurAvatar(avatar, photoSize, profileBean.getGender(), profileBean.getMainPhoto());
            name.setText(AppUtils.makeInfoFilterSpan(profileBean.getName() + ", " + AppUtils.makeAge(profileBean)));
            final String vNum = profileBean.getVisitedCount() > 99 ? "99+" : "" + profileBean.getVisitedCount();
            cnt.setText(AppUtils.makeLabelFilterSpan(ViewUtils.getQuantityString(R.plurals
                    .label_visited_cnt, profileBean.getVisitedCount(), vNum)));
        }
    }

    /**
     * Protected hook that only delegates, so a subclass can change blurring, like toChat below.
     */
    protected void makeBlurAvatar(SimpleDraweeView avatar, int photoSize, String gender, String photo) {
        AppUtils.makeBlurAvatar(avatar, photoSize, gender, photo);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    protected void toChat(ProfileBean profileBean) {
        AppUtils.toChat(mContext, profileBean);
    }

    public class ItemViewHolder extends RecycleBaseViewHolder {

        @BindView
        public SimpleDraweeView ivAvatar;
        @BindView
        public TextView tvUsername;
        @BindView
        public TextView tvCnt;
        @BindView
        public ImageView btnMessage;

        @BindView
        private SlideLayout mSlideLayout;

        public ProfileBean profileBean;
        public int position;

        public ItemViewHolder(View v) {
            super(v);
        }

        @OnClick(ids = {"mRootViewLayout"})
        public void onClick(View v) {
            // Drops a tap that follows another too quickly.
            if (ViewUtils.isFastClick())
                return;

            if (isGold || profileBean.isVisible()) {
                // The "viewed_me" tag is sent only when the user is not unlocked but this visitor
                // is visible; an unlocked user sends "".
                AppUtils.toUserProfile(mContext, profileBean, !isGold && profileBean.isVisible() ? "viewed_me" : "");
            } else {
                // The listener is optional, but the payment screen opens whether or not it is set.
                if (operateListener != null)
                    operateListener.onOpenBilling();
                RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
            }
        }

        @OnClick(ids = "btnMessage")
        public void onMsgClick(View v) {
            if (ViewUtils.isFastClick())
                return;

            toChat(profileBean);
        }

        @OnClick(ids = "btnDelete")
        public void onDelClick(View v) {
            if (ViewUtils.isFastClick())
                return;

            // Closes the slid-open row before the confirmation appears, whichever button is then
            // chosen.
            mSlideLayout.close();
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.delete_visitor_dialog_title)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is started before the dialog closes; the list changes only when
                    // the server answers.
                    doDelete();
                    confirmDialog.dismiss();
                }
            }).show();
        }

        protected void doDelete() {
            // The answer removes this visitor itself: by then the holder may show another row or
            // the list may have shifted, so the holder's bean and bind-time position are stale.
            final ProfileBean deleted = profileBean;
            // Deletes by id on the server. The local list is left alone on error, and a toast
            // appears only if the error carries a message.
            HttpApiClient.delVisitor(profileBean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes response) {
                    // Removes by equals match, so a bean already gone leaves the list unchanged.
                    // The full refresh rebinds every row with fresh positions.
                    dataList.remove(deleted);
                    notifyDataSetChanged();
                    // Reports the remaining count, for example 0 after the last visitor is
                    // deleted.
                    if (operateListener != null)
                        operateListener.onItemOperate(dataList.size());
                }

                @Override
                public void onError(BaseRes errorRes) {
                    if (errorRes == null || TextUtils.isEmpty(errorRes.getMessage()))
                        return;
                    ToastUtils.textToast(errorRes.getMessage());
                }
            });
        }
    }

    /**
     * onItemOperate receives the list size after a successful delete; onOpenBilling fires when a
     * locked row is tapped.
     */
    public interface OnItemOperateListener {
        void onItemOperate(int sourceSize);

        void onOpenBilling();
    }
}
