/*
 * Widens the horizontal padding so the content gets at most paddedWidth pixels of the view's
 * width, and puts the extra space left, right or on both sides as paddedAlign says. The horizontal
 * padding set by the caller is kept in the origPadding fields, and each recomputation starts from
 * it, so extra space is never added twice. Top and bottom padding pass through unchanged.
 * Recomputation runs on size changes, on setPadding, and when the width or alignment changes. When
 * the padding really changes, it is applied, a layout is requested, and onPaddingChanged is
 * called.
 */
package com.bellenor.liban.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bellenor.liban.R;
import com.bellenor.liban.base.Exceptions$NotImplementedException;

/**
 * The LinearLayout twin of PaddedFrameLayout: adds the width beyond paddedWidth to the horizontal
 * padding, as set by paddedAlign.
 */
public class PaddedLinearLayout extends LinearLayout {

    /**
     * Maximum content width in pixels, read from maxPaddedWidth; 0 turns the extra padding off.
     */
    private int paddedWidth;
    /**
     * Any value other than 0, 1 or 2 throws once the view has a width and paddedWidth is positive.
     */
    private int paddedAlign;

    /**
     * MIN_VALUE means no baseline has been captured yet, so the first recomputation takes the
     * view's current padding as the baseline.
     */
    private int origPaddingLeft = Integer.MIN_VALUE;
    private int origPaddingRight = Integer.MIN_VALUE;

    public PaddedLinearLayout(Context context) {
        this(context, null);
    }

    public PaddedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaddedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null  ) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PaddedView);

            paddedWidth = a.getDimensionPixelSize(R.styleable.PaddedView_maxPaddedWidth, 0);

            paddedAlign = a.getInt(R.styleable.PaddedView_paddedAlign, 0);

            a.recycle();
        }
    }

    public int getPaddedWidth() {
        return paddedWidth;
    }

    public int getPaddedAlign() {
        return paddedAlign;
    }

    public void setPaddedWidth(int viewWidth) {
        if (paddedWidth != viewWidth) {
            this.paddedWidth = viewWidth;
            computeAndSetPaddings(false);
        }
    }

    public void setPaddedAlign(int viewAlign) {
        if (paddedAlign != viewAlign) {
            this.paddedAlign = viewAlign;
            computeAndSetPaddings(false);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Kept as the baseline, so later recomputations add to the caller's value and not to
        // padding that was already widened.
        origPaddingLeft = left;
        origPaddingRight = right;

        computeAndSetPaddings(left, top, right, bottom, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Forced only on the first change from no size to a real size, so onPaddingChanged runs
        // once at first layout even when the padding stays the same.
        computeAndSetPaddings(oldw <= 0 && oldh <=0 && (w > 0 || h > 0));
    }

    private void computeAndSetPaddings(boolean force) {
        if (origPaddingLeft == Integer.MIN_VALUE) {
            origPaddingLeft = getPaddingLeft();
        }
        if (origPaddingRight == Integer.MIN_VALUE) {
            origPaddingRight = getPaddingRight();
        }

        computeAndSetPaddings(origPaddingLeft, getPaddingTop(), origPaddingRight, getPaddingBottom(), force);
    }

    private void computeAndSetPaddings(int origizPaddingLeft, int paddingTop, int origHorizPaddingRight, int paddingBottom, boolean force) {
        int w = getWidth();

        int pl = origizPaddingLeft, pr = origHorizPaddingRight;

        // Example: w=1000, paddedWidth=600, baseline 10/10: centered gives sp=200, so 210/210;
        // left-aligned gives right 410; right-aligned gives left 410. When w <= paddedWidth,
        // Math.max keeps the extra at 0.
        if (w > 0 && paddedWidth > 0) {
            int sp = 0;

            // 0 = centered, 1 = aligned left, 2 = aligned right
            switch (paddedAlign) {
                case 0:
                    sp = Math.max(0, (w - paddedWidth) / 2);
                    pl += sp;
                    pr += sp;
                    break;

                case 1:
                    pr += Math.max(0, w - paddedWidth);
                    break;

                case 2:
                    pl += Math.max(0, w - paddedWidth);
                    break;

                default:
                    throw new Exceptions$NotImplementedException();
            }
        }

        setPaddingIfDifferent(pl, paddingTop, pr, paddingBottom, force);
    }

    private void setPaddingIfDifferent(int left, int top, int right, int bottom, boolean force) {
        if (left != getPaddingLeft() || top != getPaddingTop() ||
                right != getPaddingRight() || bottom != getPaddingBottom()) {

            super.setPadding(left, top, right, bottom);

            // Posted because this can be reached from onSizeChanged while layout is in progress.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });

            // A real change always notifies, forced or not.
            force = true;
        }

        if (force)
            onPaddingChanged(left, top, right, bottom);
    }

    public void setOnPaddingChangedListener(Common$OnPaddingChangedListener len){
    }

    /**
     * Hook for subclasses; it gets the padding that was applied.
     */
    protected void onPaddingChanged(int left, int top, int right, int bottom){
    }

}
