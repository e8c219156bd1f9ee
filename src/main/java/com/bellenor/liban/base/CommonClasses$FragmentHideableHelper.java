package com.bellenor.liban.base;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Tracks the hidden state of a fragment and passes its changes to listeners. The fragment calls
 * onHiddenChanged and onDestroy from its own callbacks.
 */
public class CommonClasses$FragmentHideableHelper {
	private final Fragment fragment;
	private final ArrayList<CommonClasses$OnLifecycleOwnerHiddenChangedListener> listeners = new ArrayList<>();
	private Boolean hidden;

	public CommonClasses$FragmentHideableHelper(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Until the first change is reported, the fragment's own flag is read.
	 */
	public boolean isHidden() {
		return hidden != null ? hidden : fragment.isHidden();
	}

	public void addHiddenChangedListener(CommonClasses$OnLifecycleOwnerHiddenChangedListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeHiddenChangedListener(CommonClasses$OnLifecycleOwnerHiddenChangedListener listener) {
		listeners.remove(listener);
	}

	public void onHiddenChanged(boolean hidden) {
		this.hidden = hidden;
		// A copy, so listeners may remove themselves while being called.
		for (CommonClasses$OnLifecycleOwnerHiddenChangedListener listener : new ArrayList<>(listeners))
			listener.onHiddenChanged(hidden);
	}

	public void onDestroy() {
		listeners.clear();
	}
}
