/*
 * Wraps resource lookups on the application context, converts dp to pixels, throttles repeated
 * clicks and draws count badges on views. Every resource getter resolves through BaseApp at call
 * time, so the application must exist first. Click throttling and badges keep static state: one
 * timestamp shared by every caller, and a weak map from each view to its current badge, so a view
 * can be badged again or cleared, and can be collected once nothing else references it.
 */
package com.ixrovio.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.WeakHashMap;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.AppConstant;

/**
 * Resource and view helpers working on the application context.
 */
public class ViewUtils {

    /** Two clicks closer than this (ms) count as one. */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * One timestamp shared by every view: a tap on one button right after a tap on another also
     * counts as fast.
     */
    private static long mLastClickTime;
    /** The badge shown on each view by makeBadgeView. */
    private static final Map<View, BadgeDrawable> mBadges = new WeakHashMap<>();

    private ViewUtils() {
    }

    private static Context context() {
        return BaseApp.getInstance();
    }

    private static Resources resources() {
        return context().getResources();
    }

    /**
     * @return true when called again within 500 ms of the last call that returned false, so a
     * double tap runs its action only once
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The zero check lets the very first call pass. Rejected calls don't move the timestamp,
        // so calls at 1000, 1300 and 1600 ms give false, true, false, because 1300 is 300 ms after
        // 1000 and 1600 is 600 ms after it.
        if (mLastClickTime != 0 && now - mLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }

    public static String getString(int resId) {
        return resources().getString(resId);
    }

    /**
     * Formats a string resource. Integer args that are string resource ids are replaced by
     * their text, so {@code getString(R.string.tips_param_request, R.string.label_gender)} works.
     */
    public static String getString(int resId, Object... formatArgs) {
        // A null args array is passed on unchanged; otherwise a resolved copy is built, so the
        // caller's array is left untouched.
        if (formatArgs != null) {
            Object[] args = new Object[formatArgs.length];
            for (int i = 0; i < formatArgs.length; i++) {
                args[i] = resolveArg(formatArgs[i]);
            }
            formatArgs = args;
        }
        return resources().getString(resId, formatArgs);
    }

    private static Object resolveArg(Object arg) {
        // Only Integers at or above RES_START_ADDR are looked up; smaller numbers, such as counts,
        // are formatted unchanged.
        if (arg instanceof Integer && (Integer) arg >= AppConstant.RES_START_ADDR) {
            Resources res = resources();
            try {
                // Only string-typed resources are substituted; an id of another type, such as a
                // color, stays a number, and an id that doesn't resolve throws NotFoundException,
                // which is caught.
                if ("string".equals(res.getResourceTypeName((Integer) arg))) {
                    return res.getString((Integer) arg);
                }
            } catch (Resources.NotFoundException ignored) {
                // a plain number
            }
        }
        return arg;
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return resources().getQuantityString(resId, quantity, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return resources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public static boolean getBoolean(int resId) {
        return resources().getBoolean(resId);
    }

    public static int getInteger(int resId) {
        return resources().getInteger(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return resources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return resources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int dip2px(float dp) {
        // applyDimension multiplies by the density and the cast truncates: 3 dp at density 1.5
        // gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View root, int id) {
        // The cast is unchecked, so a wrong T only fails, with ClassCastException, where the
        // caller stores the result.
        return root == null ? null : (T) root.findViewById(id);
    }

    /**
     * Shows a red count badge ("99+" above 99) over target, drawn on its overlay and placed by
     * gravity; offset (dp) is the distance from the edges the gravity names, and the badge stays
     * within the view whatever the offset. A count of 0 or less removes the badge.
     */
    public static void makeBadgeView(Context context, View target, int gravity, float offset, int count) {
        if (target == null) {
            return;
        }
        // Removing the old badge first keeps repeated calls from stacking badges on one view.
        BadgeDrawable old = mBadges.remove(target);
        if (old != null) {
            target.getOverlay().remove(old);
        }
        // A count of 0 or less ends here, after any old badge has already been removed.
        if (count <= 0) {
            return;
        }
        BadgeDrawable badge = new BadgeDrawable(count > 99 ? "99+" : String.valueOf(count),
                context.getResources().getDisplayMetrics().density);
        int width = badge.getIntrinsicWidth();
        int height = badge.getIntrinsicHeight();
        int offsetPx = (int) (offset * context.getResources().getDisplayMetrics().density);
        // Before layout the view measures 0x0; taking at least the badge size gives Gravity.apply
        // room to work, and the clamp below then places the badge at the origin.
        Rect container = new Rect(0, 0, Math.max(target.getWidth(), width), Math.max(target.getHeight(), height));
        Rect bounds = new Rect();
        Gravity.apply(gravity, width, height, container, bounds);
        // START and END are resolved against the layout direction, so in a right-to-left layout
        // the offset still pushes inward from the correct edge.
        int horizontal = Gravity.getAbsoluteGravity(gravity, target.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            bounds.offset(offsetPx, 0);
        } else if (horizontal == Gravity.RIGHT) {
            bounds.offset(-offsetPx, 0);
        }
        // Center or absent vertical gravity ignores the offset, just as horizontal center does
        // above.
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP) {
            bounds.offset(0, offsetPx);
        } else if (vertical == Gravity.BOTTOM) {
            bounds.offset(0, -offsetPx);
        }
        // The overlay clips what lies outside the view, so the badge is kept within it.
        bounds.offsetTo(Math.max(0, Math.min(bounds.left, container.width() - width)),
                Math.max(0, Math.min(bounds.top, container.height() - height)));
        // Example: a 100x40 px view at density 2 with a 32x32 badge, gravity TOP|RIGHT and a 4 dp
        // (8 px) offset: Gravity.apply gives left 68 and top 0, the offsets move these to 60 and
        // 8, and the clamp limits are 68 and 8, so the bounds are (60,8)-(92,40). An offset of -4
        // dp would give 76 and -8, clamped to 68 and 0.
        badge.setBounds(bounds);
        target.getOverlay().add(badge);
        // Weak keys let a discarded view be collected along with its badge entry.
        mBadges.put(target, badge);
        target.invalidate();
    }

    /**
     * A red rounded badge with a white count.
     */
    public static class BadgeDrawable extends Drawable {
        private final String mText;
        private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mHeight;
        private final int mWidth;

        /**
         * Sizes scale with density: 16 dp tall, 10 dp text and 4 dp padding on each side; the
         * width never drops below the height, so one digit gives a circle and "99+" gives a pill.
         */
        BadgeDrawable(String text, float density) {
            mText = text;
            mBgPaint.setColor(0xFFF44336);
            mTextPaint.setColor(0xFFFFFFFF);
            mTextPaint.setTextSize(10 * density);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mHeight = (int) (16 * density);
            mWidth = Math.max(mHeight, (int) (mTextPaint.measureText(text) + 8 * density));
        }

        /** The count shown. */
        public String getText() {
            return mText;
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // Using half the height as the corner radius fully rounds both ends.
            float radius = b.height() / 2f;
            canvas.drawRoundRect(b.left, b.top, b.right, b.bottom, radius, radius, mBgPaint);
            // ascent is negative and descent positive, so half their sum is the offset from the
            // baseline to the middle of the glyphs; subtracting it from the center puts the text's
            // middle on the badge's middle.
            float baseline = b.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mText, b.exactCenterX(), baseline, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mBgPaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the background takes the filter; the text stays white.
            mBgPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
