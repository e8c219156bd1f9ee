/*
 * Shows the first question step of the product purchase flow: it loads the product setup for the
 * card identified by idk, then offers one button per product application. The setup is fetched
 * through the task handler, and a fetch starts only when no setup was restored from instance state
 * and no fetch with the same tag is already running. When the result arrives, or when a saved
 * setup is restored, showContent builds the buttons. Each button opens the parameter screen that
 * matches the application type.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsGetIKProductSetupParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKCommonProductApplication;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKProductApplication;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKProductSetup;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKRailwayTicketProductApplication;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.Iterator;

public class IkappSetupActivity extends BpQuestionActivity implements TaskInterfaces$ITaskResultListener {

	/**
	 * Tag for the setup fetch; it is used to skip starting a duplicate and to route its result in
	 * onTaskCompleted.
	 */
	private static final String TASK_GET_PRODUCT_SETUPS = "TASK_GET_PRODUCT_SETUPS";
	
	private GlobalContext gct;
	private String idk;
	private IpwsInkarta$IpwsIKProductSetup ikProductSetup;		

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// INTENT ...
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static Intent createIntent(Context context, String idk) {
		return new Intent(context, IkappSetupActivity.class)
				.putExtra("idk", idk);		
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ACTIVITY EVENTS
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gct = GlobalContext.get();	
		idk = getIntent().getStringExtra("idk");

		if (savedInstanceState != null) {
			// A saved setup is shown at once without going to the server again.
			ikProductSetup = savedInstanceState.getParcelable("ikProductSetup");
			if (ikProductSetup != null) {
				showContent();
			}
		}

		// Starts the fetch only if nothing was restored and the same task is not already running.
		if (ikProductSetup == null && !getTaskHandler().containsTask(TASK_GET_PRODUCT_SETUPS)) {
			getTaskHandler().executeTask(TASK_GET_PRODUCT_SETUPS,
					new IpwsInkarta$IpwsGetIKProductSetupParam(idk),
					null,
					false);
		}
	}
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("ikProductSetup", ikProductSetup);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LISTENERY
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult result, Bundle data) {
		if (tag.equals(TASK_GET_PRODUCT_SETUPS)) {
			if (result.isValidResult()) {
				// A valid result is treated as an IpwsResult whose value is the product setup.
				ikProductSetup = (IpwsInkarta$IpwsIKProductSetup)((IpwsCommon$IpwsResult)result).getValue();
				showContent();
			}
			else {
				// The error message is built from the failed result.
				getSimpleDialogs().showErrorMsg(gct, result, true);
			}
		}
		else
			throw new Exceptions$NotImplementedException();
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected int getStepsCount() {
		return getResources().getInteger(R.integer.bp_steps_count_ikapp);
	}
	@Override
	protected int getCurrentStep() {
		// This screen is always step 1 of the count taken from resources.
		return 1;
	}
	@Override
	public String getOptTrackScreenName() {
		return "EShopIkSetup";
	}
	private void showContent() {
		ArrayList<BpQuestionActivity.ButtonInfo> buttons = new ArrayList<BpQuestionActivity.ButtonInfo>();
		Iterator iterator = ikProductSetup.aoApplications.iterator();
		while (iterator.hasNext()) {
			IpwsInkarta$IpwsIKProductApplication prod = (IpwsInkarta$IpwsIKProductApplication) iterator.next();
			// Type 0 opens the common product parameter screen and type 1 the railway ticket
			// screen; applications of any other type get no button.
			if (prod.getAppType() == 0) {
				final IpwsInkarta$IpwsIKCommonProductApplication product = (IpwsInkarta$IpwsIKCommonProductApplication)prod;
				buttons.add(new BpQuestionActivity.ButtonInfo(product.sText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(IkappProductParamsActivity.createIntent(v.getContext(), idk, product));
					}
				}, null, true));					
			}
			else if (prod.getAppType() == 1) {
				final IpwsInkarta$IpwsIKRailwayTicketProductApplication product = (IpwsInkarta$IpwsIKRailwayTicketProductApplication)prod;
				buttons.add(new BpQuestionActivity.ButtonInfo(product.sText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For commuter type 3 this activity is finished before the ticket screen
						// starts, so it is not left in the back stack.
						if (product.iCommuterType == 3) {
							finish();
						}
						startActivity(IkappRailwayTicketParamsActivity.createIntent(v.getContext(), idk, product, null));
					}
				}, null, true));					
			}
		}

		// Hands the title and buttons to the base question screen for display.
		showContent(getString(R.string.ikapp_products_title), buttons);		   
	}
}
