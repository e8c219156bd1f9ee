// Stand-in for imagezoom's ImageViewTouchBase (it.sephiroth.android.library.imagezoom; the served versions
// lack members the app calls): an ImageView drawn through a base matrix that fits the bitmap as its
// DisplayType says, times a user matrix for zoom and pan, with the zoom kept within the given bounds.
// Once laid out it reports the largest bitmap it will draw to its listener.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
	/** Largest bitmap side drawn as one texture by every hardware renderer. */
	private static final int MAX_BITMAP_SIDE = 4096;

	public enum DisplayType {
		/** The whole bitmap fits in the view. */
		FIT_TO_SCREEN,
		/** The bitmap's width fills the view's width. */
		FIT_WIDTH,
		/** The bitmap's height fills the view's height. */
		FIT_HEIGHT
	}

	public interface OnImageViewTouchMaxBitmapSizeChangedListener {
		void onImageViewTouchMaxBitmapSizeChanged(int maxBmpWidth, int maxBmpHeight);
	}

	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
	private float minZoom = 1f, maxZoom = 4f;
	private Matrix initialMatrix;
	private boolean bitmapChanged;
	private int maxBmpWidth, maxBmpHeight;
	private OnImageViewTouchMaxBitmapSizeChangedListener maxBitmapSizeChangedListener;

	public ImageViewTouchBase(Context context) {
		this(context, null);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	public void setOnImageViewTouchMaxBitmapSizeChangedListener(OnImageViewTouchMaxBitmapSizeChangedListener listener) {
		maxBitmapSizeChangedListener = listener;
	}

	public int getMaxBmpWidth() {
		return maxBmpWidth;
	}

	public int getMaxBmpHeight() {
		return maxBmpHeight;
	}

	public void setDisplayType(DisplayType type) {
		if (type != displayType) {
			displayType = type;
			bitmapChanged = true;
			requestLayout();
		}
	}

	/**
	 * Shows the bitmap with the given user matrix (null: none) and zoom bounds, relative to the fit the
	 * display type gives; the zoom starts within them.
	 */
	public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
		this.minZoom = minZoom;
		this.maxZoom = Math.max(minZoom, maxZoom);
		initialMatrix = matrix != null ? new Matrix(matrix) : null;
		bitmapChanged = true;
		super.setImageDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
		if (getWidth() > 0 && getHeight() > 0)
			applyFit();
		else
			requestLayout();
	}

	/** The matrix that maps bitmap pixels to view pixels. */
	public Matrix getImageViewMatrix() {
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		return m;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left, height = bottom - top;
		if (width <= 0 || height <= 0)
			return;
		if (maxBmpWidth == 0 || maxBmpHeight == 0) {
			maxBmpWidth = maxBmpHeight = MAX_BITMAP_SIDE;
			if (maxBitmapSizeChangedListener != null)
				maxBitmapSizeChangedListener.onImageViewTouchMaxBitmapSizeChanged(maxBmpWidth, maxBmpHeight);
		}
		if (changed || bitmapChanged)
			applyFit();
	}

	private void applyFit() {
		bitmapChanged = false;
		Drawable d = getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float vw = getWidth(), vh = getHeight(), dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			float scale;
			switch (displayType) {
				case FIT_WIDTH: scale = vw / dw; break;
				case FIT_HEIGHT: scale = vh / dh; break;
				default: scale = Math.min(vw / dw, vh / dh); break;
			}
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
			if (initialMatrix != null)
				suppMatrix.set(initialMatrix);
			float zoom = getScale();
			if (zoom < minZoom || zoom > maxZoom)
				zoomTo(Math.max(minZoom, Math.min(maxZoom, zoom)), vw / 2, vh / 2);
		}
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/** Zoom of the user matrix over the fit. */
	protected float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	protected float getMinScale() {
		return minZoom;
	}

	protected float getMaxScale() {
		return maxZoom;
	}

	/** Zooms to the given scale (kept within the bounds) around the point (view pixels). */
	protected void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(minZoom, Math.min(maxZoom, scale));
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/** Pans by the given distance (view pixels). */
	protected void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/** Keeps the image centred on an axis where it is smaller than the view, and the view covered where it is larger. */
	protected void center() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageViewMatrix().mapRect(r);
		float vw = getWidth(), vh = getHeight(), dx = 0, dy = 0;
		if (r.width() <= vw)
			dx = (vw - r.width()) / 2 - r.left;
		else if (r.left > 0)
			dx = -r.left;
		else if (r.right < vw)
			dx = vw - r.right;
		if (r.height() <= vh)
			dy = (vh - r.height()) / 2 - r.top;
		else if (r.top > 0)
			dy = -r.top;
		else if (r.bottom < vh)
			dy = vh - r.bottom;
		suppMatrix.postTranslate(dx, dy);
	}
}
