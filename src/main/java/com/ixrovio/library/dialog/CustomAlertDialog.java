/*
 * Wraps a platform Dialog built from the dialog_custom_alert layout and keeps references to its
 * message view, its two button views and its divider. builder() must run first, because every
 * setter and show() use the dialog or the views it creates. The button setters store a text, a
 * click handler and a flag. show() turns the flags into visibilities and adds an OK button when
 * neither button was set. Each click passes through wrap(), which runs the caller's listener and
 * then dismisses the dialog.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrovio.library.R;

/**
 * Confirmation dialog with a message and up to two buttons (negative left, positive right), set up
 * fluently: new CustomAlertDialog(ctx).builder().setMsg(..).setNegativeButton(..)
 * .setPositiveButton(..).show(). A button runs its listener and then closes the dialog.
 */
public class CustomAlertDialog {

    private final Context mContext;
    /**
     * Null until builder() runs; only isShowing() and dismiss() check for that.
     */
    private Dialog mDialog;
    private TextView tvAlertMsg;
    private TextView btnAlertNegative;
    private TextView btnAlertPositive;
    private View vAlertDivider;
    /**
     * Set only by the two button setters and read only by show(). Nothing resets them, so a button
     * that was set once stays visible on later show() calls.
     */
    private boolean hasNegative;
    private boolean hasPositive;

    public CustomAlertDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the dialog; must be called before the setters.
     */
    public CustomAlertDialog builder() {
        // Inflated without a parent, so the root view's own layout size never reaches the window;
        // the window's size is set below instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_alert, null);
        tvAlertMsg = view.findViewById(R.id.tvAlertMsg);
        btnAlertNegative = view.findViewById(R.id.btnAlertNegative);
        btnAlertPositive = view.findViewById(R.id.btnAlertPositive);
        vAlertDivider = view.findViewById(R.id.vAlertDivider);
        mDialog = new Dialog(mContext);
        // Has to come before setContentView, because Android rejects a window feature request once
        // content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 85% of the screen width in pixels, truncated: a display 1080 px wide gives 918 px.
            int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public CustomAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomAlertDialog setMsg(int resId) {
        tvAlertMsg.setText(resId);
        return this;
    }

    public CustomAlertDialog setMsg(String msg) {
        tvAlertMsg.setText(msg);
        return this;
    }

    /**
     * Colours the message text with a colour resource.
     */
    public CustomAlertDialog setTitleColor(int colorRes) {
        tvAlertMsg.setTextColor(mContext.getResources().getColor(colorRes));
        return this;
    }

    public CustomAlertDialog setNegativeButton(int textRes, final View.OnClickListener listener) {
        hasNegative = true;
        btnAlertNegative.setText(textRes);
        // A null listener is allowed; the button then only closes the dialog.
        btnAlertNegative.setOnClickListener(wrap(listener));
        return this;
    }

    public CustomAlertDialog setPositiveButton(int textRes, final View.OnClickListener listener) {
        hasPositive = true;
        btnAlertPositive.setText(textRes);
        btnAlertPositive.setOnClickListener(wrap(listener));
        return this;
    }

    public CustomAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
        return this;
    }

    private View.OnClickListener wrap(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, so the listener still sees the dialog showing.
                dismiss();
            }
        };
    }

    public void show() {
        // Set before the fallback below, which only ever adds a positive button.
        btnAlertNegative.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        // Without any button a single positive "OK" closes the dialog.
        if (!hasNegative && !hasPositive) {
            // This call sets hasPositive, so it must stay before the visibility line that reads
            // that flag.
            setPositiveButton(android.R.string.ok, null);
        }
        btnAlertPositive.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
        // The divider sits between the two buttons, so it shows only when both are present.
        vAlertDivider.setVisibility(hasNegative && hasPositive ? View.VISIBLE : View.GONE);
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
