/*
 * Wraps a Material date picker in a fragment that has no UI and passes its result to a listener.
 * newInstance stores the id, title, default date and an optional validator in the arguments. show
 * adds the fragment, and onActivityCreated either finds the picker already shown under a derived
 * tag or builds and shows a new one, then attaches the button and cancel listeners. Default and
 * chosen dates are converted between local and UTC midnights. Each outcome is sent to the target
 * fragment, else the parent fragment, else the activity, and then this fragment removes itself.
 * The two validators are parcelable, so they survive in the arguments, and they limit selectable
 * days either to an exact set or to an inclusive range.
 */
package com.bellenor.cd.app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.fragment.BaseFragment;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CalendarConstraints.DateValidator;
import com.google.android.material.datepicker.DayViewDecorator;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

public class DatePickerDialog extends BaseFragment {
	public static final String FRAGMENT_TAG = DatePickerDialog.class.getName();
	private static final String BUNDLE_ID = DatePickerDialog.class.getName() + ".BUNDLE_ID";
	private static final String BUNDLE_TITLE = DatePickerDialog.class.getName() + ".BUNDLE_TITLE";
	private static final String BUNDLE_DEF_VALUE = DatePickerDialog.class.getName() + ".BUNDLE_DEF_VALUE";
	private static final String BUNDLE_DATE_VALIDATOR = DatePickerDialog.class.getName() + ".BUNDLE_POSSIBLE_DATES";

	private String id;
	private MaterialDatePicker datePicker;

	public static DatePickerDialog newInstance(String id, CharSequence title, DateMidnight defValue) {
		return newInstance(id, title, defValue, null);
	}

	/**
	 * A null validator is stored as a null parcelable, and the picker is then built without
	 * calendar constraints.
	 */
	public static DatePickerDialog newInstance(String id, CharSequence title, DateMidnight defValue, CustomDateValidator dateValidator) {
		DatePickerDialog f = new DatePickerDialog();
		f.setArguments(createArguments(id, title, defValue, dateValidator));
		return f;
	}

	protected static Bundle createArguments(String id, CharSequence title, DateMidnight defValue, CustomDateValidator dateValidator) {
		Bundle a = new Bundle();
		a.putString(BUNDLE_ID, id);
		a.putCharSequence(BUNDLE_TITLE, title);
		a.putLong(BUNDLE_DEF_VALUE, defValue.getMillis());
		a.putParcelable(BUNDLE_DATE_VALIDATOR, dateValidator);
		return a;
	}

	/**
	 * Only the headless fragment is added here. The visible picker is created later, in
	 * onActivityCreated.
	 */
	public void show(FragmentManager fm, String tag) {
		final FragmentTransaction ft = fm.beginTransaction();
		ft.add(this, tag);
		ft.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle args = getArguments();
		id = args.getString(BUNDLE_ID);

		final FragmentManager fm = getFragmentManagerForDialogs();
		// If this fragment is recreated while the picker is showing, the fragment manager still
		// holds the picker under the derived tag, so it is reused and not shown twice. The
		// listeners below are attached on every run in both cases.
		datePicker = (MaterialDatePicker) fm.findFragmentByTag(getDialogTag());
		if (datePicker == null) {
			final DateMidnight defValue = new DateMidnight(args.getLong(BUNDLE_DEF_VALUE));
			// the material picker works with UTC midnights
			final long selectedValue = new DateMidnight(defValue.getYear(), defValue.getMonthOfYear(), defValue.getDayOfMonth(), DateTimeZone.UTC).getMillis();

			final MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker()
				.setTitleText(args.getCharSequence(BUNDLE_TITLE))
				.setSelection(selectedValue);
			// This is a subclass hook. A null decorator leaves the default day rendering.
			final DayViewDecorator dayViewDecorator = createDayViewDecoratorIfAny();
			if (dayViewDecorator != null)
				builder.setDayViewDecorator(dayViewDecorator);

			// The validator only restricts which days can be picked. The initial selection is not
			// checked against it.
			final CustomDateValidator dateValidator = (CustomDateValidator) args.getParcelable(BUNDLE_DATE_VALIDATOR);
			if (dateValidator != null)
				builder.setCalendarConstraints(new CalendarConstraints.Builder().setValidator(dateValidator).build());

			datePicker = builder.build();
			datePicker.show(fm, getDialogTag());
		}

		datePicker.addOnPositiveButtonClickListener((Object selectionO) -> {
			final Long selection = (Long) selectionO;
			final DateMidnight selectedDate = new DateMidnight(selection.longValue(), DateTimeZone.UTC);
			final DateMidnight date = new DateMidnight(selectedDate.getYear(), selectedDate.getMonthOfYear(), selectedDate.getDayOfMonth());
			onDatePickerDialogDone(id, date, false);
		});
		// Both the negative button and cancel report canceled with a null date.
		datePicker.addOnNegativeButtonClickListener((View.OnClickListener) (view) -> {
			onDatePickerDialogDone(id, null, true);
		});
		datePicker.addOnCancelListener((DialogInterface.OnCancelListener) (dialogInterface) -> {
			onDatePickerDialogDone(id, null, true);
		});
	}

	private String getDialogTag() {
		return getTag() + ".dialog";
	}

	/**
	 * The recipient is searched in this order: target fragment, then parent fragment, then
	 * activity. The chosen one must implement the listener interface, or the cast throws. After
	 * delivery this fragment removes itself.
	 */
	protected void onDatePickerDialogDone(String id, DateMidnight date, boolean canceled) {
		if (getTargetFragment() != null) {
			((OnDatePickerDialogDoneListener)getTargetFragment()).onDatePickerDialogDone(id, date, canceled);
		}
		else if (getParentFragment() != null) {
			((OnDatePickerDialogDoneListener)getParentFragment()).onDatePickerDialogDone(id, date, canceled);
		}
		else {
			((OnDatePickerDialogDoneListener)getActivity()).onDatePickerDialogDone(id, date, canceled);
		}

		getParentFragmentManager().beginTransaction().remove(this).commit();
	}

	/**
	 * Subclasses may return a decorator to mark days. The default returns null, which means no
	 * decoration.
	 */
	protected DayViewDecorator createDayViewDecoratorIfAny() {
		return null;
	}

	public interface OnDatePickerDialogDoneListener {
		void onDatePickerDialogDone(String id, DateMidnight date, boolean canceled);
	}

	/**
	 * Validators extend the library parcelable so they can travel in the arguments bundle and also
	 * serve as the calendar's day validator.
	 */
	public abstract static class CustomDateValidator extends ApiBase$ApiParcelable implements DateValidator {
	}

	public static class CustomDateValidatorExactDates extends CustomDateValidator {
		/**
		 * create rebuilds an instance through the input constructor, which reads fields in the
		 * order save writes them.
		 */
		public static final ApiBase$ApiCreator<CustomDateValidatorExactDates> CREATOR = new ApiBase$ApiCreator<CustomDateValidatorExactDates>() {
			@Override
			public CustomDateValidatorExactDates create(ApiDataIO$ApiDataInput i) { return new CustomDateValidatorExactDates(i); }
			@Override
			public CustomDateValidatorExactDates[] newArray(int size) { return new CustomDateValidatorExactDates[size]; }
		};

		public final ImmutableSet<DateMidnight> possibleDates;

		/**
		 * Each date is normalized to UTC midnight of the same calendar day so it can equal the
		 * values built in isValid. The set also drops duplicate days.
		 */
		public CustomDateValidatorExactDates(Collection<DateMidnight> possibleDates) {
			final ImmutableSet.Builder<DateMidnight> b = ImmutableSet.builder();
			for (DateMidnight d : possibleDates)
				b.add(new DateMidnight(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), DateTimeZone.UTC));
			this.possibleDates = b.build();

		}

		public CustomDateValidatorExactDates(ApiDataIO$ApiDataInput i) {
			// The format is a count followed by that many UTC millis, which is what save writes.
			final int size = i.readInt();

			final ImmutableSet.Builder<DateMidnight> b = ImmutableSet.builder();
			for (int idx = 0; idx < size; idx++) {
				b.add(new DateMidnight(i.readLong(), DateTimeZone.UTC));
			}
			possibleDates = b.build();
		}

		@Override
		public boolean isValid(long l) {
			// The picker's millis are floored to UTC midnight, so any instant within an allowed
			// day matches one entry of the set.
			return possibleDates.contains(new DateMidnight(l, DateTimeZone.UTC));
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput o, int flags) {
			// save writes the set size and then each date's millis in iteration order.
			o.write(possibleDates.size());
			for (DateMidnight d : possibleDates)
				o.write(d.getMillis());
		}
	}

	public static class CustomDateValidatorMinMax extends CustomDateValidator {
		public static final ApiBase$ApiCreator<CustomDateValidatorMinMax> CREATOR = new ApiBase$ApiCreator<CustomDateValidatorMinMax>() {
			@Override
			public CustomDateValidatorMinMax create(ApiDataIO$ApiDataInput i) { return new CustomDateValidatorMinMax(i); }
			@Override
			public CustomDateValidatorMinMax[] newArray(int size) { return new CustomDateValidatorMinMax[size]; }
		};

		public final DateMidnight minDate;
		public final DateMidnight maxDate;

		public CustomDateValidatorMinMax(DateMidnight minDate, DateMidnight maxDate) {
			this.minDate = new DateMidnight(minDate.getYear(), minDate.getMonthOfYear(), minDate.getDayOfMonth(), DateTimeZone.UTC);
			// Both bounds are normalized to UTC midnight like the picker's days, and isValid
			// includes both of them.
			this.maxDate = new DateMidnight(maxDate.getYear(), maxDate.getMonthOfYear(), maxDate.getDayOfMonth(), DateTimeZone.UTC);
		}

		public CustomDateValidatorMinMax(ApiDataIO$ApiDataInput i) {
			// The bounds are read in the same order save writes them: min, then max.
			minDate = i.readDateMidnight();
			maxDate = i.readDateMidnight();
		}

		@Override
		public boolean isValid(long l) {
			final DateMidnight d = new DateMidnight(l, DateTimeZone.UTC);
			// Both ends are inclusive. For example, if min and max are the same day D, only D is
			// selectable.
			return !d.isBefore(minDate) && !d.isAfter(maxDate);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput o, int flags) {
			o.write(minDate);
			o.write(maxDate);
		}
	}
}
