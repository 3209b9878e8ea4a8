/*
 * Inflates layout_purchase_item into this vertical, clickable LinearLayout and keeps its three
 * text views, so a caller can fill in a tier's period, total and per-month price through the
 * setters and mark the chosen tier through setSelected, which swaps the background between the two
 * colours.
 */
package com.ixrovio.dating.payment.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.dating.payment.R;

/**
 * One subscription tier on the payment page: the period ("3 months"), the total price and the
 * price per month. The selected tier is drawn highlighted.
 */
public class PurchaseItemLayout extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#FFE8B5");
    private static final int COLOR_NORMAL = Color.parseColor("#F2F2F2");

    /**
     * Looked up once in the constructor; the setters use them without a null check, so the
     * inflated layout must contain all three ids.
     */
    private TextView tvNumber, tvTotal, tvAverage;

    public PurchaseItemLayout(Context context) {
        this(context, null);
    }

    public PurchaseItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        // Inflating with this view as root attaches the layout's children directly under it, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_purchase_item, this);
        tvNumber = findViewById(R.id.tvNumber);
        tvTotal = findViewById(R.id.tvTotal);
        tvAverage = findViewById(R.id.tvAverage);
        // Starts unselected, matching the default selected state of a new view.
        setBackgroundColor(COLOR_NORMAL);
    }

    public void setNumber(String number) {
        tvNumber.setText(number);
    }

    public void setTotal(String total) {
        tvTotal.setText(total);
    }

    public void setAverage(String average) {
        tvAverage.setText(average);
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call keeps isSelected and state-based drawables in step with the colour set on
        // the next line.
        super.setSelected(selected);
        setBackgroundColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
    }
}
