package app.garvatix.bdsmdating.contacts.adapter;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.utils.AppUtils;

import java.util.List;

/**
 * List adapter shared by the matched, liked-me and my-likes fragments. Chat opens through the
 * message manager registered under "MessageManagerImp".
 */
public class LikesListAdapterApp extends LikesListAdapter {

    public LikesListAdapterApp(Context mContext, List<ProfileBean> users, boolean isLike, int adapterType) {
        super(mContext, users, isLike, adapterType);
    }

    @Override
    public void makeBlurAvatar(SimpleDraweeView layoutAvatar, int userNo, String url, String avatarUrl) {
        // Passes Integer.MAX_VALUE as the last argument, the same as VisitorsAdapterApp. Keep the
        // two in step.
        AppUtils.makeBlurAvatar(layoutAvatar, userNo, url, avatarUrl, Integer.MAX_VALUE);
    }

    @Override
    protected void toChat(ProfileBean bean) {
        // When nothing is registered under this name, the null check turns the tap into a no-op.
        IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
        if(null != manager){
            // The numeric id is passed as a string.
            manager.startChat(mContext, bean.getId() + "", bean.getName(), null);
        }
    }
}
