/*
 * Paints a ticket-shaped background behind a RelativeLayout's children. The shape is a rectangle
 * with semicircular notches cut into both sides at an anchor child's vertical center, or with
 * quarter-circles cut from the bottom corners when the style type is 1. On every draw, doLayout
 * rebuilds the outline path, an optional lower fill path below the notch line and a blurred shadow
 * bitmap; onDraw then paints the shadow, the fill, the border and the lower fill. Attributes are
 * read once in init, and each setter stores its value, refreshes the paints through initElements
 * and invalidates.
 */
package cz.miletec.dukapka.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bellenor.liban.utils.ViewUtils;

import cz.miletec.dukapka.mobile.R;

public class TicketView extends RelativeLayout {

    private Paint mBackgroundPaint = new Paint();
    private Paint mBorderPaint = new Paint();
    private Paint mBottomBackgroundPaint = new Paint();
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private Path mBottomPath = new Path();
    private RectF mScallopCornerArc = new RectF();
    /**
     * Vertical center of the side notches in view coordinates, taken from the anchor on each
     * layout pass; while no anchor is set it stays 0, which puts the notches on the top edge.
     */
    private float mScallopPositionCenter;
    private int mScallopRadius;
    /**
     * Blur radius in pixels, at most 25; 0 turns the shadow off. It also insets the outline so the
     * blurred shadow fits inside the view.
     */
    private float mShadowBlurRadius = 0;
    private View vScallopAnchor = null;
    private int mScallopAnchorId = 0;
    private Bitmap mShadow;
    private int mRedrawCount = 0;

    private int mBackgroundColor;
    /**
     * White doubles as "no lower fill": while this is white, the lower path is neither built nor
     * painted, and its paint is not set up.
     */
    private int mBottomBackgroundColor = Color.WHITE;

    private int mBorderWidth;
    private int mBorderColor;
    private boolean mShowBorder;

    private int mStyleType;

    public TicketView(Context context) {
        super(context);
        init(null);
    }

    public TicketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TicketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doLayout();

        if (mShadowBlurRadius > 0 && !isInEditMode()) {
            // The shadow is shifted down by half the blur radius, which is why doLayout leaves an
            // extra half radius of room below the shape.
            canvas.drawBitmap(mShadow, 0, mShadowBlurRadius / 2, null);
        }

        canvas.drawPath(mPath, mBackgroundPaint);
        // After this clip, the border and lower fill stay inside the ticket; only the inner half
        // of the stroke remains visible, so the visible border is half of mBorderWidth.
        canvas.clipPath(mPath);

        if (mShowBorder) {
            canvas.drawPath(mPath, mBorderPaint);
        }

        if (mBottomBackgroundColor != Color.WHITE) {
            canvas.drawPath(mBottomPath, mBottomBackgroundPaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The id is -1 when the XML attribute is absent. The lookup waits until inflation has
        // finished because the child views are not yet added when the constructor runs.
        if (mScallopAnchorId != -1) {
            vScallopAnchor = this.findViewById(mScallopAnchorId);
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        mBackgroundColor = backgroundColor;
        initElements();
    }

    public int getBottomBackgroundColor() {
        return mBottomBackgroundColor;
    }

    public void setBottomBackgroundColor(@ColorInt int backgroundColor) {
        mBottomBackgroundColor = backgroundColor;
        initElements();
    }

    public void setShowBorder(boolean showBorder) {
        mShowBorder = showBorder;
        initElements();
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        initElements();
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        initElements();
    }

    public int getScallopRadius() {
        return mScallopRadius;
    }

    public void setScallopRadius(int scallopRadius) {
        mScallopRadius = scallopRadius;
        initElements();
    }

    public int getStyleType() {
        return mStyleType;
    }

    public void setStyleType(int mStyleType) {
        this.mStyleType = mStyleType;
        initElements();
    }

    /**
     * Unlike init, this sets the blur radius even for 0, so passing 0 turns the shadow off.
     */
    public void setTicketElevation(float elevation) {
        setShadowBlurRadius(elevation);
        initElements();
    }

    private void init(AttributeSet attrs) {
        // ViewGroups skip onDraw by default; without this call the ticket would never be painted.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float elevation = 0;

        // Without attributes, the fields keep their Java defaults: transparent background and
        // border colors, zero scallop radius and border width, no border and no shadow.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DukTicketView);
            mBackgroundColor = a.getColor(R.styleable.DukTicketView_ticketBackgroundColor, Color.WHITE);
            mBottomBackgroundColor = a.getColor(R.styleable.DukTicketView_ticketBottomBackgroundColor, Color.WHITE);
            mScallopRadius = a.getDimensionPixelSize(R.styleable.DukTicketView_ticketScallopRadius, ViewUtils.getPixelsFromDp(getContext(), 20));
            mShowBorder = a.getBoolean(R.styleable.DukTicketView_ticketShowBorder, false);
            mBorderWidth = a.getDimensionPixelSize(R.styleable.DukTicketView_ticketBorderWidth, ViewUtils.getPixelsFromDp(getContext(), 4));
            mBorderColor = a.getColor(R.styleable.DukTicketView_ticketBorderColor, ContextCompat.getColor(getContext(), R.color.duk_colorAppGreen));
            mStyleType = a.getInt(R.styleable.DukTicketView_ticketStyleType, 0);
            mScallopAnchorId = a.getResourceId(R.styleable.DukTicketView_ticketScallopAnchor, -1);

            // The custom attribute takes priority over android:elevation, and a value of zero or
            // below leaves the blur radius at 0.
            if (a.hasValue(R.styleable.DukTicketView_ticketElevation)) {
                elevation = a.getDimension(R.styleable.DukTicketView_ticketElevation, 0.0f);
            } else if (a.hasValue(R.styleable.DukTicketView_android_elevation)) {
                elevation = a.getDimension(R.styleable.DukTicketView_android_elevation, 0.0f);
            }

            if (elevation > 0) {
                setShadowBlurRadius(elevation);
            }

            a.recycle();
        }

        // setup the shadow paint
        mShadowPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        // SRC_IN with black keeps only the alpha of what is drawn and colors it black; an alpha of
        // 51, which is 20 percent of 255, sets the shadow's darkness.
        mShadowPaint.setAlpha((int) (255 * 0.2));

        initElements();
    }

    private void initElements() {
        setBackgroundPaint();
        setBottomBackgroundPaint();
        setBorderPaint();

        invalidate();
    }

    private void doLayout() {
        if (vScallopAnchor != null) {
            // An empty rect at the origin, offset into this view's coordinates, lands on the
            // anchor's top-left corner, so rect.bottom equals the anchor's top. For example, an
            // anchor with top 120 and height 40 gives a notch center of 140.
            Rect rect = new Rect();
            offsetDescendantRectToMyCoords(vScallopAnchor, rect);
            mScallopPositionCenter = rect.bottom + vScallopAnchor.getHeight() / 2f;
        }

        // The outline is inset by the blur radius on each side, by half of it at the top and by
        // one and a half times it at the bottom. With radius 10 and no padding on a 300 by 200
        // view, x runs from 10 to 290 and y from 5 to 185.
        float leftX = getPaddingLeft() + mShadowBlurRadius;
        float rightX = getWidth() - getPaddingRight() - mShadowBlurRadius;
        float topY = getPaddingTop() + (mShadowBlurRadius / 2);
        float bottomY = getHeight() - getPaddingBottom() - mShadowBlurRadius - (mShadowBlurRadius / 2);

        // draw the top part and cut out the holes for the semi-circles
        mPath.reset();
        mPath.moveTo(leftX, topY);
        mPath.lineTo(rightX, topY);

        // style 1 cuts out the bottom corners, otherwise semi-circles are cut out of the sides
        // note: angles are measured as follows ... 0 is 3 o'clock, 90 is 6 o'clock, 180 is 9 o'clock, 270 is 12 o'clock
        if (mStyleType == 1) {
            // This arc is centered on the bottom-right corner and runs from 12 o'clock back to 9
            // o'clock. Because forceMoveTo is false, a line joins the top-right corner to the arc
            // start, and the arc ends at (rightX - radius, bottomY), so the next lineTo adds no
            // length.
            mPath.arcTo(getBottomRightCornerScallopArc(bottomY, rightX), 270.0f, -90.0f, false);
            // draw bottom line
            mPath.lineTo(rightX - mScallopRadius, bottomY);
            mPath.lineTo(leftX + mScallopRadius, bottomY);
            // Centered on the bottom-left corner, this arc runs from 3 o'clock back to 12 o'clock
            // and ends at (leftX, bottomY - radius); close then draws the left edge up to the
            // start.
            mPath.arcTo(getBottomLeftCornerScallopArc(leftX, bottomY), 00.0f, -90.0f, false);
        } else {
            float top = mScallopPositionCenter - mScallopRadius;
            float bottom = mScallopPositionCenter + mScallopRadius;

            // A semicircle centered on the right edge runs from its top point through its leftmost
            // point to its bottom point, so the notch bites into the ticket; the left arc mirrors
            // it from bottom to top.
            mPath.arcTo(rightX - mScallopRadius, top, rightX + mScallopRadius, bottom, 270f, -180f, false);
            mPath.lineTo(rightX , (bottomY));
            mPath.lineTo(leftX, bottomY);
            mPath.arcTo(leftX - mScallopRadius, top, leftX + mScallopRadius, bottom, 90f, -180f, false);
        }
        mPath.close();

        // The lower fill starts on the notch line between the two notches, follows the lower
        // quarter of each notch, and covers the area down to bottomY; the clip in onDraw confines
        // it to the outline.
        if (mBottomBackgroundColor != Color.WHITE) {
            float top = mScallopPositionCenter - mScallopRadius;
            float bottom = mScallopPositionCenter + mScallopRadius;
            mBottomPath.reset();
            mBottomPath.moveTo(leftX + mScallopRadius, mScallopPositionCenter);
            mBottomPath.lineTo(rightX - mScallopRadius, mScallopPositionCenter);

            mBottomPath.arcTo(rightX - mScallopRadius, top, rightX + mScallopRadius, bottom, 180f, -90f, false);

            mBottomPath.lineTo(rightX, bottomY);
            mBottomPath.lineTo(leftX, bottomY);

            mBottomPath.arcTo(leftX - mScallopRadius, top, leftX + mScallopRadius, bottom, 90f, -90f, false);

            mBottomPath.close();
        }

        generateShadow();
    }

    private void generateShadow() {
        // onDraw checks the same two conditions, so it only draws the bitmap when this method has
        // prepared it.
        if (isInEditMode()) {
            return;
        }

        if (mShadowBlurRadius == 0) {
            return;
        }

        // Generate bitmap of the shadow
        if (mShadow == null || mShadow.getWidth() != getWidth() || mShadow.getHeight() != getHeight()) {
            // The bitmap is sized to the view and created again when the size changes, otherwise
            // reused and cleared on later passes.
            mShadow = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
        } else {
            mShadow.eraseColor(Color.TRANSPARENT);
        }

        Canvas canvas = new Canvas(mShadow);
        canvas.drawPath(mPath, mShadowPaint);
        // With a border, the path is painted twice, which raises the combined alpha from 20 to
        // about 36 percent.
        if (mShowBorder) {
            canvas.drawPath(mPath, mShadowPaint);
        }

        RenderScript rs = RenderScript.create(getContext());
        // The U8 element matches the one-byte alpha of the ALPHA_8 bitmap, so the blur runs
        // directly on the shadow mask and the result is copied back into it.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8(rs));
        Allocation alloc = Allocation.createFromBitmap(rs, mShadow);
        Allocation out = Allocation.createTyped(rs, alloc.getType());
        script.setRadius(mShadowBlurRadius);
        script.setInput(alloc);
        script.forEach(out);
        out.copyTo(mShadow);

        alloc.destroy();
        out.destroy();
        script.destroy();
        rs.destroy();
    }

    private void setBackgroundPaint() {
        mBackgroundPaint.setAlpha(0);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    private void setBottomBackgroundPaint() {
        if (mBottomBackgroundColor != Color.WHITE) {
            mBottomBackgroundPaint.setAlpha(0);
            mBottomBackgroundPaint.setAntiAlias(true);
            mBottomBackgroundPaint.setColor(mBottomBackgroundColor);
            mBottomBackgroundPaint.setStyle(Paint.Style.FILL);
        }
    }

    private void setBorderPaint() {
        mBorderPaint.setAlpha(0);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Both corner helpers fill the same shared RectF, each call overwriting the last, which works
     * because arcTo reads it at once; the right-corner helper takes y before x.
     */
    private RectF getBottomLeftCornerScallopArc(float x, float baseLineY) {
        mScallopCornerArc.set(x - mScallopRadius, baseLineY - mScallopRadius, x + mScallopRadius, baseLineY + mScallopRadius);

        return mScallopCornerArc;
    }

    private RectF getBottomRightCornerScallopArc(float baseLineY, float baseLineX) {
        mScallopCornerArc.set(baseLineX - mScallopRadius, baseLineY - mScallopRadius, baseLineX + mScallopRadius, baseLineY + mScallopRadius);

        return mScallopCornerArc;
    }

    /**
     * Elevation maps linearly to the blur radius, with 24 dp giving 25. For example, if
     * getPixelsFromDp returns 48 for 24, an elevation of 16 px gives 16 / 48 * 25 ≈ 8.33.
     */
    private void setShadowBlurRadius(float radius) {
        // calculate the value we want
        mShadowBlurRadius = radius / ViewUtils.getPixelsFromDp(getContext(), 24.0f) * 25.0f;

        // This is because the RenderScript Blur library does not accept a value > 25.0f as a blur radius value
        mShadowBlurRadius = Math.min(mShadowBlurRadius, 25.0f);
    }

}
