/*
 * Plugs this app's list adapter, with adapter type 2, into the my-likes list. It re-declares two
 * bus handlers as main-thread subscriptions that forward unchanged to the superclass.
 */
package app.garvatix.bdsmdating.contacts.fragment;

import app.garvatix.bdsmdating.contacts.adapter.LikesListAdapterApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.fragment.MyLikesFragment;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;

@Layout(layout = "fragment_contacts_likes_list")
public class MyLikesFragmentApp extends MyLikesFragment {

    @Override
    protected void makeAdapter() {
        adapter = new LikesListAdapterApp(mContext, profilesList, canSwipe(), 2);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLikeProfileEvent(LikeProfileEvent event) {
        super.onLikeProfileEvent(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent comingNewEvent) {
        super.onComingNew(comingNewEvent);
    }

}
