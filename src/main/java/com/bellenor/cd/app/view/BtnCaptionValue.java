/*
 * Builds a grey, padded horizontal row from an inflated layout holding a caption text view and a
 * value text view, with getters and setters that read and write those two views directly. Caption
 * and value can also come from XML attributes, and enabling or disabling the row passes the same
 * state to both text views so they can restyle with it.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.cd.mujvlak.an.R;

public class BtnCaptionValue extends LinearLayout {
	
	private final TextView txtCaption, txtValue;

	public BtnCaptionValue(Context context) {
		this(context, null);
	}

	public BtnCaptionValue(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BtnCaptionValue(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}
	
	/**
	 * Inflating with this as the root attaches the layout's children to this row, so the
	 * findViewById calls that follow find them; the orientation, minimum height, background and
	 * padding set afterwards apply to the row itself.
	 */
	public BtnCaptionValue(Context context, AttributeSet attrs, int defStyle, int defLabelsResId) {
        super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.btn_caption_value, this);
		this.txtCaption = (TextView) findViewById(R.id.txt_caption);
		this.txtValue = (TextView) findViewById(R.id.txt_value);
		
		this.setOrientation(HORIZONTAL);
		this.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.line_height_normal));
		this.setBackgroundResource(R.drawable.btn_grey);
		this.setPadding(getResources().getDimensionPixelOffset(R.dimen.box_padding_hor), 
				getResources().getDimensionPixelOffset(R.dimen.box_padding_vert), 
				getResources().getDimensionPixelOffset(R.dimen.box_padding_hor), 
				getResources().getDimensionPixelOffset(R.dimen.box_padding_vert));
		
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BtnCaptionValue, defStyle, 0);

			// TypedArray index 0 fills the caption and index 1 the value; an absent attribute
			// gives null, which leaves that view empty.
			txtCaption.setText(a.getText(0));
			txtValue.setText(a.getText(1));

			a.recycle();
		}
	}
	
	public CharSequence getCaption() {
		return txtCaption.getText();
	}
	
	public CharSequence getValue() {
		return txtValue.getText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		txtCaption.setEnabled(enabled);
		txtValue.setEnabled(enabled);
	}
	
	public void setCaption(CharSequence caption) {
		txtCaption.setText(caption);
	}
	
	public void setCaption(int captionRid) {
		txtCaption.setText(captionRid);
	}
	
	public void setValue(CharSequence value) {
		txtValue.setText(value);
	}
	
	public void setValue(int valueRid) {
		txtValue.setText(valueRid);
	}

}
