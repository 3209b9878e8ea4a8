/*
 * Adapts the visitors adapter for this app in the same way as the likes list. Blurred avatars go
 * through AppUtils with Integer.MAX_VALUE as the final argument, and chats open through the
 * message manager from RouteM.
 */
package app.garvatix.bdsmdating.contacts.adapter;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.adapter.VisitorsAdapter;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.utils.AppUtils;

import java.util.List;

public class VisitorsAdapterApp extends VisitorsAdapter {

    public VisitorsAdapterApp(Context context, List<VisitorResBean.VisitorBean> data) {
        super(context, data);
    }

    @Override
    public void makeBlurAvatar(SimpleDraweeView layoutAvatar, int size, String gender, String avatarUrl) {
        AppUtils.makeBlurAvatar(layoutAvatar, size, gender, avatarUrl, Integer.MAX_VALUE);
    }

    @Override
    protected void toChat(ProfileBean bean) {
        // A missing "MessageManagerImp" entry makes toChat a no-op. Otherwise the chat starts with
        // the profile id as a string, its name and null as the last argument.
        IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
        if(null != manager){
            manager.startChat(mContext, bean.getId() + "", bean.getName(), null);
        }
    }
}
