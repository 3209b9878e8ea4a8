/*
 * Likes-me list (type 1). It loads pages of 15 from the likes-me endpoint, and after every
 * successful load it waits 1.5 seconds, fetches notices and posts them on the bus as a
 * NoticeUpdateEvent. It adds a subscribe button that opens the payment screen, and it scrolls to
 * the top and starts a refresh when a ComingNewEvent for tab 4 arrives. Its adapter is built as
 * type 1, with this fragment set as the liked listener, whose callback does nothing.
 */
package com.ixrovio.dating.contacts.fragment;

import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.dating.contacts.http.HttpApiClient;
import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "fragment_contacts_likes_list")
public class LikesMeFragment extends DataLoadFragment implements LikesListAdapter.OnLikedListener
{
    @Override
    protected void onDataLoaded(LikesResBean resBean)
    {
        // The 1500 ms delay is posted on the app handler, so the notice fetch follows every
        // successful refresh and every load-more.
        BaseApp.getInstance().getHandler().postDelayed(() -> httpGetNotice(), 1500);
    }

    private void httpGetNotice()
    {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>()
        {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean resBean)
            {
                if (resBean != null && resBean.getRes() != null)
                {
                    // Only a response that has a result is posted; anything else is dropped.
                    BusProvider.getInstance().post(new NoticeUpdateEvent(resBean.getRes()));
                }
            }
        });
    }

    @Override
    protected void makeAdapter()
    {
        // The list type passed to the adapter matches getListType.
        adapter = new LikesListAdapter(mContext, profilesList, canSwipe(), 1);
        adapter.setLikedListener(this);
    }

    @Override
    protected Call<LikesResBean> getDataLoadCall(int pageNum)
    {
        // Page size is fixed at 15.
        return HttpApiClient.getLikeMeList(pageNum, 15);
    }

    @Override
    protected int getEmptyTipsRes()
    {
        return R.string.tips_like_me_empty;
    }


    @OnClick(ids = "btnSubscribe")
    public void onUpgradeClick(View v)
    {
        if (ViewUtils.isFastClick())
        {
            return;
        }

        RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent event)
    {
        // Only tab 4 reacts: the list jumps to the first row and the refresh layout starts
        // refreshing.
        if (event != null && event.getTab() == 4)
        {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.startRefresh();
        }
    }

    /**
     * Repeats the subscribe annotation on the override and delegates to the base handler.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onUpgrade(UserUpgradeEvent event)
    {
        super.onUpgrade(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onLikeProfileEvent(LikeProfileEvent event)
    {
        super.onLikeProfileEvent(event);
    }

    @Override
    protected boolean canSwipe()
    {
        return true;
    }

    @Override
    protected void displayOperateBtn()
    {

    }

    @Override
    protected int getListType()
    {
        // Selects the base class's type 1 branches, such as the profile-edit button, the upgrade
        // banner and flag-only unlike handling.
        return 1;
    }

    @Override
    public void onLiked(long userId, boolean isLiked, boolean isMatched) {

    }
}
