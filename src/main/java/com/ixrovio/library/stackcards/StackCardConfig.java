package com.ixrovio.library.stackcards;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes of the cards of the swipe stack: screen width less a 16dp margin on each side, and a
 * 4:5 width:height ratio.
 */
public class StackCardConfig {

    private static StackCardConfig sInstance;

    private int mItemWidth;
    private int mItemHeight;

    public static synchronized StackCardConfig getInstance() {
        if (sInstance == null) {
            sInstance = new StackCardConfig();
        }
        return sInstance;
    }

    private StackCardConfig() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int margin = (int) (16 * metrics.density);
        mItemWidth = metrics.widthPixels - 2 * margin;
        mItemHeight = mItemWidth * 5 / 4;
    }

    public int getDefaultItemWidth() {
        return mItemWidth;
    }

    public int getDefaultItemHeight() {
        return mItemHeight;
    }
}
