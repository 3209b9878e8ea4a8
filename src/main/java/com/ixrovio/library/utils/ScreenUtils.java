/*
 * Gives the app's current display size in pixels and hides the soft keyboard for an activity.
 */
package com.ixrovio.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixrovio.library.app.BaseApp;

/**
 * Screen size and soft keyboard helpers.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        // Read from the application resources on every call, so after a rotation width and height
        // swap.
        return BaseApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Hides the soft keyboard of the activity's focused view, if shown.
     */
    public static void hideSoftKeyboardIfShow(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Any view in the window carries the token that hideSoftInputFromWindow needs, so the
        // decor view serves when nothing holds focus.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
