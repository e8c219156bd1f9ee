/*
 * Passes a single Parcelable back as an activity result. It is stored in the result Intent under a
 * key built from this class's name, so setting and reading agree.
 */
package com.bellenor.liban.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

public abstract class ActivityUtils {

    private static final String ACTIVITY_RESULT_PARCELABLE = ActivityUtils.class.getName() + ".ACTIVITY_RESULT_PARCELABLE";

    public static void setResultParcelable(Activity a, int activityFlag, Parcelable res) {
        Intent result = new Intent();
        result.putExtra(ACTIVITY_RESULT_PARCELABLE, res);
        a.setResult(activityFlag, result);
    }

    public static <T extends Parcelable> T getResultParcelable(Intent data) {
        // A null Intent, as when the activity returned no data, yields null.
        return data != null ? data.getParcelableExtra(ACTIVITY_RESULT_PARCELABLE) : null;
    }

}
