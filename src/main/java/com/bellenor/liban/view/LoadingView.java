/*
 * Compound view that inflates a layout holding a progress bar, a text view and an inner container
 * group, then applies optional XML attributes. Those attributes set the text, size and colour, the
 * progress-bar margins, the text's left margin and the bar's visibility. Callers reach the
 * children through getters, or change the text and bar visibility through setters.
 */
package com.bellenor.liban.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellenor.liban.R;

public class LoadingView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView text;
    private final ViewGroup innerRoot;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.lib_loadingViewStyle);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
		
		// Passing this as the root attaches the inflated views here, so the findViewById lookups
		// must come after this call.
		LayoutInflater.from(context).inflate(R.layout.loading_view, this);
        progressBar = (ProgressBar)findViewById(R.id.lv_progress_bar);
        text = (TextView)findViewById(R.id.lv_text);
		innerRoot = (ViewGroup)findViewById(R.id.lv_inner_root);
        // With no AttributeSet, or in the layout editor, every attribute is skipped and the
        // inflated layout's own values stay.
        if (attrs != null && !isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyleAttr, 0);

            CharSequence t = a.getText(R.styleable.LoadingView_android_text);
            if (t != null) {
                text.setText(t);
            }

            // A size of 0 or less, which is also the default when unset, keeps the layout's size;
            // a set value is already in pixels, so it is applied as COMPLEX_UNIT_PX.
            int textSize = a.getDimensionPixelSize(R.styleable.LoadingView_android_textSize, 0);
            if (textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // hasValue is needed because any colour int, including 0, is a valid colour, so a
            // default value cannot signal that the attribute is absent.
            if (a.hasValue(R.styleable.LoadingView_android_textColor)) {
                int textColor = a.getColor(R.styleable.LoadingView_android_textColor, 0);
                text.setTextColor(textColor);
            }
			
			// The margin is written into the existing layout params in place; the cast requires
			// that the inflated layout gives the bar margin-capable params.
			if (a.hasValue(R.styleable.LoadingView_progressBarMarginTop)) {
                ((MarginLayoutParams)progressBar.getLayoutParams()).topMargin = a.getDimensionPixelOffset(R.styleable.LoadingView_progressBarMarginTop, 0);
            }
			
			if (a.hasValue(R.styleable.LoadingView_progressBarMarginBottom)) {
                ((MarginLayoutParams)progressBar.getLayoutParams()).bottomMargin = a.getDimensionPixelOffset(R.styleable.LoadingView_progressBarMarginBottom, 0);
            }
			
			// This value becomes the text view's left margin.
			if (a.hasValue(R.styleable.LoadingView_textMarginFromProgressBar)) {
                ((MarginLayoutParams)text.getLayoutParams()).leftMargin = a.getDimensionPixelOffset(R.styleable.LoadingView_textMarginFromProgressBar, 0);
            }

            // The bar defaults to visible; false uses GONE, so the hidden bar takes no space.
            boolean progressBarVisible = a.getBoolean(R.styleable.LoadingView_progressBarVisible, true);
            progressBar.setVisibility(progressBarVisible ? VISIBLE : GONE);

            a.recycle();
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTextView() {
        return text;
    }
	
	public ViewGroup getInnerRoot() {
        return innerRoot;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar frees its space in the layout.
     */
    public void setProgresBarVisible(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(int textResId) {
        text.setText(textResId);
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

}
