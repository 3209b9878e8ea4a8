package com.ixrovio.library.third.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data of a TagFlowLayout: builds one view per item and holds the positions to show as selected
 * (setSelectedList re-renders the layout with that selection).
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    private final Set<Integer> mCheckedPosList = new HashSet<>();
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * Replaces the selection; the layout is rebuilt to show it.
     */
    public void setSelectedList(Set<Integer> set) {
        // The caller's set may be cleared or reused afterwards, so it is copied.
        Set<Integer> copy = set == null ? new HashSet<Integer>() : new HashSet<>(set);
        mCheckedPosList.clear();
        mCheckedPosList.addAll(copy);
        notifyDataChanged();
    }

    Set<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Called when the item at position becomes selected.
     */
    public void onSelected(int position, View view) {
    }

    /**
     * Called when the item at position stops being selected.
     */
    public void unSelected(int position, View view) {
    }
}
