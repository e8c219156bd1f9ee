/*
 * A LinearLayout row for one chosen passenger type, showing a label, a count and minus and plus
 * buttons. onFinishInflate binds the child views, so setup must run after inflation. setup stores
 * the passenger, order key, age and count, fills the label through setupText and wires click
 * listeners. Those listeners change the count inside this view and report through
 * PassSelectedCallbacks, and the caller reads the new value back with getCount. setupText is
 * static and is also used by PassUnselectedView.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerWithCards;
import com.bellenor.cd.app.html.CustomHtml;

import cz.cd.mujvlak.an.R;

import java.util.Iterator;

public class PassSelectedView extends LinearLayout {
	
	private View rootText;
	private TextView txtCount;
	private TextView text;
	private View btnMinus;
	private View btnPlus;
	
	private IpwsBuyProcess$IpwsPassengerWithCards passengerWithCards;
	private int orderKey;
	private int age;
	/**
	 * Number of passengers of this kind. The button listeners change it in place, and it is left
	 * at 0 when minus removes the last one.
	 */
	private int count;
	
	/**
	 * Each callback receives this view, so the listener can read the passenger, order key, age and
	 * current count from it.
	 */
	public interface PassSelectedCallbacks {
		void onPassengerUnselected(PassSelectedView v);
		void onSelectedPassengerClick(PassSelectedView v);
		void onSelectedPassengerCountChanged(PassSelectedView v);
	}
	
	public PassSelectedView(Context context) {
		super(context);
	}
	public PassSelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PassSelectedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Binds the children that setup uses, so calling setup before inflation finishes would
	 * dereference null fields.
	 */
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();

        rootText = findViewById(R.id.root_text);
        txtCount = findViewById(R.id.txt_count);
        text = findViewById(R.id.text);
        btnMinus = findViewById(R.id.btn_minus);
        btnPlus = findViewById(R.id.btn_plus);
	}
	
	public IpwsBuyProcess$IpwsPassengerWithCards getPassengerWithCards() { return passengerWithCards; }
	public int getOrderKey() { return orderKey; }
	public int getAge() { return age; }
	public int getCount() { return count; }
	
	public void setup(final IpwsBuyProcess$IpwsPassengerWithCards passengerWithCards, final int orderKey, final int age,
			final int count, final IpwsBuyProcess$IpwsPassengerListData passListData, final PassSelectedCallbacks callbacks)
	{
		this.passengerWithCards = passengerWithCards;
		this.orderKey = orderKey;
		this.age = age;
		this.count = count;
		
		setupText(text, passengerWithCards, passListData);
		// Shows the count with an "x" suffix, so 3 is shown as "3x".
		txtCount.setText(this.count + "x");
		
		rootText.setOnClickListener(v -> callbacks.onSelectedPassengerClick(PassSelectedView.this));
		// Minus is ignored at 0. Above 1 it decrements, relabels and reports a count change. From
		// 1 it drops to 0 and reports onPassengerUnselected without relabelling. For example, 2
		// becomes "1x" and a change is reported, then 1 reports unselected.
		btnMinus.setOnClickListener(v -> {
			if (PassSelectedView.this.count > 0) { 
				if (--PassSelectedView.this.count > 0) {
					txtCount.setText(PassSelectedView.this.count + "x");
					callbacks.onSelectedPassengerCountChanged(PassSelectedView.this);
				}
				else callbacks.onPassengerUnselected(PassSelectedView.this);
			}
		});
		// Plus is capped by iMaxPassengers. With a limit of 4 and a count of 4, the click changes
		// nothing and fires no callback.
		btnPlus.setOnClickListener(v -> {
			if (PassSelectedView.this.count < passListData.iMaxPassengers) {
				PassSelectedView.this.count++;
				txtCount.setText(PassSelectedView.this.count + "x");
				callbacks.onSelectedPassengerCountChanged(PassSelectedView.this);
			}
		});
	}
	
	/**
	 * Looks up the passenger title and each card title by id in passListData. The label becomes
	 * the title, a line break, then the card titles joined by ", " in the smaller text_micro size.
	 * With no cards it shows the no-discount string instead.
	 */
	public static void setupText(TextView text, IpwsBuyProcess$IpwsPassengerWithCards passengerWithCards, IpwsBuyProcess$IpwsPassengerListData passListData)
	{
		StringBuilder cardsSb = new StringBuilder();
		Iterator iterator = passengerWithCards.aiCardIds.iterator();
		while (iterator.hasNext()) {
			Integer cardId = (Integer) iterator.next();
			// The separator goes only before the second and later titles, so a single card gives
			// no comma.
			if (cardsSb.length() > 0) cardsSb.append(", ");
			cardsSb.append(passListData.getCardById(cardId.intValue()).sTitle);
		}
		if (cardsSb.length() == 0) cardsSb.append(text.getContext().getString(R.string.passengers_no_discount));
				
		text.setText(CustomHtml.fromHtml(passListData.getPassengerById(passengerWithCards.iPassengerId).sTitle
				+ "\n" + CustomHtml.getTextSizeTag(cardsSb.toString(), text.getResources().getDimensionPixelSize(R.dimen.text_micro))));
	}
}
