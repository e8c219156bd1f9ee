package com.bellenor.liban.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bellenor.liban.R;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Shows the common message, error and progress dialogs in the owner's fragment manager. Kept by a
 * view model, it outlives the activity, so it asks its owner for the current fragment manager on
 * each call.
 */
public class SimpleDialogs {

    public interface ISimpleDialogsOwner {
        FragmentManager getFragmentManagerForDialogs();
        void finishFromErrorDialog();
    }

    /**
     * A task error that brings its own dialog instead of the plain error message.
     */
    public interface ITaskErrorWtDialog {
        DialogFragment createDialog(TaskInterfaces$ITaskContext ctx, boolean canRetry);
    }

    public static final String PROGRESS_FRAGMENT_TAG = SimpleDialogs.class.getName() + ".PROGRESS";
    public static final String MSG_FRAGMENT_TAG = SimpleDialogs.class.getName() + ".MSG";
    public static final String ERROR_FRAGMENT_TAG = SimpleDialogs.class.getName() + ".ERROR";

    private final ISimpleDialogsOwner owner;
    private ProgressDialog progressDialog;
    private boolean wasShownDialogToFinish = false;

    public SimpleDialogs(ISimpleDialogsOwner owner) {
        this.owner = owner;
    }

    /**
     * True once a dialog that finishes the owner has been shown, so callers can stop starting new
     * work meanwhile.
     */
    public boolean getWasShownDialogToFinish() {
        return wasShownDialogToFinish;
    }

    public void showMsgNoTitle(CharSequence msg) {
        showMsg(0, msg, false);
    }

    public void showWarningMsg(CharSequence msg) {
        showMsg(R.string.liban_dialog_title_warning, msg, false);
    }

    public void showErrorMsg(CharSequence msg) {
        showMsg(R.string.liban_dialog_title_error, msg, false);
    }

    /**
     * Closing the dialog, by its button or by back, finishes the owner.
     */
    public void showErrorMsgAndExit(CharSequence msg) {
        showMsg(R.string.liban_dialog_title_error, msg, true);
    }

    /**
     * Shows the error of a failed task: its own dialog if the error has one, else its message.
     * With finishOwner, closing the message dialog finishes the owner.
     */
    public void showErrorMsg(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITaskResult result, boolean finishOwner) {
        TaskErrors$ITaskError error = result.getError();
        if (error instanceof ITaskErrorWtDialog) {
            if (finishOwner) {
                wasShownDialogToFinish = true;
            }
            DialogFragment d = ((ITaskErrorWtDialog)error).createDialog(ctx, !finishOwner);
            showDialogFragment(owner.getFragmentManagerForDialogs(), d, ERROR_FRAGMENT_TAG);
        } else {
            showMsg(R.string.liban_dialog_title_error, error.getDecoratedMsg(ctx), finishOwner);
        }
    }

    /**
     * Replaces a progress dialog shown before by this object. It has no tag, so a cancel by the
     * user only closes it and reaches no OnProgressDialogCancel.
     */
    public void showProgressDialog(CharSequence msg, boolean cancelable) {
        progressDialog = ProgressDialog.show(owner.getFragmentManagerForDialogs(), findProgressDialog(), PROGRESS_FRAGMENT_TAG, null, msg, true, cancelable, null);
    }

    public void hideProgressDialog() {
        ProgressDialog current = findProgressDialog();
        if (current != null) {
            dismissDialogFragment(current);
        }
        progressDialog = null;
    }

    /**
     * The one in the fragment manager wins, since it is the one on screen after a configuration
     * change; the kept reference covers a dialog whose add is still pending.
     */
    private ProgressDialog findProgressDialog() {
        ProgressDialog d = (ProgressDialog)owner.getFragmentManagerForDialogs().findFragmentByTag(PROGRESS_FRAGMENT_TAG);
        if (d == null && progressDialog != null && progressDialog.getFragmentManager() != null && !progressDialog.isRemoving()) {
            d = progressDialog;
        }
        return d;
    }

    private void showMsg(int titleResId, CharSequence msg, boolean finishOwner) {
        if (finishOwner) {
            wasShownDialogToFinish = true;
        }
        showDialogFragment(owner.getFragmentManagerForDialogs(), MsgDialog.newInstance(titleResId, msg, finishOwner),
                finishOwner ? ERROR_FRAGMENT_TAG : MSG_FRAGMENT_TAG);
    }

    /**
     * After the owner saved its state, the dialog is still added (and then lost on restore)
     * rather than throwing.
     */
    static void showDialogFragment(FragmentManager fm, DialogFragment d, String fragmentTag) {
        if (fm.isStateSaved()) {
            fm.beginTransaction().add(d, fragmentTag).commitAllowingStateLoss();
        } else {
            d.show(fm, fragmentTag);
        }
    }

    /**
     * A dialog that no longer belongs to a fragment manager is already gone.
     */
    static void dismissDialogFragment(DialogFragment d) {
        if (d != null && d.getFragmentManager() != null) {
            d.dismissAllowingStateLoss();
        }
    }

    /**
     * Message with one OK button. With finishOwner its closing finishes the owner that showed it:
     * the parent fragment if shown in a child fragment manager, else the activity.
     */
    public static class MsgDialog extends BaseDialogFragmentExt {

        public MsgDialog() {
        }

        /**
         * titleResId 0 shows no title.
         */
        public static MsgDialog newInstance(int titleResId, CharSequence msg, boolean finishOwner) {
            Bundle args = new Bundle();
            args.putInt("titleResId", titleResId);
            args.putCharSequence("msg", msg);
            args.putBoolean("finishOwner", finishOwner);
            MsgDialog d = new MsgDialog();
            d.setArguments(args);
            return d;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireContext());
            if (args.getInt("titleResId") != 0) {
                b.setTitle(args.getInt("titleResId"));
            }
            b.setMessage(args.getCharSequence("msg"));
            b.setPositiveButton(android.R.string.ok, (d, w) -> onClosed());
            return b.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            onClosed();
        }

        private void onClosed() {
            if (!requireArguments().getBoolean("finishOwner")) {
                return;
            }
            Object o = getOwner();
            if (o instanceof ISimpleDialogsOwner) {
                ((ISimpleDialogsOwner)o).finishFromErrorDialog();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
