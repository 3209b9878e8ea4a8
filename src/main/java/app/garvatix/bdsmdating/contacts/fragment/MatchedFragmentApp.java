/*
 * Shows the matched list with this app's adapter, type 3. After data loads it waits 1500 ms on the
 * app handler, fetches notice counts and posts them as NoticeUpdateEvent, which ContactsFragment
 * turns into tab badges. The bus overrides only re-declare main-thread subscriptions and call the
 * superclass.
 */
package app.garvatix.bdsmdating.contacts.fragment;

import app.garvatix.bdsmdating.contacts.adapter.LikesListAdapterApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.fragment.MatchedFragment;
import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;

import retrofit2.Call;

@Layout(layout = "fragment_contacts_likes_list")
public class MatchedFragmentApp extends MatchedFragment {

    @Override
    protected void makeAdapter() {
        adapter = new LikesListAdapterApp(mContext, profilesList, canSwipe(), 3);
    }

    @Override
    protected void onDataLoaded(LikesResBean resBean) {
        // super.onDataLoaded is not called, so this delayed notice fetch is the only handling of
        // the loaded data here.
        BaseApp.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                httpGetNotice();
            }
        }, 1500);
    }

    private void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean response) {
                // Nothing is posted for a null response or payload. Successful counts are only
                // broadcast and are not drawn in this fragment.
                if (response == null || response.getRes() == null) return;
                BusProvider.getInstance().post(new NoticeUpdateEvent(response.getRes()));
            }
        });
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
