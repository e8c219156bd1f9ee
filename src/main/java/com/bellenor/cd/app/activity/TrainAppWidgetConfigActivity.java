/*
 * Configures a train app widget on top of VaActivity. It makes sure an activity parameter dated
 * today's midnight is present, and it sets a canceled result carrying the widget id before the
 * base setup runs.
 */
package com.bellenor.cd.app.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.joda.time.DateMidnight;

public class TrainAppWidgetConfigActivity extends VaActivity
{
	/**
	 * The new-task and clear-task flags start it as the only activity in a fresh task.
	 */
	public static Intent createIntent(Context context, int appWidgetId)
	{
		Intent i = new Intent(context, TrainAppWidgetConfigActivity.class);
		i.putExtra("BUNDLE_ACTIVITY_PARAM", createActivityParam(context));
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return i;
	}

	private static VaActivityParam createActivityParam(Context c)
	{
		return new VaActivityParam(new DateMidnight(), true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		// When the intent lacks the parameter, a default one is inserted before super.onCreate
		// runs.
		if (getIntent().getParcelableExtra("BUNDLE_ACTIVITY_PARAM") == null)
			getIntent().putExtra("BUNDLE_ACTIVITY_PARAM", createActivityParam(this));

		// Setting RESULT_CANCELED first follows the app widget configuration convention: leaving
		// without another result tells the widget host the widget was not configured.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
		setResult(RESULT_CANCELED, resultValue);

		super.onCreate(savedInstanceState);
	}
}
