/*
 * Shows a five-page swipeable tutorial. A ViewPager is backed by a FragmentPagerAdapter that
 * builds one TutorialFragment per position, and a CirclePageIndicator bound to the pager marks the
 * current page. The action bar up button is turned off for this screen.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.fragment.TutorialFragment;
import com.bellenor.cd.app.fragment.TutorialFragment.TutorialFragmentParam;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.viewpagerindicator.CirclePageIndicator;

import cz.cd.mujvlak.an.R;

public class TutorialActivity extends BaseActivityWithActionBar 
{
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	
	public static Intent createIntent(Context ctx) {
		return new Intent(ctx, TutorialActivity.class);
	}	
	
	/**
	 * Returns false, so this screen opts out of the up button in the action bar.
	 */
	@Override
	protected boolean canShowUpButtonInActionBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tutorial_activity);
		
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		
		Adapter adapter = new Adapter();
		viewPager.setAdapter(adapter);
		// The adapter is set before the indicator is bound, because the indicator reads its pages
		// from the pager's adapter.
		pageIndicator.setViewPager(viewPager);
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "Tutorial";
	}
	

	/**
	 * Fragments are created on demand by position. getCount fixes the number of pages at 5, so
	 * only positions 0 to 4 are requested.
	 */
	private class Adapter extends FragmentPagerAdapter
	{
		public Adapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position)
		{
			switch(position) {
			// Page 0 passes zero for the icon, the text and the last argument. Pages 1 to 4 carry
			// an icon and a string, with 1 as the last argument for pages 1 to 3 and 2 for page 4.
			case 0: return TutorialFragment.newInstance(new TutorialFragmentParam(0, 0, 0));
			case 1: return TutorialFragment.newInstance(new TutorialFragmentParam(R.drawable.ic_tutorial_buy, R.string.tutorial_buy, 1));
			case 2: return TutorialFragment.newInstance(new TutorialFragmentParam(R.drawable.ic_tutorial_position, R.string.tutorial_position, 1));
			case 3: return TutorialFragment.newInstance(new TutorialFragmentParam(R.drawable.ic_tutorial_notification, R.string.tutorial_notification, 1));
			case 4: return TutorialFragment.newInstance(new TutorialFragmentParam(R.drawable.ic_tutorial_inaccurate_info, R.string.tutorial_inaccurate_info, 2));
			default:	throw new Exceptions$NotImplementedException();
			}
		}
		@Override
		public int getCount()
		{
			// Must stay in step with the cases in getItem. Raising this count without adding a
			// case makes the pager reach the throwing default branch.
			return 5;
		}
	}
	
}
