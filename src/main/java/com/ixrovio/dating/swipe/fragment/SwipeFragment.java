/*
 * Runs the swipe screen. onViewCreated wires the fragment to CardLayout as status and swipe
 * listener and fetches the first round; loadCards asks for ROUND_SIZE profiles and hands them to
 * CardLayout.setData, or shows tvEmpty. Each swipe sends a like or a skip request and counts it in
 * mPendingSwipes until it finishes. When CardLayout reports STATUS_FINISHED, the next round is
 * fetched at once if nothing is pending; otherwise isLoadAfterSwipes defers it until onSwipeDone
 * sees the last request end. A like that comes back matched posts a LikeProfileEvent and opens the
 * match dialog.
 */
package com.ixrovio.dating.swipe.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.swipe.R;
import com.ixrovio.dating.swipe.http.HttpApiClient;
import com.ixrovio.dating.swipe.model.SwipeListResBean;
import com.ixrovio.dating.swipe.widget.CardLayout;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;

import retrofit2.Call;

/**
 * Swipe deck: loads a round of candidate profiles from the server into the card deck. A right
 * swipe likes the profile (a mutual like shows the match prompt), a left swipe skips it. When a
 * round is over the next one is loaded.
 */
@Layout(layout = "fragment_swipe")
public class SwipeFragment extends BaseFragment implements CardLayout.OnStatusChangeListener,
        CardLayout.OnCardSwipeListener {
    /**
     * Cards per round.
     */
    protected static final int ROUND_SIZE = 10;

    @BindView
    protected CardLayout mCardLayout;
    @BindView
    protected TextView tvEmpty;

    /**
     * Only the list request is kept, so it can be cancelled on a reload or when the view is
     * destroyed; like and skip requests are not tracked here.
     */
    private Call<SwipeListResBean> listCall;
    /**
     * Like and skip requests still running; the next round waits for them so it does not bring
     * back a card just swiped.
     */
    private int mPendingSwipes = 0;
    /**
     * Set when the round ends while requests are still pending; onSwipeDone then loads the next
     * round, and loadCards clears it again.
     */
    private boolean isLoadAfterSwipes = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCardLayout.setStatusListener(this);
        mCardLayout.setSwipeListener(this);
        loadCards();
    }

    /**
     * Asks the server for the next round of cards.
     */
    protected void loadCards() {
        // Cleared first, so swipes that finish after this load cannot trigger a second one.
        isLoadAfterSwipes = false;
        // Drops an earlier list request still running, so at most one round request is in flight.
        if (listCall != null) {
            listCall.cancel();
        }
        tvEmpty.setVisibility(View.GONE);
        listCall = HttpApiClient.getSwipeList(ROUND_SIZE);
        listCall.enqueue(new OKHttpCallBack<SwipeListResBean>() {
            @Override
            public void onSuccess(Call<SwipeListResBean> call, SwipeListResBean res) {
                // The response can arrive after the fragment has left its activity; the views are
                // not touched then.
                if (!isAdded()) {
                    return;
                }
                // A null response, a null list and an empty list all count as empty.
                boolean isEmpty = res == null || res.getRes() == null || res.getRes().isEmpty();
                tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                // A null list still reaches setData, which clears the old deck and reports
                // STATUS_EMPTY. A non-empty list reports STATUS_SHOWING with cards already added,
                // so the reload branch in onStatusChange is not taken.
                mCardLayout.setData(res == null ? null : res.getRes());
            }

            @Override
            public void onError(BaseRes res) {
                if (isAdded()) {
                    // The current deck is left as it is; only the empty text is shown.
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onStatusChange(int oldStatus, int newStatus) {
        // For example, if the tenth card of a round is swiped while two requests are still
        // running, only the flag is set; when the second of them ends, onSwipeDone loads the next
        // round.
        if (newStatus == CardLayout.STATUS_FINISHED) {
            if (mPendingSwipes > 0) {
                isLoadAfterSwipes = true;
            } else {
                loadCards();
            }
        } else if (newStatus == CardLayout.STATUS_SHOWING && mCardLayout.getChildCount() == 0) {
            // The deck was locked and may be shown again now.
            loadCards();
        }
    }

    @Override
    public void onCardSwiped(final ProfileBean bean, boolean like) {
        // Counted before the request is sent. CardLayout calls this method before it reports
        // STATUS_FINISHED, so the last swipe of a round is already pending when onStatusChange
        // runs.
        mPendingSwipes++;
        if (like) {
            RestClient.likeProfile(bean.getId()).enqueue(new OKHttpCallBack<MatchResBean>() {
                @Override
                public void onSuccess(Call<MatchResBean> call, MatchResBean res) {
                    // A match is any isMatched value above zero; a null response counts as no
                    // match.
                    boolean isMatched = res != null && res.getIsMatched() > 0;
                    // Posted even when the fragment is detached, so listeners elsewhere still
                    // learn of the like.
                    BusProvider.getInstance().post(new LikeProfileEvent(bean.getId(), true, isMatched));
                    if (isMatched && isAdded()) {
                        showMatch(bean);
                    }
                    // Called on both success and error, so the counter drops exactly once for each
                    // request.
                    onSwipeDone();
                }

                @Override
                public void onError(BaseRes res) {
                    onSwipeDone();
                }
            });
        } else {
            HttpApiClient.dislike(bean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes res) {
                    onSwipeDone();
                }

                @Override
                public void onError(BaseRes res) {
                    onSwipeDone();
                }
            });
        }
    }

    private void onSwipeDone() {
        mPendingSwipes--;
        // The clamp at zero keeps the count from going negative. The deferred load runs only if
        // the round ended meanwhile and the fragment is still added.
        if (mPendingSwipes <= 0) {
            mPendingSwipes = 0;
            if (isLoadAfterSwipes && isAdded()) {
                loadCards();
            }
        }
    }

    /**
     * Both users like each other: offers to start a chat or to keep swiping.
     */
    protected void showMatch(final ProfileBean bean) {
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        dialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.spark_tips_chat)
                .setNegativeButton(R.string.spark_btn_keep_plying, v -> dialog.dismiss())
                .setPositiveButton(R.string.spark_btn_send_message, v -> {
                    dialog.dismiss();
                    // The message manager is resolved by route name at run time; if nothing
                    // resolves, the button only closes the dialog.
                    IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
                    if (manager != null) {
                        // The numeric id is turned into a String by concatenation.
                        manager.startChat(mContext, bean.getId() + "", bean.getName(), null);
                    }
                })
                .show();
    }

    @Override
    public void onDestroyView() {
        // Only the list request is cancelled; like and skip callbacks may still arrive, and their
        // UI work is guarded by isAdded.
        if (listCall != null) {
            listCall.cancel();
        }
        super.onDestroyView();
    }
}
