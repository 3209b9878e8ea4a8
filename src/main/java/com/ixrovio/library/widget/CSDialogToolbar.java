/*
 * Inflates the toolbar layout into this frame, keeps the title TextView and the two button views,
 * and sends both button clicks through one OnButtonClick listener.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrovio.library.R;

/**
 * Header of the bottom picker dialogs: Cancel on the left, a title in the middle and Save on the
 * right. Taps are reported to OnButtonClick.
 */
public class CSDialogToolbar extends FrameLayout implements View.OnClickListener {

    private TextView tvToolbarTitle;
    private View btnToolbarCancel;
    private View btnToolbarSave;
    private OnButtonClick mOnButtonClick;

    public CSDialogToolbar(Context context) {
        this(context, null);
    }

    public CSDialogToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the children directly, so the findViewById
        // calls below find them at once.
        LayoutInflater.from(context).inflate(R.layout.layout_cs_dialog_toolbar, this);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        btnToolbarCancel = findViewById(R.id.btnToolbarCancel);
        btnToolbarSave = findViewById(R.id.btnToolbarSave);
        btnToolbarCancel.setOnClickListener(this);
        btnToolbarSave.setOnClickListener(this);
    }

    /**
     * Takes a string resource id and sets it on the title TextView.
     */
    public void setTitle(int resId) {
        tvToolbarTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        tvToolbarTitle.setText(title);
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.mOnButtonClick = onButtonClick;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps on both buttons are ignored.
        if (mOnButtonClick == null) {
            return;
        }
        // The click is matched to a button by reference, because this class is the click listener
        // for both buttons.
        if (v == btnToolbarCancel) {
            mOnButtonClick.onCancelClick();
        } else if (v == btnToolbarSave) {
            mOnButtonClick.onSaveClick();
        }
    }

    /**
     * Receives the two button taps; onCancelClick is called for the cancel view and onSaveClick
     * for the save view.
     */
    public interface OnButtonClick {
        void onCancelClick();

        void onSaveClick();
    }
}
