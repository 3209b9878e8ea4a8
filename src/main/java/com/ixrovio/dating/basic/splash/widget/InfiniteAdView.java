/*
 * Carousel layout that inflates a ViewPager, binds it through injection and drives it with the
 * endless adapter. Views passed in are wrapped in frames that start at the unselected scale and
 * alpha, and the adapter animates them on swipes. `next` advances one page from the adapter's last
 * selected position.
 */
package com.ixrovio.dating.basic.splash.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.splash.adapter.InfiniteAdAdapter;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;

import java.util.ArrayList;
import java.util.List;

public class InfiniteAdView extends RelativeLayout {


    @BindView
    private ViewPager mViewPager;
    private List<View> mViewList = new ArrayList<>();
    private InfiniteAdAdapter mAdapter;
    private int currentPage = 0;

    public InfiniteAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before injection so `mViewPager` can be found, and both must come
        // before `init`, which uses it.
        inflate(context, R.layout.layout_splash_ad_cover, this);
        XInject.getInstance().inject(this,this);
        init();
    }

    private void init() {
        mAdapter = new InfiniteAdAdapter(mViewList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mAdapter);
        // Keeps up to five pages on each side attached, which the shared-view adapter relies on.
        mViewPager.setOffscreenPageLimit(5);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches anywhere on this layout are forwarded to the pager, so swipes outside
                // its bounds still move it.
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        currentPage = 0;
        // The list is still empty here, so this selects position 0 until `setViewList` supplies
        // views.
        mViewPager.setCurrentItem(mViewList.size() * 1000);
    }

    public void setViewList(List<View> list) {
        if (list == null)
            return;
        mViewList.clear();
        for (View view : list) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            // 0.83 scale and 0.5 alpha match the state the adapter gives a view that is not
            // selected.
            frameLayout.setScaleX(0.83f);
            frameLayout.setScaleY(0.83f);
            frameLayout.setAlpha(0.5f);
            frameLayout.addView(view);
            mViewList.add(frameLayout);
        }
        mAdapter.notifyDataSetChanged();
        // Starts far from position 0 (at the first view), so the carousel can go back as well.
        mViewPager.setCurrentItem(mViewList.size() * 1000);
        if (!mViewList.isEmpty())
            mViewList.get(0).bringToFront();
    }

    public void next() {
        if (mViewList == null || mViewList.isEmpty())
            return;
        // Adds one to the adapter's raw position, so the next view is shown with the usual swipe
        // animation.
        currentPage = mAdapter.getCurrentPage() + 1;
        mViewPager.setCurrentItem(currentPage);
    }
}
