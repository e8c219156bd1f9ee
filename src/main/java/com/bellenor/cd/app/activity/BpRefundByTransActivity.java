/*
 * Form screen taking a transaction code and an email, with two modes chosen by the boolean extra
 * set in createIntent. In refund mode a valid email opens BpRefundSetupActivity with both values.
 * In restore mode it sends a "GetCTBaseTicket" request through the task handler, and
 * onTaskCompleted stores the returned ticket history and opens MainActivity with the created
 * tickets. The mode also picks the title, button text and tracking screen name. The button is
 * enabled only while both fields are non-empty.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;

import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketsHistory;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BpRefundByTransActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
	/**
	 * Set in onCreate and used for the tickets database and for error messages.
	 */
	private GlobalContext gct;
	
	private Button btnSearch;
	private EditText editTransCode;
	private EditText editEmail;
	/**
	 * Read once in onCreate and false when the extra is absent.
	 */
	private boolean isRestoreCommuterTicket;

	public static Intent createIntent(Context context, boolean isRestoreCommuterTicket) {
		return new Intent(context, BpRefundByTransActivity.class)
				.putExtra("isRestoreCommuterTicket", isRestoreCommuterTicket);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bp_refund_by_trans_activity);
		
		editTransCode = (EditText)findViewById(R.id.edit_trans_code);
		editEmail = (EditText)findViewById(R.id.edit_email);
		btnSearch = (Button)findViewById(R.id.btn_search);
		
		gct = GlobalContext.get();
				
		isRestoreCommuterTicket = getIntent().getBooleanExtra("isRestoreCommuterTicket", false);

		setTitle(isRestoreCommuterTicket ? R.string.bp_commuter_ten_days_ticket_restore_activity_title : R.string.bp_refund_by_trans_title);
		btnSearch.setText(isRestoreCommuterTicket ? R.string.bp_commuter_ten_days_ticket_restore_now : R.string.bp_refund_by_trans_find);
		
		// The watcher reacts only to text changes, so the button stays disabled until an edit
		// leaves both fields non-empty.
		btnSearch.setEnabled(false);
		ViewUtils.TextWatcherSimple textWatcher = new ViewUtils.TextWatcherSimple() {
			@Override
            public void afterTextChanged(Editable s) {
				// Raw lengths are checked here, so whitespace alone enables the button, and the
				// email is trimmed and validated only on click.
				btnSearch.setEnabled(editTransCode.getText().length() > 0 && editEmail.getText().length() > 0);
            }			
		};
		editTransCode.addTextChangedListener(textWatcher);
		editEmail.addTextChangedListener(textWatcher);
		

		btnSearch.setOnClickListener(v -> {
			// Ignores clicks while any task is running, which blocks a second request being sent.
			if (getTaskHandler().containsAnyTask()) return;

			String email = editEmail.getText().toString().trim();
			if (!StringUtils.isEmailValid(email)) {
				getSimpleDialogs().showMsgNoTitle(getString(R.string.create_account_err_email));
				return;
			}

			if (!isRestoreCommuterTicket) {
				// This path passes the transaction code untrimmed, while restore mode trims it.
				startActivity(BpRefundSetupActivity.createIntent(v.getContext(), new BpRefundSetupActivity.BpRefundSetupActivityParam(editTransCode.getText().toString(), email, null)));
			} else {
				try {
					JSONObject paramSimpleJSON = new JSONObject();
					paramSimpleJSON.put("sTransCode", editTransCode.getText().toString().trim());
					paramSimpleJSON.put("sEmail", email);
					// The sync parameter is built from the local tickets database and sent along
					// with the code and email.
					paramSimpleJSON.put("oSynchronizeParam", gct.getTicketsDb().createSynchronizeTicketsParam().createJSON());

					IpwsCommon$IpwsParamSessionSimple paramSimple = new IpwsCommon$IpwsParamSessionSimple(0, "GetCTBaseTicket", paramSimpleJSON) {
						// The response's "d" object is parsed into a tickets history, which
						// onTaskCompleted later reads as the result value.
						@Override protected IpwsTickets$IpwsTicketsHistory parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
							return new IpwsTickets$IpwsTicketsHistory(ipwsContext, JSONUtils.optJSONObjectNotNull(json, "d"));
						}						
					};
					// The progress dialog is hidden in onTaskCompleted, on both success and
					// failure.
					getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
					// The task name must match the string checked in onTaskCompleted.
					getTaskHandler().executeTask("TASK_GET_CT_BASE_TICKET", paramSimple, null, false);

				} catch (JSONException ex) {
					// A JSON build failure is rethrown unchecked rather than shown to the user.
					throw new Exceptions$NotImplementedException(ex);
				}
			}
		});
	}
	
	@Override
	public String getOptTrackScreenName() {
		if (isRestoreCommuterTicket) {
			return "RestoreBaseCT";
		} else {
			return "ReturnAnonymousTicket";
		}
	}

	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle optParams) {
		// This is the only task name handled, and any other name throws.
		if (taskName.equals("TASK_GET_CT_BASE_TICKET")) {
			getSimpleDialogs().hideProgressDialog();
			if (taskResult.isValidResult()) {				
				IpwsCommon$IpwsResultSession result = (IpwsCommon$IpwsResultSession)taskResult;
				IpwsTickets$IpwsTicketsHistory ticketsHistory = (IpwsTickets$IpwsTicketsHistory)result.getValue();
				// The history is stored before checking for created tickets, so it is saved even
				// when none were found.
				gct.getTicketsDb().setTicketsHistory(ticketsHistory, result.loginEmail, true);
				if (ticketsHistory.aoCreated.size() > 0) {
					// aoCreated is copied into a new ArrayList before being passed on.
					startActivity(MainActivity.createIntent(this, 4, 4, new ArrayList<>(ticketsHistory.aoCreated)));
				} else {
					getSimpleDialogs().showErrorMsg(getString(R.string.bp_commuter_ten_days_ticket_restore_not_found));
				}
			} else {
				getSimpleDialogs().showErrorMsg(gct, taskResult, false);
			}

		}  else {
			throw new Exceptions$NotImplementedException();
		}
	}

}
