package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Asks for one line of text. The owner (parent fragment, else activity) must implement
 * OnEnterTextDialogDone; it gets the caller's id and extras back with the text, or canceled=true.
 */
public class EnterTextDialog extends BaseDialogFragmentExt {
	public static final String DEFAULT_FRAGMENT_TAG = EnterTextDialog.class.getName();

	public interface OnEnterTextDialogDone {
		void onEnterTextDialogDone(String id, boolean canceled, String text, Bundle extras);
	}

	private EditText editText;
	private boolean doneReported;

	/**
	 * Dismisses oldDialog (if any) and shows a new dialog under fragmentTag (null = DEFAULT_FRAGMENT_TAG).
	 * title and message may be empty; hint is shown in the empty field and defText is its initial
	 * value. When canBeEmpty is false, OK stays disabled while the trimmed text is empty.
	 */
	public static EnterTextDialog show(FragmentManager fm, EnterTextDialog oldDialog, String fragmentTag, String id, String title, String message,
			String hint, String defText, boolean canBeEmpty, int inputType, Bundle extras) {
		// The old dialog may be a stale reference (e.g. from before a recreation); only an added one
		// is dismissed, and it reports nothing more.
		if (oldDialog != null) {
			oldDialog.doneReported = true;
			if (oldDialog.isAdded()) oldDialog.dismissAllowingStateLoss();
		}

		Bundle a = new Bundle();
		a.putString("id", id);
		a.putString("title", title);
		a.putString("message", message);
		a.putString("hint", hint);
		a.putString("defText", defText);
		a.putBoolean("canBeEmpty", canBeEmpty);
		a.putInt("inputType", inputType);
		a.putBundle("extras", extras);

		EnterTextDialog dlg = new EnterTextDialog();
		dlg.setArguments(a);
		dlg.show(fm, fragmentTag != null ? fragmentTag : DEFAULT_FRAGMENT_TAG);
		return dlg;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		checkOwnerClass(OnEnterTextDialogDone.class);
		final Bundle args = getArguments();

		editText = new EditText(getContext());
		editText.setId(android.R.id.edit);
		editText.setSingleLine(true);
		editText.setInputType(args.getInt("inputType"));
		editText.setHint(args.getString("hint"));
		if (savedInstanceState == null) {
			editText.setText(args.getString("defText"));
			editText.setSelection(editText.getText().length());
		}

		// The field gets the usual dialog content margins.
		int pad = (int)(20 * getResources().getDisplayMetrics().density);
		FrameLayout frame = new FrameLayout(getContext());
		frame.setPadding(pad, pad / 2, pad, 0);
		frame.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext());
		if (!TextUtils.isEmpty(args.getString("title"))) builder.setTitle(args.getString("title"));
		if (!TextUtils.isEmpty(args.getString("message"))) builder.setMessage(args.getString("message"));
		builder.setView(frame);
		builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> reportDone(false));
		builder.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> reportDone(true));

		final AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		if (!args.getBoolean("canBeEmpty")) {
			dialog.setOnShowListener(d -> {
				final Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btnOk.setEnabled(editText.getText().toString().trim().length() > 0);
				editText.addTextChangedListener(new TextWatcher() {
					@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
					@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
					@Override public void afterTextChanged(Editable s) {
						btnOk.setEnabled(s.toString().trim().length() > 0);
					}
				});
			});
		}
		editText.setOnEditorActionListener((v, actionId, event) -> {
			if (!args.getBoolean("canBeEmpty") && editText.getText().toString().trim().length() == 0) return true;
			reportDone(false);
			dismiss();
			return true;
		});
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		reportDone(true);
	}

	private void reportDone(boolean canceled) {
		// The buttons, the keyboard action and onCancel may all end the dialog; the owner hears once.
		if (doneReported) return;
		doneReported = true;
		final Bundle args = getArguments();
		((OnEnterTextDialogDone)getOwner()).onEnterTextDialogDone(args.getString("id"), canceled,
				editText.getText().toString(), args.getBundle("extras"));
	}
}
