/*
 * Builds two linked pickers from the allowed minutes of the day. The hours come from collapsing
 * consecutive equal m/60 values, and setupMinutes rebuilds the minute list whenever the hour
 * changes. hours and minutesOfHour are shared by setupMinutes, getSelectedMinutesOfDay and the
 * hour listener, and setupMinutes reads the hour picker, so the hour value must be set before it
 * runs. The selection is saved as minutes of the day and restored on recreation. OK reports the
 * chosen value; Cancel and onCancel report -1 with canceled set to true.
 */
package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.cd.mujvlak.an.databinding.TimePickerDialogBinding;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks a time of day from a given list of allowed minutes of the day (sorted ascending, not empty).
 * The hour picker offers the hours that occur in the list, the minute picker the minutes allowed in
 * the chosen hour. Reports through OnTimePickerDialogDoneListener to the owner (parent fragment,
 * else activity).
 */
public class TimePickerDialog extends BaseDialogFragmentExt {
	/**
	 * Keys are prefixed with the class name so they stay distinct within the argument bundle.
	 */
	private static final String BUNDLE_ID = TimePickerDialog.class.getName() + ".BUNDLE_ID";
	private static final String BUNDLE_TITLE = TimePickerDialog.class.getName() + ".BUNDLE_TITLE";
	private static final String BUNDLE_DEF_VALUE = TimePickerDialog.class.getName() + ".BUNDLE_DEF_VALUE";
	private static final String BUNDLE_POSSIBLE_MINUTES = TimePickerDialog.class.getName() + ".BUNDLE_POSSIBLE_MINUTES";

	public interface OnTimePickerDialogDoneListener {
		void onTimePickerDialogDone(String id, int selectedMinutesOfDay, boolean canceled);
	}

	/**
	 * Returned unchanged to the listener so that the owner can tell its pickers apart.
	 */
	private String id;
	private int[] possibleMinutes;
	private TimePickerDialogBinding views;
	/**
	 * They start empty so that the length guards in setupMinutes and getSelectedMinutesOfDay hold
	 * before onCreateDialog fills them.
	 */
	private int[] hours = new int[0];
	private int[] minutesOfHour = new int[0];

	/**
	 * defMinutesOfDay need not be in the list; the nearest allowed value is preselected.
	 */
	public static TimePickerDialog newInstance(String id, String title, int defMinutesOfDay, int[] possibleMinutesOfDay) {
		Bundle a = new Bundle();
		a.putString(BUNDLE_ID, id);
		a.putString(BUNDLE_TITLE, title);
		a.putInt(BUNDLE_DEF_VALUE, defMinutesOfDay);
		a.putIntArray(BUNDLE_POSSIBLE_MINUTES, possibleMinutesOfDay);

		TimePickerDialog f = new TimePickerDialog();
		f.setArguments(a);
		return f;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		checkOwnerClass(OnTimePickerDialogDoneListener.class);
		final Bundle args = getArguments();
		id = args.getString(BUNDLE_ID);
		possibleMinutes = args.getIntArray(BUNDLE_POSSIBLE_MINUTES);

		views = TimePickerDialogBinding.inflate(getLayoutInflater());

		ArrayList<Integer> hourList = new ArrayList<>();
		for (int m : possibleMinutes) {
			// Relies on ascending input: [480, 495, 540, 545] gives hours 8 and 9, and an hour
			// that comes back after another hour would be added twice.
			if (hourList.isEmpty() || hourList.get(hourList.size() - 1) != m / 60) hourList.add(m / 60);
		}
		hours = toArray(hourList);
		String[] hourNames = new String[hours.length];
		for (int i = 0; i < hours.length; i++) hourNames[i] = String.valueOf(hours[i]);
		views.hourPicker.setMinValue(0);
		// Math.max keeps max at least min when the list is empty.
		views.hourPicker.setMaxValue(Math.max(0, hours.length - 1));
		views.hourPicker.setDisplayedValues(hourNames);
		views.hourPicker.setWrapSelectorWheel(false);
		views.minutePicker.setWrapSelectorWheel(false);

		// A default of 500 with the list above picks 495 (distance 5, against 20 for 480), which
		// is hour index 0, minute 15.
		int selected = savedInstanceState != null ? savedInstanceState.getInt("selected") : findNearest(args.getInt(BUNDLE_DEF_VALUE));
		// indexOf falls back to index 0, the first hour, when the hour is absent.
		views.hourPicker.setValue(indexOf(hours, selected / 60));
		// Must follow setting the hour, because setupMinutes reads the hour picker's value.
		setupMinutes(selected % 60);
		views.hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
			// Keeps the minute when the new hour allows it, otherwise takes the nearest allowed one.
			setupMinutes(minutesOfHour.length > 0 ? minutesOfHour[views.minutePicker.getValue()] : 0);
		});

		final AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext());
		builder.setTitle(args.getString(BUNDLE_TITLE));
		builder.setView(views.getRoot());
		builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
			onTimePickerDialogDone(getSelectedMinutesOfDay(), false);
			dismiss();
		});
		builder.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {
			// -1 stands for no time on cancel.
			onTimePickerDialogDone(-1, true);
			dismiss();
		});
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// views is null when the dialog view was never built, and then nothing is saved.
		if (views != null) outState.putInt("selected", getSelectedMinutesOfDay());
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or an outside touch also reports -1 with canceled set to true.
		onTimePickerDialogDone(-1, true);
	}

	private void setupMinutes(int preferredMinute) {
		int hour = hours.length > 0 ? hours[views.hourPicker.getValue()] : 0;
		ArrayList<Integer> list = new ArrayList<>();
		for (int m : possibleMinutes) {
			// Only the minutes of the chosen hour are kept: from the list above, hour 8 gives 0
			// and 15.
			if (m / 60 == hour) list.add(m % 60);
		}
		minutesOfHour = toArray(list);
		String[] names = new String[minutesOfHour.length];
		// Locale.US keeps ASCII digits, with a leading zero, for example "05".
		for (int i = 0; i < names.length; i++) names[i] = String.format(Locale.US, "%02d", minutesOfHour[i]);

		int best = 0;
		for (int i = 0; i < minutesOfHour.length; i++) {
			// The strict comparison keeps the earlier value on ties. Going from 8:15 to hour 9
			// with minutes 0 and 5 picks 5 (distance 10, against 15).
			if (Math.abs(minutesOfHour[i] - preferredMinute) < Math.abs(minutesOfHour[best] - preferredMinute)) best = i;
		}
		// displayedValues must never be shorter than the range, so the range is narrowed first.
		views.minutePicker.setDisplayedValues(null);
		// Clearing the displayed values and resetting the range lets the new, possibly shorter,
		// name array be set.
		views.minutePicker.setMinValue(0);
		views.minutePicker.setMaxValue(Math.max(0, names.length - 1));
		views.minutePicker.setDisplayedValues(names.length > 0 ? names : null);
		// best stays 0 when the hour has no minutes.
		views.minutePicker.setValue(best);
	}

	private int getSelectedMinutesOfDay() {
		// Without any hours or minutes, the nearest allowed value to the default is reported.
		if (hours.length == 0 || minutesOfHour.length == 0) return findNearest(getArguments().getInt(BUNDLE_DEF_VALUE));
		return hours[views.hourPicker.getValue()] * 60 + minutesOfHour[views.minutePicker.getValue()];
	}

	private int findNearest(int minutesOfDay) {
		// Ties keep the earlier value, so 500 between 480 and 520 gives 480; an empty list returns
		// the input unchanged.
		int best = possibleMinutes.length > 0 ? possibleMinutes[0] : minutesOfDay;
		for (int m : possibleMinutes) {
			if (Math.abs(m - minutesOfDay) < Math.abs(best - minutesOfDay)) best = m;
		}
		return best;
	}

	/**
	 * checkOwnerClass in onCreateDialog checks the owner's type before this cast runs.
	 */
	private void onTimePickerDialogDone(int minutesOfDay, boolean canceled) {
		((OnTimePickerDialogDoneListener)getOwner()).onTimePickerDialogDone(id, minutesOfDay, canceled);
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) return i;
		}
		// A missing value maps to index 0.
		return 0;
	}

	private static int[] toArray(ArrayList<Integer> list) {
		int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = list.get(i);
		return ret;
	}
}
