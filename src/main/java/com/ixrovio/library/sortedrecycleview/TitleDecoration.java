/*
 * Reserves a band of itemHeight above each item that starts a group, in getItemOffsets, and paints
 * a background strip and the group title into that band in onDraw. Both methods use isGroupStart,
 * which compares an item's title with the one before it, so the space reserved and the titles
 * drawn always agree. TitleAttributes holds sizes already converted to pixels. Colors and text
 * size are copied into the paints when the decoration is built, so they must be set before that;
 * itemHeight is read on every pass.
 */
package com.ixrovio.library.sortedrecycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a group title (e.g. the first letter) above the first item of each group of a sorted
 * list. The titles come from a TitleProvider; an item starts a group when its title differs from
 * the previous item's.
 */
public class TitleDecoration extends RecyclerView.ItemDecoration {

    private final TitleAttributes mAttributes;
    private final TitleProvider mProvider;
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();

    public TitleDecoration(TitleAttributes attributes, TitleProvider provider) {
        this.mAttributes = attributes;
        this.mProvider = provider;
        mBackgroundPaint.setColor(attributes.backgroundColor);
        mTextPaint.setColor(attributes.textColor);
        mTextPaint.setTextSize(attributes.textSize);
    }

    /**
     * True when the item at position starts a new group.
     */
    private boolean isGroupStart(int position) {
        // getChildAdapterPosition gives -1 for a view with no adapter position, such as one being
        // removed, and such a view gets no band.
        if (position < 0) {
            return false;
        }
        String title = mProvider.getTitle(position);
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        // For titles A, A, B, positions 0 and 2 start groups; an empty title never starts one.
        return position == 0 || !title.equals(mProvider.getTitle(position - 1));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the top offset is set, so a group-start item is pushed down by exactly the band
        // that onDraw fills.
        outRect.set(0, isGroupStart(position) ? mAttributes.itemHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isGroupStart(position)) {
                continue;
            }
            // The band ends at the child's top, inside the space getItemOffsets reserved; drawing
            // in onDraw puts it beneath the item views.
            int bottom = child.getTop();
            int top = bottom - mAttributes.itemHeight;
            c.drawRect(left, top, right, bottom, mBackgroundPaint);
            String title = mProvider.getTitle(position);
            mTextPaint.getTextBounds(title, 0, title.length(), mTextBounds);
            // Places the baseline so the text's bounds sit centered in the band: with an 84px band
            // and 28px-high text, y is top + 56.
            float y = top + (mAttributes.itemHeight + mTextBounds.height()) / 2f;
            c.drawText(title, left + mAttributes.textLeftPadding, y, mTextPaint);
        }
    }

    /**
     * Gives the group title of the item at a position.
     */
    public interface TitleProvider {
        String getTitle(int position);
    }

    /**
     * Look of the titles. setItemHeight takes dp.
     */
    public static class TitleAttributes {
        private final Context mContext;
        /**
         * Defaults, used until the setters change them.
         */
        int backgroundColor = Color.LTGRAY;
        int textColor = Color.DKGRAY;
        int itemHeight;
        float textSize;
        int textLeftPadding;

        public TitleAttributes(Context context) {
            this.mContext = context;
            // 32dp converted to pixels, for example 64px at density 2.
            this.itemHeight = dp(32);
            // Given in sp, so the text follows the user's font scale as well as the density.
            this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics());
            this.textLeftPadding = dp(16);
        }

        private int dp(float value) {
            // Truncated toward zero: 32dp at density 2.625 is 84px exactly, and 16dp at 1.5 is
            // 24px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    mContext.getResources().getDisplayMetrics());
        }

        public TitleAttributes setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public TitleAttributes setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public TitleAttributes setItemHeight(int heightDp) {
            // Takes dp like the default and stores pixels, the unit getItemOffsets and onDraw use.
            this.itemHeight = dp(heightDp);
            return this;
        }
    }
}
