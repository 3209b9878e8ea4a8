/*
 * Builds a vertical layout in code: a ViewPager of fixed 96 dp height above a centred row of dots.
 * Nothing shows until initUI loads the description array, creates one text page and one dot per
 * entry, and links page changes to the dots. mDescList is the state they share: the adapter, the
 * dot loop and setCurrentPos's bounds check all read it.
 */
package com.ixrovio.dating.payment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrovio.dating.payment.R;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Pager of the gold member privileges (one description per page, from the
 * "paymentPrivilegeDesc" array) with a row of dots marking the current page.
 */
public class PrivilegeLayout extends LinearLayout {
    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    /**
     * Starts empty, so setCurrentPos rejects every position until initUI has run.
     */
    private String[] mDescList = new String[0];

    public PrivilegeLayout(Context context) {
        this(context, null);
    }

    public PrivilegeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mViewPager = new ViewPager(context);
        // A view created in code has no id, and generating one lets the pager take part in saved
        // view state.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dip2px(96)));
        mDotLayout = new LinearLayout(context);
        mDotLayout.setGravity(Gravity.CENTER);
        addView(mDotLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the pages from the privilege descriptions.
     */
    public void initUI() {
        mDescList = ViewUtils.getStringArray(R.array.paymentPrivilegeDesc);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDescList.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the TextView itself, so a page's key object and its view
                // are the same object.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(16);
                tv.setText(mDescList[position]);
                container.addView(tv);
                return tv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the page the pager no longer keeps, which is the same view
                // instantiateItem added.
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
        mDotLayout.removeAllViews();
        int size = ViewUtils.dip2px(6);
        for (int i = 0; i < mDescList.length; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            // Each dot gets half a dot of space on each side and a full dot above and below. If
            // dip2px(6) gives 12 px, the dots are 12 px squares spaced 12 px apart.
            lp.setMargins(size / 2, size, size / 2, size);
            mDotLayout.addView(dot, lp);
        }
        // onPageSelected fires only when the page changes, so the first page's dot is set here
        // directly.
        updateDots(0);
    }

    /**
     * Shows the privilege at the given page.
     */
    public void setCurrentPos(int pos) {
        if (pos >= 0 && pos < mDescList.length) {
            mViewPager.setCurrentItem(pos, false);
            // Called directly because selecting the page already shown triggers no onPageSelected.
            updateDots(pos);
        }
    }

    private void updateDots(int pos) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            // The dot at pos gets the first colour, and every other dot gets the second.
            mDotLayout.getChildAt(i).setBackgroundColor(i == pos ? 0xFFD4A537 : 0xFFCCCCCC);
        }
    }
}
