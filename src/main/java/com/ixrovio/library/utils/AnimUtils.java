package com.ixrovio.library.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small view animations.
 */
public class AnimUtils {

    /** Where the last slide left each indicator (x offset from its layout position). */
    private static final Map<View, Float> mPositions = new WeakHashMap<>();

    private AnimUtils() {
    }

    /**
     * Slides an indicator view horizontally from where the last slide left it to the x position
     * toX of its parent, and keeps it there.
     */
    public static void transIndicate(View indicator, int toX, int duration) {
        if (indicator == null) {
            return;
        }
        Float last = mPositions.get(indicator);
        float fromDelta = last == null ? 0f : last;
        float toDelta = toX - indicator.getLeft();
        TranslateAnimation animation = new TranslateAnimation(fromDelta, toDelta, 0f, 0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        mPositions.put(indicator, toDelta);
        indicator.startAnimation(animation);
    }
}
