/*
 * Sends one access request built from a typed transaction code, the card number passed in the
 * intent and the ids of the checked agreements. The request button is enabled only while the
 * trimmed code is non-empty, and executeRequestAccess checks this again, refuses while a task runs
 * and stops on an agreement validation message. On success it shows a toast, queues a tickets sync
 * and closes; on failure it shows the error and stays open so the user can retry.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.SharedTicketsRequestAccessActivityBinding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the owner of a shared ticket (given by its transaction code) for access to it with the
 * user's virtual card (RequestSharedTicketAccess). The terms must be accepted first. After the
 * request the shared tickets are synced again, so a granted access shows up.
 */
public class SharedTicketsRequestAccessActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
	/**
	 * The only task name handled in onTaskCompleted; any other name throws.
	 */
	private static final String TASK_REQUEST_ACCESS = "TASK_REQUEST_ACCESS";

	private GlobalContext gct;
	private SharedTicketsRequestAccessActivityBinding views;
	/**
	 * Null when the intent has no card number extra; it is put into the request as given.
	 */
	private String cardNum;

	public static Intent createIntent(Context context, String cardNum) {
		return new Intent(context, SharedTicketsRequestAccessActivity.class).putExtra("cardNum", cardNum);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gct = GlobalContext.get();
		views = SharedTicketsRequestAccessActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		setTitle(getString(R.string.shared_tickets_shared_ticket));

		cardNum = getIntent().getStringExtra("cardNum");
		// No agreements come from the server here, so the view shows the fixed local ones.
		views.agreementsView.getRoot().setup(ImmutableList.of(), false);

		// Sets the initial state from the current text; the watcher below keeps the button in step
		// with each edit.
		views.btnRequestAccess.setEnabled(views.editTransCode.getText().toString().trim().length() > 0);
		views.editTransCode.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override public void afterTextChanged(Editable s) {
				views.btnRequestAccess.setEnabled(s.toString().trim().length() > 0);
			}
		});
		views.btnRequestAccess.setOnClickListener(v -> executeRequestAccess());
	}

	@Override
	public String getOptTrackScreenName() {
		return "SharedTicketRequestAccess";
	}

	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle optParams) {
		if (taskName.equals(TASK_REQUEST_ACCESS)) {
			// Hidden before either outcome, since executeRequestAccess shows it before starting
			// the task.
			getSimpleDialogs().hideProgressDialog();
			if (taskResult.isValidResult()) {
				Toast.makeText(this, R.string.shared_tickets_request_access_sent, Toast.LENGTH_LONG).show();
				TicketsSyncWorker.enqueueWorkIfCan(false, false, false, false, true);
				finish();
			}
			else getSimpleDialogs().showErrorMsg(gct, taskResult, false);
		}
		else throw new Exceptions$NotImplementedException();
	}

	private void executeRequestAccess() {
		// Ignores taps while the request is in flight, so it cannot be sent twice.
		if (getTaskHandler().containsAnyTask()) return;
		String transCode = views.editTransCode.getText().toString().trim();
		if (transCode.isEmpty()) return;
		// 0 means the agreements pass validation; otherwise the returned string resource is shown
		// and nothing is sent.
		int errMsgId = views.agreementsView.getRoot().getValidationErrMsgRidIfAny();
		if (errMsgId != 0) {
			getSimpleDialogs().showErrorMsg(getString(errMsgId));
			return;
		}
		JSONObject request;
		try {
			JSONArray agreements = new JSONArray();
			// Each checked agreement id goes into the aiCheckedAgreementTypeID array of the
			// request.
			for (Integer id : views.agreementsView.getRoot().createJsonCheckedAgreementsForIpws()) agreements.put(id);
			request = new JSONObject()
					.put("sTransCode", transCode)
					.put("sCardNum", cardNum)
					.put("aiCheckedAgreementTypeID", agreements);
		} catch (JSONException ex) {
			throw new Exceptions$NotImplementedException(ex);
		}
		getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
		// The response JSON is passed through unparsed, as onTaskCompleted only checks whether the
		// result is valid.
		getTaskHandler().executeTask(TASK_REQUEST_ACCESS, new IpwsCommon$IpwsParamSessionSimple(0, "RequestSharedTicketAccess", request) {
			@Override
			protected JSONObject parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) {
				return json;
			}
		}, null, false);
	}
}
