/*
 * Specializes the likes-list adapter for this app by overriding two hooks. Avatar blurring goes to
 * AppUtils with Integer.MAX_VALUE as the last argument, and opening a chat goes to the message
 * manager looked up from RouteM.
 */
package app.garvatix.bdsmdating.contacts.adapter;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.utils.AppUtils;

import java.util.List;

public class LikesListAdapterApp extends LikesListAdapter {

    public LikesListAdapterApp(Context context, List<ProfileBean> users, boolean isSwipeEnable, int adapterType) {
        super(context, users, isSwipeEnable, adapterType);
    }

    @Override
    public void makeBlurAvatar(SimpleDraweeView layoutAvatar, int size, String gender, String avatarUrl) {
        AppUtils.makeBlurAvatar(layoutAvatar, size, gender, avatarUrl, Integer.MAX_VALUE);
    }

    @Override
    protected void toChat(ProfileBean bean) {
        // If nothing is registered under this key, the tap does nothing. Otherwise the profile id
        // is turned into a string by concatenation and the chat starts with the name and null.
        IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
        if(null != manager){
            manager.startChat(mContext, bean.getId() + "", bean.getName(), null);
        }
    }
}
