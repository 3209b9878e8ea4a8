/*
 * My-likes list (type 2). It loads pages of 15 from the my-likes endpoint into the shared list and
 * relies on the base like-event handling, which refreshes when a like arrives and otherwise
 * removes the user. When a ComingNewEvent for tab 4 arrives, it scrolls to the top and starts a
 * refresh. No adapter listener is set, and nothing extra runs after a load.
 */
package com.ixrovio.dating.contacts.fragment;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.dating.contacts.http.HttpApiClient;
import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;

import retrofit2.Call;

@Layout(layout = "fragment_contacts_likes_list")
public class MyLikesFragment extends DataLoadFragment
{
    @Override
    protected void makeAdapter()
    {
        // The list type passed to the adapter, 2, matches getListType.
        adapter = new LikesListAdapter(mContext, profilesList, canSwipe(), 2);
    }

    @Override
    protected Call<LikesResBean> getDataLoadCall(int pageNum)
    {
        // Page size is fixed at 15, as in the other lists.
        return HttpApiClient.getMyLikesList(pageNum, 15);
    }

    @Override
    protected int getEmptyTipsRes()
    {
        return R.string.tips_my_likes_empty;
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onLikeProfileEvent(LikeProfileEvent event)
    {
        super.onLikeProfileEvent(event);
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
        // Selects the base class's my-likes branch for like events.
        return 2;
    }

    @Override
    protected void onDataLoaded(LikesResBean resBean)
    {

    }
}
