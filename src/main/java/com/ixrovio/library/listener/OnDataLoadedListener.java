package com.ixrovio.library.listener;

/**
 * Told when a list finished loading.
 */
public interface OnDataLoadedListener {
    void onDataLoaded(boolean isEmpty);
}
