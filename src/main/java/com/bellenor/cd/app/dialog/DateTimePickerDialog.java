/*
 * Lets the user choose a date and a time in one alert dialog. A DateHorizontalPicker holds the day
 * and a TimePicker holds the hour and minute. Tapping the date strip opens a DatePickerDialog
 * targeted at this fragment, and its result comes back through onDatePickerDialogDone to update
 * the strip. OK combines both pickers into one DateTime for the target fragment or the activity,
 * and Cancel and back report canceled. The combined value is saved as millis so that recreation
 * restores both parts.
 */
package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bellenor.cd.app.view.DateHorizontalPicker;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class DateTimePickerDialog extends BaseDialogFragmentExt implements DatePickerDialog.OnDatePickerDialogDoneListener {
	public static final String FRAGMENT_TAG = DateTimePickerDialog.class.getName();
	private static final String BUNDLE_TITLE = DateTimePickerDialog.class.getName() + ".BUNDLE_TITLE";
	private static final String BUNDLE_DEF_VALUE = DateTimePickerDialog.class.getName() + ".BUNDLE_DEF_VALUE";
	private static final String BUNDLE_DEF_DEPARTURE = DateTimePickerDialog.class.getName() + ".BUNDLE_DEF_DEPARTURE";
	private static final String BUNDLE_DEP_PLURAL = DateTimePickerDialog.class.getName() + ".BUNDLE_DEP_PLURAL";

	/**
	 * This id is passed to the nested date picker. onDatePickerDialogDone does not check it,
	 * because this is the only picker opened.
	 */
	private static final String DIALOG_DATE_PICKER = DateTimePickerDialog.class.getName() + ".DIALOG_DATE_PICKER";

	private Context appContext;
	private TimePicker timePicker;
	private DateHorizontalPicker date;

	private DateMidnight today;

	public static DateTimePickerDialog newInstance(CharSequence title, DateTime defValue) {
		Bundle a = new Bundle();
		a.putCharSequence(BUNDLE_TITLE, title);
		a.putLong(BUNDLE_DEF_VALUE, defValue.getMillis());

		DateTimePickerDialog f = new DateTimePickerDialog();
		f.setArguments(a);

		return f;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		final AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext());
		appContext = getActivity().getApplicationContext();

		Bundle args = getArguments();
		builder.setTitle(args.getCharSequence(BUNDLE_TITLE));

		builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
			onDateTimePickerDialogDone(getCurrentDateTime(), false);
			dismiss();
		});

		builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
			onDateTimePickerDialogDone(null, true);
			dismiss();
		});

		final View v = getActivity().getLayoutInflater().inflate(R.layout.date_time_picker_dialog, null);
		timePicker = (TimePicker) v.findViewById(R.id.time_picker);
		date = (DateHorizontalPicker) v.findViewById(R.id.date);
		date.setOnViewPagerClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The strip's current date is the default for the full picker, and setting the
				// target routes that picker's result to this fragment.
				DatePickerDialog dlg = DatePickerDialog.newInstance(DIALOG_DATE_PICKER, getString(R.string.prompt_date), date.getDate());
				dlg.setTargetFragment(DateTimePickerDialog.this, 0);
				dlg.show(getFragmentManager(), DatePickerDialog.FRAGMENT_TAG);
			}
		});

		today = new DateMidnight();

		boolean is24hMode = DateFormat.is24HourFormat(appContext);
		// Prefer the millis saved in onSaveInstanceState, so both the date and time survive
		// recreation. Otherwise use the default from the arguments.
		DateTime defValue = new DateTime(bundle != null ? bundle.getLong("dateTime") : args.getLong(BUNDLE_DEF_VALUE));

		timePicker.setIs24HourView(is24hMode);
		timePicker.setCurrentHour(defValue.getHourOfDay());
		timePicker.setCurrentMinute(defValue.getMinuteOfHour());

		// Drop the time of day, which the TimePicker set above already holds.
		date.setDate(defValue.toDateMidnight());

		builder.setView(v);
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("dateTime", getCurrentDateTime().getMillis());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		onDateTimePickerDialogDone(null, true);
	}

	@Override
	public void onDatePickerDialogDone(String id, DateMidnight outDate, boolean canceled) {
		// A canceled nested picker leaves the current date unchanged.
		if (!canceled) {
			date.setDate(outDate);
		}
	}

	protected void onDateTimePickerDialogDone(DateTime out, boolean canceled) {
		// Only the target fragment is tried, then the activity, with no parent-fragment step. The
		// chosen one must implement the listener interface.
		if (getTargetFragment() != null) {
			((OnDateTimePickerDialogDoneListener)getTargetFragment()).onDateTimePickerDialogDone(out, canceled);
		}
		else {
			((OnDateTimePickerDialogDoneListener)getActivity()).onDateTimePickerDialogDone(out, canceled);
		}
	}

	private DateTime getCurrentDateTime() {
		// For example, if the strip holds day D and the time picker holds 14:30, the result is D
		// at 14:30:00.000 in the date's zone.
		return date.getDate().toDateTime().withTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0, 0);
	}


	public interface OnDateTimePickerDialogDoneListener {
		void onDateTimePickerDialogDone(DateTime out, boolean canceled);
	}
}
