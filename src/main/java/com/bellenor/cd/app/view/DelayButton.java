/*
 * Small label that shows a train's delay from a list of train positions, styled one of three ways
 * by the list size: hidden when empty, a non-clickable delay badge for one position, and a larger
 * orange clickable button with an arrow for more than one. The constructor sets the badge look
 * used before any positions arrive.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.bellenor.cd.api.cmn.CmnCommon$TrainPosition;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class DelayButton extends Button {
	private ImmutableList<CmnCommon$TrainPosition> positions = ImmutableList.of();

	public DelayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.setMinWidth(0);
		this.setMinHeight(ViewUtils.getPixelsFromDp(context, 20));

		this.setBackgroundResource(R.drawable.bg_delay_true_small);
		this.setTextColor(getResources().getColor(android.R.color.white));
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_micro));
		this.setGravity(Gravity.CENTER);
	}

	public DelayButton(Context context) {
		this(context, null);
	}

	public DelayButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImmutableList<CmnCommon$TrainPosition> getPositions() {
		return positions;
	}

	public void setTrainPositions(ImmutableList<CmnCommon$TrainPosition> positions) {
		// The list is stored before styling so getPositions returns the list that was last shown.
		this.positions = positions;

		if (positions.size() == 0) {
			this.setVisibility(View.GONE);
		} else if (positions.size() == 1) {
			CmnCommon$TrainPosition pos = positions.get(0);

			String delayText = pos.generateDelayText(getContext());
			this.setText(delayText);

			// The bg_delay_false_small background is used when the position is not a long delay
			// and has valid minutes; otherwise bg_delay_true_small is used when there are delay
			// minutes or any delay text, and with neither the button is hidden.
			if (!pos.isLongDelay() && pos.isValidMinutes()) {
				this.setVisibility(View.VISIBLE);
				this.setBackgroundResource(R.drawable.bg_delay_false_small);
			} else if (pos.getDelayMinutes() > 0 || delayText.length() > 0) {
				this.setVisibility(View.VISIBLE);
				this.setBackgroundResource(R.drawable.bg_delay_true_small);
			} else {
				this.setVisibility(View.GONE);
			}


			// These resets undo the multi-position style, so a button first given several
			// positions and then one loses its click handling, larger height, arrow and larger
			// text.
			this.setClickable(false);
			this.setFocusable(false);

			this.setMinHeight(ViewUtils.getPixelsFromDp(getContext(), 20));
			this.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_micro));
		} else {
			this.setVisibility(View.VISIBLE);
			// Shows a fixed string instead of any position's delay text, paired with a right arrow
			// drawable.
			this.setText(R.string.delay_more_positions);
			this.setBackgroundResource(R.drawable.btn_orange);
			this.setClickable(true);
			this.setFocusable(true);

			this.setPadding(
					ViewUtils.getPixelsFromDp(getContext(), 12),
					ViewUtils.getPixelsFromDp(getContext(), 3),
					ViewUtils.getPixelsFromDp(getContext(), 12),
					ViewUtils.getPixelsFromDp(getContext(), 3));
			this.setMinHeight(ViewUtils.getPixelsFromDp(getContext(), 40));
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_white, 0);
			this.setCompoundDrawablePadding(ViewUtils.getPixelsFromDp(getContext(), 4));
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
		}
	}
}
