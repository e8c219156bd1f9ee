/*
 * Fills its bounds with the light primary color and overlays a dark primary zigzag shape along the
 * bottom. The zigzag path is rebuilt only when the bounds change. It starts 3dp above the
 * bottom-left corner, alternates rising and falling segments of width dMax and height h, then runs
 * to the bottom-right corner and closes along the bottom edge. It reports OPAQUE opacity.
 */
package com.bellenor.cd.app.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class DocConditionsSawDrawable extends Drawable {
	private static final String TAG = DocConditionsSawDrawable.class.getSimpleName();
	
	private final Context appContext;
	private final Paint paintLight;
	private final Paint paintDark;
	private final Path sawPath = new Path();
	private final Rect bgBounds = new Rect();
	private final RectF bgBoundsF = new RectF();
	
	public DocConditionsSawDrawable(Context context) {
		this.appContext = context.getApplicationContext(); 
		
		paintLight = new Paint();
		paintLight.setAntiAlias(true);
		paintLight.setStyle(Paint.Style.FILL);
		paintLight.setColor(ContextCompat.getColor(context, R.color.primary_light));

		paintDark = new Paint(paintLight);
		paintDark.setColor(ContextCompat.getColor(context, R.color.primary_normal));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (!bounds.equals(bgBounds)) {
			LogUtils.d(TAG, "draw(): bounds changed: left: " + bounds.left + ", top: " + bounds.top + 
					", right: " + bounds.right + ", bottom: " +  bounds.bottom);
			bgBounds.set(bounds);
			bgBoundsF.set(bounds);
			
			float w = bgBoundsF.width();
			float dMarginTop = ViewUtils.getPixelsFromDp(appContext, 3);
			// Height is clamped to at least 5px. For example, a 40px height with 3dp = 6px at
			// density 2 gives h = 34 and dMax = 23.8, so the peaks reach the top edge.
			float h = Math.max(5, bgBoundsF.height() - dMarginTop); /* 3dp margins */
			float dMax = 0.7f * h;
			boolean plus = true;
			
			sawPath.rewind();
			sawPath.moveTo(bgBounds.left, bgBounds.bottom);
			sawPath.rLineTo(0, -dMarginTop); // 3dp margins
			// x is checked before each segment, so the last tooth can end past the right edge. For
			// example, with w = 100 and dMax = 23.8 there are 5 segments, ending at x = 119 before
			// the lineTo brings the path back to the right corner.
			for (float x = 0; x < w; x += dMax, plus = !plus) {
				if (plus) sawPath.rLineTo(dMax, -h);
				else sawPath.rLineTo(dMax, h);
			}
			
			sawPath.lineTo(bgBoundsF.right, bgBoundsF.bottom);
			sawPath.close();
		}
		
		canvas.save();
		canvas.drawRect(bgBoundsF, paintLight);
		canvas.drawPath(sawPath, paintDark);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
