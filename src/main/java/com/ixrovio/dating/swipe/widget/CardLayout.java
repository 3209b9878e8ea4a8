/*
 * Shows one round of profiles as a stack of at most VISIBLE_CARDS card views. setData copies the
 * round into mDataList and adds the first cards, and a drag or swipeCard ends in flyOut, whose end
 * action onCardSwiped removes the card. It then advances mIndex, adds the next profile below the
 * stack, notifies the swipe listener and, after the last card, reports STATUS_FINISHED. Each
 * status change goes through setStatus to the status listener, and isSwiping blocks new swipes and
 * touches while a card is flying out.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;

import java.util.ArrayList;
import java.util.List;

/**
 * Deck of profile cards (made by the routed "PhotoCardItem"). The top card is dragged or swiped
 * left (dislike) or right (like); the next card then comes up. Status: 256 no cards shown
 * (loading, empty or locked), 257 cards shown, 258 every card of this round was swiped.
 */
public class CardLayout extends FrameLayout {
    public static final int STATUS_EMPTY = 256;
    public static final int STATUS_SHOWING = 257;
    public static final int STATUS_FINISHED = 258;

    /**
     * Cards stacked on screen at the same time.
     */
    private static final int VISIBLE_CARDS = 2;
    /**
     * Milliseconds, used both for the fly-out and for the snap back after a short drag.
     */
    private static final int SWIPE_DURATION = 250;

    /**
     * Filled by addAll in setData, so later changes to the caller's list do not reach the deck.
     */
    private final List<ProfileBean> mDataList = new ArrayList<>();
    /**
     * Position in mDataList of the top card.
     */
    private int mIndex = 0;
    private int mStatus = STATUS_EMPTY;
    /**
     * True from the start of flyOut until its end action runs.
     */
    private boolean isSwiping = false;

    private OnLoadDataListener mDataListener;
    private OnStatusChangeListener mStatusListener;
    private OnCardSwipeListener mSwipeListener;

    /**
     * Raw screen coordinates are used because the card moves under the finger, and view-relative
     * positions would shift with it.
     */
    private float mDownX, mDownY;

    public CardLayout(Context context) {
        this(context, null);
    }

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataListener(OnLoadDataListener listener) {
        mDataListener = listener;
    }

    public void setStatusListener(OnStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setSwipeListener(OnCardSwipeListener listener) {
        mSwipeListener = listener;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Starts a new round with these profiles. The data listener decides whether they may be shown.
     */
    public void setData(List<ProfileBean> list) {
        // Clears the previous round's cards and position before anything is added.
        removeAllViews();
        mDataList.clear();
        mIndex = 0;
        isSwiping = false;
        if (list != null) {
            mDataList.addAll(list);
        }
        // The listener gets the caller's list as passed, possibly null or empty, and can veto
        // showing it.
        boolean canShow = mDataListener == null || mDataListener.onDataLoaded(list);
        // If empty or vetoed, the data stays stored but no card is added and mIndex stays 0.
        if (mDataList.isEmpty() || !canShow) {
            setStatus(STATUS_EMPTY);
            return;
        }
        // With ten profiles, cards 0 and 1 are added; with one profile, only card 0.
        for (int i = 0; i < VISIBLE_CARDS && i < mDataList.size(); i++) {
            addCard(mDataList.get(i), i);
        }
        setStatus(STATUS_SHOWING);
    }

    /**
     * Swipes the top card away: right for like, left for dislike.
     */
    public void swipeCard(boolean like) {
        View top = getTopCard();
        // Ignored when there is no card, while a card is flying out, or when the status is not
        // STATUS_SHOWING.
        if (top == null || isSwiping || mStatus != STATUS_SHOWING) {
            return;
        }
        // Shows the matching stamp first, so a swipe started from code looks like a drag.
        showStamp(top, like, true);
        flyOut(top, like);
    }

    /**
     * Card of the given profile, put below the cards already shown.
     */
    private void addCard(ProfileBean bean, int position) {
        // A routed card item is preferred; the plain PhotoCardItem is the fallback.
        PhotoCardItem item = (PhotoCardItem) RouteM.get("PhotoCardItem");
        if (item == null) {
            item = new PhotoCardItem();
        }
        item.init(getContext(), position, bean);
        View card = item.getView(null, this);
        // Both stamps start hidden; showStamp only acts when the view's tag is a
        // PhotoCardItem.ViewHolder.
        showStamp(card, true, false);
        showStamp(card, false, false);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Index 0 puts each new card at the bottom of the stack; the top card is the last child,
        // so the first card added ends up on top.
        addView(card, 0, lp);
        // Every card gets the listener, but the listener acts only for the top card.
        card.setOnTouchListener(mDragListener);
    }

    private View getTopCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void showStamp(View card, boolean like, boolean show) {
        Object tag = card.getTag();
        if (!(tag instanceof PhotoCardItem.ViewHolder)) {
            return;
        }
        PhotoCardItem.ViewHolder holder = (PhotoCardItem.ViewHolder) tag;
        View stamp = like ? holder.ivLike : holder.ivDislike;
        if (stamp != null) {
            stamp.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private void flyOut(final View card, final boolean like) {
        isSwiping = true;
        // For a width of 1080 px the card moves 1621 px, well off screen; the +1 keeps the move
        // nonzero when both widths are still 0.
        float distance = Math.max(getWidth(), card.getWidth()) * 1.5f + 1;
        card.animate()
                .translationX(like ? distance : -distance)
                .rotation(like ? 20 : -20)
                .setDuration(SWIPE_DURATION)
                .withEndAction(() -> onCardSwiped(card, like))
                .start();
    }

    private void onCardSwiped(View card, boolean like) {
        removeView(card);
        isSwiping = false;
        // Guards against an end action arriving after the round is used up.
        if (mIndex >= mDataList.size()) {
            return;
        }
        ProfileBean bean = mDataList.get(mIndex);
        mIndex++;
        // The card to add sits VISIBLE_CARDS - 1 places below the new top. After card 0 is swiped,
        // mIndex is 1 and card 2 is added; in a round of ten, the last one added is card 9.
        int next = mIndex + VISIBLE_CARDS - 1;
        if (next < mDataList.size()) {
            addCard(mDataList.get(next), next);
        }
        // The listener hears of the swipe before STATUS_FINISHED is reported; SwipeFragment counts
        // the request as pending through this order.
        if (mSwipeListener != null) {
            mSwipeListener.onCardSwiped(bean, like);
        }
        if (mIndex >= mDataList.size()) {
            setStatus(STATUS_FINISHED);
        }
    }

    /**
     * The listener is called even when the status does not change, for example EMPTY to EMPTY.
     */
    private void setStatus(int status) {
        int old = mStatus;
        mStatus = status;
        if (mStatusListener != null) {
            mStatusListener.onStatusChange(old, status);
        }
    }

    /**
     * Drags the top card with the finger; let go beyond a quarter of the width to swipe it.
     */
    private final OnTouchListener mDragListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false for any other card, or during an animation, lets the touch go to
            // other handlers.
            if (v != getTopCard() || isSwiping) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // Consuming the down event is what makes the later move and up events reach
                    // this listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    v.setTranslationX(dx);
                    // The card follows vertically at a quarter of the finger's motion and turns by
                    // dx/20 degrees, so a 200 px drag tilts it 10 degrees.
                    v.setTranslationY((event.getRawY() - mDownY) / 4);
                    v.setRotation(dx / 20);
                    showStamp(v, true, dx > 0);
                    showStamp(v, false, dx < 0);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float moved = event.getRawX() - mDownX;
                    // With a width of 1080 px the finger must move more than 270 px. A cancel is
                    // handled like a lift, so a cancelled drag past that point still swipes.
                    if (Math.abs(moved) > getWidth() / 4f && getWidth() > 0) {
                        flyOut(v, moved > 0);
                    } else {
                        showStamp(v, true, false);
                        showStamp(v, false, false);
                        // A short drag hides both stamps and animates the card back to its resting
                        // place.
                        v.animate().translationX(0).translationY(0).rotation(0).setDuration(SWIPE_DURATION).start();
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * setData consults the set instance once per round; when none is set, every non-empty round is
     * shown.
     */
    public interface OnLoadDataListener {
        /**
         * Called with each new round; returns whether the cards may be shown.
         */
        boolean onDataLoaded(List<ProfileBean> list);
    }

    public interface OnStatusChangeListener {
        void onStatusChange(int oldStatus, int newStatus);
    }

    public interface OnCardSwipeListener {
        void onCardSwiped(ProfileBean bean, boolean like);
    }
}
