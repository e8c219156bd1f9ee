/*
 * Draws a drawable in place of a run of text, padding it on all four sides and sitting its lower
 * edge at the baseline shifted by paddingBottom. getSize reserves the drawable's width plus
 * horizontal padding and stretches the line metrics so the padded image fits; draw then positions
 * the drawable at that offset.
 */
package com.bellenor.cd.app.html;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class CustomImageSpan extends ReplacementSpan
{
	private final Drawable img;
	private final int paddingLeft, paddingTop, paddingRight, paddingBottom;

	public CustomImageSpan(Drawable img, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
	{
		super();
		this.img = img;
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
    	if (fm != null)
    	{
            Paint.FontMetricsInt fmOrig = paint.getFontMetricsInt();
            
            // Negative height above the baseline the image needs, padding included.
            int offsetTotal = -(img.getIntrinsicHeight() + paddingTop + paddingBottom);
            
            fm.ascent = Math.min(offsetTotal, fmOrig.ascent);
            fm.top = Math.min(offsetTotal, fmOrig.top);
            
            // A negative paddingBottom pushes the image below the baseline, so descent and bottom
            // grow to that depth; for -2 they become at least 2.
            fm.descent = Math.max(0, Math.max(-paddingBottom, fmOrig.descent));
            fm.bottom = Math.max(0, Math.max(-paddingBottom, fmOrig.bottom));
        }
    	
        return img.getIntrinsicWidth() + paddingLeft + paddingRight;
    }
    
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
    	// paddingTop only reserves room in getSize; the image's vertical position depends on
    	// paddingBottom alone.
    	int imgLeft = Math.round(x + paddingLeft);
    	int imgTop = y - img.getIntrinsicHeight() - paddingBottom;
    	
    	img.setBounds(imgLeft, imgTop, imgLeft + img.getIntrinsicWidth(), imgTop + img.getIntrinsicHeight());
    	
    	img.draw(canvas);
    }
}
