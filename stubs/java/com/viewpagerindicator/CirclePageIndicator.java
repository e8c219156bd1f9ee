// Stand-in for ViewPagerIndicator's CirclePageIndicator (served only as an apklib): a row of dots, one per
// page of an androidx ViewPager, the current one filled, following the pager as it scrolls.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * Unlike the library's CirclePageIndicator, this stub handles no touches and saves no instance
 * state. In the library, a tap left or right of the centre moves the pager one page. This stub
 * also draws only a horizontal row, where the library offers a vertical orientation too.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	// Optional attributes a layout may set (app:radius, app:fillColor, ...); each is read only when the
	// app declares an attr of that name.
	private static final String[] ATTR_NAMES = { "centered", "fillColor", "pageColor", "radius", "snap", "strokeColor", "strokeWidth" };

	private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean centered = true;
	private boolean snap = false;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private int snapPage;
	private float pageOffset;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		paintPage.setStyle(Paint.Style.FILL);
		paintPage.setColor(0x00000000);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(0xFFDDDDDD);
		paintStroke.setStrokeWidth(1 * density);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(0xFFFFFFFF);
		if (attrs != null)
			readAttributes(context, attrs, defStyle);
	}

	/**
	 * The library reads these settings from its own styleable attributes, with defaults taken from
	 * resources and a default style attribute. Here each attribute is looked up by name in the
	 * app's package, and an attribute that is not declared keeps the hard-coded default set in the
	 * constructor.
	 */
	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		int[] ids = new int[ATTR_NAMES.length];
		int n = 0;
		for (String name : ATTR_NAMES) {
			int id = getResources().getIdentifier(name, "attr", context.getPackageName());
			if (id != 0)
				ids[n++] = id;
		}
		if (n == 0)
			return;
		ids = Arrays.copyOf(ids, n);
		Arrays.sort(ids);
		TypedArray a = context.obtainStyledAttributes(attrs, ids, defStyle, 0);
		try {
			for (int i = 0; i < n; i++) {
				if (!a.hasValue(i))
					continue;
				switch (getResources().getResourceEntryName(ids[i])) {
					case "centered": centered = a.getBoolean(i, centered); break;
					case "fillColor": paintFill.setColor(a.getColor(i, paintFill.getColor())); break;
					case "pageColor": paintPage.setColor(a.getColor(i, paintPage.getColor())); break;
					case "radius": radius = a.getDimension(i, radius); break;
					case "snap": snap = a.getBoolean(i, snap); break;
					case "strokeColor": paintStroke.setColor(a.getColor(i, paintStroke.getColor())); break;
					case "strokeWidth": paintStroke.setStrokeWidth(a.getDimension(i, paintStroke.getStrokeWidth())); break;
				}
			}
		} finally {
			a.recycle();
		}
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view)
			return;
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(this);
		if (view.getAdapter() == null)
			throw new IllegalStateException("The ViewPager has no adapter yet");
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = snapPage = viewPager.getCurrentItem();
		pageOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		viewPager.setCurrentItem(initialPosition);
		currentPage = snapPage = viewPager.getCurrentItem();
		pageOffset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int getPageCount() {
		PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
		return adapter != null ? adapter.getCount() : 0;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		snapPage = position;
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
		}
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int wantedWidth = (int)Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
		int wantedHeight = (int)Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0)
			return;
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			// The pager may have changed page without scrolling (restored state, setCurrentItem).
			currentPage = snapPage = viewPager.getCurrentItem();
			pageOffset = 0;
		}

		// Dot centres are 3 radii apart, in a row centred on the view (or starting at the left padding).
		float step = 3 * radius;
		float rowWidth = (count - 1) * step + 2 * radius;
		float left = getPaddingLeft() + radius;
		if (centered)
			left += Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2);
		float cy = getPaddingTop() + radius;
		if (centered)
			cy += Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - 2 * radius) / 2);

		float pageRadius = paintStroke.getStrokeWidth() > 0 ? radius - paintStroke.getStrokeWidth() / 2 : radius;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			if (paintPage.getAlpha() > 0)
				canvas.drawCircle(cx, cy, pageRadius, paintPage);
			if (pageRadius != radius)
				canvas.drawCircle(cx, cy, radius, paintStroke);
		}
		float fillPosition = snap ? snapPage : currentPage + pageOffset;
		canvas.drawCircle(left + fillPosition * step, cy, radius, paintFill);
	}
}
