/*
 * Reuses the AcActivity place picker as an app widget's configuration screen. createIntent builds
 * the launch intent carrying the widget id and the picker parameters. onCreate stores a canceled
 * result with that id before the picker runs.
 */
package com.bellenor.cd.app.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellenor.cd.api.base.BaseClasses$IPlace;

import cz.cd.mujvlak.an.R;

public class FjAppWidgetConfigActivity extends AcActivity {
	public static Intent createIntent(Context context, int appWidgetId, BaseClasses$IPlace selPlaceFromWidget) {
        Intent ret = new Intent(context, FjAppWidgetConfigActivity.class);
        // With no place from the widget, the picker is titled place_from and opened in mode 7.
        // With a place, it is titled place_to, opened in mode 8, and receives that place.
        ret.putExtra("BUNDLE_ACTIVITY_PARAM", new AcActivity.AcActivityParam(context.getString(selPlaceFromWidget == null ? R.string.place_from : R.string.place_to), selPlaceFromWidget, selPlaceFromWidget == null ? 7 : 8, false));
        ret.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        ret.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return ret;
    }

	@Override protected void onCreate(Bundle savedInstanceState) {
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
        setResult(RESULT_CANCELED, resultValue);

        super.onCreate(savedInstanceState);
    }
}
