package com.bellenor.cd.app.html;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its text in the timetable symbol font (CustomHtml.getTtFontTypeface).
 * The family name is kept for TypefaceSpan (parcelling, fallback); drawing and measuring use the
 * given typeface, keeping any bold/italic style the text already has.
 */
public class TtFontTypefaceSpan extends TypefaceSpan
{
	private final Typeface typeface;

	public TtFontTypefaceSpan(String family, Typeface typeface)
	{
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		apply(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		apply(paint, typeface);
	}

	private static void apply(Paint paint, Typeface tf)
	{
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();
		// Styles the typeface itself lacks are faked: bold by a thicker stroke, italic by skewing.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
		if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
		paint.setTypeface(tf);
	}
}
