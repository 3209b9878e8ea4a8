/*
 * Uses two number wheels over the same default age range, one for the lower bound and one for the
 * upper. onViewCreated seeds the wheels from the cached profile's filter ages, clamped into that
 * range, then links the two so that moving one past the other drags the other along. Save passes
 * both wheel values to the listener, and either button dismisses the dialog.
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
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Picks the age range the user is looking for. Starts from the cached profile's filter ages, or
 * the app's default range; the minimum is never above the maximum.
 */
public class LookingForDialog extends DialogFragment {

    @BindView
    private TextView tvTitle;
    @BindView
    private NumberPicker npMinAge;
    @BindView
    private NumberPicker npMaxAge;

    private OnAgePickedListener mListener;

    public interface OnAgePickedListener {
        void onAgePicked(Number minAge, Number maxAge);
    }

    public void setListener(OnAgePickedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_age_range_pick, container, false);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The wheel limits and the fallback values both come from app resources. When there is no
        // cached profile, the wheels start at those limits.
        int min = ViewUtils.getInteger(R.integer.app_default_min_age);
        int max = ViewUtils.getInteger(R.integer.app_default_max_age);
        int from = min;
        int to = max;
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if (profile != null) {
            // Each bound falls back on its own: an unreadable lower bound becomes min and an
            // unreadable upper bound becomes max.
            from = parseAge(profile.getFilterMinAge(), min, min, max);
            to = parseAge(profile.getFilterMaxAge(), max, min, max);
        }
        tvTitle.setText(R.string.label_looking_for);
        // Taking the min and max of from and to undoes a reversed stored filter. Example: stored
        // 40 and 25 shows 25 on the lower wheel and 40 on the upper.
        initPicker(npMinAge, min, max, Math.min(from, to));
        initPicker(npMaxAge, min, max, Math.max(from, to));
        npMinAge.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // NumberPicker.setValue does not call the change listener, so the two listeners
                // below do not trigger each other.
                if (newVal > npMaxAge.getValue()) {
                    npMaxAge.setValue(newVal);
                }
            }
        });
        npMaxAge.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < npMinAge.getValue()) {
                    npMinAge.setValue(newVal);
                }
            }
        });
    }

    /**
     * Returns def for null, empty or non-digit text; a minus sign or decimal point counts as
     * non-digit. Otherwise the value is clamped into min..max. Example with range 18 to 80: "15"
     * gives 18, "99" gives 80 and "30" gives 30.
     */
    private static int parseAge(String value, int def, int min, int max) {
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            return def;
        }
        return Math.max(min, Math.min(max, Integer.parseInt(value)));
    }

    /**
     * Limits and wrapping are set before the value, because NumberPicker clamps setValue into the
     * current range when wrapping is off.
     */
    private static void initPicker(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        picker.setValue(value);
    }

    @OnClick(ids = {"btnCancel", "btnSave"})
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave && mListener != null) {
            // The int wheel values are autoboxed to the Number parameters.
            mListener.onAgePicked(npMinAge.getValue(), npMaxAge.getValue());
        }
        dismissAllowingStateLoss();
    }
}
