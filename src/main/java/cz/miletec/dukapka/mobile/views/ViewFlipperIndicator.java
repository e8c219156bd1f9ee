/*
 * Draws a vertical column of small filled squares over the flipper, one per child, with the
 * displayed child's square in the accent color. dispatchDraw paints the children first and the
 * squares on top, and getRectangleCenter and getAllRectanglesHeight place the column's centers so
 * it sits in the vertical middle.
 */
package cz.miletec.dukapka.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import cz.miletec.dukapka.mobile.R;
import cz.miletec.dukapka.mobile.utils.Utils;

public class ViewFlipperIndicator extends ViewFlipper {

    private Paint mPaintCurrent = new Paint();
    private Paint mPaintNormal;
    private int mRectangleSize;
    private int mRectanglePadding;
    private int mImagesSize;

    public ViewFlipperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintCurrent.setColor(ContextCompat.getColor(context, R.color.duk_colorAppGreen));
        mPaintNormal = new Paint();
        mPaintNormal.setColor(ContextCompat.getColor(context, R.color.duk_guide_indicator_inactive));

        mRectangleSize = (int) getResources().getDimension(R.dimen.page_indicator_default_rectangle_size);
        mRectanglePadding = (int) getResources().getDimension(R.dimen.page_indicator_default_rectangle_padding);
        mImagesSize = Utils.getInspectionImageSize(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The column's x center is a quarter of the leftover width in from the right edge: a width
        // of 1000 and an image size of 600 give 900.
        float mScallopPositionCenter = getWidth() - (getWidth() - mImagesSize) / 4f;
        float rectanglesStartPositionX = mScallopPositionCenter - mRectangleSize;
        float rectanglesEndPositionX = mScallopPositionCenter + mRectangleSize;
        canvas.save();
        for (int i = 0; i < getChildCount(); i++) {
            float rectanglePositionY = getRectangleCenter(i);
            // Only the square whose index equals getDisplayedChild gets the accent paint, so it
            // follows the flipper as it changes child.
            Paint paint = i == getDisplayedChild() ? mPaintCurrent : mPaintNormal;
            canvas.drawRect(rectanglesStartPositionX, rectanglePositionY + mRectangleSize, rectanglesEndPositionX, rectanglePositionY - mRectangleSize, paint);

        }
        canvas.restore();
    }

    private float getRectanglePadding(int index) {
        return mRectanglePadding * index + mRectangleSize * 2 * index;
    }

    private float getRectangleCenter(int index) {
        // Each square spans twice mRectangleSize, and item i moves down by i squares plus i gaps.
        // With height 400, size 5, padding 10 and three children, the total is 50 and the centers
        // are 180, 200 and 220.
        return getHeight() / 2 - getAllRectanglesHeight(getChildCount()) / 2 + mRectangleSize + getRectanglePadding(index);
    }

    private float getAllRectanglesHeight(int childCount) {
        return mRectangleSize * 2 * childCount + (childCount - 1) * mRectanglePadding;
    }
}
