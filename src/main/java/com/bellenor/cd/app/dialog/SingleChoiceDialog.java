/*
 * Shows a titled single-choice list and reports the outcome to the owner through
 * OnSingleChoiceDialogDone. The tag given to newInstance is passed back, so one owner can tell
 * several such dialogs apart. Picking an item reports canceled false with its index and closes at
 * once, with no confirm step. The cancel button reports canceled true with index -1.
 */
package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.cd.mujvlak.an.R;

public class SingleChoiceDialog extends BaseDialogFragmentExt {
	
	
	
	
	public static interface OnSingleChoiceDialogDone {
		void onSingleChoiceDialogDone(String tag, boolean canceled, int selectedInd);
	}

	
	public static SingleChoiceDialog newInstance(String tag, CharSequence title, CharSequence[] items, int defaultCheckedItem) {
		Bundle args = new Bundle(); {
			args.putString("id", tag);
			args.putCharSequence("title", title);
			args.putCharSequenceArray("items", items);
			args.putInt("defInd", defaultCheckedItem);
		}
		SingleChoiceDialog dlg = new SingleChoiceDialog();
		dlg.setArguments(args);
		return dlg;
	}
	

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		checkOwnerClass(OnSingleChoiceDialogDone.class);

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

		final String tag = getArguments().getString("id");

		builder.setSingleChoiceItems(getArguments().getCharSequenceArray("items"), getArguments().getInt("defInd"), (DialogInterface dialog, int which) -> {
			((OnSingleChoiceDialogDone)getOwner()).onSingleChoiceDialogDone(tag, false, which);
			dismiss();
		});
		builder.setTitle(getArguments().getCharSequence("title"));
		// Only this button reports a cancellation. Closing the dialog by the back key or an
		// outside touch sends no callback from this class.
		builder.setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
			((OnSingleChoiceDialogDone)getOwner()).onSingleChoiceDialogDone(tag, true, -1);
			dismiss();
		});
		
		
		return builder.create();
	}
}
