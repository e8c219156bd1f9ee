/*
 * A padded linear layout that records the canvas's hardware-acceleration flag and maximum bitmap
 * size on its first draw. It then runs pendingRunnable once, so work that needs those limits can
 * wait for them.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.bellenor.liban.view.PaddedLinearLayout;

public class PaddedLinearLayoutWtMaxBitmapSizeCheck extends PaddedLinearLayout {
	public boolean isHardwareAccelerated = false;
	public int maxBitmapWidth = -1;
	public int maxBitmapHeight = -1;
	public Runnable pendingRunnable;

	public PaddedLinearLayoutWtMaxBitmapSizeCheck(Context context) {
		super(context);
	}
	
	public PaddedLinearLayoutWtMaxBitmapSizeCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// canvas limits are read on the first draw, then the pending runnable is run once
		if (maxBitmapHeight < 0) {
			isHardwareAccelerated = canvas.isHardwareAccelerated();			
			maxBitmapHeight = canvas.getMaximumBitmapHeight();
			maxBitmapWidth = canvas.getMaximumBitmapWidth();
			if (pendingRunnable != null) {
				// The field is cleared before running, and a runnable set after the first draw is
				// never run here.
				Runnable r = pendingRunnable;
				pendingRunnable = null;
				r.run();
			}
		}
	}
}
