/*
 * Shows a grey row with a caption and a check box, where a click anywhere on the row flips the box
 * and reports the new state to an optional listener. setChecked is the path the row uses to change
 * the box, and its silent flag decides whether the listener hears about it: the row click passes
 * false, state restore passes true. The row saves and restores the checked flag itself in a Bundle
 * under the keys superState and checked.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.cd.mujvlak.an.R;

public class BtnCheckBox extends LinearLayout {
	
	/**
	 * Receives the row and the state just set; it is called only from setChecked.
	 */
	public static interface OnCheckedChangeListener {
		void onCheckedChanged(BtnCheckBox view, boolean isChecked);
	}

	private final TextView txtCaption;
	private final CheckBox checkBox;
	private OnCheckedChangeListener onCheckedChangeListener;

	public BtnCheckBox(Context context) {
		this(context, null);
	}

	public BtnCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BtnCheckBox(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}
	
	public BtnCheckBox(Context context, AttributeSet attrs, int defStyle, int defLabelsResId) {
        super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.btn_check_box, this);
		this.txtCaption = (TextView) findViewById(R.id.txt_caption);
		this.checkBox = (CheckBox) findViewById(R.id.check_box);
		// Every row's check box has the same id, so the row saves the box's state itself.
		this.checkBox.setSaveEnabled(false);
		
		this.setOrientation(HORIZONTAL);
		this.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.line_height_normal));
		this.setBackgroundResource(R.drawable.btn_grey);
		this.setPadding(getResources().getDimensionPixelOffset(R.dimen.box_padding_hor), 
				getResources().getDimensionPixelOffset(R.dimen.box_padding_vert), 
				getResources().getDimensionPixelOffset(R.dimen.box_padding_hor), 
				getResources().getDimensionPixelOffset(R.dimen.box_padding_vert));
		
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BtnCheckBox, defStyle, 0);

			txtCaption.setText(a.getText(0));
			checkBox.setChecked(a.getBoolean(1, false));

			a.recycle();
		}
	    

		// Toggling reads the box's current state, so each click flips it once and notifies any
		// listener with the new value.
		this.setOnClickListener(v -> setChecked(!isChecked(), false));
	}
	
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		// The parent's state is nested under its own key so onRestoreInstanceState can hand
		// exactly that object back to super before reading the checked flag.
		state.putParcelable("superState", super.onSaveInstanceState());
		state.putBoolean("checked", checkBox.isChecked());
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(((Bundle) state).getParcelable("superState"));
		// Re-applies the saved check box state with silent set, so a restore never calls the
		// listener.
		setChecked(((Bundle) state).getBoolean("checked"), true);
	}

	
	public CharSequence getCaption() {
		return txtCaption.getText();
	}
	
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		txtCaption.setEnabled(enabled);
		checkBox.setEnabled(enabled);
	}
	
	public void setCaption(CharSequence caption) {
		txtCaption.setText(caption);
	}
	
	public void setCaption(int captionRid) {
		txtCaption.setText(captionRid);
	}
	
	/**
	 * The listener is called with the requested value even when the box already had it, so
	 * setChecked(true, false) on a checked row still notifies.
	 */
	public void setChecked(boolean checked, boolean silent) {
		checkBox.setChecked(checked);
		if (!silent && onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(this, checked);
	}
	
	/**
	 * Passing null removes the listener; later non-silent sets then only change the box.
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}
}
