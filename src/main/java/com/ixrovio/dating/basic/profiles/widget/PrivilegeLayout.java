/*
 * Shows a ViewPager carousel with a row of dot indicators, both sized by two parallel lists of
 * text and icon resources read once from resource arrays. A main-thread handler reposts scrollTask
 * every SCROLL_DELAY_MS while isRunning is true, moving one page forward and wrapping to the
 * first. onPageSelected keeps currentPos and the dots in step, whether a page changes by swipe or
 * by timer. The lists start empty, so nothing shows until initUI runs; stop and detaching from the
 * window remove the pending task.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel of the gold membership privileges (icon and text), moving on by itself every few
 * seconds while the user is not gold. The privileges are loaded on the first initUI; stop() halts
 * the auto scroll.
 */
public class PrivilegeLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Three seconds, used both for the first post in initUI and for each repost.
     */
    private static final long SCROLL_DELAY_MS = 3000;

    @BindView
    private ViewPager mViewPager;
    @BindView
    private LinearLayout mDotLayout;

    /**
     * descList and iconList stay index-aligned: entry i of each belongs to page i, and the size of
     * descList is the page count.
     */
    private final List<String> descList = new ArrayList<>();
    private final List<Integer> iconList = new ArrayList<>();
    /**
     * Bound to the main looper, so scrollTask and its ViewPager calls run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int currentPos;
    /**
     * Set by initUI and cleared by stop. scrollTask returns without reposting while it is false.
     */
    private boolean isRunning;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!isRunning || descList.isEmpty()) {
                return;
            }
            // Example with 4 pages: from item 3, (3 + 1) % 4 = 0 scrolls back to the first page,
            // animated.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % descList.size(), true);
            // The task reposts itself, so the single post from initUI keeps the loop running until
            // stop removes it.
            mHandler.postDelayed(this, SCROLL_DELAY_MS);
        }
    };

    public PrivilegeLayout(Context context) {
        this(context, null);
    }

    public PrivilegeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivilegeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view itself, so inject finds the bound fields among its
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_privilege, this);
        XInject.getInstance().inject(this, this);
        // The adapter is attached while the lists are empty. It reports zero pages until
        // loadPrivileges fills the lists and notifies.
        mViewPager.setAdapter(new PrivilegeAdapter());
        mViewPager.addOnPageChangeListener(this);
    }

    private void loadPrivileges() {
        // The guard loads the arrays only once, so repeated initUI calls do not duplicate pages.
        if (!descList.isEmpty()) {
            return;
        }
        String[] desc = getResources().getStringArray(R.array.profilePrivilegeDesc);
        TypedArray icons = getResources().obtainTypedArray(R.array.profilePrivilegeIcon);
        for (int i = 0; i < desc.length; i++) {
            descList.add(desc[i]);
            // When the icon array is shorter than the text array, the missing icons are stored as
            // 0, which the adapter treats as no icon. Example: 5 texts and 4 icons give page 5 an
            // icon of 0.
            iconList.add(i < icons.length() ? icons.getResourceId(i, 0) : 0);
        }
        icons.recycle();
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds the dots and starts the auto scroll unless the user is gold.
     */
    public void initUI(int gold) {
        loadPrivileges();
        // The dots are rebuilt on each call. setCurrentPos then reapplies the stored position,
        // clamped to the current page count.
        buildDots();
        setCurrentPos(currentPos);
        // Stopping first means that repeated initUI calls leave at most one pending scrollTask.
        stop();
        // Auto scroll starts only when AppUtils.isShowGold(gold) is false and there are at least
        // two pages to move between.
        if (!AppUtils.isShowGold(gold) && descList.size() > 1) {
            isRunning = true;
            mHandler.postDelayed(scrollTask, SCROLL_DELAY_MS);
        }
    }

    public void setCurrentPos(int pos) {
        if (descList.isEmpty()) {
            return;
        }
        // Example with 4 pages: pos 7 becomes 3 and -2 becomes 0. The jump is not animated.
        currentPos = Math.max(0, Math.min(pos, descList.size() - 1));
        mViewPager.setCurrentItem(currentPos, false);
        // The dots are updated here directly, because ViewPager reports no page selection when the
        // item is already current.
        updateDots();
    }

    public void stop() {
        isRunning = false;
        mHandler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Halts the loop while the view is off the window. A later initUI call starts it again.
        stop();
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        mDotLayout.removeAllViews();
        int width = ViewUtils.getDimensionPixelSize(R.dimen.profile_privilege_dot_width);
        int height = ViewUtils.getDimensionPixelSize(R.dimen.profile_privilege_dot_height);
        for (int i = 0; i < descList.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // The margin goes only between dots, not before the first one.
            if (i > 0) {
                params.leftMargin = ViewUtils.dip2px(5f);
            }
            dot.setLayoutParams(params);
            mDotLayout.addView(dot);
        }
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            // Only the dot at currentPos gets the active drawable.
            mDotLayout.getChildAt(i).setBackgroundResource(i == currentPos
                    ? R.drawable.shape_dot_activity_bg : R.drawable.shape_dot_normal_bg);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPos = position;
        updateDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class PrivilegeAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return descList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its inflated view, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_privilege, container, false);
            ImageView ivIcon = view.findViewById(R.id.ivIcon);
            TextView tvDesc = view.findViewById(R.id.tvDesc);
            // A resource id of 0 means no icon, so the layout's own image is left in place.
            if (iconList.get(position) != 0) {
                ivIcon.setImageResource(iconList.get(position));
            }
            tvDesc.setText(descList.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
