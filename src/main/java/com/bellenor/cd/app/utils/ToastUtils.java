/*
 * Shows a long toast telling the user the action cannot be performed now.
 */
package com.bellenor.cd.app.utils;

import android.content.Context;
import android.widget.Toast;

import cz.cd.mujvlak.an.R;

public abstract class ToastUtils {
	public static void showToastCantPerformActionNow(Context c) { Toast.makeText(c, c.getString(R.string.toast_cant_perform_action_now), Toast.LENGTH_LONG).show();}

}
