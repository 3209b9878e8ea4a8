package com.ixrovio.library.slidelayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one SlideLayout of a list open: rows report their state through onChange, and a
 * row about to be dragged asks closeAll to shut the others.
 */
public class SlideManager {

    private final List<SlideLayout> mOpenLayouts = new ArrayList<>();

    public SlideManager() {
    }

    public void onChange(SlideLayout layout, boolean isOpen) {
        if (isOpen) {
            if (!mOpenLayouts.contains(layout)) {
                mOpenLayouts.add(layout);
            }
        } else {
            mOpenLayouts.remove(layout);
        }
    }

    /**
     * Closes every open row except self; returns true if any row was closed.
     */
    public boolean closeAll(SlideLayout self) {
        boolean closed = false;
        for (SlideLayout layout : new ArrayList<>(mOpenLayouts)) {
            if (layout != self) {
                layout.close();
                mOpenLayouts.remove(layout);
                closed = true;
            }
        }
        return closed;
    }
}
