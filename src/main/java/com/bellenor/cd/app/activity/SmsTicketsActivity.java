/*
 * Loads the SMS ticket list once through a background task, or takes it back from saved state, and
 * then fills a city picker whose selection drives the ticket rows. The data goes from
 * executeGetSmsTickets to onTaskCompleted, which stores it in result, then to setupCities and
 * refreshItems. Picking another city calls refreshItems again. result is the shared state:
 * refreshGui shows the progress bar while it is null and the list once it is set. Tapping a row
 * hands its number and text to sendSms.
 */
package com.bellenor.cd.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsSmsTickets$IpwsSmsCity;
import com.bellenor.cd.api.ipws.IpwsSmsTickets$IpwsSmsTicket;
import com.bellenor.cd.api.ipws.IpwsSmsTickets$IpwsSmsTicketsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.SmsTicketsActivityBinding;
import cz.cd.mujvlak.an.databinding.SmsTicketsDividerBinding;
import cz.cd.mujvlak.an.databinding.SmsTicketsItemBinding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public-transport tickets bought by SMS, per city. The list comes from IPWS (GetSmsTickets); with
 * a city id (from a train stop or a notification) that city is preselected, otherwise the server's
 * default. Tapping a ticket opens the SMS app with the order text and number filled in.
 */
public class SmsTicketsActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
	/**
	 * Routes the completion in onTaskCompleted; any other task name throws.
	 */
	private static final String TASK_GET_SMS_TICKETS = "TASK_GET_SMS_TICKETS";

	private GlobalContext gct;
	private SmsTicketsActivityBinding views;
	/**
	 * A non-empty value adds sCityId to the request and selects iDefaultIndexLoc on completion.
	 */
	private String optCityId;
	/**
	 * Stays null until the task succeeds or a saved copy is restored; refreshItems returns early
	 * while it is null.
	 */
	private IpwsSmsTickets$IpwsSmsTicketsResult result;

	/**
	 * optCityId: the city to preselect, or null.
	 */
	public static Intent createIntent(Context context, String optCityId) {
		return new Intent(context, SmsTicketsActivity.class).putExtra("cityId", optCityId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gct = GlobalContext.get();
		views = SmsTicketsActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		setTitle(getString(R.string.eshop_sms_tickets));

		optCityId = getIntent().getStringExtra("cityId");
		views.pmbCity.setOnPopupMenuSelectedIndChangedListener(ind -> refreshItems());

		// With a restored list no new request is sent. A missing "cityInd" gives -1, which
		// setupCities turns into index 0, or -1 when there are no cities.
		if (savedInstanceState != null) result = savedInstanceState.getParcelable("result");
		// If the state was saved before the task finished, result is null here and the request is
		// sent again.
		if (result != null) setupCities(savedInstanceState.getInt("cityInd", -1));
		else executeGetSmsTickets();
		refreshGui();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("result", result);
		// The saved index is checked again in setupCities against the restored list.
		outState.putInt("cityInd", views.pmbCity.getSelectedInd());
	}

	@Override
	public String getOptTrackScreenName() {
		return "SmsTickets";
	}

	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle optParams) {
		if (taskName.equals(TASK_GET_SMS_TICKETS)) {
			// On failure result stays null and refreshGui is not called, so the progress bar stays
			// shown behind the error dialog.
			if (taskResult.isValidResult()) {
				result = ((IpwsCommon$IpwsResult<IpwsSmsTickets$IpwsSmsTicketsResult>)taskResult).getValue();
				// iDefaultIndexLoc is the city of the requested id, iDefaultIndex the general default.
				setupCities(!TextUtils.isEmpty(optCityId) ? result.iDefaultIndexLoc : result.iDefaultIndex);
				refreshGui();
			}
			else getSimpleDialogs().showErrorMsg(gct, taskResult, true);
		}
		else throw new Exceptions$NotImplementedException();
	}

	private void executeGetSmsTickets() {
		try {
			JSONObject request = new JSONObject();
			// A null or empty id sends an empty request object.
			if (!TextUtils.isEmpty(optCityId)) request.put("sCityId", optCityId);
			getTaskHandler().executeTask(TASK_GET_SMS_TICKETS, new IpwsCommon$IpwsParamSessionSimple(0, "GetSmsTickets", request) {
				@Override
				protected IpwsSmsTickets$IpwsSmsTicketsResult parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
					// The result is built from the object under key "d".
					return new IpwsSmsTickets$IpwsSmsTicketsResult(JSONUtils.optJSONObjectNotNull(json, "d"));
				}
			}, null, false);
		} catch (JSONException ex) {
			// The checked exception from put is rethrown unchecked.
			throw new Exceptions$NotImplementedException(ex);
		}
	}

	private void setupCities(int defInd) {
		// The requested index is used only if it is in range. For example, defInd 5 with 3 cities
		// gives 0, defInd 2 gives 2, and any defInd with no cities gives -1.
		views.pmbCity.setPopupMenuButtonAdapter(defInd >= 0 && defInd < result.aoCity.size() ? defInd : (result.aoCity.isEmpty() ? -1 : 0), new PopupMenuButton.IPopupMenuButtonAdapter() {
			@Override
			public int getItemsCount() {
				return result.aoCity.size();
			}

			@Override
			public CharSequence getItemText(int pos) {
				// pos -1, the empty selection, shows as empty text.
				return pos < 0 ? "" : result.aoCity.get(pos).sName;
			}
		});
		// Builds the rows for the initial selection straight away.
		refreshItems();
	}

	private void refreshGui() {
		views.progressBar.setVisibility(result == null ? View.VISIBLE : View.GONE);
		views.nestedScrollView.setVisibility(result == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Rebuilds the ticket rows of the selected city, divided by divider rows.
	 */
	private void refreshItems() {
		// Rows are cleared first so that repeated calls never stack duplicates; an out-of-range
		// selection leaves the list empty.
		views.rootItems.removeAllViews();
		int ind = views.pmbCity.getSelectedInd();
		if (result == null || ind < 0 || ind >= result.aoCity.size()) return;

		IpwsSmsTickets$IpwsSmsCity city = result.aoCity.get(ind);
		for (int i = 0; i < city.aoTicket.size(); i++) {
			final IpwsSmsTickets$IpwsSmsTicket ticket = city.aoTicket.get(i);
			// Dividers go only between rows: 3 tickets give ticket, divider, ticket, divider,
			// ticket.
			if (i > 0) SmsTicketsDividerBinding.inflate(getLayoutInflater(), views.rootItems, true);
			SmsTicketsItemBinding item = SmsTicketsItemBinding.inflate(getLayoutInflater(), views.rootItems, true);
			item.txtValidity.setText(ticket.sValidity);
			item.txtPrice.setText(ticket.sPrice);
			item.txtDesc.setText(ticket.sDesc);
			item.txtDesc.setVisibility(TextUtils.isEmpty(ticket.sDesc) ? View.GONE : View.VISIBLE);
			// Each listener captures its own final ticket.
			item.getRoot().setOnClickListener(v -> sendSms(ticket));
		}
	}

	private void sendSms(IpwsSmsTickets$IpwsSmsTicket ticket) {
		// The number is URI-encoded so that characters such as + or spaces survive in the smsto:
		// URI; the text travels in the "sms_body" extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(ticket.sPhoneNumber)))
				.putExtra("sms_body", ticket.sMessage);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// When no app can handle the intent, a toast is shown instead.
			Toast.makeText(this, R.string.toast_cant_perform_action_now, Toast.LENGTH_LONG).show();
		}
	}
}
