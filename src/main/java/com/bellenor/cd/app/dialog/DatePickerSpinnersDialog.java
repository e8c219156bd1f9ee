/*
 * Shows a date choice in an alert dialog that holds a spinner-style platform DatePicker. The id,
 * title and default date arrive through the arguments. On recreation, the year, month and day
 * saved in onSaveInstanceState take the place of the default. OK sends the picked day as a local
 * midnight, while Cancel and back send canceled with a null date. Results go to the target
 * fragment, the parent fragment or the activity, through the listener interface declared in
 * DatePickerDialog.
 */
package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateMidnight;

public class DatePickerSpinnersDialog extends BaseDialogFragmentExt {
	public static final String FRAGMENT_TAG = DatePickerSpinnersDialog.class.getName();
	private static final String BUNDLE_ID = DatePickerSpinnersDialog.class.getName() + ".BUNDLE_ID";
	private static final String BUNDLE_TITLE = DatePickerSpinnersDialog.class.getName() + ".BUNDLE_TITLE";
	private static final String BUNDLE_DEF_VALUE = DatePickerSpinnersDialog.class.getName() + ".BUNDLE_DEF_VALUE";
	private String id;
	private DatePicker datePicker;

	public static DatePickerSpinnersDialog newInstance(String id, CharSequence title, DateMidnight defValue) {
		Bundle a = new Bundle();
		a.putString(BUNDLE_ID, id);
		a.putCharSequence(BUNDLE_TITLE, title);
		a.putLong(BUNDLE_DEF_VALUE, defValue.getMillis());

		DatePickerSpinnersDialog f = new DatePickerSpinnersDialog();
		f.setArguments(a);

		return f;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		final AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext());

		final Bundle args = getArguments();
		id = args.getString(BUNDLE_ID);
		builder.setTitle(args.getCharSequence(BUNDLE_TITLE));

		builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
			// DatePicker months start at 0 and Joda months start at 1, hence the +1. For example,
			// picker month 0 is January, which is Joda month 1.
			final DateMidnight date = new DateMidnight(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
			onDatePickerDialogDone(id, date, false);
			dismiss();
		});

		builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
			onDatePickerDialogDone(id, null, true);
			dismiss();
		});

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = null;
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer != null && manufacturer.equalsIgnoreCase("samsung")) {
			view = inflater.inflate(R.layout.date_picker_dialog_spinners, null);
		}
		else {
			view = inflater.inflate(R.layout.date_picker_dialog_spinners, null);
		}
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);

		// On recreation, restore the values saved by onSaveInstanceState. The month there is
		// already zero-based, so no shift is needed.
		if (bundle != null) {
			datePicker.init(bundle.getInt("year"), bundle.getInt("month"), bundle.getInt("day"), null);
		}
		else {
			DateMidnight defValue = new DateMidnight(args.getLong(BUNDLE_DEF_VALUE));
			// Convert the Joda month to the picker's zero-based month. For example, Joda month 12
			// becomes 11.
			datePicker.init(defValue.getYear(), defValue.getMonthOfYear() - 1, defValue.getDayOfMonth(), null);
		}

		builder.setView(view);
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("year", datePicker.getYear());
		outState.putInt("month", datePicker.getMonth());
		outState.putInt("day", datePicker.getDayOfMonth());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		onDatePickerDialogDone(id, null, true);
	}

	protected void onDatePickerDialogDone(String id, DateMidnight date, boolean canceled) {
		// The recipient is searched in this order: target fragment, then parent fragment, then
		// activity. The chosen one must implement the DatePickerDialog listener interface. Nothing
		// is removed here, because the callers dismiss the dialog themselves.
		if (getTargetFragment() != null) {
			((DatePickerDialog.OnDatePickerDialogDoneListener)getTargetFragment()).onDatePickerDialogDone(id, date, canceled);
		}
		else if (getParentFragment() != null) {
			((DatePickerDialog.OnDatePickerDialogDoneListener)getParentFragment()).onDatePickerDialogDone(id, date, canceled);
		}
		else {
			((DatePickerDialog.OnDatePickerDialogDoneListener)getActivity()).onDatePickerDialogDone(id, date, canceled);
		}
	}
}
