/*
 * Swipe-to-reveal row that shifts its content sideways by scrolling the whole view: the content
 * child fills the row and the menu child sits just past its right edge, so a scrollX between 0 and
 * the menu's width reveals that much of the menu. onInterceptTouchEvent takes the gesture from the
 * children once a move is clearly horizontal, and onTouchEvent then follows the finger. On
 * release, setOpen settles the row open or closed, animated through the Scroller and advanced
 * frame by frame in computeScroll. The listener hears each real state change and is asked on every
 * touch down to close other rows.
 */
package com.ixrovio.library.slidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Swipe-to-reveal row. The first child is the row content (full width); the second child is the
 * menu (e.g. a Delete button) laid out to the right of it and revealed by swiping left.
 */
public class SlideLayout extends ViewGroup {

    /**
     * Runs the animated open and close; computeScroll reads its position on each frame.
     */
    private final Scroller mScroller;
    /**
     * Distance in pixels a finger must travel before the movement counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * Target state; setOpen sets it at once, even while the animation is still running, and
     * onLayout snaps the scroll back to it.
     */
    private boolean isOpen;
    private boolean isEnable = true;
    private boolean isDragging;
    /**
     * Where the gesture started; the drag tests in both touch methods measure from here.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Last x already applied to the scroll, so each move scrolls only by its own step.
     */
    private float mLastX;
    private OnStateChangeListener mListener;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * A disabled row cannot be swiped; it is closed at once.
     */
    public void setEnable(boolean enable) {
        this.isEnable = enable;
        // Closing without animation is enough here, because a disabled row answers no more touches
        // in either touch method.
        if (!enable && isOpen) {
            setOpen(false, false);
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void close() {
        setOpen(false, true);
    }

    /**
     * Opens or closes the row, animated or at once, and reports a state change to the listener.
     */
    public void setOpen(boolean open, boolean animate) {
        // Computed before the field is overwritten, so calling setOpen(true, …) twice reports only
        // one change.
        boolean changed = isOpen != open;
        isOpen = open;
        // With a 200px menu, opening scrolls to 200, which pushes the content 200px to the left.
        int target = open ? getMenuWidth() : 0;
        // Stops any running animation, so a new one starts from the current scrollX and an instant
        // scrollTo is not moved again by computeScroll.
        mScroller.forceFinished(true);
        if (animate) {
            // Starts from wherever the row is now: at scrollX 120 with target 200, it moves 80px
            // over 250 ms.
            mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
            postInvalidateOnAnimation();
        } else {
            scrollTo(target, 0);
        }
        if (changed && mListener != null) {
            mListener.onChange(this, open);
        }
    }

    private int getMenuWidth() {
        // With no menu child this is 0, which clamps any drag to 0, so the row cannot be opened.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            LayoutParams lp = menu.getLayoutParams();
            // The menu takes its fixed width from the layout params when that width is positive,
            // and otherwise at most the row width; its height matches the content so it fills the
            // revealed strip.
            int menuWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The menu's width is not added, because it lies beyond the bounds and is only seen by
        // scrolling.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, width, content.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
        // Snaps the row to its state only when no animation is running, so a relayout
        // mid-animation does not make it jump.
        if (mScroller.isFinished()) {
            scrollTo(isOpen ? getMenuWidth() : 0, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation runs; each frame scrolls and then asks for the next
        // frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because onTouchEvent never sees the down when a child takes it.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                isDragging = false;
                // Touching a row while another one is open only closes the other one.
                if (mListener != null && mListener.closeAll(this)) {
                    // Taking the gesture on the down gives the children none of it; the rest of
                    // the gesture goes to onTouchEvent.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a move past the slop that is more horizontal than vertical counts, so a
                // vertical scroll in the parent still works: with slop 8, dx 20 and dy 5 count as
                // a drag, while dx 20 and dy 30 do not.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    isDragging = true;
                    mLastX = ev.getX();
                    // Stops the parent, such as a scrolling list, from taking the gesture back
                    // while the row is being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag can also start here when no child took the down, and then only the
                // horizontal distance is checked.
                if (!isDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (isDragging) {
                    // Moving the finger left raises the scroll: at scrollX 50, a move from x 300
                    // to 280 gives 70, which is then clamped to 0 through the menu width.
                    int scroll = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), scroll)), 0);
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 200px menu, releasing at scrollX 101 opens the row and releasing at 100
                // closes it, because the test is strictly greater than 200/2.
                if (isDragging) {
                    // More than half revealed opens the row, otherwise it closes.
                    setOpen(getScrollX() > getMenuWidth() / 2, true);
                }
                isDragging = false;
                return true;
            default:
                // Every other action is also consumed, so the gesture stays with this row.
                return true;
        }
    }

    public interface OnStateChangeListener {
        void onChange(SlideLayout layout, boolean isOpen);

        /**
         * Asked on touch down; returns true if other open rows were closed (the touch is then
         * used up).
         */
        boolean closeAll(SlideLayout layout);
    }
}
