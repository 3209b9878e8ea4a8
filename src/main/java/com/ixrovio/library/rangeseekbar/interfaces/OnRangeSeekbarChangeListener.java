package com.ixrovio.library.rangeseekbar.interfaces;

/**
 * Told the selected range every time it changes (while dragging and when set from code).
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
