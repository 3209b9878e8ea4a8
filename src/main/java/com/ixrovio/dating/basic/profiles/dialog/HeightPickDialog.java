/*
 * Shows one number wheel over the entries cached by the height selector, labelling each position
 * with the entry's value. The entry list is kept so that a save click can map the wheel index back
 * to the entry's key. newInstance stores the starting key in the fragment arguments, and
 * onViewCreated reads it after onCreateView has bound the views. Both buttons dismiss the dialog,
 * but only save with a listener and a non-empty list reports a key.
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
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks a height from the height selector and returns its key. The wheel starts at the given key,
 * or at the app's default height key.
 */
public class HeightPickDialog extends DialogFragment {
    private static final String ARG_HEIGHT = "arg_height";

    @BindView
    private TextView tvTitle;
    @BindView
    private NumberPicker mNumberPicker;

    /**
     * Starts as an empty list rather than null, so the isEmpty checks in onViewCreated and onClick
     * still hold when the selector cache returns null.
     */
    private List<Map.Entry<String, String>> dataList = new ArrayList<>();
    private OnPickedListener mListener;

    public interface OnPickedListener {
        void onPicked(String cm);
    }

    public static HeightPickDialog newInstance(String currentHeight) {
        HeightPickDialog dialog = new HeightPickDialog();
        Bundle args = new Bundle();
        args.putString(ARG_HEIGHT, currentHeight);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnPickedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog can be null when the fragment is not shown as a dialog, so the title feature
        // is requested only when one exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The views are inflated from the age pick layout. inject binds the annotated fields and
        // the click handler, so tvTitle and mNumberPicker stay null until it runs.
        View view = inflater.inflate(R.layout.dialog_age_pick, container, false);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tvTitle.setText(R.string.label_height);
        List<Map.Entry<String, String>> list = SelectorManager.getInstance().getHeight().getCacheDataList();
        if (list != null) {
            dataList = list;
        }
        // With no entries the wheel is left unconfigured, because labels.length - 1 would set the
        // maximum to -1, below the minimum of 0.
        if (dataList.isEmpty()) {
            return;
        }
        String[] labels = new String[dataList.size()];
        String current = getArguments() == null ? null : getArguments().getString(ARG_HEIGHT);
        if (TextUtils.isEmpty(current)) {
            current = String.valueOf(ViewUtils.getInteger(R.integer.app_default_height));
        }
        int selected = 0;
        // If no key matches, the wheel stays at index 0. If several keys match, the last one wins.
        // Example: with keys "170", "171", "172" and current "171", selected is 1.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = dataList.get(i).getValue();
            if (dataList.get(i).getKey().equals(current)) {
                selected = i;
            }
        }
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(labels.length - 1);
        mNumberPicker.setDisplayedValues(labels);
        mNumberPicker.setWrapSelectorWheel(false);
        mNumberPicker.setValue(selected);
    }

    @OnClick(ids = {"btnCancel", "btnSave"})
    public void onClick(View v) {
        // The wheel value is an index into dataList, because the minimum is 0 and the labels were
        // built in the same order.
        if (v.getId() == R.id.btnSave && mListener != null && !dataList.isEmpty()) {
            mListener.onPicked(dataList.get(mNumberPicker.getValue()).getKey());
        }
        dismissAllowingStateLoss();
    }
}
