/*
 * Lets the user pick one of the account's shared tickets and a day, then sends an activation or
 * deactivation for that pair. onCreate either restores the loaded data, the chosen day and the
 * ticket index from the saved state, or starts the GetSharedTicketActivationData task, whose
 * result fills the ticket popup. refreshGui turns the state of the chosen day into the buttons
 * shown, and the date picker offers only the days that createSelectableDates accepts. The fields
 * data and date are shared by every handler and drive each refresh.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundResult;
import com.bellenor.cd.api.ipws.IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult;
import com.bellenor.cd.api.ipws.IpwsSharedTickets$IpwsSharedTicketActivationInterval;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.SharedTicketsActivationActivityBinding;

import java.util.ArrayList;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates a shared ticket of the account for one travel day, or takes an activation back. The
 * shared tickets and the state of each day (one digit per day from the presale date: 1 = can be
 * activated, 2 = activated; other values = not possible) come from GetSharedTicketActivationData.
 * A changed activation comes back as the new tickets history, which is stored before the screen
 * closes to the tickets.
 */
public class SharedTicketsActivationActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, DatePickerDialog.OnDatePickerDialogDoneListener {
	/**
	 * Task names route each result in onTaskCompleted, where an unknown name throws; the dialog id
	 * lets onDatePickerDialogDone reject results of other dialogs.
	 */
	private static final String TASK_GET_DATA = "TASK_GET_DATA";
	private static final String TASK_ACTIVATE = "TASK_ACTIVATE";
	private static final String TASK_DEACTIVATE = "TASK_DEACTIVATE";
	private static final String DIALOG_DATE = "DIALOG_DATE";

	/**
	 * Day state values compared against getDayState; any other value, including 0 when no day is
	 * chosen, hides deactivation and disables activation in refreshGui.
	 */
	public static final int DAY_STATE_CAN_ACTIVATE = 1;
	public static final int DAY_STATE_ACTIVATED = 2;

	private GlobalContext gct;
	private SharedTicketsActivationActivityBinding views;
	private String optTransCode;
	/**
	 * Null until the first load completes; while null, refreshGui shows only the progress bar and
	 * the date click does nothing.
	 */
	private IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult data;
	/**
	 * Null until a day is picked; it is saved as 0 millis when null, so a restored 0 means no day.
	 */
	private DateMidnight date;

	/**
	 * optTransCode: the shared ticket to preselect, or null.
	 */
	public static Intent createIntent(Context context, String optTransCode) {
		return new Intent(context, SharedTicketsActivationActivity.class).putExtra("transCode", optTransCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gct = GlobalContext.get();
		views = SharedTicketsActivationActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		setTitle(getString(R.string.shared_tickets_shared_ticket));

		optTransCode = getIntent().getStringExtra("transCode");
		views.pmbDoc.setOnPopupMenuSelectedIndChangedListener(ind -> refreshGui());
		View.OnClickListener dateClick = v -> {
			// Without data or a selected ticket there are no days to offer.
			if (data == null || views.pmbDoc.getSelectedInd() < 0) return;
			// Opens on the chosen day or today, and the validator allows only the exact dates from
			// createSelectableDates.
			DatePickerDialog.newInstance(DIALOG_DATE, getString(R.string.shared_tickets_shared_ticket), date != null ? date : new DateMidnight(),
					new DatePickerDialog.CustomDateValidatorExactDates(createSelectableDates()))
					.show(getSupportFragmentManager(), DIALOG_DATE);
		};
		views.btnDate.setOnClickListener(dateClick);
		views.imgCalendar.setOnClickListener(dateClick);
		views.btnActivate.setOnClickListener(v -> executeChange(true));
		views.btnDeactivate.setOnClickListener(v -> executeChange(false));

		if (savedInstanceState != null) {
			data = savedInstanceState.getParcelable("data");
			// 0 is the marker written by onSaveInstanceState for no date.
			long d = savedInstanceState.getLong("date", 0);
			date = d != 0 ? new DateMidnight(d) : null;
		}
		// Data is only non-null here if it came from savedInstanceState, so the bundle read is
		// reached only when it exists; restored data rebuilds the popup with the saved index
		// instead of loading again.
		if (data != null) setupDocs(savedInstanceState.getInt("docInd", -1));
		else executeGetData();
		refreshGui();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("data", data);
		outState.putLong("date", date != null ? date.getMillis() : 0);
		// -1 when no ticket is selected, which setupDocs receives back on restore.
		outState.putInt("docInd", views.pmbDoc.getSelectedInd());
	}

	@Override
	public String getOptTrackScreenName() {
		return "SharedTicketActivation";
	}

	@Override
	public void onDatePickerDialogDone(String id, DateMidnight result, boolean canceled) {
		if (DIALOG_DATE.equals(id)) {
			if (!canceled && result != null) {
				date = result;
				refreshGui();
			}
		}
		else throw new Exceptions$NotImplementedException();
	}

	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle optParams) {
		switch (taskName) {
			case TASK_GET_DATA:
				if (taskResult.isValidResult()) {
					data = ((IpwsCommon$IpwsResult<IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult>)taskResult).getValue();
					// Preselects the last ticket whose transaction code equals optTransCode, e.g.
					// codes A, B, A with A give index 2; no match leaves index 0, and an empty
					// list passes -1 so nothing is selected.
					int ind = 0;
					for (int i = 0; i < data.aoTickets.size(); i++) {
						if (TextUtils.equals(data.aoTickets.get(i).sTransCode, optTransCode)) ind = i;
					}
					setupDocs(data.aoTickets.isEmpty() ? -1 : ind);
					refreshGui();
				}
				else getSimpleDialogs().showErrorMsg(gct, taskResult, true);
				break;
			case TASK_ACTIVATE:
			case TASK_DEACTIVATE:
				// Activation and deactivation share this handling; the progress dialog from
				// executeChange is hidden before either outcome.
				getSimpleDialogs().hideProgressDialog();
				if (taskResult.isValidResult()) {
					IpwsCommon$IpwsResultSession<IpwsRefunds$IpwsRefundResult> typedResult = (IpwsCommon$IpwsResultSession<IpwsRefunds$IpwsRefundResult>)taskResult;
					// The reply carries the updated tickets history, stored under the session's
					// login email before leaving, so the tickets screen opened next reflects the
					// change.
					gct.getTicketsDb().setTicketsHistory(typedResult.getValue().oTicketsHistory, typedResult.loginEmail, true);
					Toast.makeText(this, taskName.equals(TASK_ACTIVATE) ? R.string.shared_tickets_activation_done : R.string.shared_tickets_deactivation_done, Toast.LENGTH_LONG).show();
					finish();
					startActivity(TicketsCurrentActivity.createIntent(this, 4));
				}
				else getSimpleDialogs().showErrorMsg(gct, taskResult, false);
				break;
			default:
				throw new Exceptions$NotImplementedException();
		}
	}

	private void executeGetData() {
		// Sent with an empty JSON body; the result is built from the "d" object of the response.
		getTaskHandler().executeTask(TASK_GET_DATA, new IpwsCommon$IpwsParamSessionSimple(0, "GetSharedTicketActivationData", new JSONObject()) {
			@Override
			protected IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
				return new IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult(JSONUtils.optJSONObjectNotNull(json, "d"));
			}
		}, null, false);
	}

	/**
	 * ActivateSharedTicket / DeactivateSharedTicket for the selected ticket and day.
	 */
	private void executeChange(boolean activate) {
		IpwsSharedTickets$IpwsSharedTicketActivationInterval ticket = getSelectedTicket();
		// Does nothing without a ticket and a day, or while any task runs, so a second tap cannot
		// send a duplicate request.
		if (ticket == null || date == null || getTaskHandler().containsAnyTask()) return;
		JSONObject request;
		try {
			// Besides the ticket and the day, the request carries the tickets database's
			// synchronization parameter; the tickets history in the reply is stored in
			// onTaskCompleted.
			request = new JSONObject()
					.put("sTransCode", ticket.sTransCode)
					.put("dtJourneyDate", IpwsUtils.convertDateToJSON(date))
					.put("oSynchronizeParam", gct.getTicketsDb().createSynchronizeTicketsParam().createJSON());
		} catch (JSONException ex) {
			// A JSONException from building the request is rethrown unchecked.
			throw new Exceptions$NotImplementedException(ex);
		}
		// Hidden again in onTaskCompleted for both task names.
		getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
		getTaskHandler().executeTask(activate ? TASK_ACTIVATE : TASK_DEACTIVATE,
				new IpwsCommon$IpwsParamSessionSimple(0, activate ? "ActivateSharedTicket" : "DeactivateSharedTicket", request) {
					@Override
					protected IpwsRefunds$IpwsRefundResult parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
						return new IpwsRefunds$IpwsRefundResult(ctx, JSONUtils.optJSONObjectNotNull(json, "d"));
					}
				}, null, false);
	}

	private void setupDocs(int defInd) {
		// The adapter reads data.aoTickets on every call, so data must stay set while the popup is
		// in use; defInd -1 leaves nothing selected.
		views.pmbDoc.setPopupMenuButtonAdapter(defInd, new PopupMenuButton.IPopupMenuButtonAdapter() {
			@Override
			public int getItemsCount() {
				return data.aoTickets.size();
			}

			@Override
			public CharSequence getItemText(int pos) {
				// A negative position means no selection and gives empty text.
				if (pos < 0) return "";
				IpwsSharedTickets$IpwsSharedTicketActivationInterval t = data.aoTickets.get(pos);
				// type 2 = shared ticket "in 100", type 1 = shared ticket "in business"
				String type = t.iType == 1 ? getString(R.string.shared_tickets_in_business) : (t.iType == 2 ? getString(R.string.shared_tickets_in_100) : getString(R.string.shared_tickets_shared_ticket));
				return type + " " + t.sTransCode;
			}
		});
	}

	private IpwsSharedTickets$IpwsSharedTicketActivationInterval getSelectedTicket() {
		int ind = views.pmbDoc.getSelectedInd();
		// Null when data is not loaded or the index is out of range, e.g. -1 with an empty ticket
		// list.
		return data != null && ind >= 0 && ind < data.aoTickets.size() ? data.aoTickets.get(ind) : null;
	}

	/**
	 * The days of the selected ticket that can be activated or taken back.
	 */
	private ArrayList<DateMidnight> createSelectableDates() {
		ArrayList<DateMidnight> ret = new ArrayList<>();
		IpwsSharedTickets$IpwsSharedTicketActivationInterval ticket = getSelectedTicket();
		if (ticket == null) return ret;
		// Day i of the state string maps to the presale date plus i days; e.g. states 120 make the
		// presale day and the day after selectable, the third day not.
		for (int i = 0; i < ticket.sDayStates.length(); i++) {
			DateMidnight d = data.dtPresaleDate.plusDays(i);
			int state = ticket.getDayState(data.dtPresaleDate.toLocalDate(), d.toLocalDate());
			if (state == DAY_STATE_CAN_ACTIVATE || state == DAY_STATE_ACTIVATED) ret.add(d);
		}
		return ret;
	}

	private void refreshGui() {
		// Progress bar while the data loads, the form once it is there.
		views.progressBar.setVisibility(data == null ? View.VISIBLE : View.GONE);
		views.scrollView.setVisibility(data == null ? View.GONE : View.VISIBLE);
		if (data == null) return;

		int state = 0;
		// State stays 0 when no day is chosen, so activation shows disabled and deactivation is
		// hidden.
		if (date != null) state = data.getDayState(views.pmbDoc.getSelectedInd(), date.toLocalDate());
		views.btnDate.setText(date != null ? TimeAndDistanceUtils.getDateToString(this, date) : "");
		// An activated day shows only deactivation; any other day shows activation, enabled only
		// when the day can be activated.
		views.btnActivate.setVisibility(state == DAY_STATE_ACTIVATED ? View.GONE : View.VISIBLE);
		views.btnActivate.setEnabled(state == DAY_STATE_CAN_ACTIVATE);
		views.btnDeactivate.setVisibility(state == DAY_STATE_ACTIVATED ? View.VISIBLE : View.GONE);
	}
}
