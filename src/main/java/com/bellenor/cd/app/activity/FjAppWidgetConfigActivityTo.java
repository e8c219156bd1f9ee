/*
 * Opens the AcActivity place picker for the destination place as part of a home-screen widget's
 * configuration, passing the already chosen origin and the widget id in the intent. The result is
 * set to cancelled first.
 */
package com.bellenor.cd.app.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellenor.cd.api.base.BaseClasses$IPlace;

import cz.cd.mujvlak.an.R;

public class FjAppWidgetConfigActivityTo extends AcActivity {

    public static Intent createIntent(Context ctx, int appWidgetId, BaseClasses$IPlace from) {
        final Intent intent = new Intent(ctx, FjAppWidgetConfigActivityTo.class);
        intent.putExtra("BUNDLE_ACTIVITY_PARAM", new AcActivityParam(ctx.getString(R.string.place_to), from, 8, false));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A new, cleared task is used, so the picker does not stack on activities already in that
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
        // With RESULT_CANCELED in place before super.onCreate, backing out reports to the widget
        // host that configuration did not complete for this widget id.
        setResult(RESULT_CANCELED, resultValue);

        super.onCreate(savedInstanceState);
    }
}
