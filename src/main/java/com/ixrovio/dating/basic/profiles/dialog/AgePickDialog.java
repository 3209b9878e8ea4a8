/*
 * Shows a NumberPicker bounded by the app's minimum and maximum age resources and reports the
 * chosen value to a listener on save. The starting age is passed as a string in the arguments.
 * Views are injected in onCreateView and must exist before onViewCreated configures them.
 */
package com.ixrovio.dating.basic.profiles.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Picks an age between the app's minimum and maximum age. The picker starts at the given age, or
 * at the app's default age when that is empty or out of range.
 */
public class AgePickDialog extends DialogFragment {
    private static final String ARG_AGE = "arg_age";

    @BindView
    private TextView tvTitle;
    @BindView
    private NumberPicker mNumberPicker;

    /**
     * Null until setListener is called; while it is null, save only dismisses.
     */
    private OnAgePickedListener mListener;

    public interface OnAgePickedListener {
        void onAgePicked(int age);
    }

    public static AgePickDialog newInstance(String age) {
        AgePickDialog dialog = new AgePickDialog();
        Bundle args = new Bundle();
        args.putString(ARG_AGE, age);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnAgePickedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Removes the window title before any content is set, which requestWindowFeature
            // requires.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_age_pick, container, false);
        // Fills the @BindView fields from the inflated view; onViewCreated relies on them.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int min = ViewUtils.getInteger(R.integer.app_default_min_age);
        int max = ViewUtils.getInteger(R.integer.app_default_max_age);
        int age = ViewUtils.getInteger(R.integer.app_default_age);
        String current = getArguments() == null ? null : getArguments().getString(ARG_AGE);
        // A value is parsed only if it is digits after trimming. For example, " 34 " gives 34,
        // while "34y" or a null value keeps the default.
        if (!TextUtils.isEmpty(current) && TextUtils.isDigitsOnly(current.trim())) {
            age = Integer.parseInt(current.trim());
        }
        // Clamps into the range. With bounds 18 and 99, for example, 120 becomes 99 and 5 becomes
        // 18.
        age = Math.max(min, Math.min(max, age));
        tvTitle.setText(R.string.label_age);
        mNumberPicker.setMinValue(min);
        mNumberPicker.setMaxValue(max);
        // No wrapping, so scrolling past the maximum does not jump back to the minimum.
        mNumberPicker.setWrapSelectorWheel(false);
        mNumberPicker.setValue(age);
    }

    @OnClick(ids = {"btnCancel", "btnSave"})
    public void onClick(View v) {
        // Cancel, or save with no listener, only dismisses.
        if (v.getId() == R.id.btnSave && mListener != null) {
            mListener.onAgePicked(mNumberPicker.getValue());
        }
        // Dismisses even after the state is saved, where dismiss() would throw an
        // IllegalStateException.
        dismissAllowingStateLoss();
    }
}
