package com.ixrovio.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrovio.library.app.BaseApp;

/**
 * Short text toasts, shown on the main thread from any thread.
 */
public class ToastUtils {

    public static final int TOAST_LEVEL_NORMAL = 0;
    public static final int TOAST_LEVEL_SUCCESS = 1;
    public static final int TOAST_LEVEL_ERROR = 2;

    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The toast shown by textToastOnce, kept to avoid stacking the same toast. */
    private static Toast mOnceToast;
    private static int mOnceResId;
    private static long mOnceShownAt;

    private ToastUtils() {
    }

    public static void textToast(int resId) {
        textToast(ViewUtils.getString(resId));
    }

    /**
     * @param level TOAST_LEVEL_* (success or error); all levels show the same plain toast
     */
    public static void textToast(int resId, int level) {
        textToast(ViewUtils.getString(resId));
    }

    /**
     * Shows text; empty text shows nothing.
     */
    public static void textToast(final String text) {
        if (TextUtils.isEmpty(text) || BaseApp.getInstance() == null) {
            return;
        }
        runOnMain(() -> Toast.makeText(BaseApp.getInstance(), text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows the text of resId unless the same toast is still on screen (2 s).
     */
    public static void textToastOnce(final int resId) {
        runOnMain(() -> {
            long now = System.currentTimeMillis();
            if (mOnceToast != null && mOnceResId == resId && now - mOnceShownAt < 2000) {
                return;
            }
            mOnceToast = Toast.makeText(BaseApp.getInstance(), ViewUtils.getString(resId), Toast.LENGTH_SHORT);
            mOnceResId = resId;
            mOnceShownAt = now;
            mOnceToast.show();
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
