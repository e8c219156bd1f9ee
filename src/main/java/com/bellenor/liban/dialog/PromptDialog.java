package com.bellenor.liban.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A message with a positive and an optional negative button. The outcome goes, once, to the owner
 * (the parent fragment if shown in a child fragment manager, else the activity) if it implements
 * OnPromptDialogDone: the positive button reports isCanceled false; the negative button, back and a
 * touch outside report true.
 */
public class PromptDialog extends BaseDialogFragmentExt {

    public static final String DEFAULT_FRAGMENT_TAG = PromptDialog.class.getName();

    public interface OnPromptDialogDone {
        void onPromptDialogDone(String tag, boolean isCanceled, Bundle extras);
    }

    public PromptDialog() {
    }

    /**
     * A message with only the positive button (if hasPositiveBtn), that cannot be cancelled.
     */
    public static PromptDialog show(FragmentManager fm, PromptDialog dialog, String fragmentTag, String tag, String title, CharSequence text,
                                    boolean hasPositiveBtn) {
        return show(fm, dialog, fragmentTag, tag, title, text, hasPositiveBtn, false, false, null);
    }

    public static PromptDialog show(FragmentManager fm, PromptDialog dialog, String fragmentTag, String tag, String title, CharSequence text,
                                    boolean hasPositiveBtn, boolean hasNegativeBtn, boolean cancelable, Bundle extras) {
        return show(fm, dialog, fragmentTag, tag, title, text, hasPositiveBtn, hasNegativeBtn, cancelable, extras, null, null, true);
    }

    /**
     * Shows a new prompt in place of dialog (which may be null).
     *
     * @param fragmentTag the fragment's tag in fm; null means DEFAULT_FRAGMENT_TAG
     * @param tag the tag handed back to onPromptDialogDone
     * @param title empty shows no title
     * @param cancelable whether back (and a touch outside, see canceledOnTouchOutside) closes it
     * @param extras handed back to onPromptDialogDone
     * @param positiveBtnText null means OK
     * @param negativeBtnText null means Cancel
     */
    public static PromptDialog show(FragmentManager fm, PromptDialog dialog, String fragmentTag, String tag, String title, CharSequence text,
                                    boolean hasPositiveBtn, boolean hasNegativeBtn, boolean cancelable, Bundle extras,
                                    String positiveBtnText, String negativeBtnText, boolean canceledOnTouchOutside) {
        SimpleDialogs.dismissDialogFragment(dialog);

        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("title", title);
        args.putCharSequence("text", text);
        args.putBoolean("hasPositiveBtn", hasPositiveBtn);
        args.putBoolean("hasNegativeBtn", hasNegativeBtn);
        args.putBoolean("canceledOnTouchOutside", canceledOnTouchOutside);
        args.putBundle("extras", extras);
        args.putString("positiveBtnText", positiveBtnText);
        args.putString("negativeBtnText", negativeBtnText);

        PromptDialog d = new PromptDialog();
        d.setArguments(args);
        d.setCancelable(cancelable);
        SimpleDialogs.showDialogFragment(fm, d, fragmentTag != null ? fragmentTag : DEFAULT_FRAGMENT_TAG);
        return d;
    }

    private boolean done = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            done = savedInstanceState.getBoolean("done");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("done", done);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireContext());
        if (!TextUtils.isEmpty(args.getString("title"))) {
            b.setTitle(args.getString("title"));
        }
        b.setMessage(args.getCharSequence("text"));
        if (args.getBoolean("hasPositiveBtn")) {
            String t = args.getString("positiveBtnText");
            if (t != null) b.setPositiveButton(t, (d, w) -> onDone(false));
            else b.setPositiveButton(android.R.string.ok, (d, w) -> onDone(false));
        }
        if (args.getBoolean("hasNegativeBtn")) {
            String t = args.getString("negativeBtnText");
            if (t != null) b.setNegativeButton(t, (d, w) -> onDone(true));
            else b.setNegativeButton(android.R.string.cancel, (d, w) -> onDone(true));
        }
        Dialog d = b.create();
        d.setCanceledOnTouchOutside(isCancelable() && args.getBoolean("canceledOnTouchOutside"));
        return d;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDone(true);
    }

    private void onDone(boolean isCanceled) {
        if (done) {
            return;
        }
        done = true;
        Object o = getOwner();
        if (o instanceof OnPromptDialogDone) {
            Bundle args = requireArguments();
            ((OnPromptDialogDone)o).onPromptDialogDone(args.getString("tag"), isCanceled, args.getBundle("extras"));
        }
    }
}
