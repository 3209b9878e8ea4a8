/*
 * A horizontal bar of five equal-width tabs, each built in code as a label with a hidden red badge
 * over it. Labels and badges are kept in two maps keyed by the tab's TabMenuItem number, so later
 * calls can address a tab by that number. A tap and performItemClick follow the same path:
 * setItemFocus recolours the labels, then the listener hears the number. showConnectionRed and
 * showMessageRed set the badge counts.
 */
package com.ixrovio.dating.basic.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Bottom tab bar of the main screen. Each tab is a TabMenuItem number; a tap focuses the tab and
 * tells the listener. Connections and Messages carry a red count badge.
 */
public class TabMenuLayout extends LinearLayout {

    /**
     * Parallel to MENU_LABELS: index i gives the tab number and its label, in left-to-right order.
     * Any number not in this array has no tab here.
     */
    private static final int[] MENU_ITEMS = {TabMenuItem.TAB_MENU_BROWSE, TabMenuItem.TAB_MENU_MOMENTS,
            TabMenuItem.TAB_MENU_CONNECTION, TabMenuItem.TAB_MENU_MESSAGE, TabMenuItem.TAB_MENU_PROFILE};
    private static final String[] MENU_LABELS = {"Browse", "Moments", "Connections", "Messages", "Profile"};

    public interface OnTabItemClickListener {
        void onTabItemClick(int menuItem);
    }

    /**
     * Filled once by the constructor and only read afterwards; setItemFocus and showBadge use
     * these maps to tell whether a number has a tab.
     */
    private final SparseArray<TextView> mLabels = new SparseArray<>();
    private final SparseArray<TextView> mBadges = new SparseArray<>();
    private OnTabItemClickListener mListener;

    public TabMenuLayout(Context context) {
        this(context, null);
    }

    public TabMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            addItem(MENU_ITEMS[i], MENU_LABELS[i]);
        }
    }

    private void addItem(final int menuItem, String label) {
        FrameLayout item = new FrameLayout(getContext());
        // The tap captures this tab's number and goes through performItemClick, so a real tap and
        // a programmatic click behave the same way.
        item.setOnClickListener(v -> performItemClick(menuItem));

        TextView tvLabel = new TextView(getContext());
        tvLabel.setText(label);
        tvLabel.setGravity(Gravity.CENTER);
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvLabel.setTextColor(Color.GRAY);
        item.addView(tvLabel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView tvBadge = new TextView(getContext());
        tvBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvBadge.setTextColor(Color.WHITE);
        tvBadge.setBackgroundColor(Color.RED);
        tvBadge.setPadding(8, 0, 8, 0);
        tvBadge.setVisibility(GONE);
        // The badge sits over the top-end corner of the label and stays hidden until showBadge
        // gets a count above 0.
        item.addView(tvBadge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Width 0 with weight 1 gives each tab an equal share, one fifth of the bar for the five
        // tabs.
        addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mLabels.put(menuItem, tvLabel);
        mBadges.put(menuItem, tvBadge);
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Marks the tab of menuItem as the current one; items without a tab leave the focus as it is.
     */
    public void setItemFocus(int menuItem) {
        // A number without a tab, such as TAB_MENU_SWIPE, returns here, so the tab that was
        // focused stays focused.
        if (mLabels.get(menuItem) == null) {
            return;
        }
        // Every tab is visited, so exactly one label ends up selected and coloured with the accent
        // colour, and all others turn gray.
        for (int i = 0; i < mLabels.size(); i++) {
            TextView tv = mLabels.valueAt(i);
            boolean focused = mLabels.keyAt(i) == menuItem;
            tv.setSelected(focused);
            tv.setTextColor(focused ? ViewUtils.getColor(R.color.colorAccent) : Color.GRAY);
        }
    }

    /**
     * Acts as a tap on menuItem: focus, then the listener.
     */
    public void performItemClick(int menuItem) {
        setItemFocus(menuItem);
        // Before setOnTabItemClickListener is called, a click only moves the focus.
        if (mListener != null) {
            mListener.onTabItemClick(menuItem);
        }
    }

    public void showConnectionRed(int count) {
        showBadge(TabMenuItem.TAB_MENU_CONNECTION, count);
    }

    public void showMessageRed(int count) {
        showBadge(TabMenuItem.TAB_MENU_MESSAGE, count);
    }

    /**
     * Shows the count on the tab's badge; 0 or less hides it, more than 99 shows "99+".
     */
    private void showBadge(int menuItem, int count) {
        TextView badge = mBadges.get(menuItem);
        if (badge == null) {
            return;
        }
        // A count of 150 shows "99+". A count of 0 still sets the text "0", but the next line
        // hides the badge; negative counts are hidden as well.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
