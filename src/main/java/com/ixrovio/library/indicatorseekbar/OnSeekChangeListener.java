package com.ixrovio.library.indicatorseekbar;

/**
 * Listener of IndicatorSeekBar: onSeeking for every progress change (by the user or by
 * setProgress), and the start/stop of a user drag.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
