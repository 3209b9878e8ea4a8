package com.ixrovio.library.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.inject.XInject;

/**
 * RecyclerView holder whose @BindView fields and @OnClick methods are bound from the item view
 * as soon as it is constructed, so subclasses can use them right after super(itemView).
 */
public class RecycleBaseViewHolder extends RecyclerView.ViewHolder {

    public RecycleBaseViewHolder(View itemView) {
        super(itemView);
        XInject.getInstance().inject(this, itemView);
    }
}
