/*
 * Draws rings that grow from the view centre and fade out, adding a new ring every mSpeed
 * milliseconds while running. start() runs mCreateCircle, which adds a Circle and reposts itself
 * on the view's handler until stop() or stopImmediately() clears mIsRunning. Each Circle works out
 * its radius and alpha from its own creation time. onDraw therefore only walks the shared list,
 * drops rings older than mDuration and redraws every 10 ms while any remain. The maximum radius
 * comes from the view size unless setMaxRadius has fixed it.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiffuseView extends View {
    private boolean mIsRunning;
    /**
     * Lifetime of one ring in milliseconds, and the denominator of its growth fraction.
     */
    private long mDuration = 2000;
    /**
     * Gap in milliseconds between new rings, used both for reposting and for the guard in
     * newCircle.
     */
    private int mSpeed = 500;

    /**
     * 扩散圆环列表
     */
    private List<Circle> mCircleList = new ArrayList<>();

    /**
     * 初始半径
     */
    private float mInitialRadius;
    private float mMaxRadius;
    /**
     * Set by setMaxRadius so that later size changes no longer overwrite mMaxRadius.
     */
    private boolean mMaxRadiusSet;
    private float mMaxRadiusRate = 0.85f;

    private long mLastCreateTime;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Interpolator mInterpolator = new LinearInterpolator();

    /**
     * Adds a ring and reschedules itself. After stop() the pending post still runs once but
     * neither adds nor reposts, so the existing rings play out.
     */
    private Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };


    public DiffuseView(Context context) {
        super(context);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!mMaxRadiusSet) {
            // Example: a 400x600 view with rate 0.85 gives 400 * 0.85 / 2 = 170. setMaxRadiusRate
            // only takes effect at the next size change.
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2;
        }
    }

    public void setMaxRadiusRate(float radiusRate) {
        this.mMaxRadiusRate = radiusRate;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    /**
     * 停止扩散，View会继续播放完现有的扩散动画
     */
    public void stop() {
        mIsRunning = false;
    }

    /**
     * 立即停止扩散，并清空现有的扩散动画
     */
    public void stopImmediately() {
        mIsRunning = false;
        mCircleList.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Circle> iterator = mCircleList.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();
            float radius = circle.getCurrentRadius();
            // Rings past mDuration are removed instead of drawn, and that is what ends the redraw
            // loop below.
            if ((System.currentTimeMillis() - circle.mCreateTime) < mDuration) {
                mPaint.setAlpha(circle.getAlpha());
                canvas.drawCircle(getWidth() / 2,  getHeight() / 2, radius, mPaint);
            } else {
                iterator.remove();
            }
        }
        if (mCircleList.size() > 0) {
            // Keeps animating while rings exist. When the list was empty, the invalidate in
            // newCircle starts drawing again.
            postInvalidateDelayed(10);
        }
    }

    /**
     * 设置扩散圆初始半径
     */
    public void setInitialRadius(float radius) {
        this.mInitialRadius = radius;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * 设置扩散圆最大半径
     */
    public void setMaxRadius(float maxRadius) {
        this.mMaxRadius = maxRadius;
        mMaxRadiusSet = true;
    }

    /**
     * 设置扩散的速度,每隔多长时间扩散一个圆环
     */
    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    /**
     * 新建一个扩散圆
     */
    private void newCircle() {
        long currentTime = System.currentTimeMillis();
        // 距上次创建不足 mSpeed 毫秒时不创建
        if (currentTime - mLastCreateTime < mSpeed) return;
        Circle circle = new Circle();
        mCircleList.add(circle);
        invalidate();
        mLastCreateTime = currentTime;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        // Null falls back to linear, so Circle never calls into a null interpolator.
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }

    /**
     * 扩散圆
     */
    private class Circle {
        private long mCreateTime = System.currentTimeMillis();

        int getAlpha() {
            // Maps the radius back to its 0..1 fraction. With the linear default, a ring 25% of
            // the way out gets 255 - 63.75, cast to 191.
            float percent = (getCurrentRadius() - mInitialRadius) / (mMaxRadius - mInitialRadius);
            return (int) (255 - mInterpolator.getInterpolation(percent) * 255);
        }

        float getCurrentRadius() {
            // Example: with mDuration 2000 and 500 ms elapsed the fraction is 0.25. With radii 10
            // to 110 and the linear default, the radius is 10 + 0.25 * 100 = 35.
            float percent = (System.currentTimeMillis() - mCreateTime) * 1.0f / mDuration;
            return mInitialRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius);
        }
    }

}
