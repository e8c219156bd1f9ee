/*
 * Loads an insurance offer from the server, lets the user pick the validity dates and edit the
 * insured passengers, asks the server again for a price after changes, and sends the chosen
 * insurance back so that the caller gets the complete price data. All state sits in the single
 * insurance field, which each edit replaces with the result of a cloneWt... call instead of
 * changing its lists in place. Date, add and remove edits then call
 * refreshGuiAndGetInsurancePriceIfCan, which brings the views in line with the field and starts a
 * price request when one is needed. Three tasks run in order: GetInsurance on first start,
 * GetTckInsurance price checks as the data changes, and SetTckInsurance when the user confirms.
 * onTaskCompleted routes each result by its task id.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsGetTckInsuranceParam;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsInsurance;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsInsurancePassenger;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsInsurancePrice;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb.LoginInfo;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.dialog.DatePickerDialog.CustomDateValidatorMinMax;
import com.bellenor.cd.app.dialog.DatePickerDialog.OnDatePickerDialogDoneListener;
import com.bellenor.cd.app.dialog.DatePickerSpinnersDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpInsuranceActivityBinding;
import cz.cd.mujvlak.an.databinding.BpInsurancePassengerBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.util.regex.Pattern;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.text.TextUtils.isEmpty;
import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
import static com.bellenor.cd.app.common.MP.tryFindAccount;
import static com.bellenor.cd.app.utils.StringUtils.isValidFirstAndLastName;
import static com.bellenor.liban.utils.ActivityUtils.setResultParcelable;
import static com.bellenor.liban.utils.EqualsUtils.equalsCheckNull;

public class BpInsuranceActivity extends BaseActivityWithActionBar
		implements TaskInterfaces$ITaskResultListener, OnDatePickerDialogDoneListener {

	/**
	 * Task ids passed to the task handler; onTaskCompleted compares them to route each result, and
	 * cancelTask uses them to drop a pending price check.
	 */
	private static final String TASK_GET_INSURANCE = "TASK_GET_INSURANCE";
	private static final String TASK_GET_INSURANCE_PRICE = "TASK_GET_INSURANCE_PRICE";
	private static final String TASK_SET_TCK_INSURANCE = "TASK_SET_TCK_INSURANCE";

	/**
	 * Dialog tags that onDatePickerDialogDone compares to decide which date a picker result
	 * belongs to.
	 */
	private static final String DIALOG_VALID_FROM = "DIALOG_VALID_FROM";
	private static final String DIALOG_VALID_TO = "DIALOG_VALID_TO";
	/**
	 * Birth-date pickers use this prefix followed by the passenger's index, so the third
	 * passenger's tag is "DIALOG_DOB_PREFIX2"; the index is parsed back out of the tag when the
	 * picker returns.
	 */
	private static final String DIALOG_DOB_PREFIX = "DIALOG_DOB_PREFIX";

	// letters allowed in passenger names (Czech and other Central European alphabets)
	private static final String VALID_NAME_CHARS = "A\u00c1BC\u010cD\u010eE\u00c9\u011aFGHI\u00cdJKLMN\u0147O\u00d3PQR\u0158S\u0160T\u0164U\u00da\u016eVWXY\u00ddZ\u017da\u00e1bc\u010dd\u010fe\u00e9\u011bfghi\u00edjklmn\u0148o\u00f3pqr\u0159s\u0161t\u0165u\u00fa\u016fvwxy\u00fdz\u017e\u00c4\u00e4\u0104\u0105\u0106\u0107\u00c7\u00e7\u00cb\u00eb\u0118\u0119\u00ce\u00ee\u0139\u013a\u013d\u013e\u0141\u0142\u0143\u0144\u00d6\u00f6\u00d4\u00f4\u0150\u0151\u0154\u0155\u00dc\u00fc\u0170\u0171\u015a\u015b\u00df\u015e\u015f\u0179\u017a";

	private GlobalContext gct;
	private BpInsuranceActivityBinding views;

	/**
	 * Null until GetInsurance returns or a saved instance state restores it; while null the screen
	 * shows only the progress view.
	 */
	private IpwsBuyProcess$IpwsInsurance insurance;

	public static Intent createIntent(Context context) {
		return new Intent(context, BpInsuranceActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		views = BpInsuranceActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());

		gct = GlobalContext.get();

		views.txtDesc.setMovementMethod(BetterLinkMovementMethod.getInstance());
		// Cancelling the pending price check first means containsAnyTask stays true only if a load
		// or a submit is running, and the picker opens only when no task is running.
		views.btnDateFrom.setOnClickListener(v -> {
			getTaskHandler().cancelTask(TASK_GET_INSURANCE_PRICE);
			if (!getTaskHandler().containsAnyTask()) {
				// If iMaxValidFromInc is zero or more, the last allowed start is that many days
				// after the minimum start, so a minimum of 10 March with an increment of 30 gives
				// 9 April. Otherwise the last allowed end is used, and if that is still the
				// MIN_VALUE sentinel the range shrinks to the minimum start alone.
				DateMidnight maxDate = insurance.iMaxValidFromInc >= 0 ? insurance.dtMinValidFrom.plusDays(insurance.iMaxValidFromInc) :
					insurance.dtMaxValidTo.isEqual(MIN_VALUE_DATE_MIDNIGHT_UTC) ? insurance.dtMinValidFrom : insurance.dtMaxValidTo;
				DatePickerDialog.newInstance(DIALOG_VALID_FROM, getString(R.string.bp_insurance_valid_from),
						insurance.dtValidFrom, new CustomDateValidatorMinMax(insurance.dtMinValidFrom, maxDate))
						.show(getFragmentManagerForDialogs(), DatePickerDialog.FRAGMENT_TAG);
			}
		});
		views.btnDateTo.setOnClickListener(v -> {
			getTaskHandler().cancelTask(TASK_GET_INSURANCE_PRICE);
			if (!getTaskHandler().containsAnyTask()) {
				// Without a server maximum the end may lie iMaxValidDays-1 days after the start,
				// because the start day counts too: a start of 1 June with 7 days allows up to 7
				// June. The picker opens on the start date while no end date is set.
				DateMidnight maxDate = insurance.dtMaxValidTo.isEqual(MIN_VALUE_DATE_MIDNIGHT_UTC) ?
						insurance.dtValidFrom.plusDays(insurance.iMaxValidDays-1) : insurance.dtMaxValidTo;
				DatePickerDialog.newInstance(DIALOG_VALID_TO, getString(R.string.bp_insurance_valid_to),
						insurance.dtValidTo.isEqual(MIN_VALUE_DATE_MIDNIGHT_UTC) ? insurance.dtValidFrom : insurance.dtValidTo,
						new CustomDateValidatorMinMax(insurance.dtValidFrom, maxDate))
						.show(getFragmentManagerForDialogs(), DatePickerDialog.FRAGMENT_TAG);
			}
		});
		// Clears any rows in the container so that the number of child views matches the passenger
		// list; the refresh method adds and removes rows by comparing the two.
		views.rootPassengers.removeAllViews();
		views.btnAddPassenger.setOnClickListener(v -> {
			if (insurance != null) {
				getTaskHandler().cancelTask(TASK_GET_INSURANCE_PRICE);
				// Appends a blank passenger with empty names and the sentinel birth date. The
				// price is cloned with a passenger slot added so that the per-passenger prices
				// keep lining up with their rows until a new price arrives.
				ImmutableList<IpwsBuyProcess$IpwsInsurancePassenger> passengers = ImmutableList.<IpwsBuyProcess$IpwsInsurancePassenger>builder()
						.addAll(insurance.aoPassengers)
						.add(new IpwsBuyProcess$IpwsInsurancePassenger(MIN_VALUE_DATE_MIDNIGHT_UTC, "", ""))
						.build();
				IpwsBuyProcess$IpwsInsurancePrice price = insurance.oPrice != null ? insurance.oPrice.cloneWtPassAdded() : null;
				insurance = insurance.cloneWtPassengersAndPrice(passengers, price);
				refreshGuiAndGetInsurancePriceIfCan();
			}
		});
		views.checkboxEula1.setMovementMethod(BetterLinkMovementMethod.getInstance());
		views.checkboxEula1.setOnCheckedChangeListener((buttonView, isChecked) -> refreshBtnAddEnabled());
		views.checkboxEula2.setMovementMethod(BetterLinkMovementMethod.getInstance());
		views.checkboxEula2.setOnCheckedChangeListener((buttonView, isChecked) -> refreshBtnAddEnabled());
		views.btnAdd.setOnClickListener(v -> {
			// The enabled state is checked again before submitting, and then the stricter
			// character check runs; the request is built only if both pass.
			if (refreshBtnAddEnabled() && validatePassengersOrShowErrDialog()) {
				JSONObject jsonParam = new JSONObject();
				try {
					// The request carries the two validity dates and one JSON object per
					// passenger, in list order.
					JSONUtils.put(jsonParam, "dtValidFrom", IpwsUtils.convertDateToJSON(insurance.dtValidFrom));
					JSONUtils.put(jsonParam, "dtValidTo", IpwsUtils.convertDateToJSON(insurance.dtValidTo));

					JSONArray jsonPassengers = new JSONArray();
					for (IpwsBuyProcess$IpwsInsurancePassenger passenger : insurance.aoPassengers) {
						jsonPassengers.put(passenger.createJSON());
					}
					jsonParam.put("aoPassengers", jsonPassengers);
				} catch (JSONException e) {
					// JSONException is a checked exception, so it is rethrown unchecked here.
					throw new RuntimeException(e);
				}

				// The progress dialog is not cancelable and is hidden only when
				// TASK_SET_TCK_INSURANCE completes.
				getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
				getTaskHandler().executeTask(TASK_SET_TCK_INSURANCE, new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsCompletePriceData>(0, "SetTckInsurance", jsonParam) {

					@Override
					protected IpwsBuyProcess$IpwsCompletePriceData parseResultJson(IpwsCommon$IIpwsContext ipwsCtx, TaskInterfaces$ITask task, JSONObject jsonRoot) throws JSONException {
						// The language stored with the task is passed on so that the price data is
						// parsed for that language.
						int lang = (Integer) task.getProcessObj("IpwsParam.BUNDLE_LANG");
						return new IpwsBuyProcess$IpwsCompletePriceData(JSONUtils.optJSONObjectNotNull(jsonRoot, "d"), lang);
					}
				}, null, false);
			}
		});

		// Restores the data saved in onSaveInstanceState, so a recreated activity keeps the user's
		// edits instead of reloading.
		if (savedInstanceState != null) {
			insurance = savedInstanceState.getParcelable("insurance");
		}
		// The load starts only when nothing was restored and no load task is already known to the
		// handler, which avoids running a second load.
		if (insurance == null && !getTaskHandler().containsTask(TASK_GET_INSURANCE)) {
			getTaskHandler().executeTask(TASK_GET_INSURANCE, new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsInsurance>(0, "GetInsurance", new JSONObject()) {

				@Override
				protected IpwsBuyProcess$IpwsInsurance parseResultJson(IpwsCommon$IIpwsContext ipwsCtx, TaskInterfaces$ITask task, JSONObject jsonRoot) throws JSONException {
					return new IpwsBuyProcess$IpwsInsurance(JSONUtils.optJSONObjectNotNull(jsonRoot, "d"));
				}
			}, null, false);
		}

		// With insurance still null this only shows the progress view; the full screen appears
		// once the load task completes.
		refreshGuiAndGetInsurancePriceIfCan();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("insurance", insurance);
	}

	@Override
	public String getOptTrackScreenName() {
		return "EShopInsurance";
	}

	@Override
	public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle taskData) {
		if (taskId.equals(TASK_GET_INSURANCE)) {
			if (result.isValidResult()) {
				insurance = ((IpwsCommon$IpwsResultSession<IpwsBuyProcess$IpwsInsurance>)result).getValue();
				// When the server returns no passengers, one is prefilled with the logged-in
				// user's first name and surname. If a card from the stored IK list maps to an
				// account with an identity pack, the holder's birth date is added as a UTC
				// midnight; otherwise the birth date stays the sentinel and must be picked.
				if (insurance.aoPassengers.isEmpty()) {
					DateMidnight dob = MIN_VALUE_DATE_MIDNIGHT_UTC;
					String firstName = "", lastName = "";
					LoginInfo loginInfo = gct.getCommonDb().getLoginInfo();
					if (loginInfo != null) {
						firstName = loginInfo.getInfo().sFirstName;
						lastName = loginInfo.getInfo().sSurname;
					}

					IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
					IpwsSessionAndLogin$IpwsUserAccountIK oIK = ikList != null ? ikList.tryFindVikOrOik() : null;
					MapPhoneAccountInfo acc = oIK != null ? tryFindAccount(oIK.sCardNum) : null;
					if (acc != null && acc.identityPack != null) {
						dob = new DateMidnight(acc.identityPack.holderBirth, DateTimeZone.UTC);
					}

					ImmutableList<IpwsBuyProcess$IpwsInsurancePassenger> passengers = ImmutableList.of(new IpwsBuyProcess$IpwsInsurancePassenger(dob, firstName, lastName));
					insurance = insurance.cloneWtPassengersAndPrice(passengers, null);
				}
				refreshGuiAndGetInsurancePriceIfCan();
			} else {
				getSimpleDialogs().showErrorMsg(gct, result, true);
			}
		} else if (taskId.equals(TASK_GET_INSURANCE_PRICE)) {
			if (result.isValidResult()) {
				IpwsBuyProcess$IpwsGetTckInsuranceParam param = (IpwsBuyProcess$IpwsGetTckInsuranceParam)result.getParam();
				// A price result is applied only if its request parameters equal those built from
				// the current data. An answer to an older request, sent before the user changed a
				// date or a passenger, is dropped.
				if (insurance != null && equalsCheckNull(insurance.createGetTckInsuranceParam(), param)) {
					IpwsBuyProcess$IpwsInsurancePrice price = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsInsurancePrice>)result).getValue();
					insurance = insurance.cloneWtPrice(price);
				}
			} else {
				// A failed price check clears the price and shows the error briefly as a toast.
				insurance = insurance.cloneWtPrice(null);
				Toast.makeText(this, result.getError().getDecoratedMsg(gct), Toast.LENGTH_SHORT).show();
			}
			// Refreshes after either outcome; if shouldGetPrice still asks for a price, this can
			// start another request.
			refreshGuiAndGetInsurancePriceIfCan();
		} else if (taskId.equals(TASK_SET_TCK_INSURANCE)) {
			getSimpleDialogs().hideProgressDialog();
			if (result.isValidResult()) {
				IpwsBuyProcess$IpwsCompletePriceData completePriceData = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsCompletePriceData>)result).getValue();
				// On success the complete price data is returned to the caller as RESULT_OK and
				// the screen closes; on failure it stays open so the user can retry.
				setResultParcelable(this, Activity.RESULT_OK, completePriceData);
				finish();
			} else {
				getSimpleDialogs().showErrorMsg(gct, result, false);
			}
		} else {
			// Any other task id throws, so a new task must get a branch here.
			throw new Exceptions$NotImplementedException();
		}
	}

	@Override
	public void onDatePickerDialogDone(String tag, DateMidnight dt, boolean isCanceled) {
		if (tag.equals(DIALOG_VALID_FROM)) {
			if (!isCanceled) {
				insurance = insurance.cloneWtValidFrom(dt);
				refreshGuiAndGetInsurancePriceIfCan();
			}
		} else if (tag.equals(DIALOG_VALID_TO)) {
			if (!isCanceled) {
				insurance = insurance.cloneWtValidTo(dt);
				refreshGuiAndGetInsurancePriceIfCan();
			}
		} else if (tag.startsWith(DIALOG_DOB_PREFIX)) {
			if (!isCanceled) {
				// The passenger index comes from the tag suffix. The bounds check skips the result
				// if that passenger was removed while the picker was open.
				int idx = Integer.parseInt(tag.substring(DIALOG_DOB_PREFIX.length()));
				if (idx < insurance.aoPassengers.size()) {
					IpwsBuyProcess$IpwsInsurancePassenger passenger = insurance.aoPassengers.get(idx);
					insurance = insurance.cloneWtPassengerAt(passenger.cloneWtDOB(dt), idx);
					refreshGuiAndGetInsurancePriceIfCan();
				}
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}

	/**
	 * Brings every view in line with the insurance field and is the only place that starts a price
	 * request; with no data it shows just the progress view.
	 */
	private void refreshGuiAndGetInsurancePriceIfCan() {
		if (insurance == null) {
			views.progress.setVisibility(View.VISIBLE);
			views.rootContent.setVisibility(View.GONE);
			return;
		}
		views.progress.setVisibility(View.GONE);
		views.rootContent.setVisibility(View.VISIBLE);

		views.btnDateFrom.setText(TimeAndDistanceUtils.getDateToString(this, insurance.dtValidFrom, false));
		views.btnDateTo.setText(insurance.dtValidTo.isEqual(MIN_VALUE_DATE_MIDNIGHT_UTC) ?
				"" : TimeAndDistanceUtils.getDateToString(this, insurance.dtValidTo, false));

		// views pocet cestujicich
		for (int i = views.rootPassengers.getChildCount(); i < insurance.aoPassengers.size(); i++) {
			// Adds one row for each passenger beyond the existing child count. The row listeners
			// look up their index with indexOfChild when they fire instead of capturing i, so they
			// stay correct after earlier rows are removed.
			BpInsurancePassengerBinding passengerBinding = BpInsurancePassengerBinding.inflate(getLayoutInflater(), views.rootPassengers, true);

			passengerBinding.btnRemovePassenger.setOnClickListener(v -> {
				int idx = views.rootPassengers.indexOfChild(passengerBinding.getRoot());
				if (idx >= 0 && insurance != null && idx < insurance.aoPassengers.size()) {
					getTaskHandler().cancelTask(TASK_GET_INSURANCE_PRICE);
					ImmutableList<IpwsBuyProcess$IpwsInsurancePassenger> passengers = ImmutableList.<IpwsBuyProcess$IpwsInsurancePassenger>builder()
							.addAll(insurance.aoPassengers.subList(0, idx))
							.addAll(insurance.aoPassengers.subList(idx + 1, insurance.aoPassengers.size()))
							.build();
					// The price is cloned without the removed passenger so that the rows after it
					// keep showing their own prices.
					IpwsBuyProcess$IpwsInsurancePrice price = insurance.oPrice != null ? insurance.oPrice.cloneWtPassRemovedAt(idx) : null;
					insurance = insurance.cloneWtPassengersAndPrice(passengers, price);
					refreshGuiAndGetInsurancePriceIfCan();
				}
			});
			// Shared by both name fields, it stores the typed names into the passenger at this
			// row's current index. It refreshes only the submit button, not the whole screen,
			// because the full refresh itself calls setText on these fields.
			final ViewUtils.TextWatcherSimple textWatcherNames = new ViewUtils.TextWatcherSimple() {

				@Override
				public void afterTextChanged(Editable s) {
					int idx = views.rootPassengers.indexOfChild(passengerBinding.getRoot());
					if (idx >= 0 && insurance != null && idx < insurance.aoPassengers.size()) {
						IpwsBuyProcess$IpwsInsurancePassenger passenger = insurance.aoPassengers.get(idx);
						insurance = insurance.cloneWtPassengerAt(passenger.cloneWtName(
								passengerBinding.editFirstName.getText().toString(),
								passengerBinding.editLastName.getText().toString()
						), idx);

						refreshBtnAddEnabled();
					}
				}
			};
			passengerBinding.editFirstName.addTextChangedListener(textWatcherNames);
			passengerBinding.editLastName.addTextChangedListener(textWatcherNames);

			passengerBinding.btnBirthday.setOnClickListener(v -> {
				int idx = views.rootPassengers.indexOfChild(passengerBinding.getRoot());
				if (idx >= 0 && insurance != null && idx < insurance.aoPassengers.size()) {
					getTaskHandler().cancelTask(TASK_GET_INSURANCE_PRICE);
					IpwsBuyProcess$IpwsInsurancePassenger passenger = insurance.aoPassengers.get(idx);
					// The picker opens on 1 January 1980 while no birth date is set; the tag
					// carries the passenger's index.
					DatePickerSpinnersDialog.newInstance(DIALOG_DOB_PREFIX + idx, getString(R.string.user_birthday),
							passenger.dtDOB.equals(MIN_VALUE_DATE_MIDNIGHT_UTC) ? new DateMidnight(1980, 1, 1) : passenger.dtDOB)
							.show(getFragmentManagerForDialogs(), DatePickerSpinnersDialog.FRAGMENT_TAG);
				}
			});
		}
		// Removes surplus rows from the end until the row count equals the passenger count.
		for (int i = views.rootPassengers.getChildCount(); i > insurance.aoPassengers.size(); i--) {
			views.rootPassengers.removeViewAt(i-1);
		}
		// At this point the rows and passengers have the same count, so row i shows passenger i.
		for (int i = 0; i < views.rootPassengers.getChildCount(); i++) {
			BpInsurancePassengerBinding passengerBinding = BpInsurancePassengerBinding.bind(views.rootPassengers.getChildAt(i));
			IpwsBuyProcess$IpwsInsurancePassenger passenger = insurance.aoPassengers.get(i);

			// "^d^" in the title is replaced by the 1-based passenger number.
			passengerBinding.txtInsurancePassengerTitle.setText(getString(R.string.bp_insurance_number).replace("^d^", Integer.toString(i+1)));
			// The remove button is hidden while there is only one passenger, so the list never
			// becomes empty.
			passengerBinding.btnRemovePassenger.setVisibility(insurance.aoPassengers.size() > 1 ? View.VISIBLE : View.GONE);
			passengerBinding.editFirstName.setText(passenger.sName);
			passengerBinding.editLastName.setText(passenger.sSurname);
			passengerBinding.btnBirthday.setText(passenger.dtDOB.isEqual(MIN_VALUE_DATE_MIDNIGHT_UTC) ? "" : TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, passenger.dtDOB));
			String errMsg = null;
			String cenaString = "-";
			// A per-passenger price is shown only if the price list has an entry for this row. The
			// entry's error text takes precedence over its price, and a negative iPriceHal leaves
			// "-" as the price text.
			if (insurance.oPrice != null && i < insurance.oPrice.aoPassengerPrices.size()) {
				if (!isEmpty(insurance.oPrice.aoPassengerPrices.get(i).sError)) {
					errMsg = insurance.oPrice.aoPassengerPrices.get(i).sError;
				} else if (insurance.oPrice.aoPassengerPrices.get(i).iPriceHal >= 0) {
					cenaString = StringUtils.getPriceText(this, insurance.oPrice.aoPassengerPrices.get(i).iPriceHal);
				}
			}
			if (!isEmpty(errMsg)) {
				passengerBinding.txtInsurancePassengerPrice.setVisibility(View.GONE);
				passengerBinding.txtPassengerError.setVisibility(View.VISIBLE);
				passengerBinding.txtPassengerError.setText(errMsg);
			} else {
				passengerBinding.txtInsurancePassengerPrice.setVisibility(View.VISIBLE);
				passengerBinding.txtPassengerError.setVisibility(View.GONE);
				passengerBinding.txtInsurancePassengerPrice.setText(getString(R.string.bp_insurance_price_for_passenger).replace("^d^", cenaString));
			}
		}

		// btnAddPassenger
		views.btnAddPassenger.setVisibility(insurance.aoPassengers.size() < insurance.iMaxPassengers ? View.VISIBLE : View.GONE);

		// A new price request starts only if the data asks for one and no other task is running;
		// the task state below is checked after this, so a request started here shows the checking
		// state at once.
		if (insurance.shouldGetPrice() && !getTaskHandler().containsAnyTask()) {
			getTaskHandler().executeTask(TASK_GET_INSURANCE_PRICE, insurance.createGetTckInsuranceParam(), null, false);
		}

		// The total area has four states: checking, a valid total shown in bold with a leading
		// "+", an overall price error, or hidden.
		if (getTaskHandler().containsTask(TASK_GET_INSURANCE_PRICE)) {
			views.loadingViewTotal.setVisibility(View.VISIBLE);
			views.loadingViewTotal.setProgresBarVisible(true);
			views.loadingViewTotal.setText(getString(R.string.bp_checking_price));
			views.loadingViewTotal.getTextView().setTextColor(getResources().getColor(R.color.primary_normal));
			views.rootError.txtError.setVisibility(View.GONE);
		} else if (insurance.oPrice != null && insurance.oPrice.iTotalPriceHal >= 0 && isEmpty(insurance.oPrice.sError)) {
			views.loadingViewTotal.setVisibility(View.VISIBLE);
			views.loadingViewTotal.setProgresBarVisible(false);
			views.loadingViewTotal.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag("+ " + StringUtils.getPriceText(this, insurance.oPrice.iTotalPriceHal))));
			views.loadingViewTotal.getTextView().setTextColor(getResources().getColor(R.color.text_primary));
			views.rootError.txtError.setVisibility(View.GONE);
		} else if (insurance.oPrice != null && !isEmpty(insurance.oPrice.sError)) {
			views.loadingViewTotal.setVisibility(View.GONE);
			views.rootError.txtError.setVisibility(View.VISIBLE);
			views.rootError.txtError.setText(insurance.oPrice.sError);
		} else {
			views.loadingViewTotal.setVisibility(View.GONE);
			views.rootError.txtError.setVisibility(View.GONE);
		}

		refreshBtnAddEnabled();
	}

	/**
	 * Decides whether the submit button is enabled and returns that decision, so the submit click
	 * can check it again. Enabling needs an end date, no outstanding price need, either no price
	 * or a valid total without error, no running task, and both agreement checkboxes ticked. Every
	 * passenger must then have both names, a name pair that isValidFirstAndLastName accepts, and a
	 * birth date other than null or the sentinel.
	 */
	private boolean refreshBtnAddEnabled() {
		boolean enabled = false;
		if (insurance != null && !insurance.dtValidTo.isEqual(MIN_VALUE_DATE_MIDNIGHT_UTC) &&
				insurance != null && !insurance.shouldGetPrice() &&
				(insurance.oPrice == null || (insurance.oPrice.iTotalPriceHal >= 0 && isEmpty(insurance.oPrice.sError))) &&
				!getTaskHandler().containsAnyTask() &&
				views.checkboxEula1.isChecked() && views.checkboxEula2.isChecked()) {
			enabled = true;
			for (IpwsBuyProcess$IpwsInsurancePassenger passenger : insurance.aoPassengers) {
				if (passenger.sName.isEmpty() || passenger.sSurname.isEmpty() ||
						!isValidFirstAndLastName(passenger.sName + " " + passenger.sSurname)) {
					enabled = false;
					break;
				}
				if (passenger.dtDOB == null || passenger.dtDOB.isEqual(MIN_VALUE_DATE_MIDNIGHT_UTC)) {
					enabled = false;
					break;
				}
			}
		}
		views.btnAdd.setEnabled(enabled);
		return enabled;
	}

	/**
	 * Checks each passenger's first name and then surname against the allowed letters plus space,
	 * hyphen and apostrophe, ignoring case, so "O'Neil" passes and any digit fails. At the first
	 * failure it shows an error naming the field and the 1-based passenger number, then returns
	 * false.
	 */
	private boolean validatePassengersOrShowErrDialog() {
		Pattern validNamesPattern = Pattern.compile("[" + VALID_NAME_CHARS + " \\-']+", Pattern.CASE_INSENSITIVE);
		for (int i = 0; i < insurance.aoPassengers.size(); i++) {
			IpwsBuyProcess$IpwsInsurancePassenger passenger = insurance.aoPassengers.get(i);
			int errId = 0;
			if (!validNamesPattern.matcher(passenger.sName).matches()) errId = R.string.user_first_name;
			else if (!validNamesPattern.matcher(passenger.sSurname).matches()) errId = R.string.user_last_name;
			if (errId != 0) {
				getSimpleDialogs().showErrorMsg(getString(R.string.bp_insurance_pass_num_bad_chars)
						.replace("^d1^", getString(errId)).replace("^d2^", Integer.toString(i+1)));
				return false;
			}
		}
		return true;
	}

}
