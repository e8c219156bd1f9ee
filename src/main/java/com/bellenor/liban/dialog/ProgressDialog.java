/*
 * Shows a progress indicator built in code: a spinner beside the message, or a horizontal bar
 * above it that setProgress fills. The static show dismisses the given old dialog, puts tag,
 * message, mode and extras into the fragment arguments, and adds the new fragment under its
 * fragment tag. onCreateDialog builds the view from those arguments each time it runs, so a
 * recreated fragment looks the same. A cancel by the user reads tag and extras back from the
 * arguments for the owner.
 */
package com.bellenor.liban.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A spinner with a message. A cancel by the user goes to the owner (parent fragment, else the
 * activity) if it implements OnProgressDialogCancel and the dialog has a tag.
 */
public class ProgressDialog extends BaseDialogFragmentExt {

    public static final String DEFAULT_FRAGMENT_TAG = ProgressDialog.class.getName();

    public interface OnProgressDialogCancel {
        void onProgressDialogCancel(String tag, Bundle extras);
    }

    public ProgressDialog() {
    }

    /**
     * Shows a new progress dialog in place of dialog (which may be null).
     *
     * @param fragmentTag the fragment's tag in fm; null means DEFAULT_FRAGMENT_TAG
     * @param tag the tag handed back to onProgressDialogCancel
     * @param indeterminate false shows a bar that setProgress fills
     */
    public static ProgressDialog show(FragmentManager fm, ProgressDialog dialog, String fragmentTag, String tag, CharSequence msg,
                                      boolean indeterminate, boolean cancelable, Bundle extras) {
        // The old dialog goes first, so the new one replaces it instead of showing on top of it.
        SimpleDialogs.dismissDialogFragment(dialog);

        // Arguments rather than fields, because the framework recreates a fragment with its
        // arguments only, for example after a rotation.
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putCharSequence("msg", msg);
        args.putBoolean("indeterminate", indeterminate);
        args.putBundle("extras", extras);

        ProgressDialog d = new ProgressDialog();
        d.setArguments(args);
        // Set on the fragment so DialogFragment applies it to each dialog it creates; false means
        // back does not cancel.
        d.setCancelable(cancelable);
        SimpleDialogs.showDialogFragment(fm, d, fragmentTag != null ? fragmentTag : DEFAULT_FRAGMENT_TAG);
        return d;
    }

    /**
     * Set only while the view exists; null before onCreateDialog and after onDestroyView.
     */
    private ProgressBar progressBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Context c = requireContext();
        // A missing argument falls back to the spinner.
        boolean indeterminate = args.getBoolean("indeterminate", true);

        int pad = dp(c, 24);
        LinearLayout root = new LinearLayout(c);
        // Horizontal places the spinner left of the text; vertical stacks a full-width bar over
        // it.
        root.setOrientation(indeterminate ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        // Only the horizontal style draws a fill; a max of 100 lets setProgress take percents
        // directly, e.g. 40 fills 40 % of the bar.
        progressBar = indeterminate ? new ProgressBar(c) : new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(indeterminate);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(indeterminate ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(c);
        text.setText(args.getCharSequence("msg"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The gap goes to the side of the spinner, or half of it between bar and text.
        if (indeterminate) {
            lp.leftMargin = pad;
        } else {
            lp.topMargin = pad / 2;
        }
        root.addView(text, lp);

        Dialog d = new MaterialAlertDialogBuilder(c).setView(root).create();
        // Touching outside never cancels; only back can, and only when cancelable.
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view; setProgress calls are ignored until onCreateDialog builds a new
        // bar.
        progressBar = null;
    }

    /**
     * Percent 0..100, for a dialog shown with indeterminate false.
     */
    public void setProgress(int percent) {
        // Ignored while no view exists, e.g. before the dialog is created or after it is gone.
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Without a tag the owner is not told, even if it implements the interface.
        String tag = requireArguments().getString("tag");
        Object o = getOwner();
        if (tag != null && o instanceof OnProgressDialogCancel) {
            ((OnProgressDialogCancel)o).onProgressDialogCancel(tag, requireArguments().getBundle("extras"));
        }
    }

    private static int dp(Context c, int dp) {
        // Converts dp to pixels and truncates; e.g. 24 dp at density 2.0 gives 48 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }
}
