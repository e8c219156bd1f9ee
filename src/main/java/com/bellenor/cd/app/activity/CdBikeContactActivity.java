/*
 * Collects the contact details for a booking (name, address, phone, email, date of birth, ticket
 * number and an optional card number), then either returns them to the caller or moves on to
 * CdBikeSummaryActivity. The form is prefilled from a passed-in contact, the contact stored in
 * CommonDb, or the login info and card list. When a card number and a birth date are both present,
 * a GetIncardHolder1 request looks up the holder, and its outcome is kept in ikHolderInfo. The
 * fields dateOfBirth and ikHolderInfo are shared by the refresh, lookup and contact-building
 * methods and survive recreation through SavedState. Every edit, toggle change or finished task
 * re-evaluates whether the continue button is enabled.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikePassenger;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikePrice;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsIncardHolderResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeContact;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeItemsAndPrice;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeTimeAndPlace;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.dialog.DatePickerSpinnersDialog;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.CdBikeContactActivityBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.util.regex.Pattern;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives completions of the card-holder lookup task and results of the birthday date picker;
 * both callbacks throw NotImplementedException for any other name or tag.
 */
public class CdBikeContactActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, DatePickerDialog.OnDatePickerDialogDoneListener {
	/**
	 * Request code used only on the isAddService path; onActivityResult forwards the summary's OK
	 * result as this activity's own result.
	 */
	private static final int REQ_CD_BIKE_SUMMARY = 539;
	private static final String EXTRA_IS_ADD_SERVICE = "isAddService";
	private static final String EXTRA_OPT_CONTACT = "optContact";
	private static final String EXTRA_TIME_AND_PLACE = "timeAndPlace";
	private static final String EXTRA_ITEMS_AND_PRICE = "itemsAndPrice";

	private static final String DIALOG_BIRTHDAY = "DIALOG_BIRTHDAY";

	/**
	 * Task name used both to start the lookup and to ask the task handler whether one is still
	 * running, which drives the "getting card holder" label.
	 */
	private static final String TASK_GET_INCARD_HOLDER = "TASK_GET_INCARD_HOLDER";

	/**
	 * Snapshot of one holder lookup: the card number and birth date it was made with, plus either
	 * the parsed result or an error message. executeGetIncardHolderIfCanAndNeeded compares these
	 * inputs with the current form to decide whether to query again.
	 */
	private static class IkHolderInfo extends ApiBase$ApiParcelable {
		public final String ikNum;
		public final DateMidnight dateOfBirth;
		public final IpwsCdBike$IpwsIncardHolderResult incardHolderResult;
		public final String errorMsg;

		public IkHolderInfo(String ikNum, DateMidnight dateOfBirth, IpwsCdBike$IpwsIncardHolderResult incardHolderResult, String errorMsg) {
			this.ikNum = ikNum;
			this.dateOfBirth = dateOfBirth;
			this.incardHolderResult = incardHolderResult;
			this.errorMsg = errorMsg;
		}

		/**
		 * Reads fields in the same order save writes them; result and error are optional because
		 * onTaskCompleted fills one and passes null for the other.
		 */
		public IkHolderInfo(ApiDataIO$ApiDataInput input) {
			ikNum = input.readString();
			dateOfBirth = input.readDateMidnight();
			incardHolderResult = input.readOptObject(IpwsCdBike$IpwsIncardHolderResult.CREATOR);
			errorMsg = input.readOptString();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.write(ikNum);
			output.write(dateOfBirth);
			output.writeOpt(incardHolderResult, flags);
			output.writeOpt(errorMsg);
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public IkHolderInfo create(ApiDataIO$ApiDataInput input) {
				return new IkHolderInfo(input);
			}

			@Override
			public IkHolderInfo[] newArray(int size) {
				return new IkHolderInfo[size];
			}
		};
	}

	/**
	 * Stored under the key "ss" in onSaveInstanceState and read back in onCreate; the form's text
	 * fields are not part of it.
	 */
	private static class SavedState extends ApiBase$ApiParcelable {
		public final DateMidnight dateOfBirth;
		public final IkHolderInfo ikHolderInfo;

		/**
		 * True when btnHasIk was checked; on restore the matching toggle button is checked again.
		 */
		public final boolean toggleHasIk;

		public SavedState(DateMidnight dateOfBirth, IkHolderInfo ikHolderInfo, boolean toggleHasIk) {
			this.dateOfBirth = dateOfBirth;
			this.ikHolderInfo = ikHolderInfo;
			this.toggleHasIk = toggleHasIk;
		}

		/**
		 * Reads in the same order as save below.
		 */
		public SavedState(ApiDataIO$ApiDataInput input) {
			dateOfBirth = input.readDateMidnight();
			ikHolderInfo = input.readOptObject(IkHolderInfo.CREATOR);
			toggleHasIk = input.readBoolean();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.write(dateOfBirth);
			output.writeOpt(ikHolderInfo, flags);
			output.write(toggleHasIk);
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public SavedState create(ApiDataIO$ApiDataInput input) {
				return new SavedState(input);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}


	private CdBikeContactActivityBinding views;
	private GlobalContext gct;

	private boolean isAddService;
	private CdBikeClasses$CdBikeTimeAndPlace timeAndPlace;
	private CdBikeClasses$CdBikeItemsAndPrice itemsAndPrice;

	/**
	 * Non-null when an existing contact is being edited: the button reads "confirm", the contact
	 * is returned as the result instead of opening the summary, and onPause leaves the stored
	 * contact alone.
	 */
	private CdBikeClasses$CdBikeContact optContact;

	/**
	 * The MIN_VALUE date is the "not chosen yet" marker; every check compares against it instead
	 * of null, so the field itself is never null here.
	 */
	private DateMidnight dateOfBirth = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;

	/**
	 * Null until the first lookup finishes or a saved state restores it.
	 */
	private IkHolderInfo ikHolderInfo;

	public static Intent createIntent(Context context,
									  boolean isAddService,
									  CdBikeClasses$CdBikeTimeAndPlace timeAndPlace,
									  CdBikeClasses$CdBikeItemsAndPrice itemsAndPrice,
									  CdBikeClasses$CdBikeContact optContact) {
		// All four values travel as extras and are read back in onCreate; optContact may be null.
		return new Intent(context, CdBikeContactActivity.class)
				.putExtra(EXTRA_IS_ADD_SERVICE, isAddService)
				.putExtra(EXTRA_TIME_AND_PLACE, timeAndPlace)
				.putExtra(EXTRA_ITEMS_AND_PRICE, itemsAndPrice)
				.putExtra(EXTRA_OPT_CONTACT, optContact);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		views = CdBikeContactActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());

		gct = GlobalContext.get();

		this.isAddService = getIntent().getBooleanExtra(EXTRA_IS_ADD_SERVICE, false);
		this.timeAndPlace = getIntent().getParcelableExtra(EXTRA_TIME_AND_PLACE);
		this.itemsAndPrice = getIntent().getParcelableExtra(EXTRA_ITEMS_AND_PRICE);
		this.optContact = getIntent().getParcelableExtra(EXTRA_OPT_CONTACT);

		// Any change of the card number may start a new holder lookup; the method itself decides
		// whether one is needed.
		views.editIkNum.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
			@Override
			public void afterTextChanged(Editable ed) {
				executeGetIncardHolderIfCanAndNeeded();
			}
		});

		// One shared watcher: every edit of a passenger field re-checks whether the continue
		// button may be enabled.
		ViewUtils.TextWatcherSimple tw = new ViewUtils.TextWatcherSimple() {
			@Override
			public void afterTextChanged(Editable ed) {
				refreshBtnContinue();
			}
		};
		views.editFirstName.addTextChangedListener(tw);
		views.editLastName.addTextChangedListener(tw);
		views.editStreet.addTextChangedListener(tw);
		views.editZipCode.addTextChangedListener(tw);
		views.editCity.addTextChangedListener(tw);
		views.editCountry.addTextChangedListener(tw);
		views.editCellPhone.addTextChangedListener(tw);
		views.editEmail.addTextChangedListener(tw);

		// Toggling updates which section is visible; switching to the has-card side also tries the
		// lookup, since the number and date may already be filled.
		views.toggleGroupIk.addOnButtonCheckedListener((v, i, b) -> {
			refreshGui();

			if (views.toggleGroupIk.getCheckedButtonId() == views.btnHasIk.getId())
				executeGetIncardHolderIfCanAndNeeded();
		});

		views.editIkNum.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
			@Override
			public void afterTextChanged(Editable ed) {
				executeGetIncardHolderIfCanAndNeeded();
			}
		});

		// Both date buttons open the same picker; with no date chosen yet it starts at 1 January
		// 1980 instead of the MIN_VALUE marker.
		View.OnClickListener openDobListener = v -> {
			DatePickerSpinnersDialog.newInstance(DIALOG_BIRTHDAY, getString(R.string.bp_identity_date_of_birth),
					dateOfBirth.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? new DateMidnight(1980, 1, 1) : dateOfBirth).show(getFragmentManagerForDialogs(), DatePickerSpinnersDialog.FRAGMENT_TAG);
		};
		views.btnDob.setOnClickListener(openDobListener);
		views.btnIkDob.setOnClickListener(openDobListener);

		views.btnContinue.setText(optContact != null ? R.string.confirm : R.string.text_continue);
		// The form is validated only on click, and the first failure shows an error dialog and
		// stops here.
		views.btnContinue.setOnClickListener(v -> {
			if (!validateFormOrShowErrDialog()) {
				return;
			}

			CdBikeClasses$CdBikeContact contact = createContact();
			// The contact is stored before branching, so both the confirm and the continue paths
			// leave it in CommonDb.
			gct.getCommonDb().setCdBikeContact(contact);

			if (optContact != null) { // we are confirming a change
				ActivityUtils.setResultParcelable(this, RESULT_OK, contact);
				finish();
			}
			else {
				Intent intent = CdBikeSummaryActivity.createIntent(this, isAddService, timeAndPlace, itemsAndPrice, contact);

				// Only the add-service flow waits for the summary's result; otherwise the summary
				// is started without a request code.
				if (isAddService)
					startActivityForResult(intent, REQ_CD_BIKE_SUMMARY);
				else
					startActivity(intent);
			}
		});

		// First launch prefill order: optContact, then the stored contact, then login data plus
		// the card list.
		if (savedInstanceState == null) {
			CdBikeClasses$CdBikeContact contact = optContact != null ? optContact : gct.getCommonDb().getCdBikeContact();
			if (contact != null) {
				IpwsCdBike$IpwsCdBikePassenger passenger = contact.passenger;
				views.editFirstName.setText(passenger.sName);
				views.editLastName.setText(passenger.sSurname);
				views.editStreet.setText(passenger.sStreet);
				views.editZipCode.setText(passenger.sZip);
				views.editCity.setText(passenger.sCity);
				views.editCountry.setText(passenger.sState);
				// Copied as is, so a stored contact without a date keeps the MIN_VALUE marker.
				this.dateOfBirth = passenger.dtDob;
				views.editCellPhone.setText(passenger.sPhone);
				views.editEmail.setText(passenger.sEmail);

				views.editTicketNum.setText(contact.ticketNumber);


				views.editIkNum.setText(contact.ikNum);
				// Checking a button fires the toggle listener above, which refreshes the GUI and
				// may start the lookup.
				views.toggleGroupIk.check((contact.hasIk ? views.btnHasIk : views.btnNoIk).getId());
			}
			else {
				CommonDb.LoginInfo lic = gct.getCommonDb().getLoginInfo();
				if (lic != null) {
					views.editFirstName.setText(lic.getInfo().sFirstName);
					views.editLastName.setText(lic.getInfo().sSurname);
					views.editEmail.setText(lic.getInfo().sEmail);
					// Spaces are removed from the login phone, e.g. "777 123 456" becomes
					// "777123456".
					views.editCellPhone.setText(lic.getInfo().sPhone.replace(" ", ""));
				}

				IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
				if (ikList != null) {
					// A found card is used only if an account with an identity pack is also found;
					// its holder birth date becomes dateOfBirth, otherwise the no-card side is
					// chosen.
					IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList.tryFindVikOrOik();
					if (ik != null) {
						MapPhoneAccountInfo acc = MP.tryFindAccount(ik.sCardNum);
						if (acc != null && acc.identityPack != null) {
							views.toggleGroupIk.check(views.btnHasIk.getId());

							views.editIkNum.setText(ik.sCardNum);
							dateOfBirth = new DateMidnight(acc.identityPack.holderBirth);
						}
						else {
							views.toggleGroupIk.check(views.btnNoIk.getId());
						}
					}
					else {
						views.toggleGroupIk.check(views.btnNoIk.getId());
					}
				}
				else {
					views.toggleGroupIk.check(views.btnNoIk.getId());
				}
			}
		}
		else {
			// Restores only the date, the last lookup and the toggle; the text fields are not set
			// here.
			final SavedState ss = savedInstanceState.getParcelable("ss");
			dateOfBirth = ss.dateOfBirth;
			ikHolderInfo = ss.ikHolderInfo;

			if (ss.toggleHasIk)
				views.toggleGroupIk.check(views.btnHasIk.getId());
			else
				views.toggleGroupIk.check(views.btnNoIk.getId());
		}

		// Runs after both branches, so visibility, labels and the button match the prefilled or
		// restored state, and a lookup starts if number and date are already present.
		refreshGui();
		executeGetIncardHolderIfCanAndNeeded();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code other than REQ_CD_BIKE_SUMMARY goes to the base class; a non-OK summary
		// result leaves this screen open.
		switch(requestCode) {
			case REQ_CD_BIKE_SUMMARY:
				if (resultCode == RESULT_OK) {
					ActivityUtils.setResultParcelable(this, RESULT_OK, ActivityUtils.getResultParcelable(data));
					finish();
				}
			break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only a new booking saves its draft on pause, so returning to the form shows what was
		// typed; while editing optContact the stored contact changes only on confirm.
		if (optContact == null)
			gct.getCommonDb().setCdBikeContact(createContact());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The toggle is stored as a boolean, so on restore a state where neither button was
		// checked comes back as the no-card side.
		outState.putParcelable("ss", new SavedState(dateOfBirth, ikHolderInfo, views.toggleGroupIk.getCheckedButtonId() == views.btnHasIk.getId()));
	}

	@Override
	public String getOptTrackScreenName() {
		return "CdBikeContact";
	}

	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle param) {
		switch (taskName) {
			case TASK_GET_INCARD_HOLDER: {
				String ikNum = param.getString("ikNum");
				DateMidnight dateOfBirth = IpwsUtils.convertJSONToDate(param.getString("dtDOB"));

				if (taskResult.isValidResult()) {
					IpwsCdBike$IpwsIncardHolderResult incardHolderResult = ((IpwsCommon$IpwsResultSession<IpwsCdBike$IpwsIncardHolderResult>)taskResult).getValue();
					ikHolderInfo = new IkHolderInfo(ikNum, dateOfBirth, incardHolderResult, null);

					// The first name from the lookup is filled in only if the user left that field
					// empty; typed input is never overwritten.
					if (!TextUtils.isEmpty(ikHolderInfo.incardHolderResult.sName) && TextUtils.isEmpty(views.editFirstName.getText().toString()))
						views.editFirstName.setText(ikHolderInfo.incardHolderResult.sName);

					// Same rule for the surname field.
					if (!TextUtils.isEmpty(ikHolderInfo.incardHolderResult.sSurname) && TextUtils.isEmpty(views.editLastName.getText().toString()))
						views.editLastName.setText(ikHolderInfo.incardHolderResult.sSurname);
				}
				else {
					// A failed lookup keeps its error message, which refreshTxtIk shows in place
					// of the holder name.
					ikHolderInfo = new IkHolderInfo(ikNum, dateOfBirth, null, taskResult.getError().getMsg(gct));
				}
				// Refreshes labels and the continue button now that the task has finished.
				refreshGui();

			} break;
			default: throw new Exceptions$NotImplementedException();
		}
	}

	@Override
	public void onDatePickerDialogDone(String dialogTag, DateMidnight date, boolean canceled) {
		switch (dialogTag) {
			case DIALOG_BIRTHDAY:
				if (!canceled) {
					dateOfBirth = date;
					refreshGui();
					if (views.toggleGroupIk.getCheckedButtonId() == views.btnHasIk.getId())
						executeGetIncardHolderIfCanAndNeeded();
				}
			break;
			default: throw new Exceptions$NotImplementedException();
		}
	}

	/**
	 * Switches between the has-card section, which shows the date on btnIkDob, and the no-card
	 * section, which shows it on btnDob; both display the same dateOfBirth, or blank text for the
	 * MIN_VALUE marker.
	 */
	private void refreshGui() {
		CharSequence text;
		if (views.toggleGroupIk.getCheckedButtonId() == views.btnHasIk.getId()) {
			views.rootHasIk.setVisibility(View.VISIBLE);
			views.rootNoIk.setVisibility(View.GONE);
			views.txtDob.setVisibility(View.GONE);
			views.btnDob.setVisibility(View.GONE);
			views.imgSalePromoIk.setVisibility(View.VISIBLE);

			views.btnIkDob.setText(!dateOfBirth.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, dateOfBirth) : "");

			refreshTxtIk();
			text = getResources().getText(R.string.cd_bike_contact_sale_has_ik);
		}
		else {
			views.rootHasIk.setVisibility(View.GONE);
			views.rootNoIk.setVisibility(View.VISIBLE);
			views.txtDob.setVisibility(View.VISIBLE);
			views.btnDob.setVisibility(View.VISIBLE);
			views.imgSalePromoIk.setVisibility(View.GONE);

			views.btnDob.setText(!dateOfBirth.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, dateOfBirth) : "");

			text = getResources().getText(R.string.cd_bike_contact_sale_no_ik);
		}

		IpwsCdBike$IpwsCdBikePrice price = itemsAndPrice.price;
		// Promo is the full rent price minus the reduced one, e.g. 20000 − 15000 = 5000; only a
		// positive difference shows the banner, with the formatted price in place of "^d^".
		int promo = price.iRentPriceHal - price.iRentPriceReducedHal;
		if (promo > 0) {
			views.rootSalePromo.setVisibility(View.VISIBLE);
			views.txtSalePromo.setText(TextUtils.replace(text, new String[] { "^d^" }, new String[] {
				StringUtils.getPriceText(this, promo)
			}));
		}
		else {
			views.rootSalePromo.setVisibility(View.GONE);
		}

		// Called at the end so any visibility or lookup change is reflected in the button state.
		refreshBtnContinue();
	}

	/**
	 * Label priority: a running lookup, then the holder's full name (or a "failed" text if that
	 * name is empty), then the stored error message, and blank when no lookup has been made.
	 */
	private void refreshTxtIk() {
		if (getTaskHandler().containsTask(TASK_GET_INCARD_HOLDER)) {
			views.txtIk.setText(R.string.bp_identity_getting_card_holder);
		}
		else if (ikHolderInfo != null){
			if (ikHolderInfo.incardHolderResult != null) {
				views.txtIk.setText(TextUtils.isEmpty(ikHolderInfo.incardHolderResult.sFullname) ? getString(R.string.bp_identity_getting_card_holder_failed) : ikHolderInfo.incardHolderResult.sFullname);
			}
			else {
				views.txtIk.setText(ikHolderInfo.errorMsg);
			}
		}
		else {
			views.txtIk.setText("");
		}
	}

	private void refreshBtnContinue() {
		// Disabled while any task runs, not just the lookup.
		boolean enabled = !getTaskHandler().containsAnyTask();

		// Compared against btnNoIk, so the card requirement also holds when neither button is
		// checked.
		if (views.toggleGroupIk.getCheckedButtonId() != views.btnNoIk.getId()) {
			if (ikHolderInfo == null || ikHolderInfo.incardHolderResult == null || TextUtils.isEmpty(ikHolderInfo.incardHolderResult.sFullname)) {
				enabled = false;
			}
		}

		// Built from the same trimmed values that will be saved, so the isComplete check matches
		// what createContact produces.
		IpwsCdBike$IpwsCdBikePassenger passenger = createPassenger();
		if (!passenger.isComplete(gct))
			enabled = false;

		views.btnContinue.setEnabled(enabled);
	}

	/**
	 * Starts a lookup only when the number has at least 7 characters, a birth date is chosen, and
	 * there is no successful result with a non-empty name for this same number and date. E.g.
	 * "1234567" with a date already looked up successfully is skipped, while changing the date
	 * queries again. The toggle is not checked here; the toggle listener and date callback check
	 * it before calling.
	 */
	private void executeGetIncardHolderIfCanAndNeeded() {
		String ikNum = views.editIkNum.getText().toString();

		if (ikNum.length() >= 7 && !dateOfBirth.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)
				&& (ikHolderInfo == null || ikHolderInfo.incardHolderResult == null || TextUtils.isEmpty(ikHolderInfo.incardHolderResult.sFullname)
					|| !TextUtils.equals(ikHolderInfo.ikNum, ikNum) || !ikHolderInfo.dateOfBirth.isEqual(dateOfBirth))) {

			try {
				JSONObject data = new JSONObject()
						.put("sCardNum", ikNum);
				data.put("dtDOB", IpwsUtils.convertDateToJSON(dateOfBirth));
				data.put("dtValidFrom", IpwsUtils.convertDateTimeToJSON(timeAndPlace.pickUpTime));
				data.put("dtValidTo", IpwsUtils.convertDateTimeToJSON(timeAndPlace.pickUpTime));

				// Builds the request; the result is parsed from the "d" object of the response.
				IpwsCommon$IpwsParamSessionSimple<IpwsCdBike$IpwsIncardHolderResult> ipwsData = new IpwsCommon$IpwsParamSessionSimple<IpwsCdBike$IpwsIncardHolderResult>(3, "GetIncardHolder1", data) {
					@Override
					protected IpwsCdBike$IpwsIncardHolderResult parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject root) {
						return new IpwsCdBike$IpwsIncardHolderResult(JSONUtils.optJSONObjectNotNull(root, "d"));
					}

					@Override
					protected int getDelayTime() {
						return 1000;
					}
				};

				// The queried number and date travel in the param bundle so onTaskCompleted can
				// record them with the result.
				Bundle param = new Bundle();
				param.putString("ikNum", ikNum);
				param.putString("dtDOB", IpwsUtils.convertDateToJSON(dateOfBirth));

				// Any lookup still registered under this name is cancelled before the new one is
				// started under the same name.
				getTaskHandler().cancelTask(TASK_GET_INCARD_HOLDER);
				getTaskHandler().executeTask(TASK_GET_INCARD_HOLDER, ipwsData, param, false);
			}
			catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		// Runs whether or not a lookup was started, so the label switches to "getting card holder"
		// while a task is pending.
		refreshTxtIk();
		refreshBtnContinue();
	}

	/**
	 * All fields are trimmed, and the zip code also loses inner spaces, e.g. " 110 00 " becomes
	 * "11000"; the date is passed as is, possibly the MIN_VALUE marker.
	 */
	private IpwsCdBike$IpwsCdBikePassenger createPassenger() {
		return new IpwsCdBike$IpwsCdBikePassenger(
				views.editFirstName.getText().toString().trim(),
				views.editLastName.getText().toString().trim(),
				views.editStreet.getText().toString().trim(),
				views.editCity.getText().toString().trim(),
				views.editZipCode.getText().toString().trim().replace(" ", ""),
				views.editCountry.getText().toString().trim(),
				views.editCellPhone.getText().toString().trim(),
				views.editEmail.getText().toString().trim(),
				dateOfBirth);
	}

	private CdBikeClasses$CdBikeContact createContact() {
		IpwsCdBike$IpwsCdBikePassenger passenger = createPassenger();
		String ticketNum = views.editTicketNum.getText().toString().trim();
		// The card number and name come from the last lookup, not the edit field, and are empty
		// when no lookup has been made.
		String ikNum = ikHolderInfo != null ? ikHolderInfo.ikNum : "";
		String ikName = ikHolderInfo != null && ikHolderInfo.incardHolderResult != null ? ikHolderInfo.incardHolderResult.sFullname : "";
		boolean hasIk = views.toggleGroupIk.getCheckedButtonId() == views.btnHasIk.getId();

		return new CdBikeClasses$CdBikeContact(
				passenger,
				ticketNum,
				ikNum,
				ikName,
				hasIk);
	}

	/**
	 * Checks fields in a fixed order and reports only the first failure. Names allow one or more
	 * letters from the listed set plus space, hyphen and apostrophe, case-insensitively, so an
	 * empty name fails. Addresses also allow digits and . ( ) , /.
	 */
	private boolean validateFormOrShowErrDialog() {
		// these characters can be allowed: AÁBCČDĎEÉĚFGHIÍJKLMNŇOÓPQRŘSŠTŤUÚŮVWXYÝZŽaábcčdďeéěfghiíjklmnňoópqrřsštťuúůvwxyýzž ÄäĄąĆćÇçËëĘęÎîŁłĹĺĽľŃńÖöÔôŐőŔŕÜüŰűŚśßŞşŹź
		Pattern nameExp = Pattern.compile("[" + "A" + "ÁBCČDĎEÉĚFGHIÍJKLMNŇOÓPQRŘSŠTŤUÚŮVWXYÝZŽa" + "ábcčdďeéěfghiíjklmnňoópqrřsštťuúůvwxyýzž" + "ÄäĄąĆćÇçËëĘęÎîŁłĹĺĽľŃńÖöÔôŐőŔŕÜüŰűŚśßŞşŹź" + " \\-']+", Pattern.CASE_INSENSITIVE);
		Pattern addrExp = Pattern.compile("[" + "0123456789" + "A" + "ÁBCČDĎEÉĚFGHIÍJKLMNŇOÓPQRŘSŠTŤUÚŮVWXYÝZŽa" + "ábcčdďeéěfghiíjklmnňoópqrřsštťuúůvwxyýzž" + "ÄäĄąĆćÇçËëĘęÎîŁłĹĺĽľŃńÖöÔôŐőŔŕÜüŰűŚśßŞşŹź" + " \\-'.(),/]+", Pattern.CASE_INSENSITIVE);

		int errResId = 0;
		if (!nameExp.matcher(views.editFirstName.getText().toString().trim()).matches()) {
			errResId = R.string.cd_bike_contact_first_name;
		}
		else if (!nameExp.matcher(views.editLastName.getText().toString().trim()).matches()) {
			errResId = R.string.cd_bike_contact_last_name;
		}
		else if (!addrExp.matcher(views.editStreet.getText().toString().trim()).matches()) {
			errResId = R.string.cd_bike_contact_street;
		}
		else if (!addrExp.matcher(views.editCity.getText().toString().trim()).matches()) {
			errResId = R.string.cd_bike_contact_city;
		}
		else if (!addrExp.matcher(views.editCountry.getText().toString().trim()).matches()) {
			errResId = R.string.cd_bike_contact_country;
		}

		if (errResId != 0) {
			// The field label goes into "^d^" of the message with any "*" stripped, so a
			// required-field marker does not appear in the error.
			getSimpleDialogs().showErrorMsg(getString(R.string.ik_edit_vik_bad_chars).replace("^d^", getString(errResId).replace("*", "")));
			return false;
		}

		String zip = views.editZipCode.getText().toString().trim();
		// Exactly five digits after trimming, e.g. "11000" passes, "1100A" and "110 0" fail.
		boolean validZip = zip.length() == 5;
		if (validZip) {
			for (int i = 0; i < zip.length(); i++) {
				if (!Character.isDigit(zip.charAt(i))) {
					validZip = false;
					break;
				}
			}
		}

		if (!validZip) {
			getSimpleDialogs().showErrorMsg(getString(R.string.cd_bike_wrong_zip_code));
			return false;
		}

		// Phone and email checks come after the zip code and each shows its own message; only when
		// all pass does the click go on to save.
		if (!StringUtils.isPhoneNumberValid(views.editCellPhone.getText().toString().trim())) {
			getSimpleDialogs().showErrorMsg(getString(R.string.bp_identity_err_phone_number));
			return false;
		}

		if (!StringUtils.isEmailValid(views.editEmail.getText().toString().trim())) {
			getSimpleDialogs().showErrorMsg(getString(R.string.create_account_err_email));
			return false;
		}

		return true;
	}
}
