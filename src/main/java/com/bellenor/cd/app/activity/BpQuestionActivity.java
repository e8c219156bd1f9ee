/*
 * Base screen for one step of a multi-step flow. onCreate inflates a fixed layout, caches its
 * views and feeds the step indicator from the subclass's getCurrentStep and getStepsCount.
 * Subclasses then call showContent, which sets the text, replaces any buttons below it with ones
 * built from ButtonInfo entries, and swaps the loading view for the scroll view. showContent uses
 * the cached views, so it must run after onCreate.
 */
package com.bellenor.cd.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.view.BpStepsView;
import com.bellenor.liban.view.LoadingView;

import cz.cd.mujvlak.an.R;

import java.util.List;

public abstract class BpQuestionActivity extends BaseActivityWithActionBar {
	private BpStepsView bpStepsView;
	private LoadingView loadingView;
	private ScrollView scrollView;
	private LinearLayout contentRoot;
	private TextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bp_question_activity);

		bpStepsView = (BpStepsView)findViewById(R.id.bp_steps_view);
		loadingView = (LoadingView)findViewById(R.id.loading_view);
		scrollView = (ScrollView)findViewById(R.id.scroll_view);
		contentRoot = (LinearLayout)findViewById(R.id.content_root);
		// The text view is looked up inside contentRoot because showContent locates it by its
		// index among contentRoot's children.
		text = (TextView)contentRoot.findViewById(R.id.text);
		
		// Both abstract methods are called here, so they must already return valid values while
		// this onCreate runs.
		bpStepsView.setCurrentStep(getCurrentStep());
		bpStepsView.setStepsCount(getStepsCount());		
	}

	protected void showContent(CharSequence text, List<ButtonInfo> buttons) {
		this.text.setText(text);
		
		// remove buttons added after the text view by a previous call
		int textIdx = contentRoot.indexOfChild(this.text);
		// Views are removed from the end until the text is last, and views before the text are
		// kept. For example, with the text at index 1 and 4 children, indexes 3 and 2 go and the
		// loop stops at 2 children.
		while (textIdx + 1 < contentRoot.getChildCount()) {
			ViewGroup contentRoot = this.contentRoot;
			contentRoot.removeViewAt(contentRoot.getChildCount() - 1);
		}
		
		for (ButtonInfo bi : buttons) {
			// The view is inflated with attachToRoot false so it gets contentRoot's layout params
			// but is added only at the explicit addView below.
			View btnRoot = getLayoutInflater().inflate(bi.gray ? R.layout.bp_question_button_gray : R.layout.bp_question_button, contentRoot, false);
			Button btn = (Button)btnRoot.findViewById(R.id.button);
			btn.setText(bi.text);
			btn.setOnClickListener(bi.onClickListener);
			// The tag and listener sit on the inner Button rather than btnRoot, so a listener
			// reads the tag from the clicked view it receives.
			btn.setTag(bi.tag);
			contentRoot.addView(btnRoot);
		}
		// With an empty button list, only the text remains in the shown content.
		loadingView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
    }
	
	protected abstract int getCurrentStep();
	protected abstract int getStepsCount();

	protected class ButtonInfo {
		public final CharSequence text;
		public final View.OnClickListener onClickListener;
		public final boolean gray;
		public final Object tag;
		
		/**
		 * The constructor takes tag before gray, unlike the field order.
		 */
		public ButtonInfo(CharSequence text, View.OnClickListener onClickListener, Object tag, boolean gray) {
	        this.text = text;
	        this.onClickListener = onClickListener;
	        this.gray = gray;
	        this.tag = tag;
        }
	}
	
}
