package com.bellenor.cd.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers of the journey/train/station job tests: texts on screen, waiting for background calls. */
final class J2Views {
	interface Cond { boolean ok() throws Exception; }

	/** Runs the main looper until the condition holds (IPWS calls run on background threads), up to 10 s. */
	static void waitFor(Cond c) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(getMainLooper()).idle();
			if (c.ok()) return;
			Thread.sleep(100);
		}
		fail("timed out");
	}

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
