/*
 * NestedScrollView that forwards every scroll change to an optional listener. It also declines to
 * intercept gestures that move more sideways than vertically, so horizontally scrolling children
 * keep those touches.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * @ClassName ProfilesScrollView
 * @Description profile scrollview layout
 */
public class ProfilesScrollView extends NestedScrollView {

	private float mDownPosX = 0;
	private float mDownPosY = 0;
	private OnTransparentListener mListener;

	public ProfilesScrollView(Context context) {
      super(context);
    }

	public ProfilesScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

  public ProfilesScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

	public void setListener(OnTransparentListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mListener != null) {
			mListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	/**
	 * Records where the touch started, then compares each move with it. For example, dx 30 and dy
	 * 10 returns false so the child keeps the gesture. A mostly vertical move or a tie falls
	 * through to the default handling, and the down event itself also reaches super.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		float dx = 0;
		float dy = 0;
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDownPosX = x;
				mDownPosY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				dx = x - mDownPosX;
				dy = y - mDownPosY;

				// let horizontal moves pass to children
				if (Math.abs(dx) > Math.abs(dy)) {
					return false;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface OnTransparentListener {
	  void onScrollChanged(NestedScrollView scrollView, int x, int y, int oldX, int oldY);
  }
}
