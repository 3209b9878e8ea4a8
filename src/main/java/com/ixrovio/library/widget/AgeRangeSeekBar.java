/*
 * Draws a grey track with two round thumbs and lets the user drag either thumb to choose a
 * whole-number range between mMinValue and mMaxValue. The selection is held as floats in
 * mSelectedMin and mSelectedMax. The constructor, apply() and moveThumb all pass it through
 * clampSelection, which clamps it to the range, rounds it and keeps the two values gap apart.
 * valueToX and xToValue map between values and pixels on a track inset by half a thumb at each
 * end. updateThumbs turns the values into thumb rectangles once the view has a width, and onDraw
 * only paints those rectangles, so a value change must run updateThumbs before invalidate.
 * ACTION_DOWN picks a thumb, each move goes through moveThumb, which notifies the change listener
 * only when a value changed, and ACTION_UP or ACTION_CANCEL reports the final range.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovio.library.R;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Two-thumb seek bar selecting a whole-number range between the min_value and max_value
 * attributes (e.g. ages 18..99). Start values are set with the fluent setters and take effect
 * on apply(); the two thumbs always stay at least "gap" apart.
 */
public class AgeRangeSeekBar extends View {

    private static final int ACCENT_COLOR = 0xFFE91E63;

    private float mMinValue;
    private float mMaxValue;
    private float mGap;
    private float mMinStartValue;
    private float mMaxStartValue;
    /**
     * Current selection in value units. After clampSelection both are whole numbers inside
     * [mMinValue, mMaxValue], and they are gap apart whenever the range is wider than gap. The
     * start values are copied in only by the constructor and apply().
     */
    private float mSelectedMin;
    private float mSelectedMax;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 24dp, used both for the thumb diameter and as the total horizontal inset of the track.
     */
    private final float mThumbSize;
    private final float mBarHeight;
    private final RectF mMinThumbRect = new RectF();
    private final RectF mMaxThumbRect = new RectF();
    /**
     * NaN never compares equal to a float, so while these are NaN the next updateThumbs reports
     * both thumbs to OnSetupThumbListener.
     */
    private float mLastMinLeft = Float.NaN;
    private float mLastMaxLeft = Float.NaN;

    /**
     * 0 none, 1 min thumb, 2 max thumb.
     */
    private int mPressedThumb;

    private OnRangeSeekbarChangeListener mChangeListener;
    private OnRangeSeekbarFinalValueListener mFinalValueListener;
    private OnSetupThumbListener mSetupThumbListener;

    public AgeRangeSeekBar(Context context) {
        this(context, null);
    }

    public AgeRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AgeRangeSeekBar);
        mMinValue = a.getFloat(R.styleable.AgeRangeSeekBar_min_value, 0f);
        mMaxValue = a.getFloat(R.styleable.AgeRangeSeekBar_max_value, 100f);
        mGap = a.getFloat(R.styleable.AgeRangeSeekBar_gap, 0f);
        mMinStartValue = a.getFloat(R.styleable.AgeRangeSeekBar_min_start_value, mMinValue);
        mMaxStartValue = a.getFloat(R.styleable.AgeRangeSeekBar_max_start_value, mMaxValue);
        // The TypedArray is recycled as soon as the attributes are read and is not used after this
        // point.
        a.recycle();
        // Keeps the divisor in valueToX and xToValue non-zero. For example, min_value 50 with
        // max_value 50 becomes the range 50..51.
        if (mMaxValue <= mMinValue) {
            mMaxValue = mMinValue + 1;
        }
        mBarPaint.setColor(Color.LTGRAY);
        mHighlightPaint.setColor(ACCENT_COLOR);
        mThumbPaint.setColor(ACCENT_COLOR);
        mThumbSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The selection starts from the start values, and clampSelection(true) keeps the min and
        // moves the max. Example with range 0..100, gap 10 and start values 95/98: max becomes
        // min(100, 105) = 100, then min becomes min(95, 100 - 10) = 90.
        mSelectedMin = mMinStartValue;
        mSelectedMax = mMaxStartValue;
        clampSelection(true);
    }

    /**
     * The fluent setters only store values; the thumbs do not move until apply() is called.
     */
    public AgeRangeSeekBar setMinStartValue(float value) {
        this.mMinStartValue = value;
        return this;
    }

    public AgeRangeSeekBar setMaxStartValue(float value) {
        this.mMaxStartValue = value;
        return this;
    }

    public AgeRangeSeekBar setGap(float gap) {
        this.mGap = gap;
        return this;
    }

    /**
     * Moves the thumbs to the start values and tells the change listener.
     */
    public void apply() {
        mSelectedMin = mMinStartValue;
        mSelectedMax = mMaxStartValue;
        // Clamps first, then rebuilds the rectangles, then redraws, so the listener never sees an
        // unclamped value.
        clampSelection(true);
        updateThumbs();
        invalidate();
        notifyChanged();
    }

    public void setListener(OnSetupThumbListener listener) {
        this.mSetupThumbListener = listener;
        // Resetting the last reported positions makes the new listener receive both thumbs. If the
        // view has no width yet, this happens on the next onLayout instead.
        mLastMinLeft = Float.NaN;
        mLastMaxLeft = Float.NaN;
        updateThumbs();
    }

    /**
     * The listener is told the current range at once and then on every change.
     */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.mChangeListener = listener;
        // Fires at once with the current rounded values, even before any user interaction.
        notifyChanged();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        this.mFinalValueListener = listener;
    }

    public float getThumbWidth() {
        return mThumbSize;
    }

    public Number getSelectedMinValue() {
        // Math.round of a float gives an int, so the Number returned is an Integer.
        return Math.round(mSelectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(mSelectedMax);
    }

    /**
     * Keeps both values inside the range, whole and at least gap apart; keepMin decides which
     * thumb yields when they are too close.
     */
    private void clampSelection(boolean keepMin) {
        // Clamps first, then rounds. With range 18..99, 17.6 becomes 18 and 42.4 becomes 42.
        mSelectedMin = Math.round(Math.max(mMinValue, Math.min(mSelectedMin, mMaxValue)));
        mSelectedMax = Math.round(Math.max(mMinValue, Math.min(mSelectedMax, mMaxValue)));
        // keepMin true means the max yields and false means the min yields. moveThumb passes the
        // flag so that the other thumb is never pushed by the one being dragged.
        if (mSelectedMax - mSelectedMin < mGap) {
            if (keepMin) {
                mSelectedMax = Math.min(mMaxValue, mSelectedMin + mGap);
                mSelectedMin = Math.min(mSelectedMin, mSelectedMax - mGap);
            } else {
                // Example with range 0..100, gap 10, selected max 5 and min 0: min becomes max(0,
                // -5) = 0 and max becomes max(5, 10) = 10.
                mSelectedMin = Math.max(mMinValue, mSelectedMax - mGap);
                mSelectedMax = Math.max(mSelectedMax, mSelectedMin + mGap);
            }
        }
    }

    private float trackStart() {
        // Half a thumb in from the left padding, so a thumb centred on mMinValue is drawn fully
        // inside the view.
        return getPaddingLeft() + mThumbSize / 2f;
    }

    private float trackWidth() {
        // The floor of 1px avoids dividing by zero in xToValue before layout or when the view is
        // narrower than a thumb.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - mThumbSize);
    }

    private float valueToX(float value) {
        // Linear mapping. Example with padding 0, a 24px thumb, width 348 and range 18..99: the
        // track starts at 12 and is 324px wide, so value 45 gives 12 + 27/81 * 324 = 120.
        return trackStart() + (value - mMinValue) / (mMaxValue - mMinValue) * trackWidth();
    }

    private float xToValue(float x) {
        float ratio = (x - trackStart()) / trackWidth();
        // Touches outside the track are pinned to the range ends, e.g. x = 0 maps to mMinValue.
        ratio = Math.max(0f, Math.min(1f, ratio));
        return mMinValue + ratio * (mMaxValue - mMinValue);
    }

    /**
     * Recomputes the thumb rectangles and tells OnSetupThumbListener when a thumb moved.
     */
    private void updateThumbs() {
        // Before the first layout the width is 0 and the rectangles stay empty; onLayout calls
        // this again.
        if (getWidth() == 0) {
            return;
        }
        // The thumbs are centred vertically in the view.
        float top = (getHeight() - mThumbSize) / 2f;
        float minX = valueToX(mSelectedMin);
        float maxX = valueToX(mSelectedMax);
        mMinThumbRect.set(minX - mThumbSize / 2f, top, minX + mThumbSize / 2f, top + mThumbSize);
        mMaxThumbRect.set(maxX - mThumbSize / 2f, top, maxX + mThumbSize / 2f, top + mThumbSize);
        if (mSetupThumbListener == null) {
            return;
        }
        // The listener is told only when a thumb's left edge has moved. It gets a copy of the
        // rectangle, so later updates to mMinThumbRect do not change what it sees. The call is
        // posted to run later from the view's message queue rather than during layout or touch
        // handling.
        if (mMinThumbRect.left != mLastMinLeft) {
            mLastMinLeft = mMinThumbRect.left;
            final RectF rect = new RectF(mMinThumbRect);
            post(new Runnable() {
                @Override
                public void run() {
                    mSetupThumbListener.onSetupThumb(rect, true);
                }
            });
        }
        if (mMaxThumbRect.left != mLastMaxLeft) {
            mLastMaxLeft = mMaxThumbRect.left;
            final RectF rect = new RectF(mMaxThumbRect);
            post(new Runnable() {
                @Override
                public void run() {
                    mSetupThumbListener.onSetupThumb(rect, false);
                }
            });
        }
    }

    private void notifyChanged() {
        if (mChangeListener != null) {
            mChangeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the spec as given. The height wanted is one thumb plus vertical
        // padding, and resolveSize lets an exact or at-most spec override it.
        int height = (int) (mThumbSize + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Thumb positions depend on the width, so they are recomputed on every layout pass.
        updateThumbs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float half = mBarHeight / 2f;
        canvas.drawRect(trackStart(), centerY - half, trackStart() + trackWidth(), centerY + half, mBarPaint);
        // The accent segment runs between the two thumb centres, marking the selected range.
        canvas.drawRect(mMinThumbRect.centerX(), centerY - half, mMaxThumbRect.centerX(), centerY + half, mHighlightPaint);
        canvas.drawOval(mMinThumbRect, mThumbPaint);
        canvas.drawOval(mMaxThumbRect, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touches, so they go to views beneath or to the parent.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the min thumb moves left, the max thumb right.
                float toMin = Math.abs(x - mMinThumbRect.centerX());
                float toMax = Math.abs(x - mMaxThumbRect.centerX());
                // The tie rule lets overlapping thumbs be separated. With both thumbs centred at x
                // = 200, a touch at 190 takes the min thumb and a touch at 210 takes the max
                // thumb.
                if (toMin < toMax || (toMin == toMax && x < mMinThumbRect.centerX())) {
                    mPressedThumb = 1;
                } else {
                    mPressedThumb = 2;
                }
                // Stops a scrolling parent from taking over the drag; this is released on UP or
                // CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied before the final value is reported. finalValue
                // fires on every UP or CANCEL, even when nothing moved.
                moveThumb(x);
                mPressedThumb = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mFinalValueListener != null) {
                    mFinalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
        }
        // Other actions, such as extra pointers going down, fall back to the default View
        // handling.
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        if (mPressedThumb == 0) {
            return;
        }
        float oldMin = mSelectedMin;
        float oldMax = mSelectedMax;
        // The touch value is rounded before it is compared with the old values, so moving within
        // the same whole number triggers no redraw or notification.
        float value = Math.round(xToValue(x));
        if (mPressedThumb == 1) {
            // The min thumb cannot pass max - gap, and clampSelection(false) makes the min yield
            // again if clamping pulled the values closer.
            mSelectedMin = Math.min(value, mSelectedMax - mGap);
            clampSelection(false);
        } else {
            mSelectedMax = Math.max(value, mSelectedMin + mGap);
            clampSelection(true);
        }
        // Redraw and change notification happen only when a value actually changed.
        if (oldMin != mSelectedMin || oldMax != mSelectedMax) {
            updateThumbs();
            invalidate();
            notifyChanged();
        }
    }

    /**
     * Told where a thumb is drawn, so labels can follow it.
     */
    public interface OnSetupThumbListener {
        /**
         * thumbRect is a copy of the thumb's rectangle in this view's coordinates; isMin is true
         * for the min thumb.
         */
        void onSetupThumb(RectF thumbRect, boolean isMin);
    }
}
