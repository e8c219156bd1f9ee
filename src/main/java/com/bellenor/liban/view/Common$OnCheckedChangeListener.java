package com.bellenor.liban.view;

import android.view.View;

/**
 * Called by a checkable view (CheckableLinearLayout) when its checked state changes.
 */
public interface Common$OnCheckedChangeListener
{
	void onCheckedChanged(View view, boolean isChecked);
}
