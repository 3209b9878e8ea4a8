/*
 * Shows a birthday picker dialog anchored to the bottom of the screen. onViewCreated limits the
 * DateTimePickerView to dates between maxAge and minAge years before today. It preselects the
 * birthday already stored in RegisterBean, or a default age when none is stored. Each picker
 * change overwrites selectedDate through onSelectedDateChanged. On save, that Calendar becomes a
 * zero-padded year-month-day string, which is passed with the computed age to the
 * OnDatePickedListener if one is set, and the dialog closes. registerBean is fetched in
 * onCreateView, so onViewCreated relies on that call having run first.
 */
package app.garvatix.bdsmdating.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.garvatix.bdsmdating.R;

import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.third.pickview.DateTimePickerView;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.CSDialogToolbar;

import java.util.Calendar;

/**
 * Implements both the toolbar and picker callbacks, so it can hold the current selection and
 * handle save and cancel itself.
 */
public class DatePickerDialog extends DialogFragment implements CSDialogToolbar
		.OnButtonClick, DateTimePickerView.OnSelectedDateChangedListener{
	public static final String TAG = "DatePickerDialog";
	@BindView
	private LinearLayout lnlContent;
	@BindView
	private DateTimePickerView mDatePicker;
	@BindView
	private CSDialogToolbar mDialogToolbar;
	
	protected RegisterBean registerBean;
	/**
	 * Optional; when it is null, saving still dismisses the dialog but reports nothing.
	 */
	private OnDatePickedListener mDatePickedListener;
	/**
	 * Starts as the preselected date and is replaced by the picker's own Calendar on each change.
	 */
	private Calendar selectedDate;
	
	public void setDatePickedListener(OnDatePickedListener datePickedListener) {
		mDatePickedListener = datePickedListener;
	}
	
	public static DatePickerDialog newInstance() {
		return new DatePickerDialog();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature and background are set on the dialog window before the layout is
		// shown, so only the inflated content stays visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View view = inflater.inflate(R.layout.dialog_date_picker, container);
		// mDialogToolbar is used on the next line, so this call must fill the @BindView fields
		// first.
		XInject.getInstance().inject(this, view);
		mDialogToolbar.setTitle(R.string.label_birthday);
		mDialogToolbar.setOnButtonClick(this);
		
		// Read by onViewCreated, which runs after this method returns the view.
		registerBean = RegisterBean.getInstance();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		int yy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH);
		int dd = calendar.get(Calendar.DAY_OF_MONTH);
		
		int minAge = ViewUtils.getInteger(R.integer.app_default_min_age);
		int maxAge = ViewUtils.getInteger(R.integer.app_default_max_age);
		// The newest selectable date is today's month and day, minAge years back; with minAge 18,
		// the end bound is exactly 18 years before today.
		calendar.set(yy - minAge, mm, dd);
		
		mDatePicker.setEndDate(calendar);
		
		calendar = Calendar.getInstance();
		calendar.set(yy - maxAge, mm, dd);
		// The oldest selectable date uses its own Calendar, set maxAge years back from today's
		// month and day.
		mDatePicker.setStartDate(calendar);

		selectedDate = Calendar.getInstance();
		if (TextUtils.isEmpty(registerBean.getBirthday())) {
			int defAge = ViewUtils.getInteger(R.integer.app_default_age);
			selectedDate.set(yy - defAge, mm, dd);
		} else {
			// The stored birthday is expected as year-month-day, the same form onSaveClick writes;
			// the month is decremented because Calendar months are 0-based, so month 3 becomes
			// index 2.
			String[] birth = registerBean.getBirthday().split("-");
			selectedDate.set(Integer.parseInt(birth[0]), Integer.parseInt(birth[1]) - 1, Integer.parseInt(birth[2]));
		}

		mDatePicker.setSelectedDate(selectedDate);
		mDatePicker.setOnSelectedDateChangedListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			int width = ViewUtils.getScreenWidth();
			// Measure specs of 0 are UNSPECIFIED, so the content reports its natural height; the
			// window then wraps it at full screen width along the bottom.
			lnlContent.measure(0, 0);
			
			int height = lnlContent.getMeasuredHeight();
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			getDialog().getWindow().setLayout(width, height);
		}
	}
	
	@Override
	public void onCancelClick() {
		dismiss();
	}
	
	@Override
	public void onSaveClick() {
		// Without a selection the dialog simply closes and the listener is not called.
		if (selectedDate == null) {
			dismiss();
			return;
		}
		
		int yearInt = selectedDate.get(Calendar.YEAR);
		// Calendar months are 0-based: index 2 becomes 3 and is padded to 03, and day 7 becomes
		// 07, giving year-03-07.
		int monthInt = selectedDate.get(Calendar.MONTH) + 1;
		String month = (monthInt < 10) ? ("0" + monthInt) : (monthInt + "");
		String day = selectedDate.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + selectedDate.get(Calendar.DAY_OF_MONTH)) :
				("" + selectedDate.get(Calendar.DAY_OF_MONTH));
		String dob = yearInt + "-" + month + "-" + day;
		if (mDatePickedListener != null) {
			mDatePickedListener.onDatePicked(dob, TimeUtils.getAge(selectedDate));
		}
		
		dismiss();
	}
	
	@Override
	public void onSelectedDateChanged(Calendar selectedDate) {
		// Keeps the picker's Calendar instance itself; onSaveClick reads whatever it holds at save
		// time.
		this.selectedDate = selectedDate;
	}
	
	public interface OnDatePickedListener {
		/**
		 * birthStr is the zero-padded year-month-day text; age comes from TimeUtils.getAge on the
		 * same Calendar.
		 */
		void onDatePicked(String birthStr, int age);
	}
}
