/*
 * A custom View that draws one vertical piece of a route diagram: a symbol near the top and a line
 * down to where the next piece's symbol sits. Everything it draws comes from an immutable
 * PathSegmentState, built with its Builder or derived with cloneWithLineAttrs. setState copies the
 * state's colours into the paints and redraws only when the state differs. onDraw centres the
 * column horizontally, moves it right by a fixed detour width when the state marks a detour, and
 * draws the symbol. It then draws a solid, dashed or crossed line between the gaps given by
 * getSymbolOffset. The dashed line can jog sideways into or out of the detour column.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class PathSegment extends View {
	
	/**
	 * Symbol types are 0 none, 1 circle, 2 circle over a background wedge and 3 flag; any other
	 * symbol type throws NotImplementedException while drawing. Line types are 0 none, 1 solid, 2
	 * dashed and 3 crosses; other values draw no line. equals and hashCode cover all twelve
	 * fields, so setState skips any state equal to the current one.
	 */
	public static class PathSegmentState {

		private final int symbolType;
		private final int symbolColor;
		/**
		 * Pixel height of the slot the symbol is centred in; the symbol's y is half of it.
		 */
		private final int symbolRectHeight;
		private final boolean symbolInvisible;	
		private final int lineType;
		private final int lineColor;
		private final boolean detour;
		private final int nextSymbolType;
		/**
		 * Same slot height for the next piece's symbol, measured up from this view's bottom edge.
		 */
		private final int nextSymbolRectHeight;
		private final boolean nextDetour;
		/**
		 * Picks the dashed variant that loops out to the detour column and back near the bottom;
		 * it is read only when detour and nextDetour are equal.
		 */
		private final boolean endDetourStartEnd;
		/**
		 * Colour of the wedge behind symbol type 2. It has no getter and is read directly by
		 * setState.
		 */
		private final int bgColor;
		
		public PathSegmentState(int symbolType, int symbolColor, int symbolRectHeight, boolean symbolInvisible, int lineType, int lineColor,
				boolean detour, int nextSymbolType, int nextSymbolRectHeight, boolean nextDetour, boolean endDetourStartEnd, int bgColor) {
			this.symbolType = symbolType;
			this.symbolColor = symbolColor;
			this.symbolRectHeight = symbolRectHeight;
			this.symbolInvisible = symbolInvisible;				
			this.lineType = lineType;
			this.lineColor = lineColor;
			this.detour = detour;
			this.nextSymbolType = nextSymbolType;
			this.nextSymbolRectHeight = nextSymbolRectHeight;
			this.nextDetour = nextDetour;
			this.endDetourStartEnd = endDetourStartEnd;
			this.bgColor = bgColor;
		}
		
		public int getSymbolType() { return symbolType; }
		public int getSymbolColor() { return symbolColor; }
		public int getSymbolRectHeight() { return symbolRectHeight; }
		public boolean getSymbolInvisible() { return symbolInvisible; }
		public int getLineType() { return lineType; }
		public int getLineColor() { return lineColor; }
		public boolean getDetour() { return detour; }
		public int getNextSymbolType() { return nextSymbolType; }
		public int getNextSymbolRectHeight() { return nextSymbolRectHeight; }
		public boolean getNextDetour() { return nextDetour; }
		public boolean getEndDetourStartEnd() { return endDetourStartEnd; }
	
		/**
		 * Folds every field with 17 and 29, with booleans as 0 or 1, so equal states hash equally;
		 * overflow simply wraps.
		 */
		@Override
		public int hashCode() {
			int result = 17;
			result = 29 * result + symbolType;
			result = 29 * result + symbolColor;
			result = 29 * result + symbolRectHeight;
			result = 29 * result + (symbolInvisible ? 1 : 0);
			result = 29 * result + lineType;
			result = 29 * result + lineColor;
			result = 29 * result + (detour ? 1 : 0);
			result = 29 * result + nextSymbolType;
			result = 29 * result + nextSymbolRectHeight;
			result = 29 * result + (nextDetour ? 1 : 0);
			result = 29 * result + (endDetourStartEnd ? 1 : 0);
			result = 29 * result + bgColor;
			return result;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof PathSegmentState)) return false;
			PathSegmentState state = (PathSegmentState) o;
			return symbolType == state.symbolType
					&& symbolColor == state.symbolColor
					&& symbolRectHeight == state.symbolRectHeight
					&& symbolInvisible == state.symbolInvisible
					&& lineType == state.lineType
					&& lineColor == state.lineColor
					&& detour == state.detour
					&& nextSymbolType == state.nextSymbolType
					&& nextSymbolRectHeight == state.nextSymbolRectHeight
					&& nextDetour == state.nextDetour
					&& endDetourStartEnd == state.endDetourStartEnd
					&& bgColor == state.bgColor;
		}
		
		/**
		 * Copies every field except the line type and colour, which are replaced.
		 */
		public PathSegmentState cloneWithLineAttrs(int lineType, int lineColor) {
			return new PathSegmentState(symbolType, symbolColor, symbolRectHeight, symbolInvisible, lineType, lineColor, detour, nextSymbolType,
					nextSymbolRectHeight, nextDetour, endDetourStartEnd, bgColor);
		}
		
		/**
		 * Fields start at zero or false, except bgColor, which starts white. A builder left
		 * untouched therefore yields no symbol and no line.
		 */
		public static class Builder {
			
			private int symbolType;
			private int symbolColor;
			private int symbolRectHeight;
			private boolean symbolInvisible;	
			private int lineType;
			private int lineColor;
			private boolean detour;
			private int nextSymbolType;
			private int nextSymbolRectHeight;
			private boolean nextDetour;
			private boolean endDetourStartEnd;
			private int bgColor;

			public Builder() {
				bgColor = Color.WHITE;
			}
			
			public int getSymbolType() { return symbolType; }
			public boolean getDetour() { return detour; }
			public boolean getNextDetour() { return nextDetour; }
			public boolean getEndDetourStartEnd() { return endDetourStartEnd; }
			
			public Builder setSymbolType(int value) { symbolType = value; return this; }
			public Builder setSymbolColor(int value) { symbolColor = value; return this; } 
			public Builder setSymbolRectHeight(int value) { symbolRectHeight = value; return this; } 
			public Builder setSymbolInvisible(boolean value) { symbolInvisible = value; return this; } 
			public Builder setLineType(int value) { lineType = value; return this; } 
			public Builder setLineColor(int value) { lineColor = value; return this; } 
			public Builder setDetour(boolean value) { detour = value; return this; } 
			public Builder setNextSymbolType(int value) { nextSymbolType = value; return this; } 
			public Builder setNextSymbolRectHeight(int value) { nextSymbolRectHeight = value; return this; } 
			public Builder setNextDetour(boolean value) { nextDetour = value; return this; } 
			public Builder setEndDetourStartEnd(boolean value) { endDetourStartEnd = value; return this; } 
			public Builder setBgColor(int value) { bgColor = value; return this; } 
			
			public PathSegmentState build() {
				return new PathSegmentState(symbolType, symbolColor, symbolRectHeight, symbolInvisible, lineType, lineColor, detour, nextSymbolType,
						nextSymbolRectHeight, nextDetour, endDetourStartEnd, bgColor);
			}
		}
	}
	
	private final Paint paintSymbolStroke = new Paint();
	private final Paint paintSymbolFill;
	private final Paint paintSymbolBg;
	private final Paint paintLine;
	private final Paint paintCross;
	private final Path path;
	
	/**
	 * Black circle, solid black line and 48-pixel slots, used until setState is first called.
	 */
	private PathSegmentState state = new PathSegmentState(1, Color.BLACK, 48, false, 1, Color.BLACK, false, 1, 48, false, false, Color.WHITE);
	/**
	 * Scales only the circle radius and the flag size, not lines or offsets; each applied state
	 * change resets it to 1.
	 */
	private float symbolScale = 1;
	
	private final float density;
	private final float circleRadius;
	private final RectF circleBgOval;
	private final float flagHeight;
	private final float dashLength1;
	private final float dashLength2;
	private final float crossWidth;
	private final float crossHeight;
	private final float crossSpace;
	/**
	 * Sideways shift of the detour column, 12 dp cut to a whole pixel count.
	 */
	private final int maxDetourWidth;
		
	public PathSegment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paintSymbolStroke.setDither(true);
        paintSymbolStroke.setAntiAlias(true);
        paintSymbolStroke.setStyle(Style.STROKE);
        paintSymbolStroke.setStrokeWidth(ViewUtils.getPixelsFromDp(context, 3));
        paintSymbolStroke.setStrokeCap(Cap.ROUND);
		
        paintSymbolFill = new Paint();
        paintSymbolFill.setDither(true);
        paintSymbolFill.setAntiAlias(true);
        paintSymbolFill.setStyle(Style.FILL);
        
        // Copies the fill paint so it shares dither, anti-alias and fill style; setState later
        // replaces its white with bgColor.
        paintSymbolBg = new Paint(paintSymbolFill);
        paintSymbolBg.setColor(Color.WHITE);
        
        // Copied from the symbol stroke at 3 dp with round caps. setState sets only its colour, so
        // it keeps 3 dp even when the flag thins the symbol stroke.
        paintLine = new Paint(paintSymbolStroke);
                
        path = new Path();
                
        density = getResources().getDisplayMetrics().density;
        circleRadius = 4.5f * density;
        circleBgOval = new RectF();
        flagHeight = ViewUtils.getPixelsFromDp(context, 12);
        dashLength1 = ViewUtils.getPixelsFromDp(context, 5);
        dashLength2 = ViewUtils.getPixelsFromDp(context, 5);
        crossWidth = 6 * density;
        crossHeight = 9 * density;
        crossSpace = 10 * density;
        
        // Also copied from the stroke paint, but 2 dp wide with a fixed restriction colour that
        // setState never changes.
        paintCross = new Paint(paintSymbolStroke);
        paintCross.setStrokeWidth(ViewUtils.getPixelsFromDp(context, 2));
        paintCross.setColor(context.getResources().getColor(R.color.train_restriction));
        
        maxDetourWidth = (int) (12 * density);
	}
	
	public PathSegment(Context context) {
		this(context, null);
	}
	
	public PathSegment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Copies the symbol colour into the stroke and fill paints and the line colour into the line
	 * paint. It then sets the symbol stroke width and the wedge colour, and invalidates only if
	 * the new state differs from the current one.
	 */
	public void setState(PathSegmentState state) {
		if (!EqualsUtils.equalsCheckNull(this.state, state)) {			
			this.state = state;
			symbolScale = 1;
			
			paintSymbolStroke.setColor(state.getSymbolColor());
			paintSymbolFill.setColor(state.getSymbolColor());
			paintLine.setColor(state.getLineColor());
			// flag symbol uses a thinner stroke
			if (state.getSymbolType() == 3)
				paintSymbolStroke.setStrokeWidth(ViewUtils.getPixelsFromDp(getContext(), 2));
			else paintSymbolStroke.setStrokeWidth(ViewUtils.getPixelsFromDp(getContext(), 3));
			paintSymbolBg.setColor(state.bgColor);
			
			invalidate();
		}
	}
	
	/**
	 * Invalidates only on a real change; a later setState with a new state puts the scale back to
	 * 1.
	 */
	public void setSymbolScale(float value) {
		if (symbolScale != value) {
			symbolScale = value;
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		if (state != null) {
			final int viewWidth = getWidth();
			final int viewHeight = getHeight();
			
			// Integer division, so an odd width such as 101 centres at 50, and a 48-pixel slot
			// puts the symbol at y 24.
			final float x = viewWidth / 2;
			float y = state.getSymbolRectHeight() / 2;
			// Column used by both the symbol and the start of the line.
			float realEndX = state.getDetour() ? x + maxDetourWidth : x;
			
			if (!state.getSymbolInvisible()) {
				switch (state.getSymbolType()) {
					case 0: {
						// nic
						break;
					}
					case 1: {
						canvas.drawCircle(realEndX, y, circleRadius * symbolScale, paintSymbolStroke);
						break;
					}
					case 2: {
						// A 120-degree pie from -60 to 60 degrees, facing right, with a half-size
						// of 2.2 circle radii. It is drawn before the circle so the ring sits on
						// top.
						float diameter = circleRadius * 2.2f;
						circleBgOval.set(realEndX - diameter, y - diameter, realEndX + diameter, y + diameter);
						canvas.drawArc(circleBgOval, -60, 120, true, paintSymbolBg);
						canvas.drawCircle(realEndX, y, circleRadius * symbolScale, paintSymbolStroke);
						break;
					}
					case 3: {
						// flag
						float realStartX = realEndX - (1 * density) * symbolScale;
						float realStartY = y - (flagHeight * symbolScale / 2);
						float realEndY = y + (flagHeight * symbolScale / 2);
						
						canvas.drawLine(realStartX, realStartY, realStartX, realEndY, paintSymbolStroke);
						
						realStartY -= 1 * density * symbolScale;
	
						path.rewind();
						path.moveTo(realStartX, realStartY);
						path.lineTo(realStartX + (flagHeight * 0.70f * symbolScale), realStartY + (flagHeight * 0.325f * symbolScale));
						path.lineTo(realStartX, realStartY + (flagHeight * 0.65f * symbolScale));
						path.close();
						canvas.drawPath(path, paintSymbolFill);
	
						break;
					}
					default: throw new Exceptions$NotImplementedException();
				}
			}
			

			// The line runs from just below this symbol to just above the next one. With density
			// 2, a circle and 48-pixel slots, the offset is 9 + 12 = 21, so startY = 24 + 21 = 45.
			// In a 200-pixel view, y becomes 176 and realEndY 155.
			if (state.getLineType() != 0) {
				float startY = y + getSymbolOffset(state.getSymbolType());
				y = viewHeight - (state.getNextSymbolRectHeight() / 2);
				float realEndY = y - getSymbolOffset(state.getNextSymbolType());
				
				// solid line
				if (state.getLineType() == 1) {
					// Shorter than 100 pixels, the line is one path. Longer, it is drawn as two
					// 20-pixel path stubs at the ends plus a drawLine from 10 pixels inside each
					// end, overlapping both stubs.
					if (realEndY - startY < 100) {
						path.rewind();
						path.moveTo(realEndX, startY);
						path.lineTo(realEndX, realEndY);
						canvas.drawPath(path, paintLine);
					}
					else {
						path.rewind();
						path.moveTo(realEndX, startY);
						path.lineTo(realEndX, startY + 20);
						canvas.drawPath(path, paintLine);
						path.rewind();
						path.moveTo(realEndX, realEndY - 20);
						path.lineTo(realEndX, realEndY);
						canvas.drawPath(path, paintLine);
						
						canvas.drawLine(realEndX, startY + 10, realEndX, realEndY - 10, paintLine);
					}
				}
				// dashed line
				else if (state.getLineType() == 2) {
					path.rewind();
					path.moveTo(realEndX, startY);		
					
					// When the detour flag changes between this piece and the next, dashes run
					// down to the top of the next slot. A horizontal dash and gap then jog into or
					// out of the detour column, and drawing continues in the new column.
					if (state.getNextDetour() != state.getDetour()) {
						float realHeight = (viewHeight - state.getNextSymbolRectHeight());
						// Stops while one whole dash plus gap still fits above realHeight, so the
						// jog starts on a dash boundary.
						while (startY + dashLength1 + dashLength2 <= realHeight) {						
							y = startY + dashLength1;
							path.lineTo(realEndX, y);
							canvas.drawPath(path, paintLine);
							path.rewind();
							
							startY = y + dashLength2;
							path.moveTo(realEndX, startY);
						}
						
						float x1;
						if (state.getNextDetour()) x1 = realEndX + dashLength1; else x1 = realEndX - dashLength1;
														
						path.lineTo(x1, startY);
						canvas.drawPath(path, paintLine);
						path.rewind();
						
						if (state.getNextDetour()) x1 += dashLength2; else x1 -= dashLength2;
						path.moveTo(x1, startY);		
						
						if (state.getNextDetour()) realEndX += maxDetourWidth; else realEndX -= maxDetourWidth;
						path.lineTo(realEndX, startY);
						
						// Adding the remainder makes the rest a whole number of dash periods, so
						// after the next gap the last dash ends exactly at realEndY. With 10-pixel
						// dashes and gaps and 47 pixels left, 7 are added, leaving 40; after a
						// 10-pixel gap, 30 remain, which is dash, gap, dash.
						startY += (realEndY - startY) % (dashLength1 + dashLength2);
						path.lineTo(realEndX, startY);
						canvas.drawPath(path, paintLine);
						path.rewind();		
						
						startY += dashLength2;
						path.moveTo(realEndX, startY);										
					}
					else if (state.getEndDetourStartEnd()) {						
						float realHeight = (viewHeight - state.getNextSymbolRectHeight() - (state.getNextSymbolRectHeight() / 9));
						while (startY + dashLength1 + dashLength2 <= realHeight) {						
							startY += dashLength1;
							path.lineTo(realEndX, startY);
							canvas.drawPath(path, paintLine);
							path.rewind();							
							startY += dashLength2;
							path.moveTo(realEndX, startY);							
						}
						
						float x1 = realEndX + dashLength1;												
						path.lineTo(x1, startY);
						canvas.drawPath(path, paintLine);
						path.rewind();
						
						x1 += dashLength2;						
						path.moveTo(x1, startY);		
						
						x1 = realEndX + maxDetourWidth;
						path.lineTo(x1, startY);
						
						startY += ((state.getNextSymbolRectHeight() / 9) - (dashLength2 / 2f));
						path.lineTo(x1, startY);
						startY += dashLength2;
						
						path.moveTo(x1, startY);
						startY += ((state.getNextSymbolRectHeight() / 9) - (dashLength2 / 2f));
						path.lineTo(x1, startY);
						
						// Places the return gap centred at the midpoint between the detour column
						// and the main column.
						float x2 = x1 - (((x1 - realEndX) / 2f) - (dashLength2 / 2f));
						path.lineTo(x2, startY);
						x2 -= dashLength2;
						
						path.moveTo(x2, startY);
						path.lineTo(realEndX, startY);
						
						// Same whole-period alignment as in the detour-change branch, so the final
						// dash ends on realEndY.
						startY += (realEndY - startY) % (dashLength1 + dashLength2);
						path.lineTo(realEndX, startY);
						canvas.drawPath(path, paintLine);
						path.rewind();

						startY += dashLength2;
						path.moveTo(realEndX, startY);
					}
					
					// Alternates dash and gap from startY, with Math.min trimming the last dash at
					// realEndY; nothing is drawn if startY is already past it.
					while (startY < realEndY) {
						y = Math.min(startY + dashLength1, realEndY);
						path.lineTo(realEndX, y);
						canvas.drawPath(path, paintLine);
						path.rewind();
						
						startY = y + dashLength2;
						path.moveTo(realEndX, startY);

					}
				}
				// train restriction crosses
				else if (state.getLineType() == 3) {					
					// Each cross is two diagonals over crossWidth by crossHeight, with half a
					// crossSpace above and below. At density 2 one cross takes 10 + 18 + 10 = 38
					// pixels, and the loop stops once a further cross would not fit above
					// realEndY.
					while (startY < realEndY - crossHeight - (crossSpace / 2f)) {
						y = startY + (crossSpace / 2f);
						
						path.rewind();
						path.moveTo(realEndX - (crossWidth / 2f), y);		
						path.lineTo(realEndX + (crossWidth / 2f), y + crossHeight);		
						canvas.drawPath(path, paintCross);
						
						path.rewind();
						path.moveTo(realEndX + (crossWidth / 2f), y);		
						path.lineTo(realEndX - (crossWidth / 2f), y + crossHeight);		
						canvas.drawPath(path, paintCross);
						
						startY = y + (crossHeight + (crossSpace / 2));
					}
				}
			}
		}
	}
	
	/**
	 * Pixel gap between a symbol's centre and the line end: 4 dp with no symbol, the circle radius
	 * plus 6 dp for both circle types, and half the flag height plus 6 dp for the flag. It ignores
	 * symbolScale, so a scaled symbol keeps the same gap, and other types throw.
	 */
	private float getSymbolOffset(int symbolType) {
		switch (symbolType) {
			case 0: {
				return 4 * density;
			}
			case 1:
			case 2: {
				return circleRadius + (6 * density);
			}
			case 3: {
				return (flagHeight / 2f) + (6 * density);
			}
			default: throw new Exceptions$NotImplementedException();
		} 
	}
	
}
