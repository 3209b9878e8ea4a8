package com.ixrovio.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView that draws its left drawable and its text together as one block centred in the view,
 * e.g. a comments icon followed by the count.
 */
public class DCTextView extends TextView {

    public DCTextView(Context context) {
        super(context);
    }

    public DCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            // Lay out from the left edge, then shift the canvas so the icon + text block is centred.
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = left.getBounds().width() + getCompoundDrawablePadding() + textWidth;
            float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            canvas.save();
            canvas.translate(Math.max(0, (contentWidth - bodyWidth) / 2), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
