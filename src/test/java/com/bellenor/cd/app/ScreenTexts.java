package com.bellenor.cd.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Small helpers of the journey/train/station job tests: texts on screen. */
final class ScreenTexts {
	/** The texts of all visible TextViews under v, one a line. */
	static String allText(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
	}
}
