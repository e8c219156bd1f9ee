/*
 * Ties the bottom-navigation tab to the launching intent. The tab type comes from an intent extra,
 * defaulting to 1 when absent, and is selected while the content is set up. Choosing another tab
 * starts MainActivity for that tab instead of switching in place.
 */
package com.bellenor.cd.app.activity.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bellenor.cd.app.activity.MainActivity;

public abstract class BaseActivityWithDrawer extends BaseActivityWithDrawerBase {
	
	/**
	 * Subclass intent factories use this to store the tab type under the private extra key.
	 */
	protected static Intent setupIntentBase(Intent intent, int bottomNavFuncType) {
		return intent.putExtra(BUNDLE_BOTTOM_NAV_FUNC_TYPE, bottomNavFuncType);
	}
	
	private static final String BUNDLE_BOTTOM_NAV_FUNC_TYPE = BaseActivityWithDrawer.class.getSimpleName() + ".bottomNavFuncType";
	
	private Integer bottomNavFuncType;
	
	@Override
	protected View setupContentView(ViewGroup rootView, View view, ViewGroup.LayoutParams params) {
		super.setupContentView(rootView, view, params);
		setBottomNavTab(getBottomNavFuncType(), true);
		return rootView;
	}
	
	@Override
	protected void onBottomNavTabChanged(int BOTTOM_NAV_FUNC_TYPE) {
		startActivity(MainActivity.createIntent(this, BOTTOM_NAV_FUNC_TYPE));
	}
	
	@Override
	public final int getBottomNavFuncType() {
		// Cached on first call; hasExtra is checked first, so the default of 0 passed to
		// getIntExtra never applies.
		if (bottomNavFuncType == null)
			bottomNavFuncType = getIntent().hasExtra(BUNDLE_BOTTOM_NAV_FUNC_TYPE) ? getIntent().getIntExtra(BUNDLE_BOTTOM_NAV_FUNC_TYPE, 0) : 1;
		return bottomNavFuncType;
	}
}
