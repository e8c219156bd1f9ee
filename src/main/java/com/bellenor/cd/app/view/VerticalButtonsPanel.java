/*
 * Builds a vertical stack of rows, each either a button or a text row with an optional warning
 * line, and keeps each row's holder object in the child view's tag. Callers fill rows by index
 * with the addOrSetup methods, which reuse the child at that index when it has the same holder
 * type and otherwise inflate a new row and insert it there, then trim leftovers with
 * removeItemsFromIndex. setupItemsBg must run after that, because each row's background depends on
 * its own top margin and the next row's.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.view.PaddedLinearLayout;

import cz.cd.mujvlak.an.R;

public class VerticalButtonsPanel extends PaddedLinearLayout {
	/**
	 * These hold the pixel sizes of 1 dp and 16 dp from ViewUtils. setupItemsBg treats any top
	 * margin above the small one as a gap between groups.
	 */
	private final int itemTopMarginSmall;
	private final int itemTopMarginBig;
	
	/* KONSTRUKCE */

	public VerticalButtonsPanel(Context context) {
		this(context, null);
	}
	
	public VerticalButtonsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		itemTopMarginSmall = ViewUtils.getPixelsFromDp(context, 1);
		itemTopMarginBig = ViewUtils.getPixelsFromDp(context, 16);
	}
	
	public void addOrSetupButtonIk(int index, CharSequence buttonCaption, int btnType, boolean dark, boolean bigTopMargin, OnClickListener listener) {
		ViewHolderButton viewHolder;
		// A child at this index with another holder type is not reused; the new row is inserted
		// before it and that child moves down one place.
		if (index < getChildCount() && getItemAt(index).getViewType() == ViewHolderButton.TYPE) {
			viewHolder = (ViewHolderButton)getItemAt(index);
		}
		else {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			// Passing this panel as parent without attaching lets the inflated root get layout
			// params from the panel, which the MarginLayoutParams cast below relies on. The
			// layout's root must itself be a Button, since ViewHolderButton casts it.
			viewHolder = new ViewHolderButton(inflater.inflate(R.layout.vertical_buttons_panel_button, this, false));
			viewHolder.rootView.setTag(viewHolder);
			addView(viewHolder.rootView, index);
		}

		Button button = viewHolder.button;
		// btnType and isDark are only stored here; they take effect when setupItemsBg asks the
		// holder for its background.
		viewHolder.btnType = btnType;
		viewHolder.isDark = dark;
		button.setText(buttonCaption);
		button.setOnClickListener(listener);
		// Without a listener the row is neither clickable nor focusable, so passing null to a
		// reused row also drops its earlier click behavior.
		button.setClickable(listener != null);
		button.setFocusable(listener != null);

		((MarginLayoutParams)viewHolder.rootView.getLayoutParams()).topMargin = bigTopMargin ? itemTopMarginBig : itemTopMarginSmall;
	}
	
	public void addOrSetupTextWtOptWarning(int index, CharSequence text, CharSequence txtWarning, boolean dark, boolean bigTopMargin, OnClickListener listener) {
		ViewHolderTextWtWarning viewHolder;
		if (index < getChildCount() && getItemAt(index).getViewType() == ViewHolderTextWtWarning.TYPE) {
			viewHolder = (ViewHolderTextWtWarning)getItemAt(index);
		}
		else {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			viewHolder = new ViewHolderTextWtWarning(inflater.inflate(R.layout.vertical_buttons_panel_text_wt_warning, this, false));
			viewHolder.rootView.setTag(viewHolder);
			addView(viewHolder.rootView, index);
		}
		
		viewHolder.isDark = dark;
		viewHolder.text.setText(text);
		// An empty or null warning hides the warning line with GONE, so it takes no space.
		if (!TextUtils.isEmpty(txtWarning)) {
			viewHolder.txtWarning.setVisibility(View.VISIBLE);
			viewHolder.txtWarning.setText(txtWarning);		
		}
		else {
			viewHolder.txtWarning.setVisibility(View.GONE);
		}

		// This flag is stored so that getBgRid picks the arrow backgrounds for rows that have a
		// listener.
		viewHolder.clickable = (listener != null);
		viewHolder.rootView.setOnClickListener(listener);
		viewHolder.rootView.setClickable(listener != null);
		viewHolder.rootView.setFocusable(listener != null);
		
		final Resources r = getResources();
		// Only the right padding changes, following the same listener test as the background:
		// box_arrow_right_width with a listener, card_hor_inner_padding without.
		viewHolder.rootView.setPadding(
				viewHolder.rootView.getPaddingLeft(),
				viewHolder.rootView.getPaddingTop(),
				r.getDimensionPixelOffset(listener != null ? R.dimen.box_arrow_right_width : R.dimen.card_hor_inner_padding),
				viewHolder.rootView.getPaddingBottom());
		
		((MarginLayoutParams)viewHolder.rootView.getLayoutParams()).topMargin = bigTopMargin ? itemTopMarginBig : itemTopMarginSmall;
	}

	/**
	 * Function removes all buttons starting from the index inclusive.
	 * @param index
	 *   First button to remove.
	 */
	public void removeItemsFromIndex(int index) {
		// This removes getChildCount() - index children, so an index equal to the child count
		// removes nothing.
		removeViews(index, getChildCount() - index);
	}
	
	public void setupItemsBg(boolean firstBigTopMargin, boolean lastBigTopMargin) {
		int btnPos;
		for (int i = 0; i < getChildCount(); i++) {
			ViewHolderBase viewHolder = getItemAt(i);
			// The first row's top uses firstBigTopMargin and the last row's bottom uses
			// lastBigTopMargin instead of real margins. A margin counts as big when it exceeds the
			// small one, so with a small margin of 2 px, 32 is big and 2 is not.
			boolean topBigMargin = (i == 0 ? firstBigTopMargin : ((MarginLayoutParams)viewHolder.rootView.getLayoutParams()).topMargin > itemTopMarginSmall + 0.1f);
			boolean botBigMargin =
					(i+1 < getChildCount() ? (((MarginLayoutParams)getItemAt(i+1).rootView.getLayoutParams()).topMargin > itemTopMarginSmall + 0.1f) : lastBigTopMargin);
			
			// btnPos is 3 for a gap on both sides, 1 for a gap only above, 2 for one only below,
			// and 0 for neither. For example, with margins big, small, small and both flags true,
			// the rows get 1, 0 and 2.
			if (topBigMargin && botBigMargin)
				btnPos = 3;
			else if (topBigMargin)
				btnPos = 1;
			else if (botBigMargin)
				btnPos = 2;
			else
				btnPos = 0;

			ViewUtils.setBackgroundResourceKeepPadding(viewHolder.rootView, viewHolder.getBgRid(btnPos));
		}
	}
	
	public void setupItemsLeftPadding(int paddingLeft) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setPadding(paddingLeft, child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom());
		}
	}

	/**
	 * Returns null past the last child, so callers check the index first. It assumes each child's
	 * tag is a holder, as both setup methods set it.
	 */
	private ViewHolderBase getItemAt(int index) {
		final View v = getChildAt(index);
		return v != null ? (ViewHolderBase)v.getTag() : null;
	}
	
	/**
	 * getViewType decides whether an existing child can be reused, and getBgRid maps btnPos 0 to 3
	 * to a drawable.
	 */
	private static abstract class ViewHolderBase {
		final View rootView;
		boolean isDark = true;
		
		ViewHolderBase(View rootView) {
			this.rootView = rootView;
		}
		
		abstract int getViewType();
		abstract int getBgRid(int btnPos);
	}

	private static class ViewHolderButton extends ViewHolderBase {
		final Button button;
		int btnType;
		
		static final int TYPE = 0;
		
		ViewHolderButton(View rootView) {
			super(rootView);
			button = (Button)rootView;
		}
		
		@Override int getViewType() { return TYPE; } 
		
		@Override
		int getBgRid(int btnPos) {
			// btnType 0, 1 and 2 pick the plain, _wt_arrow_green and _wt_cross_red drawable sets,
			// each in a dark and a light variant. Any other type or position throws.
			switch (btnType) {
			case 0:
				switch (btnPos) {
				case 3: return isDark ? R.drawable.btn_grey_dark : R.drawable.btn_grey;
				case 2: return isDark ? R.drawable.btn_grey_dark_bottom : R.drawable.btn_grey_bottom;
				case 1: return isDark ? R.drawable.btn_grey_dark_top : R.drawable.btn_grey_top;
				case 0: return isDark ? R.drawable.btn_grey_dark_center : R.drawable.btn_grey_center;
				default: throw new Exceptions$NotImplementedException();
				}
			
			case 1:
				switch (btnPos) {
				case 3: return isDark ? R.drawable.btn_grey_dark_wt_arrow_green : R.drawable.btn_grey_wt_arrow_green;
				case 2: return isDark ? R.drawable.btn_grey_dark_bottom_wt_arrow_green : R.drawable.btn_grey_bottom_wt_arrow_green;
				case 1: return isDark ? R.drawable.btn_grey_dark_top_wt_arrow_green : R.drawable.btn_grey_top_wt_arrow_green;
				case 0: return isDark ? R.drawable.btn_grey_dark_center_wt_arrow_green : R.drawable.btn_grey_center_wt_arrow_green;
				default: throw new Exceptions$NotImplementedException();
				}
	
			case 2:
				switch (btnPos) {
				case 3: return isDark ? R.drawable.btn_grey_dark_wt_cross_red : R.drawable.btn_grey_wt_cross_red;
				case 2: return isDark ? R.drawable.btn_grey_dark_bottom_wt_cross_red : R.drawable.btn_grey_bottom_wt_cross_red;
				case 1: return isDark ? R.drawable.btn_grey_dark_top_wt_cross_red : R.drawable.btn_grey_top_wt_cross_red;
				case 0: return isDark ? R.drawable.btn_grey_dark_center_wt_cross_red : R.drawable.btn_grey_center_wt_cross_red;
				default: throw new Exceptions$NotImplementedException();
				}
				
			default: 
				throw new Exceptions$NotImplementedException();
			}
		}
	}

	private static class ViewHolderTextWtWarning extends ViewHolderBase {
		final TextView text;
		final TextView txtWarning;
		boolean clickable;
		
		static final int TYPE = 1;
		
		ViewHolderTextWtWarning(View rootView) {
			super(rootView);
			text = (TextView)rootView.findViewById(R.id.text);
			txtWarning = (TextView)rootView.findViewById(R.id.txt_warning);
		}
		
		@Override int getViewType() { return TYPE; } 
		
		@Override
		int getBgRid(int btnPos) {
			// The arrays are in btnPos order (center, top, bottom, full), so btnPos indexes them
			// directly once this check has passed.
			if (btnPos < 0 || btnPos > 3)
				throw new Exceptions$NotImplementedException();
			return clickable ? 
				(
					isDark ? 
						new int[] { R.drawable.btn_grey_dark_center_wt_arrow_green, R.drawable.btn_grey_dark_top_wt_arrow_green, R.drawable.btn_grey_dark_bottom_wt_arrow_green, R.drawable.btn_grey_dark_wt_arrow_green } :
						new int[] { R.drawable.btn_grey_center_wt_arrow_green, R.drawable.btn_grey_top_wt_arrow_green, R.drawable.btn_grey_bottom_wt_arrow_green, R.drawable.btn_grey_wt_arrow_green }
				)[btnPos] :
				(
					isDark ?
						new int[] { R.drawable.btn_grey_dark_center_normal, R.drawable.btn_grey_dark_top_normal, R.drawable.btn_grey_dark_bottom_normal, R.drawable.btn_grey_dark_normal } :
						new int[] { R.drawable.btn_grey_center_normal, R.drawable.btn_grey_top_normal, R.drawable.btn_grey_bottom_normal, R.drawable.btn_grey_normal }
				)[btnPos];
		}
	}
}
