/*
 * Gives BaseActivity a Toolbar-based action bar. It swaps in a root layout that contains the
 * toolbar; after the base has placed the content, it installs the toolbar as the support action
 * bar, titles it from the manifest label and enables up navigation, which onOptionsItemSelected
 * maps to finish(). Between onStart and onStop it listens for pending-update changes and
 * invalidates the options menu so menu items can reflect them.
 */
package com.bellenor.cd.app.activity.base;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.bellenor.cd.app.common.UpdateDb;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;

public abstract class BaseActivityWithActionBar extends BaseActivity implements CommonClasses$ILifecycleOwnerExt {
	private Toolbar actionBar;
	private RelativeLayout activityRootViewGroup;
	
	/**
	 * Registered in onStart and unregistered in onStop, so menu invalidation happens only while
	 * the activity is visible.
	 */
	private final UpdateDb.MobileAppInfoChangedReceiver mobileAppInfoChangedReceiver = new UpdateDb.MobileAppInfoChangedReceiver() {
		@Override
		public void onPendingUpdateIdentsChanged() {
			invalidateOptionsMenu();
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		mobileAppInfoChangedReceiver.register(this, true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mobileAppInfoChangedReceiver.unregister(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button simply finishes this activity rather than navigating to an explicit
            // parent.
            case android.R.id.home:
                finish();
                return true;
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected ViewGroup inflateRootLayout() {
		return (ViewGroup)getLayoutInflater().inflate(R.layout.base_activity_with_action_bar, null, false);
	}
	
	@Override
	protected View setupContentView(ViewGroup rootView, View view, ViewGroup.LayoutParams params) {
		// Called first so the content frame is set up before the toolbar is looked up in the same
		// root.
		super.setupContentView(rootView, view, params);
		
		activityRootViewGroup = (RelativeLayout)rootView.findViewById(getActivityRootViewGroupId());
		
		actionBar = (Toolbar)rootView.findViewById(R.id.action_bar);
		setSupportActionBar(actionBar);
		
		if (getSupportActionBar() != null && canSetActionBarAutomatically()) {
			try {
				// A labelRes of 0 means the activity declares no label resource of its own, so the
				// title is left unchanged.
				ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				if (ai.labelRes != 0)
					getSupportActionBar().setTitle(getText(ai.labelRes));
			} catch (PackageManager.NameNotFoundException e) {
				// A lookup failure is only logged, and the title keeps its default.
				LogUtils.e(getClass().getSimpleName(), "Exception while getting activity info. " + e.getMessage(), e);
			}
		}

		if (canShowUpButtonInActionBar() && getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		return rootView;
	}
	
	protected boolean canSetActionBarAutomatically() { return true; }
	protected boolean canShowUpButtonInActionBar() { return true; }
	
	public int getActivityRootViewGroupId() { return R.id.base_activity_root; }
		
	public void setActionBarShadowVisibility(boolean isVisible) {
		// The shadow is drawn as the content frame's foreground, so this works only after
		// setContentView has set the frame.
		getActivityContentFrame().setForeground(isVisible ? getResources().getDrawable(R.drawable.bar_shadow_up_bottom_action_bar) : null);
	}
}
