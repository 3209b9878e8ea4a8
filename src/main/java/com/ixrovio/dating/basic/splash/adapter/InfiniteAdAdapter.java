/*
 * Pager adapter that repeats a fixed list of views endlessly. It also acts as the pager's page
 * listener, scaling and fading views during a swipe and recording the selected position. Every
 * position maps to a view by taking it modulo the list size, so the same view object serves many
 * positions.
 */
package com.ixrovio.dating.basic.splash.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class InfiniteAdAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private List<View> mViewList;
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public InfiniteAdAdapter(List<View> viewList) {
        this.mViewList = viewList;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        try {
            // Many positions share one view, and `addView` throws if that view already has a
            // parent, so the exception is ignored and the existing view is returned.
            container.addView(mViewList.get(position % mViewList.size()));
        } catch (Exception ignored) {
        }
        return mViewList.get(position % mViewList.size());
    }

    @Override
    public int getCount() {
        // The count is effectively unbounded, so the pager can scroll in either direction from a
        // large start position.
        return Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container
            , int position, @NonNull Object object) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        int split = mViewList.isEmpty() ? 0 : i % mViewList.size();
        if (mViewList.size() > 0 && split < mViewList.size()) {
            View oldView = mViewList.get(split);
            // As the swipe offset goes from 0 to 1, the leaving view shrinks from 1 to 0.83 and
            // fades from 1 to 0.5, while the incoming view does the reverse. At an offset of 0.5,
            // both are at scale 0.915 and alpha 0.75.
            oldView.setScaleX(1 - 0.17f * v);
            oldView.setScaleY(1 - 0.17f * v);
            oldView.setAlpha(1 - 0.5f * v);
            // With one view the incoming view would be the leaving view, so it is skipped.
            if (mViewList.size() > 1) {
                View newView = mViewList.get((split + 1) % mViewList.size());
                newView.setScaleX(0.83f + 0.17f * v);
                newView.setScaleY(0.83f + 0.17f * v);
                newView.setAlpha(0.5f + 0.5f * v);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Holds the raw pager position, not the list index.
        currentPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
