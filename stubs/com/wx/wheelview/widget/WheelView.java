// Stand-in for the WheelView library: a list that shows wheelSize rows and selects the centre one.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows scroll through the middle slot; when scrolling stops (or a row is tapped, if clickable) the
 * row in the middle becomes the selection and the listener is told. With loop on, the rows repeat.
 */
public class WheelView<T> extends ListView {

    /** In loop mode the data repeats this many times. */
    public static final int LOOP_COUNT = 1000;

    private final int mItemHeight;
    private final Paint mBorderPaint = new Paint();
    private ArrayWheelAdapter<T> mAdapter;
    private List<T> mData = new ArrayList<>();
    private int mWheelSize = 3;
    private boolean mLoop;
    private boolean mWheelClickable;
    private Skin mSkin = Skin.None;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private int mSelection = -1;
    private OnWheelItemSelectedListener<T> mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setClipToPadding(false);
        updatePadding();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    selectCentreRow();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (mWheelClickable) {
                selectRow(position);
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        adapter.setWheelView(this);
        setAdapter(adapter);
    }

    /**
     * Number of rows shown at once (the middle one is the selection).
     */
    public void setWheelSize(int wheelSize) {
        mWheelSize = Math.max(1, wheelSize);
        updatePadding();
        requestLayout();
    }

    public void setWheelData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        refresh();
        if (!mData.isEmpty()) {
            selectRow(rowOf(mSelection < 0 || mSelection >= mData.size() ? 0 : mSelection));
        }
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
        refresh();
        if (mSelection >= 0) {
            scrollToRow(rowOf(mSelection));
        }
    }

    public void setWheelClickable(boolean clickable) {
        mWheelClickable = clickable;
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style == null ? new WheelViewStyle() : style;
        if (mStyle.backgroundColor != -1) {
            setBackgroundColor(mStyle.backgroundColor);
        }
        refresh();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /**
     * Selects the data item at this position and brings it to the middle.
     */
    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        selectRow(rowOf(position));
    }

    public int getSelectionPosition() {
        return mSelection;
    }

    public List<T> getWheelData() {
        return mData;
    }

    public boolean isLoop() {
        return mLoop;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public WheelViewStyle getStyle() {
        return mStyle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo && mStyle.holoBorderColor != -1) {
            mBorderPaint.setColor(mStyle.holoBorderColor);
            float top = mItemHeight * (mWheelSize / 2);
            canvas.drawLine(0, top, getWidth(), top, mBorderPaint);
            canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mBorderPaint);
        }
    }

    private void updatePadding() {
        int padding = mItemHeight * (mWheelSize / 2);
        setPadding(0, padding, 0, padding);
    }

    private void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private int rowOf(int dataPosition) {
        return mLoop ? mData.size() * (LOOP_COUNT / 2) + dataPosition : dataPosition;
    }

    private void scrollToRow(int row) {
        setSelectionFromTop(row, getPaddingTop());
    }

    private void selectCentreRow() {
        int centre = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= centre && child.getBottom() > centre) {
                selectRow(getFirstVisiblePosition() + i);
                return;
            }
        }
    }

    private void selectRow(int row) {
        if (mData.isEmpty()) {
            return;
        }
        int position = row % mData.size();
        boolean changed = position != mSelection;
        mSelection = position;
        scrollToRow(row);
        refresh();
        if (changed && mListener != null) {
            mListener.onItemSelected(position, mData.get(position));
        }
    }

    public enum Skin {
        Common,
        Holo,
        None
    }

    /**
     * Colours of the wheel; -1 keeps the default.
     */
    public static class WheelViewStyle {
        public int backgroundColor = -1;
        public int textColor = -1;
        public int selectedTextColor = -1;
        public int holoBorderColor = -1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }
}
