/*
 * Draws a horizontal row of numbered circles joined by short lines, one per step, with every step
 * up to currentStep in the dark paint and the rest in the light one. The two setters store their
 * value and invalidate only when it changes, so onDraw picks it up on the next pass. onMeasure and
 * onDraw use the same height sum of text ascent, text padding, circle diameter and bottom padding,
 * so the measured height fits the block that onDraw centers.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class BpStepsView extends View {
	
	/**
	 * The dark paint is built as a copy of the light one, so both share stroke width, round caps
	 * and anti-aliasing and differ only in colour.
	 */
	private final Paint paintLight, paintDark;
	private final float textHeigth;
	private final TextPaint textPaint;
	private final int maxWidth, paddingHor, textPadding;
	private final Paint.FontMetrics fontMetrics;
	private final int circleRadius, linePadding, bottomPadding;
	/**
	 * Both are 1-based: a step numbered n is dark when n <= currentStep, so 0 leaves every step
	 * light and any value >= stepsCount makes every step dark.
	 */
	private int stepsCount = 1, currentStep = 1;

    public BpStepsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BpStepsView, defStyle, 0);

			// TypedArray index 1 feeds the step count and index 0 the current step; either falls
			// back to 1 when absent.
			stepsCount = a.getInteger(1, stepsCount);
			currentStep = a.getInteger(0, currentStep);

			a.recycle();
		}

		this.setBackgroundResource(R.drawable.bg_form);

		paintLight = new Paint();
		paintLight.setDither(true);
		paintLight.setAntiAlias(true);
		paintLight.setStyle(Paint.Style.STROKE);
		paintLight.setStrokeWidth(ViewUtils.getPixelsFromDp(context, 3));
		paintLight.setStrokeCap(Paint.Cap.ROUND);
		paintLight.setColor(getResources().getColor(android.R.color.white));

		paintDark = new Paint(paintLight);
		paintDark.setColor(getResources().getColor(R.color.text_primary));

		textHeigth = getResources().getDimension(R.dimen.text_medium);

		textPaint = new TextPaint();
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textHeigth);
		textPaint.setColor(getResources().getColor(android.R.color.white));

		maxWidth = getResources().getDimensionPixelSize(R.dimen.form_max_width);
		paddingHor = ViewUtils.getPixelsFromDp(context, 25);
		textPadding = ViewUtils.getPixelsFromDp(context, 10);
		fontMetrics = textPaint.getFontMetrics();
		circleRadius = ViewUtils.getPixelsFromDp(context, 5);
		// Each connecting line stops linePadding short of both circle centres, leaving a gap of 8
		// dp beyond each circle's edge.
		linePadding = circleRadius + ViewUtils.getPixelsFromDp(context, 8);
		bottomPadding = circleRadius + ViewUtils.getPixelsFromDp(context, 6);
	}

    public BpStepsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }	
    
    public BpStepsView(Context context) {
        this(context, null);
    }
	
	public int getStepsCount() {
		return stepsCount;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public void setStepsCount(int stepsCount) {
		if (this.stepsCount != stepsCount) {
			this.stepsCount = stepsCount;
			invalidate();
		}
	}

	public void setCurrentStep(int currentStep) {
		if (this.currentStep != currentStep) {
			this.currentStep = currentStep;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// as high as the numbers and circles that onDraw draws, plus the padding
		int h = (int)Math.ceil(-fontMetrics.ascent + textPadding + circleRadius * 2 + bottomPadding) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Context context = this.getContext();
		int w = getWidth(), h = getHeight(), x = 0, pad = 0;

		// On wide screens the drawing area is capped at maxWidth and centred: for w = 1000 and
		// maxWidth = 600, pad is 200 and the first circle sits at 200 + paddingHor.
		if (w > maxWidth) {
			pad = (w - maxWidth) / 2;
			w = maxWidth;
		}
		
		x += pad + paddingHor;

		// vertically center the block of numbers and circles
		float top = (h - (-fontMetrics.ascent + textPadding + circleRadius * 2 + bottomPadding)) / 2f;
		float y = top - fontMetrics.ascent;

		float circleY = y + textPadding + circleRadius;
		// Dividing by at least 5 keeps a single step from dividing by zero, and means fewer than
		// six steps do not stretch across the row. With 3 steps the spacing is a fifth of the
		// inner width, so the circles fill only the left two fifths; from 6 steps on, the last
		// circle lands on the right inset.
		float step = (w - paddingHor * 2) / (float) (Math.max(6, stepsCount) - 1);
		
		for (int i = 0; i < stepsCount; i++) {
			Paint paint = (i + 1) <= currentStep ? paintDark : paintLight;
			
			// The line leading into circle i uses circle i's paint and is drawn before x advances,
			// from the previous centre plus linePadding to the next centre minus linePadding.
			if (i > 0) {
				canvas.drawLine(x + linePadding, circleY, x + step - linePadding, circleY, paint);
				x += step;
			}
			
			canvas.drawCircle(x, circleY, circleRadius, paint);
			
			String text = String.valueOf(i + 1);			
			float textWidth = textPaint.measureText(text);
			// Text is drawn at baseline y, centred on the circle by its measured width, always in
			// the white text paint whatever the step's state.
			canvas.drawText(text, x - textWidth / 2f, y, textPaint);
		}
	}

}
