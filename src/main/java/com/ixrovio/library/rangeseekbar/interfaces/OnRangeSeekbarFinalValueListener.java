package com.ixrovio.library.rangeseekbar.interfaces;

/**
 * Told the selected range once the user lifts the finger.
 */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
