/*
 * Draws a horizontal line across the vertical middle of the view with an arrowhead at the right
 * end, plus a second head at the left end when the bidirectional attribute is set. Color and
 * direction are read once in init, and onDraw refills one reused Path on every pass and strokes
 * it.
 */
package cz.miletec.dukapka.mobile.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cz.miletec.dukapka.mobile.R;

public class ArrowView extends View {

    private Paint mArrowPaint = new Paint();
    private Path mPath;
    /**
     * The starting value is always replaced in init by the padding_small dimension, which sets how
     * far each arrowhead wing reaches horizontally, in pixels.
     */
    private int mArrowEnd = 30;
    private boolean bidirectional = false;

    public ArrowView(Context context) {
        super(context);
        init(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ArrowView(Context context, AttributeSet attrs, int deffStyleAttr) {
        super(context, attrs, deffStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Resources res = context.getResources();
        mArrowEnd = res.getDimensionPixelSize(R.dimen.padding_small);
        mPath = new Path();

        int arrowColor = Color.BLACK;

        if(attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DukArrowView);
            arrowColor = ta.getColor(R.styleable.DukArrowView_arrowColor, Color.BLACK);
            bidirectional = ta.getBoolean(R.styleable.DukArrowView_bidirectional, false);
            ta.recycle();
        }

        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(2);
        mArrowPaint.setColor(arrowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Polovina výšky určuje vodorovnou osu šipky
        int height = getHeight() / 2;
        int width = getWidth();

        // rewind empties the path but keeps its storage, since the path is refilled on every draw.
        mPath.rewind();
        // Začínáme na levém okraji ve středu výšky
        mPath.moveTo(0, getHeight() / 2);
        // Each wing starts at the tip, and moving back to the tip afterwards makes the next
        // segment start there instead of at the wing's end. Wings end at half and one and a half
        // times the half-height: for a 40 px tall view, height is 20, so the wings end at y 10 and
        // 30.
        if(bidirectional) {
            mPath.lineTo(mArrowEnd, height + height / 2);
            mPath.moveTo(0, getHeight() / 2);
            mPath.lineTo(mArrowEnd, height - height / 2);
            mPath.moveTo(0, getHeight() / 2);
        }

        // Do X-ové
        mPath.lineTo(width, getHeight() / 2);
        // Dolů
        mPath.lineTo(width - mArrowEnd, height + height / 2);
        // Zpátky nahoru
        mPath.moveTo(width, getHeight() / 2);
        // Po šipce nahoru
        mPath.lineTo(width - mArrowEnd, height - height / 2);

        canvas.drawPath(mPath, mArrowPaint);
        super.onDraw(canvas);
    }
}
