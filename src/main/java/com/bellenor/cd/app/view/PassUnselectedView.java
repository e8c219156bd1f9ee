/*
 * A LinearLayout row for a passenger type not yet chosen, showing the same label as
 * PassSelectedView and a plus button. Child views are bound in onFinishInflate, so setup must be
 * called afterwards. setup stores the passenger and order key and fills the label through
 * PassSelectedView.setupText. It then makes the plus button report onPassengerSelected with this
 * view, so the listener can read the stored passenger and key back. This row keeps no count.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerWithCards;

import cz.cd.mujvlak.an.R;

public class PassUnselectedView extends LinearLayout {
	
	private TextView text;
	private View btnPlus;
	
	private IpwsBuyProcess$IpwsPassengerWithCards passengerWithCards;
	private int orderKey;
	
	public interface PassUnselectedCallbacks {
		void onPassengerSelected(PassUnselectedView v);
	}
	
	public PassUnselectedView(Context context) {
		super(context);
	}
	public PassUnselectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PassUnselectedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();

        text = findViewById(R.id.text);
        btnPlus = findViewById(R.id.btn_plus);

	}
	
	public IpwsBuyProcess$IpwsPassengerWithCards getPassengerWithCards() { return passengerWithCards; }
	public int getOrderKey() { return orderKey; }
	
	public void setup(final IpwsBuyProcess$IpwsPassengerWithCards passengerWithCards, final int orderKey,
			final IpwsBuyProcess$IpwsPassengerListData passListData, final PassUnselectedCallbacks callbacks)
	{
		this.passengerWithCards = passengerWithCards;
		this.orderKey = orderKey;
		
		PassSelectedView.setupText(text, passengerWithCards, passListData);
		
		// Only the plus button gets a listener here; a tap on the label reports nothing.
		btnPlus.setOnClickListener(v -> callbacks.onPassengerSelected(PassUnselectedView.this));
	}
	
}
