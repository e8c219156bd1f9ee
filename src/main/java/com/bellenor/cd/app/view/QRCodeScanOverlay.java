/*
 * Draws a translucent black shade over the whole view except for a centered square, which is
 * outlined in the accent colour to frame the scan area. The square's side is the shorter view
 * dimension minus the padding on both ends. It is recomputed in onDraw only when the size changes.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class QRCodeScanOverlay extends View  {

	private final int squarePadding;
	private final Paint paintSquare;

	private final Rect squareRect = new Rect();
	private int viewWidth;
	private int viewHeight;


	public QRCodeScanOverlay(Context context) {
		this(context, null);
	}

	public QRCodeScanOverlay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QRCodeScanOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.paintSquare = new Paint();
		paintSquare.setDither(true);
		paintSquare.setAntiAlias(true);
		paintSquare.setStyle(Paint.Style.STROKE);
		paintSquare.setStrokeWidth(ViewUtils.getPixelsFromDp(context, 1));
		paintSquare.setColor(ContextCompat.getColor(context, R.color.accent));

		this.squarePadding = ViewUtils.getPixelsFromDp(context, 16);
	}

	/**
	 * The padding is 16dp in pixels, so callers can line their own views up with the square.
	 */
	public int getSquarePadding() {
		return squarePadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();
		// For w=1080, h=1920 and a padding of 48: L=48, R=1032, side=984, T=(1920-984)/2=468,
		// B=1452.
		if (viewWidth != w || viewHeight != h) {
			int L;
			int T;
			int R;
			int B;
			if (w <= h) {
				L = squarePadding;
				R = w - squarePadding;
				int side = R - L;
				T = (h - side) / 2;
				B = T + side;
			} else {
				T = squarePadding;
				B = h - squarePadding;
				int side = B - T;
				L = (w - side) / 2;
				R = L + side;
			}
			squareRect.set(L, T, R, B);
			viewWidth = w;
			viewHeight = h;
		}

		canvas.save();
		// The DIFFERENCE clip keeps the square out of the shaded area; restoring before drawRect
		// keeps the outline from being clipped.
		canvas.clipRect(squareRect, Region.Op.DIFFERENCE);
		canvas.drawColor(0xB2000000);
		canvas.restore();

		canvas.drawRect(squareRect, paintSquare);
	}
}
