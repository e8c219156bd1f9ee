package com.bellenor.liban.base;

import androidx.lifecycle.LifecycleOwner;

/**
 * A lifecycle owner (activity, fragment, view model, worker) that also tells whether it is a
 * hideable fragment. Fragments return their FragmentHideableHelper, other owners null.
 */
public interface CommonClasses$ILifecycleOwnerExt extends LifecycleOwner {
	CommonClasses$FragmentHideableHelper getHideableHelperIfIsFragment();
}
