/*
 * Three NumberPicker wheels show the month, day and year of mSelectedDate, and updatePickers
 * clamps that date into [mStartDate, mEndDate] and recomputes each wheel's bounds and month labels
 * from it. A wheel turn rebuilds the date from all three wheel values, reruns updatePickers so the
 * other wheels' bounds follow, then reports a copy to the listener. The setters clone or copy
 * their input and call updatePickers but do not notify the listener.
 */
package com.ixrovio.library.third.pickview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Date picker made of three wheels (month, day, year) limited to [start date, end date]. Every
 * change is reported to OnSelectedDateChangedListener with a new Calendar.
 */
public class DateTimePickerView extends LinearLayout {

    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private final NumberPicker mYearPicker;
    private final String[] mMonthNames;
    private Calendar mStartDate;
    private Calendar mEndDate;
    private final Calendar mSelectedDate = Calendar.getInstance();
    private OnSelectedDateChangedListener mListener;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Keeps the first twelve entries, one short name per Calendar month index 0..11, since
        // getShortMonths returns thirteen.
        mMonthNames = Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12);
        mMonthPicker = addPicker(context);
        mDayPicker = addPicker(context);
        mYearPicker = addPicker(context);
        mStartDate = Calendar.getInstance();
        // Only year, month and day are set, so the default start keeps the current time of day;
        // the default end is the moment of construction.
        mStartDate.set(1900, Calendar.JANUARY, 1);
        mEndDate = Calendar.getInstance();
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Day goes to 1 first so changing year or month can't roll over: with 31 January
                // selected and February 2023 picked, maxDay is 28 and the day becomes min(31, 28)
                // = 28 instead of spilling into March.
                mSelectedDate.set(Calendar.DAY_OF_MONTH, 1);
                mSelectedDate.set(Calendar.YEAR, mYearPicker.getValue());
                mSelectedDate.set(Calendar.MONTH, mMonthPicker.getValue());
                int maxDay = mSelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                mSelectedDate.set(Calendar.DAY_OF_MONTH, Math.min(mDayPicker.getValue(), maxDay));
                // Reruns the clamp, which can move the date to a range bound, and refreshes month
                // and day bounds for the new year and month.
                updatePickers();
                notifyChanged();
            }
        };
        mMonthPicker.setOnValueChangedListener(listener);
        mDayPicker.setOnValueChangedListener(listener);
        mYearPicker.setOnValueChangedListener(listener);
        updatePickers();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Stops the picker's text field from taking focus, so the wheels are scrolled rather than
        // typed into.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(picker, lp);
        return picker;
    }

    public void setStartDate(Calendar startDate) {
        // A clone, so later changes to the caller's Calendar don't move the bound.
        mStartDate = (Calendar) startDate.clone();
        updatePickers();
    }

    public void setEndDate(Calendar endDate) {
        mEndDate = (Calendar) endDate.clone();
        updatePickers();
    }

    /**
     * Selects a date (kept inside the start/end range).
     */
    public void setSelectedDate(Calendar selectedDate) {
        mSelectedDate.setTimeInMillis(selectedDate.getTimeInMillis());
        updatePickers();
    }

    public Calendar getSelectedDate() {
        return (Calendar) mSelectedDate.clone();
    }

    public void setOnSelectedDateChangedListener(OnSelectedDateChangedListener listener) {
        this.mListener = listener;
    }

    private void notifyChanged() {
        if (mListener != null) {
            mListener.onSelectedDateChanged(getSelectedDate());
        }
    }

    /**
     * Clamps the selection into the range and sets each wheel's bounds for the selected year and
     * month.
     */
    private void updatePickers() {
        // before and after compare instants, so a bound's time of day counts too.
        if (mSelectedDate.before(mStartDate)) {
            mSelectedDate.setTimeInMillis(mStartDate.getTimeInMillis());
        } else if (mSelectedDate.after(mEndDate)) {
            mSelectedDate.setTimeInMillis(mEndDate.getTimeInMillis());
        }
        int year = mSelectedDate.get(Calendar.YEAR);
        int month = mSelectedDate.get(Calendar.MONTH);
        int day = mSelectedDate.get(Calendar.DAY_OF_MONTH);
        int startYear = mStartDate.get(Calendar.YEAR);
        int endYear = mEndDate.get(Calendar.YEAR);

        setRange(mYearPicker, startYear, endYear, null);
        mYearPicker.setValue(year);

        // Month values are Calendar indexes 0..11; with a start of 15 March 1900 and year 1900
        // selected, values run 2..11 and labels are names[2..11], ten of each, so label i belongs
        // to value min + i.
        int minMonth = year == startYear ? mStartDate.get(Calendar.MONTH) : 0;
        int maxMonth = year == endYear ? mEndDate.get(Calendar.MONTH) : 11;
        setRange(mMonthPicker, minMonth, maxMonth, Arrays.copyOfRange(mMonthNames, minMonth, maxMonth + 1));
        mMonthPicker.setValue(month);

        boolean startMonth = year == startYear && month == mStartDate.get(Calendar.MONTH);
        boolean endMonth = year == endYear && month == mEndDate.get(Calendar.MONTH);
        int minDay = startMonth ? mStartDate.get(Calendar.DAY_OF_MONTH) : 1;
        // The last day is the end date's day only in the end month, otherwise the selected month's
        // length, e.g. 29 for February 2024.
        int maxDay = endMonth ? mEndDate.get(Calendar.DAY_OF_MONTH) : mSelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(mDayPicker, minDay, maxDay, null);
        mDayPicker.setValue(day);
    }

    private void setRange(NumberPicker picker, int min, int max, String[] labels) {
        // Labels must be cleared before the range changes, as their count has to match it.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        // Reapplied after every bounds change so the wheels stop at their first and last values
        // instead of wrapping.
        picker.setWrapSelectorWheel(false);
    }

    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(Calendar selectedDate);
    }
}
