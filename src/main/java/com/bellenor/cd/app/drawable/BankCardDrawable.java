/*
 * Renders a card-like tile: a rounded rectangle filled with a diagonal gradient from the given
 * color to a darker shade, two translucent white diagonal stripes across the top-left corner, and
 * a single line of text near the bottom left, ellipsized to fit. Every size, shader and path comes
 * from the bounds and is cached. draw rebuilds them only when getBounds() differs from the last
 * bounds seen, then paints the background, both stripes and the text in that order.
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
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class BankCardDrawable extends Drawable {
	private static final String TAG = BankCardDrawable.class.getSimpleName();
	
	private final Context appContext;
	private final float cardCornerRadius;
	
	private CharSequence textEllipsized;
	private final TextPaint paintText;
	private String text;
	private float textOffsetX;
	private float textOffsetY;
	
	private final Paint paintBg;
	private final Paint paintReflection1;
	private final Paint paintReflection2;
	
	private int cardColor1, cardColor2;
	private final Path pathReflection1 = new Path();
	private final Path pathReflection2 = new Path();
	private float reflectionOffset1, reflectionOffset2;
	private float reflectionHalfWidth;
	
	private final Rect bgBounds = new Rect();
	private final RectF bgBoundsF = new RectF();

	public BankCardDrawable(Context context, String text, int cardColor1) {
		this.appContext = context.getApplicationContext();
		
		this.text = text;
		
		this.cardColor1 = cardColor1;
		// The darker end of the gradient subtracts 20 from each channel, clamped at 0. For
		// example, rgb(100, 10, 200) becomes (80, 0, 180). Color.rgb makes the result opaque
		// whatever the input alpha was.
		cardColor2 = Color.rgb(Math.max(0, Color.red(cardColor1) - 20), Math.max(0, Color.green(cardColor1) - 20), Math.max(0, Color.blue(cardColor1) - 20));
		// A 6.7dp corner radius, kept as an unrounded float in pixels.
		cardCornerRadius = context.getResources().getDisplayMetrics().density * 6.7f;

		paintBg = new Paint();
		paintBg.setAntiAlias(true);
		paintBg.setStyle(Paint.Style.FILL);
		
		paintReflection1 = new Paint();
		paintReflection1.setAntiAlias(true);
		paintReflection1.setStyle(Paint.Style.FILL);
		
		// Copies the antialias flag and fill style. Each reflection paint gets its own shader in
		// draw.
		paintReflection2 = new Paint(paintReflection1);
		
		paintText = new TextPaint();
		// Only these two exact ARGB values get R.color.text_primary. Any other value, including
		// the same RGB with a different alpha, gets opaque white text.
		paintText.setColor(cardColor1 == 0xFFD7CCC8 || cardColor1 == 0xFF4DD0E1 ? ContextCompat.getColor(appContext, R.color.text_primary) : 0xFFFFFFFF);
		paintText.setAntiAlias(true);
		paintText.setStyle(Paint.Style.FILL);
	}
	
	@Override public int getIntrinsicHeight() {
		return ViewUtils.getPixelsFromDp(appContext, 112);
	}
		
	@Override public int getIntrinsicWidth() {
		return ViewUtils.getPixelsFromDp(appContext, 176);
	}

	@Override public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// bgBounds starts as an empty Rect, so the first draw with non-empty bounds fills every
		// cache. Later draws with unchanged bounds reuse them.
		if (!bounds.equals(bgBounds)) {
			LogUtils.d(TAG, text + ": draw(): bounds changed: left: " + bounds.left + ", top: " + bounds.top + 
					", right: " + bounds.right + ", bottom: " +  bounds.bottom);
			bgBounds.set(bounds);
			bgBoundsF.set(bounds);
			
			paintBg.setShader(new LinearGradient(bgBoundsF.left, bgBoundsF.top, bgBoundsF.right, bgBoundsF.bottom, cardColor1, cardColor2, Shader.TileMode.CLAMP));
			
			float cardW = bgBoundsF.width();
			// Stripe positions scale with the card width. For example, at a width of 352px the
			// offsets are 82.0 and 147.8 and the half-width is 22.0.
			reflectionOffset1 = 0.233f * cardW;
			reflectionOffset2 = 0.42f * cardW;
			reflectionHalfWidth = 0.0625f * cardW;
			
			// The gradient runs from the stripe's top-edge end to its left-edge end and fades from
			// more opaque white to nearly transparent white.
			paintReflection1.setShader(new LinearGradient(bgBoundsF.left + reflectionOffset1 + reflectionHalfWidth, bgBoundsF.top, bgBoundsF.left, bgBoundsF.top + reflectionOffset1 + reflectionHalfWidth, 0x36FFFFFF, 0x05FFFFFF, Shader.TileMode.CLAMP));
			paintReflection2.setShader(new LinearGradient(bgBoundsF.left + reflectionOffset2 + reflectionHalfWidth, bgBoundsF.top, bgBoundsF.left, bgBoundsF.top + reflectionOffset2 + reflectionHalfWidth, 0x36FFFFFF, 0x05FFFFFF, Shader.TileMode.CLAMP));

			pathReflection1.rewind();
			// The stripe is a 45-degree band. It runs along the top edge from offset - halfWidth
			// to offset + halfWidth, then diagonally to the left edge at offset + halfWidth down,
			// then up by 2 * halfWidth. With offset 82 and half-width 22, it spans x 60..104 on
			// the top edge and y 104..60 on the left edge.
			pathReflection1.moveTo(bgBoundsF.left + reflectionOffset1 - reflectionHalfWidth, bgBoundsF.top);
			pathReflection1.rLineTo(2 * reflectionHalfWidth, 0);
			pathReflection1.lineTo(bgBoundsF.left, bgBoundsF.top + reflectionOffset1 + reflectionHalfWidth);
			pathReflection1.rLineTo(0, -2 * reflectionHalfWidth);
			pathReflection1.close();
			
			pathReflection2.rewind();
			pathReflection2.moveTo(bgBoundsF.left + reflectionOffset2 - reflectionHalfWidth, bgBoundsF.top);
			pathReflection2.rLineTo(2 * reflectionHalfWidth, 0);
			pathReflection2.lineTo(bgBoundsF.left, bgBoundsF.top + reflectionOffset2 + reflectionHalfWidth);
			pathReflection2.rLineTo(0, -2 * reflectionHalfWidth);
			pathReflection2.close();
			
			// Text size is 6% of the width, for example 21.12px for a 352px card.
			paintText.setTextSize(0.06f * cardW);
			textOffsetX = bgBoundsF.left + 0.091f * cardW;
			textOffsetY = bgBoundsF.top + 0.8f * bgBoundsF.height();
			// The left inset is subtracted twice, so the right margin equals the left one. For a
			// 352px width, the inset of about 32px leaves roughly 288px before the text is cut
			// with an ellipsis.
			textEllipsized = TextUtils.ellipsize(text, paintText, bounds.width() - 2 * (textOffsetX - bounds.left), TextUtils.TruncateAt.END);
		}
		
		canvas.drawRoundRect(bgBoundsF, cardCornerRadius, cardCornerRadius, paintBg);
		canvas.drawPath(pathReflection1, paintReflection1);
		canvas.drawPath(pathReflection2, paintReflection2);
		canvas.drawText(textEllipsized, 0, textEllipsized.length(), textOffsetX, textOffsetY, paintText);
	}

	@Override public void setAlpha(int alpha) {
	}

	@Override public void setColorFilter(ColorFilter cf) {
	}

	@Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
