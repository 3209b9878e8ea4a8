/*
 * Asks the system input method manager to show or hide the soft keyboard; both methods fetch the
 * manager on every call, keep no state, and return quietly when the manager is unavailable.
 */
package com.ixrovio.library.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class InputMethodUtils {

    private InputMethodUtils() {
    }

    /**
     * Shows the soft keyboard for the focused view.
     */
    public static void showSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED shows the keyboard even without an explicit user request, and
            // toggleSoftInput acts on whichever view holds input focus rather than on a view
            // passed in.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Hides the soft keyboard of the dialog's focused view, if shown.
     */
    public static void hideSoftKeyboardIfShow(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        View focus = dialog.getCurrentFocus();
        // hideSoftInputFromWindow only needs a token of the dialog's window, and any view in that
        // window carries it, so the decor view serves when nothing has focus.
        if (focus == null) {
            focus = dialog.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
