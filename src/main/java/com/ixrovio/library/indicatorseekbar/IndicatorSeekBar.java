/*
 * Seek bar with an indicator view that follows the thumb. The view stacks a FrameLayout for the
 * indicator above a plain SeekBar whose range is shifted to start at 0. getProgress and
 * setProgress translate between that range and [min, max]. Every progress change, whether from the
 * user or from setProgress, updates the default text, moves the indicator and notifies the
 * listener. Indicator placement needs laid-out widths, so onLayout repeats it once sizes are
 * known.
 */
package com.ixrovio.library.indicatorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrovio.library.R;

/**
 * Seek bar between isb_min and isb_max with an indicator view kept above the thumb. The indicator
 * content comes from the isb_indicator_content_layout attribute (the caller finds its own text
 * views in getIndicatorContentView()); without it a plain TextView shows the progress.
 */
public class IndicatorSeekBar extends LinearLayout {

    private final SeekBar mSeekBar;
    private final FrameLayout mIndicatorLayout;
    private final View mIndicatorContentView;
    private final boolean isDefaultIndicator;
    private int mMin;
    private int mMax;
    private OnSeekChangeListener mListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        // The attributes are read as floats and truncated: an isb_max of 9.7 becomes 9.
        mMin = (int) a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0f);
        mMax = (int) a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100f);
        float progress = a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, mMin);
        int indicatorLayout = a.getResourceId(R.styleable.IndicatorSeekBar_isb_indicator_content_layout, 0);
        a.recycle();
        // This keeps the range at least one step wide, so setMax below gets a positive value and
        // moveIndicator never divides by zero. For example, min 5 and max 5 become max 6.
        if (mMax <= mMin) {
            mMax = mMin + 1;
        }

        mIndicatorLayout = new FrameLayout(context);
        if (indicatorLayout != 0) {
            mIndicatorContentView = LayoutInflater.from(context).inflate(indicatorLayout, mIndicatorLayout, false);
            isDefaultIndicator = false;
        } else {
            mIndicatorContentView = new TextView(context);
            isDefaultIndicator = true;
        }
        mIndicatorLayout.addView(mIndicatorContentView);
        addView(mIndicatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSeekBar = new SeekBar(context);
        // The inner bar runs from 0 to max minus min. With min 18 and max 80, it runs 0..62, and
        // an inner value of 12 is reported as 30.
        mSeekBar.setMax(mMax - mMin);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                onProgressUpdated(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
        setProgress(progress);
        // SeekBar does not call back when the value does not change, so starting at min (inner 0)
        // would never set the default text. This call does it directly.
        onProgressUpdated(false);
    }

    public View getIndicatorContentView() {
        return mIndicatorContentView;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Sets the progress, clamped to [isb_min, isb_max]; the listener hears it through onSeeking.
     */
    public void setProgress(float progress) {
        // The value is rounded, then clamped. With min 18, an input of 17.6 rounds to 18 and gives
        // an inner progress of 0; an input of 95 with max 80 becomes 80.
        int value = Math.round(progress);
        value = Math.max(mMin, Math.min(mMax, value));
        mSeekBar.setProgress(value - mMin);
    }

    public int getProgress() {
        return mMin + mSeekBar.getProgress();
    }

    public int getMin() {
        return mMin;
    }

    public int getMax() {
        return mMax;
    }

    private void onProgressUpdated(boolean fromUser) {
        if (isDefaultIndicator) {
            ((TextView) mIndicatorContentView).setText(String.valueOf(getProgress()));
        }
        moveIndicator();
        if (mListener != null) {
            // Each change gets a new SeekParams object, so a listener may keep one without it
            // being overwritten.
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.fromUser = fromUser;
            mListener.onSeeking(params);
        }
    }

    /**
     * Centres the indicator content over the thumb.
     */
    private void moveIndicator() {
        int trackWidth = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        // Before the first layout the width is 0, so nothing moves yet; onLayout calls this again.
        if (trackWidth <= 0) {
            return;
        }
        float ratio = (float) mSeekBar.getProgress() / mSeekBar.getMax();
        // With left 0, padding 10, a track 200 wide and a ratio of 0.5, thumbX is 110. A 40-wide
        // content view then starts at 90, clamped to stay inside the indicator layout.
        float thumbX = mSeekBar.getLeft() + mSeekBar.getPaddingLeft() + trackWidth * ratio;
        float x = thumbX - mIndicatorContentView.getWidth() / 2f;
        x = Math.max(0, Math.min(x, mIndicatorLayout.getWidth() - mIndicatorContentView.getWidth()));
        mIndicatorContentView.setTranslationX(x);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Widths are known only after layout, so the indicator is placed again after every layout
        // pass.
        moveIndicator();
    }
}
