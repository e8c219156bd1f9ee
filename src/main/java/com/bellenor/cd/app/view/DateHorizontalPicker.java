/*
 * Lets the user page through 800 days shown as buttons in a ViewPager, with previous and next
 * buttons that move one page with animation. Page indexes map to days around the date captured
 * when the view was created: index 400 is that day, so index 403 is three days later and 0 is 400
 * days earlier. getDate and setDate convert through that mapping, and a tap on any date button is
 * reported through one listener with the pager as the view.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.adapter.RecyclingPagerAdapter;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateMidnight;
import org.joda.time.Days;
import org.joda.time.ReadableInstant;

public class DateHorizontalPicker extends RelativeLayout {
	
	private final ViewPager datePager;
	private final View btnPrev, btnNext;
	private Adapter adapter;
	/**
	 * Captured once at construction; every index-to-date conversion is relative to it, not to the
	 * current day.
	 */
	private DateMidnight today = new DateMidnight();
	private OnClickListener onViewPagerClickListener;
	

	public DateHorizontalPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.date_horizontal_picker, this);

		this.btnPrev = findViewById(R.id.btn_prev);
		this.datePager = (ViewPager) findViewById(R.id.date_pager);
		this.btnNext = findViewById(R.id.btn_next);
		
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons clamp to the page range 0 to 799, so pressing them at either end
				// leaves the pager where it is.
				datePager.setCurrentItem(Math.max(0, datePager.getCurrentItem() - 1), true);
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePager.setCurrentItem(Math.min(799, datePager.getCurrentItem() + 1), true);
			}
		});
		
		datePager.setAdapter(adapter = new Adapter(context));
		// Keeps two pages built on each side of the current one.
		datePager.setOffscreenPageLimit(2);
		// Follows setAdapter because the pager ignores setCurrentItem without an adapter; the
		// picker opens on the captured day, index 400.
		setDate(today);
	}
	
	public DateHorizontalPicker(Context context) {
		this(context, null);
	}
	
	private DateMidnight getDateByIndex(int index) {
		return today.plusDays(index - 400);
	}
	
	private int getIndexByDate(ReadableInstant date) {
		// Days are counted from today to the given date's midnight, so a date two days back gives
		// -2 + 400 = 398.
		return Days.daysBetween(today, new DateMidnight(date)).getDays() + 400;
	}

	public DateMidnight getDate() {
		return getDateByIndex(datePager.getCurrentItem());
	}
	
	public void setDate(DateMidnight date) {
		// Dates outside the range are pinned to the first or last page rather than rejected.
		int index = Math.max(0, Math.min(799, getIndexByDate(date)));
		datePager.setCurrentItem(index, false);
	}
	
	public void setOnViewPagerClickListener(OnClickListener l) {
		onViewPagerClickListener = l;
	}
	
	private class Adapter extends RecyclingPagerAdapter {
		
		private OnClickListener onItemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onViewPagerClickListener != null)
					onViewPagerClickListener.onClick(datePager);
			}
		};

        final LayoutInflater inflater;
        
       	public Adapter(Context context) {
        	this.inflater = LayoutInflater.from(context);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		Button dateButton = (Button) convertView;
    		// A recycled button keeps the click listener it got when inflated, so only new buttons
    		// attach it; every button gets its text refreshed for the position.
    		if (dateButton == null) {
    			dateButton = (Button) inflater.inflate(R.layout.date_horizontal_picker_item, parent, false);
    			dateButton.setOnClickListener(onItemClickListener);
    		}
    		
    		dateButton.setText(TimeAndDistanceUtils.getDateToString(getContext(), getDateByIndex(position)));
    		
    		return dateButton;
    	}

		@Override
		public int getCount() {
			// from -400 (400 days ago) to + 399 (399 days in future)
			return 800;
		}
	}

}
