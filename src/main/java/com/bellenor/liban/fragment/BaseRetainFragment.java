package com.bellenor.liban.fragment;

import android.os.Bundle;

/**
 * A BaseFragment kept across configuration changes, for work that must survive a rotation
 * (a running flow, its dialogs in the child fragment manager). It is usually added without a view.
 */
public class BaseRetainFragment extends BaseFragment {

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
