/*
 * A button that lets the user pick one entry from a popup list supplied by an adapter, keeps the
 * chosen index, shows that entry's text as its own label and tells a listener about changes. Once
 * an adapter is set, a click builds a PopupMenu with one item per adapter position, and the chosen
 * item's id is fed back into setSelectedInd, which clamps it and updates the label. The popup
 * field is non-null while a popup is open or waiting to be shown. That blocks a second popup and
 * is saved as the "shown" flag, so a restored view opens it again. Both the listener call and the
 * clamping done by notifyItemsChanged run from posted runnables on a later pass of the main loop.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;

import com.bellenor.liban.base.ApiDataIO$ApiParcelInputWrp;
import com.bellenor.liban.base.ApiDataIO$ApiParcelOutputWrp;

@SuppressWarnings("unused")
public class PopupMenuButton extends AppCompatButton {

	/**
	 * Called through a post, so it runs after setSelectedInd returns; several changes in one pass
	 * reach it as a single call carrying the latest index.
	 */
	public interface OnPopupMenuSelectedIndChangedListener {
		void onSelectedIndChanged(int selectedInd);
	}

	public interface IPopupMenuGroupAdapter {

	}

	/**
	 * Positions 0 to getItemsCount()-1 become popup entries; getItemText gives both the entry
	 * label and the button label for the selected position.
	 */
	public interface IPopupMenuButtonAdapter {
		int getItemsCount();
		CharSequence getItemText(int pos);
	}

	private OnPopupMenuSelectedIndChangedListener onPopupMenuSelectedIndChangedListener;
	private IPopupMenuButtonAdapter popupMenuButtonAdapter;

	private PopupMenu popup;
	/**
	 * -1 means nothing is selected.
	 */
	private int selectedInd = -1;

	private static class SavedState extends BaseSavedState {

		final int selectedInd;
		final boolean popupShown;

		@SuppressWarnings("unused")
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public PopupMenuButton.SavedState createFromParcel(Parcel in) {
				return new PopupMenuButton.SavedState(in);
			}

			@Override
			public PopupMenuButton.SavedState[] newArray(int size) {
				return new PopupMenuButton.SavedState[size];
			}
		};

		public SavedState(Parcelable superState, int selectedInd, boolean popupShown) {
			super(superState);
			this.selectedInd = selectedInd;
			this.popupShown = popupShown;
		}

		/**
		 * Reads the index and then the flag, the same order writeToParcel writes them; changing
		 * one order without the other corrupts restored state.
		 */
		private SavedState(Parcel in) {
			super(in);
			ApiDataIO$ApiParcelInputWrp parcelInWrp = new ApiDataIO$ApiParcelInputWrp(in);
			this.selectedInd = parcelInWrp.readInt();
			this.popupShown = parcelInWrp.readBoolean();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			ApiDataIO$ApiParcelOutputWrp parcelOutWrp = new ApiDataIO$ApiParcelOutputWrp(out);
			parcelOutWrp.write(this.selectedInd);
			parcelOutWrp.write(this.popupShown);
		}
	}

	public PopupMenuButton(Context context) {
		this(context, null);
	}

	public PopupMenuButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PopupMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// With the Spinner class name, accessibility services announce the control as a selection
		// list rather than a plain button.
		event.setClassName(Spinner.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(Spinner.class.getName());
	}

	public int getSelectedInd() {
		return selectedInd;
	}

	/**
	 * Clamps the request: with no adapter it gives -1; an index at or past the count gives 0, or
	 * -1 when the list is empty; a negative index gives -1. With 3 items, 5 becomes 0, -2 becomes
	 * -1 and 1 stays 1. Returns true only when the stored index changes.
	 */
	public boolean setSelectedInd(int selectedInd) {
		int newSelectedInd;
		if (popupMenuButtonAdapter == null) {
			newSelectedInd = -1;
		} else {
			int adapterCount = popupMenuButtonAdapter.getItemsCount();
			if (selectedInd >= adapterCount) {
				newSelectedInd = adapterCount > 0 ? 0 : -1;
			} else if (selectedInd < 0) {
				newSelectedInd = -1;
			} else {
				newSelectedInd = selectedInd;
			}
		}

		if (this.selectedInd != newSelectedInd) {
			this.selectedInd = newSelectedInd;

			if (popupMenuButtonAdapter != null) {
				setText(popupMenuButtonAdapter.getItemText(newSelectedInd));
			}
			if (onPopupMenuSelectedIndChangedListener != null) {
				// Removing before posting keeps at most one notification pending.
				removeCallbacks(onSelectedIndChangedRunnable);
				post(onSelectedIndChangedRunnable);
			}

			return true;
		} else {
			return false;
		}
	}


	public void setPopupMenuButtonAdapter(int preferedInd, IPopupMenuButtonAdapter newAdapter) {
		this.popupMenuButtonAdapter = newAdapter;
		if (newAdapter != null) {
			// Stored raw at first; the runnable posted by notifyItemsChanged clamps it later. With
			// 5 items, 2 stays 2, so setSelectedInd returns false, the runnable sets the label and
			// the listener is not called. An index of 7 becomes 0, so the listener is notified.
			this.selectedInd = preferedInd;
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupMenuIfCan();
				}
			});

			notifyItemsChanged();
		} else {
			// The click listener stays, but showPopupMenuIfCan does nothing without an adapter.
			this.selectedInd = -1;
		}
	}

	public void setPopupMenuGroupAdapter(IPopupMenuGroupAdapter popupMenuGroupAdapter) {

	}

	public void setOnPopupMenuSelectedIndChangedListener(OnPopupMenuSelectedIndChangedListener oppmscl) {
		this.onPopupMenuSelectedIndChangedListener = oppmscl;
	}

	public void notifyItemsChanged() {
		if (popup != null) {
			// Any open popup is closed because its entries may be out of date; the next click
			// rebuilds it from the adapter.
			popup.dismiss();
			popup = null;
		}

		removeCallbacks(notifyItemsChangedRunnable);
		post(notifyItemsChangedRunnable);
	}


	public void showPopupMenuIfCan() {
		// Does nothing when a popup already exists, when there is no adapter or when the adapter
		// has no items.
		if (popup != null) return;
		if (popupMenuButtonAdapter == null) return;

		final int itemsCount = popupMenuButtonAdapter.getItemsCount();

		if (itemsCount > 0) {
			popup = new PopupMenu(getContext(), this);
			for (int i = 0; i < itemsCount; i++) {
				// The item id is the adapter position, which the click handler passes to
				// setSelectedInd.
				popup.getMenu().add(Menu.NONE, i, Menu.NONE, popupMenuButtonAdapter.getItemText(i));
			}

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Cleared before selecting so another popup can be opened later.
					popup = null;
					setSelectedInd(item.getItemId());
					return true;
				}
			});

			popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
					popup = null;
				}
			});

			// With no window token, as right after a state restore, showing waits one post; if the
			// token is still missing then, the popup is dropped.
			if (getWindowToken() != null) {
				popup.show();
			} else {
				post(() -> {
					if (popup != null) {
						if (getWindowToken() != null) {
							popup.show();
						} else {
							popup = null;
						}
					}
				});
			}
		}
	}

	private final Runnable notifyItemsChangedRunnable = new Runnable() {
		@Override
		public void run() {
			// When the index has not changed, setSelectedInd leaves the label alone, so it is set
			// here to pick up changed item text.
			if (!setSelectedInd(selectedInd) && popupMenuButtonAdapter != null) {
				setText(popupMenuButtonAdapter.getItemText(selectedInd));
			}
		}
	};

	private final Runnable onSelectedIndChangedRunnable = new Runnable() {
		@Override
		public void run() {
			if (onPopupMenuSelectedIndChangedListener != null) {
				onPopupMenuSelectedIndChangedListener.onSelectedIndChanged(selectedInd);
			}
		}
	};

	@Override
	public Parcelable onSaveInstanceState() {
		// A popup that is built but still waiting to be shown also counts as shown.
		return new PopupMenuButton.SavedState(super.onSaveInstanceState(), this.selectedInd, this.popup != null);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state was produced by onSaveInstanceState above.
		PopupMenuButton.SavedState ss = (PopupMenuButton.SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		this.selectedInd = ss.selectedInd;
		if (ss.popupShown) {
			showPopupMenuIfCan();
		}
	}


}
