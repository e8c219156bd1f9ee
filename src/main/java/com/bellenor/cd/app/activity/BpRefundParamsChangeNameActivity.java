/*
 * Screen in the refund flow where the passenger name on a refund is changed, either by typing a
 * first and last name or by entering an in-card number plus date of birth so that the holder's
 * name is fetched from the server. The visibility of the card-number field is the mode flag that
 * every method checks: VISIBLE means by card, GONE means by name. Edits, date choice and menu
 * choice all go through executeGetIncardHolderIfCan, whose task result lands in onTaskCompleted.
 * Both paths then redraw through refreshChangeNameGui and refreshBtnContinueEnabled. The continue
 * button hands the base class a copy of the original refund data carrying the chosen name.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsIncardHolderResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundData;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangePassengerNameRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangePassengerNameSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.dialog.DatePickerSpinnersDialog;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

public class BpRefundParamsChangeNameActivity extends BpRefundParamsActivity implements TaskInterfaces$ITaskResultListener, DatePickerDialog.OnDatePickerDialogDoneListener
{	
	/**
	 * Key of the one holder-lookup task in the task handler; the lookup is cancelled, checked for
	 * and restarted by this name.
	 */
	private static final String TASK_GET_INCARD_HOLDER = "TASK_GET_INCARD_HOLDER";
	private static final String DIALOG_DATEOFBIRTH = "DIALOG_BIRTHDAY";
	
	private PopupMenuButton btnChangeNameType;
	private EditText editInkartaNumber;
	private Button btnDateOfBirth;
	private EditText editName;
	private TextView txtErrorIncardHolder;
	
	/**
	 * True while the mode popup is open; it is saved so the popup can be reopened after
	 * recreation, and the dismiss listener clears it.
	 */
	private boolean changeNameTypePopupShown;//pro SavedInstanceState
	/**
	 * The MIN_VALUE date means no date of birth was picked: no lookup starts while it holds, and
	 * the date button shows its prompt text.
	 */
	private DateMidnight dateOfBirth = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
	private String firstAndLastName = "";
	/**
	 * Holds the looked-up holder name, "" when no lookup applies, "err_not_found" for an empty
	 * server name, or "error:" followed by the failure message.
	 */
	private String incardHolderName = "";
	
	private IpwsRefunds$IpwsChangePassengerNameSetup setup;
	private IpwsRefunds$IpwsChangePassengerNameRefund origRefundData;
	
	public static Intent createIntent(Context context, IpwsRefunds$IpwsChangePassengerNameSetup setup, IpwsRefunds$IpwsChangePassengerNameRefund origRefundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings)
	{
		// onCreate reads the extras back under the keys "setup" and "refundData".
		return setupIntent(new Intent(context, BpRefundParamsChangeNameActivity.class), attachmentSettings)
			.putExtra("setup", setup)
			.putExtra("refundData", origRefundData)
			.putExtra("attachmentSettings", attachmentSettings);
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "RefundChangePassgNameParams";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both extras are read before super.onCreate, so getSetup and getOrigRefundData already
		// return them while the superclass runs.
		setup = getIntent().getParcelableExtra("setup");
		origRefundData = getIntent().getParcelableExtra("refundData");
		
		super.onCreate(savedInstanceState);
			
		// Marks this screen as the last of two steps.
		bpStepsView.setCurrentStep(2);
		bpStepsView.setStepsCount(2);
		getLayoutInflater().inflate(R.layout.bp_refund_change_name_params, contentRoot);
		
		btnChangeNameType = (PopupMenuButton) findViewById(R.id.btn_change_name_type);
		editInkartaNumber = (EditText) findViewById(R.id.edit_inkarta_number);
		btnDateOfBirth = (Button) findViewById(R.id.btn_date_of_birth);
		editName = (EditText) findViewById(R.id.edit_name);
		txtErrorIncardHolder = (TextView) findViewById(R.id.txt_error_incard_holder);
		
		btnChangeNameType.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showCardTypePopupMenu();
			}
		});
		btnDateOfBirth.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no date picked yet, the picker opens at 1 January 1980, otherwise at the
				// chosen date; the result comes back in onDatePickerDialogDone.
				DatePickerSpinnersDialog.newInstance(DIALOG_DATEOFBIRTH, getString(R.string.bp_identity_date_of_birth), dateOfBirth.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? new DateMidnight(1980, 1, 1) : dateOfBirth)
					.show(getSupportFragmentManager(), DatePickerSpinnersDialog.FRAGMENT_TAG);
			}
		});
		
		btnContinue.setText(R.string.bp_refund_change_name_change);
		ViewUtils.setBackgroundResourceKeepPadding(btnContinue, R.drawable.btn_green);
		// Sets the right padding equal to the left padding after the background change.
		btnContinue.setPadding(btnContinue.getPaddingLeft(), btnContinue.getPaddingTop(), btnContinue.getPaddingLeft(), btnContinue.getPaddingBottom());
		
		if (savedInstanceState != null)
		{
			SavedState savedState = savedInstanceState.getParcelable(BpRefundParamsChangeNameActivity.class.getName());
			changeNameTypePopupShown = savedState.changeNameTypePopupShown;
			dateOfBirth = savedState.dateOfBirth;
			firstAndLastName = savedState.firstAndLastName;
			incardHolderName = savedState.incardHolderName;
			
			setupGuiByChangeNameType(savedState.changeNameType);
			if (savedState.changeNameTypePopupShown)
			{
				// Posting defers the popup until the view is laid out; a null window token means
				// it is not attached, and then the popup is skipped.
				btnChangeNameType.post(new Runnable(){
					@Override
					public void run() {
						if (btnChangeNameType.getWindowToken() != null)
							showCardTypePopupMenu();
					}
				});
			}

			// When a lookup was running at save time but the handler no longer holds the task, it
			// is started again; otherwise the restored values are only redrawn.
			if (savedState.queringIncardHolder && !getTaskHandler().containsTask(TASK_GET_INCARD_HOLDER))
				executeGetIncardHolderIfCan();
			else
				refreshChangeNameGui();
		}
		else
		{
			// The first mode is by card when the setup has a card number and by name otherwise;
			// for example, an empty sInCardNum opens in by-name mode.
			setupGuiByChangeNameType(TextUtils.isEmpty(setup.sInCardNum) ? CHANGE_NAME_TYPE_BY_NAME : CHANGE_NAME_TYPE_BY_CARD);
			
			firstAndLastName = setup.sName;
			// The card-number watcher is added only below, so this setText starts no lookup; the
			// explicit call further down does that.
			editInkartaNumber.setText(setup.sInCardNum);
			if (!TextUtils.isEmpty(setup.sInCardNum))
				editInkartaNumber.selectAll();
			// On first launch dateOfBirth is still MIN_VALUE, so this call takes the else branch:
			// it clears the holder name and redraws.
			executeGetIncardHolderIfCan();
		}
		
		editName.addTextChangedListener(new ViewUtils.TextWatcherSimple(){
			@Override
			public void afterTextChanged(Editable s) {
				// Typing counts only in by-name mode; in card mode the code writes the looked-up
				// name into editName, and that text must not overwrite firstAndLastName.
				if (editInkartaNumber.getVisibility() == View.GONE) {
					firstAndLastName = s.toString();
					refreshBtnContinueEnabled();
				}
			}
		});
		// Each card-number edit cancels any pending lookup and queues a new one for the current
		// text.
		editInkartaNumber.addTextChangedListener(new ViewUtils.TextWatcherSimple(){
			@Override
			public void afterTextChanged(Editable s) {
				executeGetIncardHolderIfCan();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// The mode is saved from the field's visibility, and queringIncardHolder records whether
		// the lookup task was still held.
		outState.putParcelable(BpRefundParamsChangeNameActivity.class.getName(), new SavedState(changeNameTypePopupShown, editInkartaNumber.getVisibility() == View.VISIBLE ? CHANGE_NAME_TYPE_BY_CARD : CHANGE_NAME_TYPE_BY_NAME, dateOfBirth, getTaskHandler().containsTask(TASK_GET_INCARD_HOLDER), firstAndLastName, incardHolderName));
	}
	
	@Override
	protected IpwsRefunds$IpwsChangePassengerNameSetup getSetup() {
		return setup;
	}
	
	@Override
	protected IpwsRefunds$IpwsChangePassengerNameRefund getOrigRefundData() {
		return origRefundData;
	}
	
	@Override
	protected void onBtnContinueClick(IpwsRefunds$IIpwsRefundData ipwsRefundData) 
	{
		// By card, the copy carries the looked-up name, the typed card number and the date; by
		// name, it carries the typed name, an empty card number and the MIN_VALUE date.
		super.onBtnContinueClick(editInkartaNumber.getVisibility() == View.VISIBLE ? 
			((IpwsRefunds$IpwsChangePassengerNameRefund) ipwsRefundData).cloneWtName(incardHolderName, editInkartaNumber.getText().toString(), dateOfBirth) : 
			((IpwsRefunds$IpwsChangePassengerNameRefund) ipwsRefundData).cloneWtName(firstAndLastName, "", TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC));
	}
	
	//ITaskResultListener
	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult ret, Bundle userData) 
	{
		if (taskName.equals(TASK_GET_INCARD_HOLDER))
		{
			if (ret.isValidResult()) {
				// An empty server name becomes "err_not_found" and a failure becomes "error:" plus
				// its message; refreshChangeNameGui tells these sentinels apart.
				IpwsCdBike$IpwsIncardHolderResult result = ((IpwsCommon$IpwsResult<IpwsCdBike$IpwsIncardHolderResult>) ret).getValue();
				if (TextUtils.isEmpty(result.sFullname))
					incardHolderName = "err_not_found";
				else 
					incardHolderName = result.sFullname;
			}
			else
				incardHolderName = "error:" + ret.getError().getMsg(gct);
			refreshChangeNameGui();
		}
	}
	
	@Override
	public void onDatePickerDialogDone(String dialogName, DateMidnight dateSelected, boolean dialogCanceled)
	{
		// A cancelled picker leaves the date as it was; a new date restarts the lookup, since the
		// holder query sends both card and date.
		if (!dialogCanceled) {
			dateOfBirth = dateSelected;
			executeGetIncardHolderIfCan();
		}
	}
	
	//PRIVATE METHODS
	
	private void showCardTypePopupMenu()
	{
		PopupMenu m = new PopupMenu(this, btnChangeNameType);
		// Item ids are the mode constants, so the clicked id goes straight to
		// setupGuiByChangeNameType.
		m.getMenu().add(0, CHANGE_NAME_TYPE_BY_NAME, 0, R.string.bp_refund_change_name_type_by_name);
		m.getMenu().add(0, CHANGE_NAME_TYPE_BY_CARD, 0, R.string.bp_refund_change_name_type_by_inkarta);
		m.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				setupGuiByChangeNameType(item.getItemId());
				if (item.getItemId() == CHANGE_NAME_TYPE_BY_CARD)
					executeGetIncardHolderIfCan();
				else
					refreshChangeNameGui();
				return true;
			}
		});
		m.setOnDismissListener((menu) -> changeNameTypePopupShown = false);
		m.show();
		// Set after show; the dismiss listener resets it when the menu closes by any means.
		changeNameTypePopupShown = true;
	}
	
	private static final int CHANGE_NAME_TYPE_BY_NAME = 1;
	private static final int CHANGE_NAME_TYPE_BY_CARD = 2;
	/**
	 * Only switches texts, hints, enabled state and visibility; callers follow with
	 * executeGetIncardHolderIfCan or refreshChangeNameGui to update the data. editName is disabled
	 * in card mode because it shows the looked-up name.
	 */
	private void setupGuiByChangeNameType(int changeNameType)
	{
		boolean isInkartaChange = (changeNameType == CHANGE_NAME_TYPE_BY_CARD);
		btnChangeNameType.setText(isInkartaChange ? R.string.bp_refund_change_name_type_by_inkarta : R.string.bp_refund_change_name_type_by_name);
		editName.setHint(isInkartaChange ? "" : getString(R.string.bp_identity_first_and_last_name));
		editName.setEnabled(!isInkartaChange);
		editInkartaNumber.setVisibility(isInkartaChange ? View.VISIBLE : View.GONE);
		btnDateOfBirth.setVisibility(isInkartaChange ? View.VISIBLE : View.GONE);
	}
	
	private void refreshChangeNameGui()
	{
		// In card mode the name field shows one of four states, checked in this order: lookup
		// running, not found, error message, or the name itself.
		if (editInkartaNumber.getVisibility() == View.VISIBLE) 
		{
			//nastaven datumu narozeni
			if (dateOfBirth.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))
				btnDateOfBirth.setText(R.string.bp_identity_date_of_birth);
			else
				btnDateOfBirth.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, dateOfBirth));
			
			//nastaveni jmena
			if (getTaskHandler().containsTask(TASK_GET_INCARD_HOLDER)) {
				editName.setText(R.string.bp_identity_getting_card_holder);
				txtErrorIncardHolder.setVisibility(View.GONE);
				btnContinue.setEnabled(false);
			}
			else if (EqualsUtils.equalsCheckNull(incardHolderName, "err_not_found")) {
				editName.setText(R.string.bp_identity_getting_card_holder_failed);
				txtErrorIncardHolder.setVisibility(View.GONE);
				btnContinue.setEnabled(false);
			}
			else if (incardHolderName.startsWith("error:")) {
				editName.setText("");
				txtErrorIncardHolder.setVisibility(View.VISIBLE);
				txtErrorIncardHolder.setText(incardHolderName.substring("error:".length()));
			}
			else {
				editName.setText(incardHolderName);
				txtErrorIncardHolder.setVisibility(View.GONE);
				btnContinue.setEnabled(!TextUtils.isEmpty(incardHolderName));
			}
		}
		else
		{
			// In by-name mode the typed name is written back; if the field was empty before, its
			// text is selected so that typing replaces it.
			boolean wasEmpty = editName.getText().length() == 0;
			editName.setText(firstAndLastName);
			txtErrorIncardHolder.setVisibility(View.GONE);
			if (wasEmpty)
				editName.selectAll();
		}

		// Recomputes the button state at the end, so it overrides the setEnabled calls above,
		// including in the error branch.
		refreshBtnContinueEnabled();
	}
	
	private void refreshBtnContinueEnabled()
	{
		// Card mode needs a finished lookup with a real name and a card number different from the
		// setup's. By-name mode needs a valid name of at most 25 characters that differs from
		// setup.sName; a 26-character name leaves the button disabled.
		if (editInkartaNumber.getVisibility() == View.VISIBLE)
			btnContinue.setEnabled(
				!getTaskHandler().containsTask(TASK_GET_INCARD_HOLDER) && 
				!EqualsUtils.equalsCheckNull(incardHolderName, "err_not_found") &&
				!TextUtils.isEmpty(incardHolderName) &&
				!incardHolderName.startsWith("error:") &&
				!EqualsUtils.equalsCheckNull(editInkartaNumber.getText().toString(), setup.sInCardNum));
		else
			btnContinue.setEnabled(
				StringUtils.isValidFirstAndLastName(firstAndLastName) && firstAndLastName.length() <= 25 &&
				!EqualsUtils.equalsCheckNull(firstAndLastName, setup.sName));
	}
	
	private void executeGetIncardHolderIfCan()
	{
		// A lookup needs card mode, a picked date and at least 7 card characters; with 6
		// characters the else branch clears the holder name.
		if (editInkartaNumber.getVisibility() == View.VISIBLE && !dateOfBirth.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) && editInkartaNumber.getText().length() >= 7)
		{
			try {
				// Sends the card number and the JSON-formatted date of birth, and builds the
				// result from the response's "d" object.
				IpwsCommon$IpwsParamSessionSimple<IpwsCdBike$IpwsIncardHolderResult> param =
					new IpwsCommon$IpwsParamSessionSimple<IpwsCdBike$IpwsIncardHolderResult>(3, "GetIncardHolder1",
							new JSONObject()
								.put("sCardNum", editInkartaNumber.getText().toString())
								.put("dtDOB", IpwsUtils.convertDateToJSON(dateOfBirth))
							) {
		
						@Override
						protected IpwsCdBike$IpwsIncardHolderResult parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) {
							return new IpwsCdBike$IpwsIncardHolderResult(JSONUtils.optJSONObjectNotNull(json, "d"));
						}
						
						@Override
						protected int getDelayTime() {
							// Delay value in milliseconds handed to the task framework for this
							// request.
							return 1000;
						}
				};
				// Cancelling first keeps at most one lookup queued under the task name.
				getTaskHandler().cancelTask(TASK_GET_INCARD_HOLDER);
				getTaskHandler().executeTask(TASK_GET_INCARD_HOLDER, param, null, false);
			}
			catch (JSONException e) {
				// A JSONException from building the body is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
		else
		{
			getTaskHandler().cancelTask(TASK_GET_INCARD_HOLDER);
			// An empty holder name keeps the continue button disabled in card mode.
			incardHolderName = "";
		}
		
		// Redraws at once, so the "getting card holder" text shows while the task is pending.
		refreshChangeNameGui();
	}
	
	//STATIC CLASSES
	
	public static class SavedState extends ApiBase$ApiParcelable
	{
		/**
		 * Rebuilds the saved state from the data input through the reading constructor.
		 */
		public static final ApiBase$ApiCreator<SavedState> CREATOR = new ApiBase$ApiCreator<BpRefundParamsChangeNameActivity.SavedState>() {
			@Override
			public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
			
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
		public final boolean changeNameTypePopupShown;
		public final int changeNameType;
		public final DateMidnight dateOfBirth;
		/**
		 * True when the holder lookup was still held in the task handler at save time.
		 */
		public final boolean queringIncardHolder;
		public final String firstAndLastName;
		public final String incardHolderName;
		
		public SavedState(boolean changeNameTypePopupShown, int changeNameType, DateMidnight dateOfBirth, boolean queringIncardHolder, String firstAndLastName, String incardHolderName)
		{
			this.changeNameTypePopupShown = changeNameTypePopupShown;
			this.changeNameType = changeNameType;
			this.dateOfBirth =  dateOfBirth;
			this.queringIncardHolder = queringIncardHolder;
			this.firstAndLastName = firstAndLastName;
			this.incardHolderName = incardHolderName;
		}
		
		public SavedState(ApiDataIO$ApiDataInput in)
		{
			// Data written by app version code 168 or lower is rejected with
			// ApiIncompatibleDataVersion.
			if (in.getDataAppVersionCode() <= 168)
				throw new ApiBase$ApiIncompatibleDataVersion();
			
			// Fields are read in exactly the order save writes them; changing one side without the
			// other corrupts restored state.
			this.changeNameTypePopupShown = in.readBoolean();
			this.changeNameType = in.readInt();
			this.dateOfBirth = in.readDateMidnight();
			this.queringIncardHolder = in.readBoolean();
			this.firstAndLastName = in.readString();
			this.incardHolderName = in.readString();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(changeNameTypePopupShown);
			out.write(changeNameType);
			out.write(dateOfBirth);
			out.write(queringIncardHolder);
			out.write(firstAndLastName);
			out.write(incardHolderName);
		}
	}
}
