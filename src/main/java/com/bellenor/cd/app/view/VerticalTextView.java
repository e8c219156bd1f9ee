/*
 * Shows its text turned a quarter turn so it reads bottom to top, by measuring with width and
 * height swapped and drawing the text itself on a rotated canvas.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {
    private final Rect _bounds = new Rect();
    private int _height;
    private int _width;

    public VerticalTextView(final Context context) {
        super(context);
    }

    public VerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The swapped specs lay the text out as if it were horizontal; swapping the results back
        // makes the view take the rotated box.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        _height = getMeasuredWidth();
        _width = getMeasuredHeight();
        setMeasuredDimension(_width, _height);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.save();
        // After this, x runs upward from the bottom edge, and negative y moves left from the right
        // edge.
        canvas.translate(_width, _height);
        canvas.rotate(-90);

        final Paint paint = getPaint();
        paint.setColor(getTextColors().getDefaultColor());

        final String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), _bounds);
        final int x = getCompoundPaddingLeft();
        // This centers the text across the width: with width 40 and text height 20, y is -10,
        // which puts the baseline 30 px from the left.
        final int y = (_bounds.height() - _width) / 2;

        canvas.drawText(text, x, y, paint);

        canvas.restore();
    }
}
