package com.bellenor.liban.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View helpers: dp/sp conversions, backgrounds that keep the view's padding, one-shot layout
 * callbacks.
 */
public abstract class ViewUtils {

	/**
	 * A TextWatcher that needs only afterTextChanged.
	 */
	public static abstract class TextWatcherSimple implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public abstract void afterTextChanged(Editable s);
	}

	/** Rounded to the nearest pixel. */
	public static int getPixelsFromDp(Context context, int dp) {
		return getPixelsFromDp(context, (float)dp);
	}

	/** Rounded to the nearest pixel; a non-zero size gives at least one pixel. */
	public static int getPixelsFromDp(Context context, float dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		int res = Math.round(px);
		if (res == 0 && dp != 0)
			res = dp > 0 ? 1 : -1;
		return res;
	}

	public static float getPixelsFromSp(Context context, int sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/** Sets the background resource; the padding the view had stays (a 9-patch would replace it). */
	public static void setBackgroundResourceKeepPadding(View view, int resId) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		view.setBackgroundResource(resId);
		view.setPadding(left, top, right, bottom);
	}

	/** Sets the background drawable (null removes it); the padding the view had stays. */
	public static void setBackgroundDrawableKeepPadding(View view, Drawable drawable) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		view.setBackground(drawable);
		view.setPadding(left, top, right, bottom);
	}

	/**
	 * Runs the callback once, at the view's next global layout.
	 */
	public static void addOnGlobalLayoutCalledOnce(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver observer = view.getViewTreeObserver();
				if (observer.isAlive())
					observer.removeOnGlobalLayoutListener(this);
				runnable.run();
			}
		});
	}
}
