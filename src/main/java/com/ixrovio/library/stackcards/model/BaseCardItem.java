package com.ixrovio.library.stackcards.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One card of the swipe stack; subclasses build its view.
 */
public abstract class BaseCardItem {

    protected Context mContext;
    protected int index;

    public BaseCardItem() {
    }

    public BaseCardItem(Context context, int index) {
        this.mContext = context;
        this.index = index;
    }

    public abstract View getView(View convertView, ViewGroup parent);
}
