/*
 * Shows the visitors list with VisitorsAdapterApp and replaces the tip text with the upgrade hint.
 * After each visitors response it waits 1500 ms and refreshes the notice counts. The counts go out
 * as NoticeUpdateEvent, which ContactsFragment uses for its tab badges. The bus overrides add
 * main-thread subscriptions and defer to the superclass.
 */
package app.garvatix.bdsmdating.contacts.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.contacts.adapter.VisitorsAdapterApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.fragment.ViewedMeFragment;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;

import retrofit2.Call;

@Layout(layout = "fragment_viewed_me")
public class ViewedMeFragmentApp extends ViewedMeFragment {

    @BindView
    private TextView tvTips;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is set after the base onViewCreated has run.
        tvTips.setText(R.string.label_visitor_upgrade_tip);
    }

    @Override
    protected void makeAdapter() {
        adapter = new VisitorsAdapterApp(mContext, profilesList);
    }

    @Override
    protected void onVisitorsGot(VisitorResBean response) {
        super.onVisitorsGot(response);
        // The base handling of the visitors runs first. The notice fetch follows 1500 ms later on
        // the app-wide handler.
        BaseApp.getInstance().getHandler().postDelayed(() -> httpGetNotice(), 1500);
    }

    private void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean response) {
                // A null response or null payload posts nothing.
                if (response == null || response.getRes() == null) return;
                BusProvider.getInstance().post(new NoticeUpdateEvent(response.getRes()));
            }
        });
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        super.onUpgrade(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent comingNewEvent) {
        super.onComingNew(comingNewEvent);
    }

}
