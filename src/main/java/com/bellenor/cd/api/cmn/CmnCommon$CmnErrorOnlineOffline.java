/*
 * Wraps a task error so the user learns whether online execution failed or was disabled, followed
 * by either a hint to download offline timetable data or the inner error's own message. getMsg
 * builds that text, and createDialog passes it to ErrDialogOnlineOffline together with a
 * neutral-button mode: 2 opens the offline data screen and 1 opens settings. The wrapped error is
 * serialized after the base TaskError state, so reading must follow the same order. Callers must
 * pass a context that implements CmnCommon$ICmnContext, because getMsg and createDialog both cast
 * to it.
 */
package com.bellenor.cd.api.cmn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bellenor.cd.api.R$string;
import com.bellenor.cd.api.cpp.CppFuncBase$CppError;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class CmnCommon$CmnErrorOnlineOffline extends TaskErrors$TaskError implements SimpleDialogs.ITaskErrorWtDialog
{
	/**
	 * Rebuilds instances from serialized data through the stream constructor.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<CmnCommon$CmnErrorOnlineOffline>() {
		@Override public CmnCommon$CmnErrorOnlineOffline create(ApiDataIO$ApiDataInput in) { return new CmnCommon$CmnErrorOnlineOffline(in); }
		@Override public CmnCommon$CmnErrorOnlineOffline[] newArray(int size) { return new CmnCommon$CmnErrorOnlineOffline[size]; }
    };
    
    /**
     * The original error. It decides which hint and button appear, and its message is shown when
     * no offline data download is required.
     */
    private final TaskErrors$ITaskError wrappedError;

	

	public CmnCommon$CmnErrorOnlineOffline(TaskErrors$ITaskError wrappedError)
	{
		// Reuses the inner error's debug info, so the wrapper carries the same diagnostic data.
		super(wrappedError.getDebugInfo());
		this.wrappedError = wrappedError;
	}
	
	
	public CmnCommon$CmnErrorOnlineOffline(ApiDataIO$ApiDataInput in)
	{
		super(in);
		// Read after the superclass state, matching the order in which save writes it.
		this.wrappedError = in.readParcelableWithName();
	}
	


	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		super.save(dest, flags);

		dest.writeWithName(wrappedError, flags);
	}
	


	@Override
	public String getMsg(TaskInterfaces$ITaskContext taskCtx)
	{
		Context androidCtx = taskCtx.getAndroidContext();
		// Throws ClassCastException if the task context does not implement CmnCommon$ICmnContext.
		CmnCommon$ICmnContext ctx = (CmnCommon$ICmnContext)taskCtx;

		StringBuilder sb = new StringBuilder();
		// The header says online failed when online tasks are allowed and online disabled
		// otherwise; a blank line separates it from the detail.
		sb.append(taskCtx.getAndroidContext().getString(ctx.canExecuteOnlineTasks() ? R$string.err_online_failed : R$string.err_online_disabled));
		sb.append("\n\n");

		// When offline data is missing, the inner error text is left out and only the download
		// hint follows the header.
		if (getMustDownloadOfflineTtsFirst(ctx))
		{
			sb.append(androidCtx.getString(R$string.err_must_download_data_for_offline));
		}
		else
		{
			sb.append(androidCtx.getString(R$string.err_offline_faild_with_err) + ":");
			sb.append("\n");
			sb.append(wrappedError.getMsg(taskCtx));
		}
		
		return sb.toString();
	}
	

	
	@Override
	public DialogFragment createDialog(TaskInterfaces$ITaskContext ctx, boolean canRetry)
	{
		// The message is built once here and carried in the fragment arguments, so the dialog does
		// not need the error object when it is recreated.
		return ErrDialogOnlineOffline.newInstance(getMsg(ctx), getMustDownloadOfflineTtsFirst((CmnCommon$ICmnContext)ctx) ? 2 : 1);
	}
	
	

	private boolean getMustDownloadOfflineTtsFirst(CmnCommon$ICmnContext ctx)
	{
		// True when the inner error reports no timetables, or when it is a connection error and
		// offline tasks cannot run (checked with the autocomplete flag false), so an offline retry
		// would have nothing to use.
		return CppFuncBase$CppError.isNoTimetables(wrappedError) || (TaskErrors$BaseError.isConnectionError(wrappedError) && !ctx.canExecuteOfflineTasks(false));
	}
		
	
	
	/**
	 * Dialog fragment whose message and neutral button come only from its arguments, so the
	 * fragment manager can recreate it through the empty constructor.
	 */
	public static class ErrDialogOnlineOffline extends BaseDialogFragmentExt
	{
		public ErrDialogOnlineOffline() { }
		
		
		public static ErrDialogOnlineOffline newInstance(CharSequence msg, int neutralBtnMode)
		{
			Bundle args = new Bundle();
			args.putCharSequence("msg", msg);
			args.putInt("neutralBtnMode", neutralBtnMode);
			
			ErrDialogOnlineOffline fragment = new ErrDialogOnlineOffline();
			fragment.setArguments(args);
			// Cancelable, so back or an outside tap reaches onCancel, which also finishes the
			// activity.
			fragment.setCancelable(true);
			return fragment;
		}
		
		
		
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(getContext());
			Bundle args = getArguments();
			
			b.setMessage(args.getCharSequence("msg"));			
			// OK closes the dialog and finishes the hosting activity, as every button and the
			// cancel path here do.
			b.setPositiveButton(android.R.string.ok, (d,w) -> {
				dismiss();
				getActivity().finish();
			});
			
			// Any mode other than 1 or 2 leaves only the OK button. The neutral handlers reach the
			// navigation methods through the global context cast to CmnCommon$ICmnContext, not
			// through the fragment.
			switch (args.getInt("neutralBtnMode"))
			{
				case 1:
					b.setNeutralButton(R$string.goto_settings, (d,w) -> {
						((CmnCommon$ICmnContext)GlobalContextLib.get()).startSettingsActivity(getContext());
						dismiss();
						getActivity().finish();
					});
					break;
				case 2:
					b.setNeutralButton(R$string.goto_offline_tts, (d,w) -> {
						((CmnCommon$ICmnContext)GlobalContextLib.get()).startOfflineTtsActivity(getContext());
						dismiss();
						getActivity().finish();
					});
					break;
			}
			
			return b.create();
		}
		
		
		@Override
		public void onCancel(DialogInterface dialog)
		{			
			super.onCancel(dialog);
			
			dismiss();
			getActivity().finish();
		}
	}
}
