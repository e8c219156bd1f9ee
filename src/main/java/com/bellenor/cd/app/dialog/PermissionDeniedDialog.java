/*
 * Shows a cancelable dialog about a denied permission. Its message is the caller's first
 * paragraph, a blank line, then a fixed hint. One button opens the app's page in system settings
 * and the other cancels. show passes the paragraph and a finish flag through fragment arguments,
 * and onDismiss uses the flag to optionally finish the host activity, whichever way the dialog
 * closes.
 */
package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.bellenor.liban.utils.FragmentUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.cd.mujvlak.an.R;

public class PermissionDeniedDialog extends BaseDialogFragmentExt {
	private static final String FRAGMENT_TAG = PermissionDeniedDialog.class.getName();
	
	
	
	
	public static PermissionDeniedDialog show(FragmentManager fm, CharSequence firstParagraphText, boolean finishActivityOnDismiss) {
		Bundle args = new Bundle(); {
			args.putCharSequence("firstParagraphText", firstParagraphText);
			args.putBoolean("finishActivityOnDismiss", finishActivityOnDismiss);
		}
		PermissionDeniedDialog dlg = new PermissionDeniedDialog();
		dlg.setArguments(args);
		dlg.setCancelable(true);
		return (PermissionDeniedDialog)FragmentUtils.showDialogRemoveOldOne(fm, null, dlg, FRAGMENT_TAG);
	}
	
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

		builder.setMessage(TextUtils.concat(
				getArguments().getCharSequence("firstParagraphText"),
				"\n\n",
				getText(R.string.permission_denied_goto_app_detail_desc)
				))
			.setPositiveButton(R.string.permission_denied_goto_app_detail_button, (DialogInterface dialog, int which) -> {
				try {
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// The package-scheme URI built from this app's package name selects this app's
					// details screen rather than a generic settings page.
					intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
					startActivity(intent);
				} catch (Exception ex) {
					LogUtils.e(BaseActivity.OnRequestPermissionsResultReceiver.class.getSimpleName(), "Chyba pri otevirani detailu aplikace v nastaveni", ex);
					Toast.makeText(getContext(), R.string.err_unknown_error, Toast.LENGTH_LONG).show();
				} 

				// The dialog dismisses whether or not settings opened, and that dismissal also
				// runs the optional activity finish in onDismiss.
				dialog.dismiss();
			})
			.setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
				dialog.dismiss();
			});
		return builder.create();
	}
	
	@Override public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// A detached fragment has no activity to finish, so nothing happens in that case.
		// Otherwise the flag also applies to the cancel button, the back key and touches outside
		// the dialog.
		if ((getActivity() != null) && getArguments().getBoolean("finishActivityOnDismiss")) {
			getActivity().finish();
		}
	}
}
