/*
 * Draws a ticket-shaped tile. It is a rounded rectangle with a diagonal gradient from the given
 * color to a shade 30 darker per channel, a translucent dark header band across the top, and a
 * column of white circles centered on the left edge. The outline path, shader and circle path are
 * cached and rebuilt only when the bounds change. Each draw clips to the rounded outline, so the
 * corners and the left halves of the circles are cut away, then paints the background, the header
 * and the circles. Intrinsic size is 176x112dp.
 */
package com.bellenor.cd.app.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class TicketDrawable extends Drawable {
	private static final String TAG = TicketDrawable.class.getSimpleName();
	
	private final Context appContext;
	private final Paint paintBg;
	private final Paint paintHeader;
	private final float cardCornerRadius;
	private final int headerHeight;
	private final float circleDiameter;
	private final float circleMargin;

	private final Paint circlePaint;
	
	private int cardColor1;
	private int cardColor2;
	
	private final Rect bgBounds = new Rect();
	private final RectF bgBoundsF = new RectF();
	private final RectF headerBoundsF = new RectF();
	private final Path clipPath = new Path();
	private final Path circlePath = new Path();

	public TicketDrawable(Context context, int cardColor1) {
		this.appContext = context.getApplicationContext();

		this.cardColor1 = cardColor1;
		// Each channel drops by 30, clamped at 0. For example, (40, 20, 200) becomes (10, 0, 170),
		// always opaque.
		cardColor2 = Color.rgb(Math.max(0, Color.red(cardColor1) - 30), Math.max(0, Color.green(cardColor1) - 30), Math.max(0, Color.blue(cardColor1) - 30));
		cardCornerRadius = context.getResources().getDisplayMetrics().density * 6.7f;
		// getDimensionPixelOffset truncates the dimension to whole pixels.
		headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.line_height_large);

		paintBg = new Paint();
		paintBg.setAntiAlias(true);
		paintBg.setStyle(Paint.Style.FILL);
		
		paintHeader = new Paint(paintBg);
		// A translucent black overlay that darkens the header over the gradient.
		paintHeader.setColor(0x18000000);

		circleDiameter = ViewUtils.getPixelsFromDp(context, 16);
		circleMargin = ViewUtils.getPixelsFromDp(context, 8);
		circlePaint = new Paint(paintBg);
		circlePaint.setColor(Color.WHITE);
	}
	
	@Override public int getIntrinsicHeight() {
		return ViewUtils.getPixelsFromDp(appContext, 112);
	}
		
	@Override public int getIntrinsicWidth() {
		return ViewUtils.getPixelsFromDp(appContext, 176);
	}

	@Override public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (!bounds.equals(bgBounds)) {
			LogUtils.d(TAG, "draw(): bounds changed: left: " + bounds.left + ", top: " + bounds.top + 
					", right: " + bounds.right + ", bottom: " +  bounds.bottom);
			bgBounds.set(bounds);
			bgBoundsF.set(bounds);
			
			paintBg.setShader(new LinearGradient(bgBoundsF.left, bgBoundsF.top, bgBoundsF.right, bgBoundsF.bottom, cardColor1, cardColor2, Shader.TileMode.CLAMP));
			// headerHeight is used as an offset from bounds.top.
			headerBoundsF.set(bgBoundsF.left, bgBoundsF.top, bgBoundsF.right, bgBoundsF.top + headerHeight);
			
			float cardW = bgBoundsF.width();
			float cardH = bgBoundsF.height();
			// Holds the length of the straight top and bottom edges between the two corner curves:
			// the width minus two radii.
			float horCardCornerRadius = (cardW - 2 * cardCornerRadius);

			clipPath.rewind();
			// The outline is traced counterclockwise from the right edge just below the top-right
			// corner. Each corner is a quadratic curve whose control point is the actual corner.
			// close() supplies the right edge.
			clipPath.moveTo(bgBounds.right, bgBounds.top + cardCornerRadius);
			clipPath.rQuadTo(0, -cardCornerRadius, -cardCornerRadius, -cardCornerRadius);
			clipPath.rLineTo(-horCardCornerRadius, 0);
			clipPath.rQuadTo(-cardCornerRadius, 0, -cardCornerRadius, cardCornerRadius);
			clipPath.rLineTo(0, cardH - 2 * cardCornerRadius);
			clipPath.rQuadTo(0, cardCornerRadius, cardCornerRadius, cardCornerRadius);
			clipPath.rLineTo(horCardCornerRadius, 0);
			clipPath.rQuadTo(cardCornerRadius, 0, cardCornerRadius, -cardCornerRadius);
			clipPath.close();
			
			// circleCount is the whole number of slots of margin + diameter that fit the height,
			// and horMargin splits the remainder. For example, at density 2 a 224px height with
			// 32px circles and 16px margins gives 4 slots using 192px and 16px left over at the
			// top and bottom.
			int circleCount = (int) (cardH / (circleMargin + circleDiameter));
			float horMargin = (cardH - circleCount * (circleMargin + circleDiameter)) / 2f;
			
			circlePath.rewind();
			for (int x = 0; x < circleCount; x++) {
				// Each circle is centered in its slot. In the example above, the centers fall at y
				// = 40, 88, 136 and 184 from the top. The x center is the left edge, so only the
				// right half survives the clip.
				circlePath.addCircle(bgBoundsF.left,
						bgBoundsF.top + horMargin + x * (circleDiameter + circleMargin) + circleDiameter / 2f + circleMargin / 2f, /* margin */
						circleDiameter / 2f, Path.Direction.CW);  
			}
		}
		
		canvas.save();
		// Clipping removes the area outside the rounded corners and trims the circles to half
		// discs.
		canvas.clipPath(clipPath);
		canvas.drawRect(bgBoundsF, paintBg);
		canvas.drawRect(headerBoundsF, paintHeader);
		canvas.drawPath(circlePath, circlePaint);
		canvas.restore();
	}

	@Override public void setAlpha(int alpha) {
	}

	@Override public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Reported as translucent because the clipped corners leave transparent pixels.
	 */
	@Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
