/*
 * Wraps a root view and stores the data that ViewRecycler last bound to it; only code in this
 * package can set that data.
 */
package com.bellenor.cd.app.view;

import android.view.View;

public abstract class ViewRecyclerHolder {
	private final View rootView;
	private Object boundData;

	public ViewRecyclerHolder(View rootView) {
		this.rootView = rootView;
	}
	
	public View getRootView() {
		return rootView;
	}

	public Object getBoundData() {
		return boundData;
	}
	
	void setBoundData(Object data) {
		boundData = data;
	}
}
