/*
 * Draws a filled circular badge with a centered white label, plus a 2dp outline when a stroke
 * color other than Integer.MIN_VALUE is given. Radius, stroke width and text size are converted
 * from dp once in the constructor, and the label is measured there too. Each draw places a square
 * of 2 * radius inside the bounds with Gravity.apply, then paints the fill, the optional outline
 * and the text in that order.
 */
package com.bellenor.cd.app.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.bellenor.liban.utils.ViewUtils;

public class BadgeDrawable extends Drawable {
	private int gravity;
	
	private final Paint paintBadge, optPaintBadgeStroke;
	private final Paint paintText;
	private int radius, strokeWidth;
	
	private final Rect textBounds = new Rect();
	private String text;
	
	private final Rect tmpBounds = new Rect();
	
	public BadgeDrawable(Context ctxt, String text, int bgBadgeColor, int optStrokeColor) {
		this.text = text;
		this.paintBadge =  new Paint();
		paintBadge.setColor(bgBadgeColor);
		paintBadge.setAntiAlias(true);
		paintBadge.setStyle(Paint.Style.FILL);
		
		// Integer.MIN_VALUE means "no outline"; strokeWidth then stays 0, so the intrinsic size is
		// just the circle's diameter.
		if (optStrokeColor == Integer.MIN_VALUE) {
			optPaintBadgeStroke = null;
			strokeWidth = 0;
		} else {
			strokeWidth = ViewUtils.getPixelsFromDp(ctxt, 2);
			optPaintBadgeStroke =  new Paint();
			optPaintBadgeStroke.setColor(optStrokeColor);
			optPaintBadgeStroke.setAntiAlias(true);
			optPaintBadgeStroke.setStyle(Paint.Style.STROKE);
			optPaintBadgeStroke.setStrokeWidth(strokeWidth);
		}
		
		paintText = new Paint(); 
		paintText.setColor(0xFFFFFFFF);
		paintText.setTextSize(ViewUtils.getPixelsFromDp(ctxt, 11));
		paintText.setAntiAlias(true);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setTextAlign(Paint.Align.CENTER);
		
		radius = ViewUtils.getPixelsFromDp(ctxt, 9);
		// The measured text height is used in draw to push the baseline down by half that height,
		// so the glyphs sit roughly centered vertically.
		paintText.getTextBounds(text, 0, text.length(), textBounds);
	}
	
	@Override public int getIntrinsicHeight() {
		// Width and height match. For example, at density 2 the radius is 18px and the stroke is
		// 4px, giving 36 + 8 = 44px.
		return radius * 2 + strokeWidth * 2;
	}
		
	@Override public int getIntrinsicWidth() {
		return radius * 2 + strokeWidth * 2;
	}

	@Override public void draw(Canvas canvas) {
		// The box is 2 * radius and leaves out the stroke; tmpBounds is reused so that no Rect is
		// allocated on each draw.
		Gravity.apply(gravity, radius * 2, radius * 2, getBounds(), tmpBounds);
		
		canvas.drawCircle(tmpBounds.centerX(), tmpBounds.centerY(), radius, paintBadge);
		if (optPaintBadgeStroke != null) {
			canvas.drawCircle(tmpBounds.centerX(), tmpBounds.centerY(), radius, optPaintBadgeStroke);
		}
		// Align.CENTER makes x the horizontal center of the label. The baseline is the box center
		// plus half the measured text height.
		canvas.drawText(text, tmpBounds.left + tmpBounds.width() / 2, tmpBounds.top + tmpBounds.height() / 2 + (textBounds.bottom - textBounds.top) / 2, paintText);
	}

	@Override public void setAlpha(int alpha) {
	}

	@Override public void setColorFilter(ColorFilter cf) {
	}

	@Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
	
}
