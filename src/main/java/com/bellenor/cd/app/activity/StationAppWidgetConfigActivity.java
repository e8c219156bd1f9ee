package com.bellenor.cd.app.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellenor.cd.app.receiver.StationAppWidgetProvider;

import cz.cd.mujvlak.an.R;

/**
 * Widget configuration screen of the station departures widget: the station picker in mode 3
 * (separate train rows) or 4 (trains on single lines), which stores the station and the
 * arrivals/departures choice for the widget and starts its refresh.
 */
public class StationAppWidgetConfigActivity extends AcActivity {

	public static Intent createIntent(Context context, boolean arrivals, int appWidgetId, boolean trainsSingleLines) {
		Intent i = new Intent(context, StationAppWidgetConfigActivity.class);
		i.putExtra("BUNDLE_ACTIVITY_PARAM", createActivityParam(context, arrivals, trainsSingleLines));
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Clears the task so the configuration starts as a fresh task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return i;
	}

	private static AcActivityParam createActivityParam(Context context, boolean arrivals, boolean trainsSingleLines) {
		return new AcActivityParam(context.getString(R.string.sd_param_station_hint), null, trainsSingleLines ? 4 : 3, arrivals);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The widget host starts this screen for a new widget without the parameter; the layout
		// mode then follows the provider the widget belongs to.
		if (getIntent().getParcelableExtra("BUNDLE_ACTIVITY_PARAM") == null) {
			AppWidgetProviderInfo info = getAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID ? AppWidgetManager.getInstance(this).getAppWidgetInfo(getAppWidgetId()) : null;
			boolean trainsSingleLines = info != null && info.provider != null &&
					StationAppWidgetProvider.StationAppWidgetProviderTrainsSingleLines.class.getName().equals(info.provider.getClassName());
			getIntent().putExtra("BUNDLE_ACTIVITY_PARAM", createActivityParam(this, false, trainsSingleLines));
		}

		// The cancelled result is set first. If the user leaves without picking a station, the
		// widget host receives RESULT_CANCELED for this widget id.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
		setResult(RESULT_CANCELED, resultValue);

		super.onCreate(savedInstanceState);
	}
}
