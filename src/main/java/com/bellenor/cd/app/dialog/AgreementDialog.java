/*
 * Shows an agreement prompt whose text comes from the arguments, and on Continue fetches an
 * agreements URL through the task handler, then opens it. The dialog chooses between the prompt
 * text and a loading view by checking whether the URL task is already running, both when it is
 * built and when the result arrives. On success, onTaskCompleted updates the common database,
 * starts a view intent for the URL and dismisses. On failure it restores the text and shows the
 * error. Postpone only dismisses.
 */
package com.bellenor.cd.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.cd.mujvlak.an.R;

import org.json.JSONObject;

public class AgreementDialog extends BaseDialogFragmentExt implements TaskInterfaces$ITaskResultListener {
	private GlobalContext gct;
	private TaskHandler taskHandler;

	private TextView text;
	private LoadingView loadingView;

	public AgreementDialog() {
	}

	/**
	 * The text goes into the arguments under "text", which is the key onCreateDialog reads back
	 * when it builds the view.
	 */
	public static AgreementDialog newInstance(String text) {
		final Bundle a = new Bundle();
		a.putString("text", text);
		final AgreementDialog f = new AgreementDialog();
		f.setArguments(a);
		return f;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext());
		gct = GlobalContext.get();

		BaseViewModel mdl = BaseViewModel.loadFor(this);
		// The task handler comes from the model loaded for this fragment and is checked right
		// below, so the dialog can be built while a request is still pending.
		taskHandler = mdl.getTaskHandler();

		final View v = getActivity().getLayoutInflater().inflate(R.layout.agreement_dialog, null);
		text = (TextView) v.findViewById(R.id.text);
		loadingView = (LoadingView) v.findViewById(R.id.loading_view);

		text.setText(getArguments().getString("text"));
		// If the URL request is already pending, show the loading view in place of the text so the
		// UI matches the running task.
		if (taskHandler.containsTask(TASK_GET_AGREEMENTS_URL)) {
			text.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
		}
		else {
			text.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		builder.setTitle(R.string.agreement_prompt_title);
		builder.setView(v);

		builder.setNegativeButton(R.string.agreement_prompt_postpone, (dialog, which) -> dismiss());
		// The null listener only creates the button; its real click handler is attached in the
		// show listener below.
		builder.setPositiveButton(R.string.text_continue, null);
		final AlertDialog dialog = builder.create();
		// The dialog stays open while the URL loads (onTaskCompleted closes it): a button's own listener keeps the
		// alert from closing at the tap, which would cancel the request with the dialog's tasks.
		dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(b -> {
			// The guard stops repeated taps from starting a second request while one is pending.
			if (!taskHandler.containsTask(TASK_GET_AGREEMENTS_URL)) {
				text.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.VISIBLE);

				taskHandler.executeTask(TASK_GET_AGREEMENTS_URL, new IpwsCommon$IpwsParamSessionSimple(2, "GetAgreementsUrl", new JSONObject()) {
					@Override
					protected Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) {
						// The task result is the string under key "d", which onTaskCompleted casts
						// back to the URL.
						return JSONUtils.optStringNotNull(json, "d");
					}
				}, null, false);
			}
		}));

		return dialog;
	}

	@Override
	public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle savedState) {
		// Only the agreements URL task is expected here; any other task id throws.
		if (taskId.equals(TASK_GET_AGREEMENTS_URL)) {
			if (result.isValidResult()) {
				String url = (String)((IpwsCommon$IpwsResult)result).getValue();

				// Both database updates run before the activity is started, so they take effect
				// even when opening the link fails.
				gct.getCommonDb().setAgreementInfoInvalidated(true);
				gct.getCommonDb().setLastTimeAccountAndIkSyncStarted(0L);

				try {
					// Any exception from parsing or starting the view intent becomes a generic
					// error toast, and the dialog is dismissed in either case.
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
				}
				catch (Exception ex) {
					Toast.makeText(getActivity(), R.string.err_unknown_error, Toast.LENGTH_LONG).show();
				}
				dismiss();
			}
			else {
				// On a failed result, bring back the prompt text and hide the loading view, then
				// show the error message decorated with the global context.
				text.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);

				Toast.makeText(getActivity(), result.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG).show();
			}
		}
		else {
			throw new Exceptions$NotImplementedException();
		}
	}

	private static final String TASK_GET_AGREEMENTS_URL = "TASK_GET_AGREEMENTS_URL";
}
