/*
 * Shows one tag view per adapter item and keeps a set of selected positions in step with each
 * view's selected state. setAdapter and onChanged clear that set and call changeAdapter, which
 * rebuilds every child in adapter order and re-applies the adapter's pre-checked positions. Each
 * tag's click handler runs doSelect and then the tag-click listener. Selection changes go through
 * setChildChecked and setChildUnChecked, which also tell the adapter, and only taps reach the
 * select listener.
 */
package com.ixrovio.library.third.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.ixrovio.library.R;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout of selectable tags built by a TagAdapter. A tap toggles the tag (tag views get
 * setSelected), within the max_select attribute: -1 (default) any number, 1 single choice (a tap
 * moves the selection), 0 nothing selectable, n at most n.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    private int mSelectedMax;
    /**
     * Positions of selected tags; a position is also the child index, since changeAdapter adds the
     * views in adapter order right after removing all children.
     */
    private final Set<Integer> mSelectedView = new HashSet<>();
    private OnSelectListener mOnSelectListener;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // Falls back to -1, unlimited selection, when the attribute is absent.
        mSelectedMax = a.getInt(R.styleable.TagFlowLayout_max_select, -1);
        a.recycle();
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    /**
     * Builds the tag views at once (getView runs for every item during this call).
     */
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        // Cleared before the rebuild so positions from the previous adapter don't stay selected;
        // changeAdapter then adds back only the new adapter's pre-checked ones.
        mSelectedView.clear();
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public Set<Integer> getSelectedList() {
        // Returns a copy, so callers can't change the selection without the views following.
        return new HashSet<>(mSelectedView);
    }

    /**
     * Rebuilds the tags from the adapter, dropping taps since the adapter's last selection.
     */
    @Override
    public void onChanged() {
        mSelectedView.clear();
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        if (mTagAdapter == null) {
            return;
        }
        Set<Integer> preChecked = mTagAdapter.getPreCheckedList();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            addView(tagView);
            // Pre-checked tags skip the max_select check and don't notify the select listener.
            if (preChecked.contains(i)) {
                setChildChecked(i, tagView);
            }
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is updated before the tag-click listener runs, so that listener
                    // already sees the new state; its boolean result is not used.
                    doSelect(tagView, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    private void setChildChecked(int position, View view) {
        view.setSelected(true);
        mSelectedView.add(position);
        mTagAdapter.onSelected(position, view);
    }

    private void setChildUnChecked(int position, View view) {
        view.setSelected(false);
        mSelectedView.remove(position);
        mTagAdapter.unSelected(position, view);
    }

    private void doSelect(View child, int position) {
        if (mSelectedMax == 0) {
            return;
        }
        if (!child.isSelected()) {
            if (mSelectedMax == 1 && mSelectedView.size() == 1) {
                // Single choice: the tap moves the selection to this tag.
                Integer previous = mSelectedView.iterator().next();
                // getChildAt(previous) finds the right view because child index equals position;
                // the select listener is called once, after the new tag is checked.
                setChildUnChecked(previous, getChildAt(previous));
            } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
                // Limit reached: with max 3 and three tags selected, a tap on a fourth changes
                // nothing and calls no listener.
                return;
            }
            setChildChecked(position, child);
        } else {
            // Unchecking is allowed in every mode but 0, so single choice can end with nothing
            // selected.
            setChildUnChecked(position, child);
        }
        if (mOnSelectListener != null) {
            // The listener gets a copy of the set.
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }
}
