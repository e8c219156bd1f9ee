/*
 * Opens the AcActivity place picker for the origin place as the configuration screen of a
 * home-screen widget, carrying the widget id in the intent. It marks the result as cancelled
 * before anything else runs.
 */
package com.bellenor.cd.app.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.cd.mujvlak.an.R;

public class FjAppWidgetConfigActivityFrom extends AcActivity {

    public static Intent createIntent(Context ctx, int appWidgetId) {
        final Intent intent = new Intent(ctx, FjAppWidgetConfigActivityFrom.class);
        intent.putExtra("BUNDLE_ACTIVITY_PARAM", new AcActivityParam(ctx.getString(R.string.place_from), null, 7, false));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // These flags start the picker in a fresh task, clearing whatever that task held before.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
        // The cancelled result is set before super.onCreate, so leaving the screen without a
        // choice tells the widget host, by the app widget rules, that configuration failed for
        // this id.
        setResult(RESULT_CANCELED, resultValue);

        super.onCreate(savedInstanceState);
    }
}
