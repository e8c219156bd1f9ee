package com.bellenor.liban.utils;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment helpers: tags, one parcelable argument, dialogs shown in place of an older copy.
 */
public abstract class FragmentUtils {
	private static final String ARGUMENT_PARCELABLE = FragmentUtils.class.getName() + ".ARGUMENT_PARCELABLE";

	/** The fragment's tag, or "" when it has none. */
	public static String getTagNotNull(Fragment fragment) {
		String tag = fragment.getTag();
		return tag != null ? tag : "";
	}

	/**
	 * The tags of the fragment and of the fragments it is nested in, outermost first, joined by
	 * ":" (fragments without a tag are left out); "" when none has a tag.
	 */
	public static String getNestedTagNotNull(Fragment fragment) {
		StringBuilder sb = new StringBuilder();
		for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
			String tag = f.getTag();
			if (tag != null && !tag.isEmpty()) {
				if (sb.length() > 0)
					sb.insert(0, ':');
				sb.insert(0, tag);
			}
		}
		return sb.toString();
	}

	/** Stores the parcelable as the fragment's argument (other arguments stay); returns the fragment. */
	public static <T extends Fragment> T setArgumentParcelable(T fragment, Parcelable param) {
		Bundle args = fragment.getArguments();
		if (args == null)
			args = new Bundle();
		args.putParcelable(ARGUMENT_PARCELABLE, param);
		fragment.setArguments(args);
		return fragment;
	}

	/** The parcelable stored by setArgumentParcelable, or null. */
	@SuppressWarnings({"unchecked", "deprecation"})
	public static <T extends Parcelable> T getArgumentParcelable(Fragment fragment) {
		Bundle args = fragment.getArguments();
		if (args == null)
			return null;
		args.setClassLoader(fragment.getClass().getClassLoader());
		return (T)args.getParcelable(ARGUMENT_PARCELABLE);
	}

	/**
	 * Shows the dialog under the tag, first removing a dialog already shown under it. With a
	 * target fragment, the dialog reports back to it. Returns the dialog shown.
	 */
	@SuppressWarnings("deprecation")
	public static DialogFragment showDialogRemoveOldOne(FragmentManager fm, Fragment optTargetFragment, DialogFragment dialog, String tag) {
		Fragment old = fm.findFragmentByTag(tag);
		if (old instanceof DialogFragment)
			((DialogFragment)old).dismissAllowingStateLoss();
		else if (old != null)
			fm.beginTransaction().remove(old).commitAllowingStateLoss();
		if (optTargetFragment != null)
			dialog.setTargetFragment(optTargetFragment, 0);
		dialog.show(fm, tag);
		return dialog;
	}
}
