/*
 * Carries one progress change to the listener: the bar, its value in [min, max], and whether the
 * user caused it.
 */
package com.ixrovio.library.indicatorseekbar;

/**
 * Progress details passed to OnSeekChangeListener.onSeeking.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
