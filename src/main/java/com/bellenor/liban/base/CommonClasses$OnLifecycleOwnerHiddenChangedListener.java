package com.bellenor.liban.base;

/**
 * Told when a fragment owner is hidden or shown (FragmentTransaction hide/show).
 */
public interface CommonClasses$OnLifecycleOwnerHiddenChangedListener {
	void onHiddenChanged(boolean hidden);
}
