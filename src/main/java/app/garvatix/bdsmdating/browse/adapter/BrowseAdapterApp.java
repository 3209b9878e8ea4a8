/*
 * Adapts the browse grid, binding each profile into an ItemViewHolderApp that shows the avatar,
 * photo count, gold icon, name with age, region and a short role label. onBindViewHolder stores
 * the bound profile on the holder, and the holder's onClick reads it back. Taps on the card or
 * avatar open that user's profile, and the message button asks the route registry for a message
 * manager to start a chat.
 */
package app.garvatix.bdsmdating.browse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;

import com.ixrovio.dating.browse.adapter.BrowseAdapter;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;


public class BrowseAdapterApp extends BrowseAdapter {
/**
 * The role lookup table used in onBindViewHolder, fetched once in the constructor.
 */
private SelectorManager selectorManager;
    public BrowseAdapterApp(Context context, List<ProfileBean> profiles) {
        super(context, profiles);

        selectorManager = SelectorManager.getInstance();
    }

    @Override
    protected void initOtherLayoutParams(View itemView) {
        // The role strip is given the photo's width and pinned to the bottom of its frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(photoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        itemView.findViewById(R.id.lnlRole).setLayoutParams(lp);
    }

    @Override
    protected RecyclerView.ViewHolder makeViewHolder(View itemView) {
        return new ItemViewHolderApp(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolderApp itemHolder = (ItemViewHolderApp) holder;
        // A null profile returns early, leaving the holder showing whatever it held before.
        ProfileBean item = profilesList.get(position);
        if (item == null)
            return;

        // onClick uses this stored profile, so rebinding a recycled holder also changes the target
        // of its clicks.
        itemHolder.profileBean = item;

        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, item.getGender());
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, item.getMainPhoto(), photoWidth, photoHeight);
        // A count of 0 hides the label, though the text is still set.
        itemHolder.tvCnt.setVisibility(item.getPhotosCnt() > 0 ? View.VISIBLE : View.GONE);
        itemHolder.tvCnt.setText(item.getPhotosCnt() + "");
        AppUtils.setGoldIconVisibility(itemHolder.ivGold, item);
        // The name, a comma and a space, then the age text from makeAge.
        itemHolder.tvUsername.setText(item.getName() + ", " + AppUtils.makeAge(item, true));
        itemHolder.tvRegion.setText(AppUtils.makeSimpleRegion(item));
        // A role of 0 or less, or one whose lookup is empty, hides the label.
        itemHolder.tvRole.setVisibility(item.getRole() > 0 ? View.VISIBLE : View.GONE);
        if (item.getRole() > 0) {
            // The numeric role is turned into a string key for the selector lookup.
            String value = selectorManager.getRole().getData(item.getRole() + "", 1);
            if (!TextUtils.isEmpty(value)) {
                String[] roles = value.split(",");
                // Only the first role is shown, plus a count of the rest: "A,B,C" gives "A ...2"
                // and "A" gives "A".
                String desc = roles[0] + (roles.length > 1 ? " ..." + (roles.length - 1) : "");
                itemHolder.tvRole.setText(desc);
            } else {
                itemHolder.tvRole.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the count, region and role views to the base holder, and carries the profile bound
     * last.
     */
    class ItemViewHolderApp extends ItemViewHolder {
        @BindView
        private TextView tvCnt, tvRegion, tvRole;

        public ProfileBean profileBean;

        public ItemViewHolderApp(View mItemView) {
            super(mItemView);
        }

        @Override
        @OnClick(ids = {"lnlRootView", "ivAvatar", "btnMessage"})
        public void onClick(View v) {
            // Rapid repeat taps are ignored, as is a tap on a holder that was never bound.
            if (ViewUtils.isFastClick() || profileBean == null)
                return;
            int id = v.getId();
            if (id == R.id.lnlRootView || id == R.id.ivAvatar) {
                AppUtils.toUserProfile(mContext, profileBean);
            } else if (id == R.id.btnMessage) {
                // The message manager is looked up by name at click time, and a null result makes
                // the tap do nothing.
                IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
                if (manager != null)
                    manager.startChat(mContext, profileBean.getId() + "", profileBean.getName(), null);
            }
        }
    }
}
