/*
 * Shows the detail page of a train exception or exclusion in a WebView, with a horizontal progress
 * bar that follows page loading. The record arrives as a parcelable extra set by createIntent. On
 * first creation onCreate loads its sDetailUrl and records in the common database that this update
 * was seen. Its bException flag picks the tracking screen name.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.GlobalContext;

import cz.cd.mujvlak.an.databinding.TrainRestrictionActivityBinding;

public class TrainRestrictionActivity extends BaseActivityWithDrawer 
{
	private TrainRestrictionActivityBinding views;
	
	private GlobalContext gct;
	private IpwsCommon$IpwsExceptionExclusionData activityParam;
	
	
	/**
	 * The extra key "activityParam" must match the key read in onCreate. The flags are applied by
	 * setupIntentBase.
	 */
	public static Intent createIntent(Context ctx, IpwsCommon$IpwsExceptionExclusionData param, int flags) {
		Intent i = new Intent(ctx, TrainRestrictionActivity.class)
			.putExtra("activityParam", param);
		return setupIntentBase(i, flags);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		views = TrainRestrictionActivityBinding.inflate(getLayoutInflater());

		setContentView(views.getRoot());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		gct =  GlobalContext.get();
		activityParam = getIntent().getParcelableExtra("activityParam");

		
		views.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		views.webView.getSettings().setJavaScriptEnabled(true);
		
		views.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            	// Values 0 to 99 show the bar with that value. 100, the finished load, or any
            	// value outside that range hides it.
            	if(progress >= 0 && progress < 100) {
            		views.progressBarHorizontal.setVisibility(ProgressBar.VISIBLE);
            		views.progressBarHorizontal.setProgress(progress);
            	} else {
            		views.progressBarHorizontal.setVisibility(ProgressBar.GONE);
            	}
            }
		});
		
		// Only on first creation. When the activity is recreated from a saved state, the bundle is
		// non-null, so the page is not loaded again and the seen mark is not written twice.
		if(savedInstanceState == null) {
			views.webView.loadUrl(activityParam.sDetailUrl);
			
			// The URL is stored together with dtUpdated, so the seen record belongs to this
			// particular update of the entry.
			gct.getCommonDb().addTrainExceptionUpdateSeen(activityParam.sDetailUrl, activityParam.dtUpdated);
		}		
	}
	
	
	 @Override
	protected void onSaveInstanceState(Bundle saveedInstanceState) {
		 super.onSaveInstanceState(saveedInstanceState);
		 // marks the state as saved, so the page is not loaded again on restore
		 saveedInstanceState.putSerializable("tmp", true);
	}
	
	@Override
	public String getOptTrackScreenName() {
		// Returns null while activityParam is unset, that is, before onCreate has read the extra.
		return activityParam == null ? null : 
				(activityParam.bException ? "ExceptionDetail" : "ExclusionDetail");
	}
}
