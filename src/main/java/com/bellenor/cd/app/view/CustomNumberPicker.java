/*
 * Holds an integer between minValue and maxValue, shown in a text view between minus and plus
 * buttons that step it by one. Changes go through setValue, which clamps, updates the text (as a
 * plural resource string when one is configured), tells the value listener, and returns whether
 * anything changed. The plus button uses that result to fire the max-reached listener when the
 * value can no longer grow. Changing a bound re-clamps the current value, and value and bounds are
 * saved and restored through SavedState.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class CustomNumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChanged(CustomNumberPicker view, int oldValue, int newValue);
	}
	
	public interface OnMaxValueReachedListener {
		void onMaxValueReached(CustomNumberPicker view);
	}

	private final ImageButton btnMinus, btnPlus;
	private final TextView txtValue;
	/**
	 * value starts at 0 inside the default range 0 to 99, matching the "0" text set before any
	 * attributes are read.
	 */
	private int quantityStringRid, value = 0, minValue = 0, maxValue = 99;
	private OnValueChangeListener onValueChangeListener;
	private OnMaxValueReachedListener onMaxValueReachedListener;

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.custom_number_picker, this);
		this.setBaselineAligned(false);

		this.btnMinus = (ImageButton) findViewById(R.id.btn_minus);
		this.txtValue = (TextView) findViewById(R.id.txt_value);
		this.btnPlus = (ImageButton) findViewById(R.id.btn_plus);

		txtValue.setText("0");

		btnPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the top bound setValue returns false, so the max-reached listener fires: with
				// maxValue 99 and value 99, 100 clamps back to 99 and nothing changes. The minus
				// button has no such callback, so pressing it at minValue does nothing.
				if (!setValue(value + 1) && onMaxValueReachedListener != null) {
					onMaxValueReachedListener.onMaxValueReached(CustomNumberPicker.this);
				}
			}
		});
		btnMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setValue(value - 1);
			}
		});


		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomNumberPicker, 0, 0);

			// TypedArray index 2 gives the plural string resource, 1 the minimum, 0 the maximum
			// and 3 the starting value.
			quantityStringRid = a.getResourceId(2, 0);
			setMinValue(a.getInteger(1, minValue));
			setMaxValue(a.getInteger(0, maxValue));
			// The sentinel makes the following setValue differ from the stored value, so the text
			// is always rewritten, using the plural string just read. If no start value is given,
			// Integer.MIN_VALUE clamps to minValue: with minValue 1 the picker starts at 1. No
			// value listener can be registered yet, so none is called here.
			value = Integer.MIN_VALUE;
			setValue(a.getInteger(3, Integer.MIN_VALUE));

			a.recycle();
		}
	}

	public CustomNumberPicker(Context context) {
		this(context, null);
	}

	public int getValue() {
		return value;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public boolean setValue(int value) {
		// Clamps into the bounds; if minValue exceeds maxValue the outer max wins and the result
		// is minValue.
		value = Math.max(minValue, Math.min(maxValue, value));

		if (this.value != value) {
			int oldValue = this.value;
			this.value = value;

			if (quantityStringRid != 0) {
				// The value both picks the plural form and fills the format argument, so a count
				// of 3 selects the resource's form for 3 and shows 3 in it.
				txtValue.setText(getResources().getQuantityString(quantityStringRid, value, value));
			} else {
				txtValue.setText(String.valueOf(value));
			}

			if (onValueChangeListener != null)
				onValueChangeListener.onValueChanged(this, oldValue, value);

			return true;
		} else return false;
	}

	public void setMinValue(int minValue) {
		if (this.minValue != minValue) {
			this.minValue = minValue;
			setValue(value);
		}
	}

	public void setMaxValue(int maxValue) {
		if (this.maxValue != maxValue) {
			this.maxValue = maxValue;
			setValue(value);
		}
	}

	public void setOnValueChangeListener(OnValueChangeListener l) {
		onValueChangeListener = l;
	}

	/**
	 * A null listener turns the value into plain text on a light background that takes no clicks
	 * or focus; a non-null one gives it a button background, keeping its padding, and makes it
	 * clickable and focusable.
	 */
	public void setOnValueClickListener(OnClickListener onValueClickListener) {
		txtValue.setOnClickListener(onValueClickListener);
		if (onValueClickListener == null) {
			txtValue.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.secondary_xlight));
			txtValue.setClickable(false);
			txtValue.setFocusable(false);
		} else {
			ViewUtils.setBackgroundResourceKeepPadding(txtValue, R.drawable.btn_grey_center);
			txtValue.setClickable(true);
			txtValue.setFocusable(true);
		}
	}

	public void setOnMaxValueReachedListener(OnMaxValueReachedListener listener) {
		onMaxValueReachedListener = listener;
	}

	@Override
	protected SavedState onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		final SavedState ss = new SavedState(parcelable);
		ss.value = value;
		ss.minValue = minValue;
		ss.maxValue = maxValue;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// The saved bounds are set first, so the saved value is clamped to them and not to the
		// bounds in force before the restore. Any of these calls may notify the listener.
		setMinValue(ss.minValue);
		setMaxValue(ss.maxValue);
		setValue(ss.value);
	}

	public static class SavedState extends BaseSavedState {
		int minValue, maxValue, value;
		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads the three ints in the same order writeToParcel writes them: value, minValue,
		 * maxValue.
		 */
		private SavedState(Parcel in) {
			super(in);
			value = in.readInt();
			minValue = in.readInt();
			maxValue = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
			dest.writeInt(minValue);
			dest.writeInt(maxValue);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
