/*
 * Collects the buyer's identity details (card type, card number, name, birth date, email, phone)
 * and runs payment for several purchase flows before handing off to a payment page. onCreate picks
 * one ParamData subclass from the launching intent's extras, and that object builds both the
 * server request that loads identity data and, later, the payment-start request built from the
 * form. onResume starts TASK_GET_IDENTITY, its reply fills identityData, and refreshGui rebuilds
 * every view from identityData, selectedCardType and paramData. The pay button goes through
 * executePaymentStartIfCan, which may first get a PIN (biometric or PIN screen), a login or a new
 * saved card, and then runs TASK_PAYMENT_START. That reply leads to a 3DS challenge, Google Pay,
 * or finishPaymentWithUrl, and several handlers ignore input while any task runs.
 */
package com.bellenor.cd.app.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsAuthenticateSdkChallenge;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsBenefitData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsIdentityData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNaKlikList;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonStartParam;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonStartResult;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentStartIdentity;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataReservationRow;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataTicketRow;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeRequest;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsIncardHolderResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSession;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsError;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsServerInfo;
import com.bellenor.cd.api.ipws.IpwsEnumsIpws$PAYMENT_METHOD;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsBuyIKProductParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKRailwayTicketParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKSelectedProduct;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyDoc;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.BpClasses$BpJourneyInfo;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.cd.app.common.AlbeDor$NcPaymentInitAndProcessParam;
import com.bellenor.cd.app.common.AlbeDor$NcPaymentInitAndProcessResult;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.dialog.DatePickerSpinnersDialog;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.cd.app.utils.CryptoUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.BpAgreementsView;
import com.bellenor.cd.app.view.BpDiscountCodesView;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CallbackScheduler;
import com.bellenor.liban.base.CommonClasses$ObjMutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeParameters;
import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeStatusReceiver;
import com.albedor.threeds.sdk.api.transaction.challenge.events.CompletionEvent;
import com.albedor.threeds.sdk.api.transaction.challenge.events.ProtocolErrorEvent;
import com.albedor.threeds.sdk.api.transaction.challenge.events.RuntimeErrorEvent;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpIdentityActivityBinding;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpIdentityActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, DatePickerDialog.OnDatePickerDialogDoneListener, PromptDialog.OnPromptDialogDone {
	private static final String TAG = BpIdentityActivity.class.getSimpleName();
	/**
	 * Task identifiers given to the task handler; onTaskCompleted dispatches on them and throws
	 * for any other id.
	 */
	private static final String TASK_GET_IDENTITY = "TASK_GET_IDENTITY";
	private static final String TASK_GET_INCARD_HOLDER = "TASK_GET_INCARD_HOLDER";
	private static final String TASK_PAYMENT_START = "TASK_PAYMENT_START";
	private static final String TASK_PAYMENT_INIT_AND_PROCESS = "TASK_PAYMENT_INIT_AND_PROCESS";

	/**
	 * Fragment tags for prompt dialogs; onPromptDialogDone matches on them, and dismissing either
	 * dialog reloads identity data.
	 */
	private static final String DIALOG_ERROR_PAYMENT_START = "DIALOG_ERROR_PAYMENT_START";
	private static final String DIALOG_USE_DISCOUNT_CODE_ERROR = "DIALOG_USE_DISCOUNT_CODE_ERROR";

	/**
	 * Points at the most recently created instance. The 3DS challenge callbacks read it instead of
	 * capturing an activity, so they reach whichever instance is alive and do nothing if none is.
	 * onDestroy clears it only while it still points at the instance being destroyed.
	 */
	private static WeakReference currentActivityInstanceWeakRef = null;

	/**
	 * Starts the ticket flow. onCreate checks extras in a fixed order, so "priceData" wins if an
	 * intent carries keys for more than one flow.
	 */
	public static Intent createIntent(Context context, IpwsBuyProcess$IpwsCompletePriceData priceData, BpClasses$BpJourneyInfo journeyThere, boolean isChangeRes)
	{
		Intent i = new Intent(context, BpIdentityActivity.class);
		i.putExtra("priceData", priceData);
		i.putExtra("journeyThere", journeyThere);
		i.putExtra("isChangeRes", isChangeRes);
		return i;
	}

	/**
	 * Starts the in-card product flow (ParamDataIkApp); a missing iPriceHal is read back as 0.
	 */
	public static Intent createIntent(Context context, IpwsInkarta$IpwsIKSelectedProduct ikSelectedProduct, IpwsInkarta$IpwsIKRailwayTicketParam oRailwayTicketParam, int iPriceHal)
	{
		Intent i = new Intent(context, BpIdentityActivity.class);
		i.putExtra("ikSelectedProduct", ikSelectedProduct);
		i.putExtra("oRailwayTicketParam", oRailwayTicketParam);
		i.putExtra("iPriceHal", iPriceHal);
		return i;
	}

	/**
	 * The date travels as epoch millis; onCreate maps 0 or less back to the minimum-date sentinel,
	 * and tariffZone defaults to Integer.MIN_VALUE. ParamDataSideBuy leaves both out of its
	 * request when they hold these sentinels.
	 */
	public static Intent createIntent(Context context, IpwsSideBuy$IpwsSideBuyDoc sideBuyDoc, DateTime dateTimeUtc, boolean isAdmission, int tariffZone)
	{
		Intent i = new Intent(context, BpIdentityActivity.class);
		i.putExtra("sideBuyDoc", sideBuyDoc);
		i.putExtra("dateTimeUtc", dateTimeUtc.getMillis());
		i.putExtra("isAdmission", isAdmission);
		i.putExtra("tariffZone", tariffZone);
		return i;
	}

	/**
	 * Commuter-ticket purchase keyed by "optIdk"; when optIdk is non-empty, refreshGui shows the
	 * read-only card layout for that account number.
	 */
	public static Intent createIntentCt(Context context, String optIdk, IpwsInkarta$IpwsIKRailwayTicketParam oRailwayTicketParam, int iPriceHal)
	{
		return new Intent(context, BpIdentityActivity.class).putExtra("optIdk", optIdk).putExtra("oRailwayTicketParam", oRailwayTicketParam).putExtra("iPriceHal", iPriceHal);
	}

	/**
	 * Ten-day ticket activation; the journey day travels as UTC epoch millis of its midnight and
	 * is rebuilt in UTC.
	 */
	public static Intent createIntentCt(Context context, String ctTenDaysTransCode, DateMidnight journeyDate)
	{
		Intent i = new Intent(context, BpIdentityActivity.class);
		i.putExtra("ctTenDaysTransCode", ctTenDaysTransCode);
		i.putExtra("dateUtc", journeyDate.getMillis());
		return i;
	}

	/**
	 * The bike request is passed on unchanged to ParamDataCdBike, which wraps it as "oRequest".
	 */
	public static Intent createIntentCdBike(Context context, IpwsCdBike$IpwsCdBikeRequest cdBikeRequest)
	{
		Intent i = new Intent(context, BpIdentityActivity.class);
		i.putExtra("cdBikeRequest", cdBikeRequest);
		return i;
	}

	private GlobalContext gct;
	private BpIdentityActivityBinding views;
	/**
	 * Assigned once in onCreate from the intent and never reassigned; it decides which server
	 * calls build the identity and payment requests and which layout refreshGui uses.
	 */
	private ParamData paramData;
	private PromptDialog dialogErrorPaymentStart;
	private BiometricPrompt biometricPrompt;

	private String optLoginEmail;
	/**
	 * True once any identity load has succeeded. It lets onResume reload through the cached
	 * GetCurrentIdentity call and stops onTaskCompleted from taking the card type from the stored
	 * profile again.
	 */
	private boolean identityDataSetBefore = false;
	/**
	 * Server reply that drives the whole form. Null means loading: refreshGui then shows only the
	 * loading view and most actions do nothing. It is cleared before each reload, before opening
	 * the saved-card list and after a payment hands off.
	 */
	private IpwsBuyProcess$IpwsIdentityData identityData;
	// card types: 0 unknown, 1 inkarta, 2 name, 4 name and phone, 5 commuter ticket, 6 shared ticket, 7 device
	private int selectedCardType = 2;
	/**
	 * The minimum-date sentinel means "not entered"; comparisons against it decide the birth date
	 * button text, the date validation and whether the card holder lookup may run.
	 */
	private DateMidnight dateOfBirth = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
	/**
	 * Name typed for the name-based card types; kept apart from editName because for type 1 that
	 * field shows the looked-up card holder instead.
	 */
	private String firstAndLastName = "";
	/**
	 * Holder lookup result in one of four forms: empty, a name, the marker "err_not_found", or
	 * "error:" followed by a message. refreshEditNameText branches on these forms.
	 */
	private String incardHolderName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		views = BpIdentityActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		gct = GlobalContext.get();

		// Makes this instance the one the 3DS challenge callbacks report to.
		currentActivityInstanceWeakRef = new WeakReference(this);

		// The flow is chosen by whichever extra key is present, tested in this order; an intent
		// with none of them throws, so each launch must use one of the createIntent methods.
		if (getIntent().hasExtra("priceData"))
			paramData = new ParamDataTicket((IpwsBuyProcess$IpwsCompletePriceData)getIntent().getParcelableExtra("priceData"),
				(BpClasses$BpJourneyInfo)getIntent().getParcelableExtra("journeyThere"),
				getIntent().getBooleanExtra("isChangeRes", false));
		else if (getIntent().hasExtra("ikSelectedProduct"))
			paramData = new ParamDataIkApp((IpwsInkarta$IpwsIKSelectedProduct)getIntent().getParcelableExtra("ikSelectedProduct"),
				(IpwsInkarta$IpwsIKRailwayTicketParam)getIntent().getParcelableExtra("oRailwayTicketParam"),
				getIntent().getIntExtra("iPriceHal", 0));
		else if (getIntent().hasExtra("sideBuyDoc")) {
			long dateTimeUtcMs = getIntent().getLongExtra("dateTimeUtc", 0);
			paramData = new ParamDataSideBuy((IpwsSideBuy$IpwsSideBuyDoc)getIntent().getParcelableExtra("sideBuyDoc"),
				dateTimeUtcMs > 0 ? new DateTime(dateTimeUtcMs, DateTimeZone.UTC) : TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC,
				getIntent().getBooleanExtra("isAdmission", false),
				getIntent().getIntExtra("tariffZone", Integer.MIN_VALUE));
		}
		else if (getIntent().hasExtra("ctTenDaysTransCode"))
			paramData = new ParamDataActivateTenDaysCt(getIntent().getStringExtra("ctTenDaysTransCode"), new DateMidnight(getIntent().getLongExtra("dateUtc", 0), DateTimeZone.UTC));
		else if (getIntent().hasExtra("optIdk"))
			paramData = new ParamDataCt(getIntent().getStringExtra("optIdk"), (IpwsInkarta$IpwsIKRailwayTicketParam)getIntent().getParcelableExtra("oRailwayTicketParam"),
				getIntent().getIntExtra("iPriceHal", 0));
		else if (getIntent().hasExtra("cdBikeRequest"))
			paramData = new ParamDataCdBike((IpwsCdBike$IpwsCdBikeRequest)getIntent().getParcelableExtra("cdBikeRequest"));
		else
			throw new Exceptions$NotImplementedException();

		{
			// Created once so executePaymentStartIfCan can call authenticate later. On an
			// authentication error the "DIALOG_ENTER_PIN_INSTEAD" prompt appears, and confirming
			// it restarts payment with the biometric path skipped.
			biometricPrompt = new BiometricPrompt(this, ContextUtils.createMainExecutor(this), new BiometricPrompt.AuthenticationCallback()
			{
				@Override
				public void onAuthenticationError(int errorCode, CharSequence errString) {
					PromptDialog.show(getSupportFragmentManager(), null, PromptDialog.DEFAULT_FRAGMENT_TAG,
						"DIALOG_ENTER_PIN_INSTEAD", "", TextUtils.concat(errString, "\n\n", getString(R.string.bp_identity_prompt_enter_pin_instead)),
						true, true, true, null);
				}

				@Override
				public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
					// The stored encrypted PIN is decrypted with the authenticated cipher and
					// payment method 4 restarts with it, so CreatePaymentStartParams no longer
					// asks for a PIN. Without a stored PIN nothing happens.
					CommonDb.CdCreditEncryptedPin encryptedPin = gct.getCommonDb().getCdCreditEncryptedPin();
					if (encryptedPin != null) {
						String pin = CryptoUtils.decryptPin(encryptedPin, result.getCryptoObject());
						executePaymentStartIfCan(4, pin, false, false);
					}
				}
			});
		}

		// Only the in-card flow shows the step bar, set to its last step because the current step
		// equals the step count.
		if (paramData instanceof ParamDataIkApp) {
			views.bpStepsView.setCurrentStep(getResources().getInteger(R.integer.bp_steps_count_ikapp));
			views.bpStepsView.setStepsCount(getResources().getInteger(R.integer.bp_steps_count_ikapp));
			setTitle(R.string.ikapp_activity_title);
			views.txtSubtitle.setVisibility(View.GONE);
		} else {
			setTitle(R.string.bp_payment);
			views.bpStepsView.setVisibility(View.GONE);
		}
		// Opens the conditions screen only when loaded data holds conditions; the button is also
		// hidden by refreshGui when the list is empty.
		views.btnConditions.setOnClickListener(v -> {
			if (identityData != null && !identityData.aoDocConditions.isEmpty()) {
				startActivity(BpDocConditionsActivity.createIntent(v.getContext(), -1, null, identityData.aoDocConditions));
			}
		});

		views.discountCodesView.getRoot().init(new BpDiscountCodesView.IBpDiscountCodesCallbacks() {
			@Override
			public void onScanQrCode() {
				// Scanning is ignored while any task runs; the scanned text returns through
				// request code 534.
				if (!getTaskHandler().containsAnyTask())
					startActivityForResult(QRCodeScanActivity.createIntent(BpIdentityActivity.this, getString(R.string.discount_codes_scan_qr_title),
						getString(R.string.discount_codes_scan_qr_code_toast), "DiscountQrScanner"), 534);
			}

			@Override
			public void onUseDiscountCode(String code) {
				try {
					// A code is applied by reloading identity data through UseDiscountCode in
					// place of the flow's own request. The "UseDiscountCode" flag in the callback
					// bundle tells onTaskCompleted to pass it to the discount view and to show a
					// failure in a dialog that reloads on dismissal.
					IpwsCommon$IpwsParamSession param = new IpwsCommon$IpwsParamSessionSimple(3, "UseDiscountCode", new JSONObject().put("sCode", code)) {
						@Override
						protected IpwsBuyProcess$IpwsIdentityData parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject response) throws JSONException {
							return new IpwsBuyProcess$IpwsIdentityData(JSONUtils.optJSONObjectNotNull(response, "d"));
						}
					};
					Bundle taskCallbackData = new Bundle();
					taskCallbackData.putBoolean("UseDiscountCode", true);
					// Clearing identityData shows the loading state until the reply arrives, and
					// cancelling a running identity load leaves this reply as the only one
					// handled.
					identityData = null;
					getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
					getTaskHandler().cancelTask(TASK_GET_IDENTITY);
					getTaskHandler().executeTask(TASK_GET_IDENTITY, param, taskCallbackData, false);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		}, false);

		// The saved-card list opens only while identity loading and payment start are idle and at
		// least one saved card exists. identityData is cleared so onResume reloads it on return,
		// and the result comes back through request code 517.
		views.paymentMethodsView.getRoot().init(false, () -> {
			if (!getTaskHandler().containsTask(TASK_GET_IDENTITY) && !getTaskHandler().containsTask(TASK_PAYMENT_START)) {
				if (identityData != null && identityData.oNaKlik.aoCard.size() > 0) {
					startActivityForResult(BpNaklikCardListActivity.createIntent(BpIdentityActivity.this, identityData.oNaKlik), 517);
					identityData = null;
				}
			}
		});

		// Menu entries mirror identityData.aiCardTypeList; types not named in the switch,
		// including 2 and 4, show the personal-card label, and with no data the menu is empty.
		views.btnCardType.setPopupMenuButtonAdapter(-1, new PopupMenuButton.IPopupMenuButtonAdapter() {
			@Override
			public int getItemsCount() {
				return identityData != null ? identityData.aiCardTypeList.size() : 0;
			}

			@Override
			public CharSequence getItemText(int position) {
				if (position >= 0 && identityData != null) {
					switch (identityData.aiCardTypeList.get(position)) {
						case 1:
							return getString(R.string.bp_identity_inkarta);
						case 5: return getString(R.string.bp_identity_commuter);
						case 6: return getString(R.string.shared_tickets_shared_ticket);
						case 7: return "DEVICE";
						default: return getString(R.string.bp_identity_personal_card);
					}
				} else
					return getString(R.string.bp_identity_personal_card);
			}
		});
		// Maps the chosen index back to a card type, falling back to type 2 for an out-of-range
		// index. With no identity data the type is left as is, but the form is still rebuilt.
		views.btnCardType.setOnPopupMenuSelectedIndChangedListener(selectedInd -> {
			if (identityData != null) {
				selectedCardType = selectedInd >= 0 && selectedInd < identityData.aiCardTypeList.size() ? (int)identityData.aiCardTypeList.get(selectedInd) : 2;
			}
			refreshGui();
		});
		// The ticket picker opens only for types 5 and 6, asking for kind 1 or 2 respectively; the
		// picked code returns through request code 533 into btnTicketTransCode.
		views.btnTicketTransCode.setOnClickListener(v -> {
			if (!getTaskHandler().containsAnyTask()) {
				if (selectedCardType == 5 || selectedCardType == 6) {
					startActivityForResult(BpTicketPickerActivity.createIntent(v.getContext(),
						selectedCardType == 5 ? 1 : 2), 533);
				}
			}
		});
		views.btnDateOfBirth.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker starts at 1 January 1980 when no birth date is set; the chosen date
				// arrives in onDatePickerDialogDone.
				DatePickerSpinnersDialog dialog = DatePickerSpinnersDialog.newInstance("DIALOG_BIRTHDAY", getString(R.string.bp_identity_date_of_birth),
					dateOfBirth.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? new DateMidnight(1980, 1, 1) : dateOfBirth);
				dialog.show(getSupportFragmentManager(), DatePickerSpinnersDialog.FRAGMENT_TAG);
			}
		});
		
		// Tapping the row toggles the box only while it is enabled; it is disabled when the server
		// marks the benefit as mandatory or absent, and after a benefit has been put into a
		// payment request.
		views.rootWithdrawBenefits.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (views.checkboxWithdrawBenefits.isEnabled())
					views.checkboxWithdrawBenefits.toggle();
			}
		});

		// Checking benefits changes the price, the payment flags and possibly the gratis state, so
		// the whole form is rebuilt.
		views.checkboxWithdrawBenefits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				refreshGui();
			}
		});
		views.btnPay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int paymentMethod;
				boolean storeCard;
				// A gratis order sends payment method 0 and never stores a card; otherwise a card
				// is stored only when the selected method is NaKlik and the save box is checked.
				if (isPaymentGratis()){
					paymentMethod = 0;
					storeCard = false;
				} else {
					paymentMethod = views.paymentMethodsView.getRoot().getPaymentMethodSelected();
					storeCard = IpwsEnumsIpws$PAYMENT_METHOD.isNaklik(paymentMethod) && views.paymentMethodsView.getRoot().isSaveCardChecked();
				}
				executePaymentStartIfCan(paymentMethod, "", false, storeCard);
			}
		});

		// Picks up an error dialog that survived recreation, so later errors reuse it instead of
		// stacking a second one.
		dialogErrorPaymentStart = (PromptDialog)getSupportFragmentManager().findFragmentByTag(DIALOG_ERROR_PAYMENT_START);

		// After recreation the form comes from SavedState. The agreements and discount views are
		// set up from the restored data here, and onResume skips the reload while identityData is
		// restored and the login email is unchanged.
		if (savedInstanceState != null) {
			SavedState state = savedInstanceState.getParcelable(TAG);
			optLoginEmail = state.optLoginEmail;
			identityData = state.identityData;
			identityDataSetBefore = state.identityDataSetBefore;
			selectedCardType = state.selectedCardType;
			dateOfBirth = state.dateOfBirth;
			views.checkboxWithdrawBenefits.setChecked(state.benefitsChecked);
			views.checkboxWithdrawBenefits.setEnabled(state.benefitsEnabled);
			firstAndLastName = state.firstAndLastName;
			incardHolderName = state.incardHolderName;
			views.editBusinessName.setText(state.businessName);

			if (identityData != null) {
				views.agreementsView.getRoot().setup(identityData.aoAgreements, (identityData.iFlags & 4) != 0);
				views.discountCodesView.getRoot().setup(identityData.oDiscountsInfo, false);
			}
		} else {
			// On a fresh start the fields are seeded from the stored profile and login. A stored
			// full name wins over the login's name, and when logged in the login email becomes
			// optLoginEmail, the baseline onResume compares against.
			CommonDb.LoginInfo linfo = gct.getCommonDb().getLoginInfo();
			setupFormFromIkIfNeeded(linfo);

			CommonDb.UserProfileInfo upInfo = gct.getCommonDb().getUserProfileInfo();
			if (!TextUtils.isEmpty(upInfo.getFullName()))
				firstAndLastName = upInfo.getFullName();
			else if (linfo != null)
				firstAndLastName = linfo.getInfo().generateFirstAndLastName();

			if (linfo != null) {
				views.editEmail.setText(linfo.getEmail());
				optLoginEmail = views.editEmail.getText().toString();
			} else {
				views.editEmail.setText(upInfo.getEmail());
				optLoginEmail = null;
			}
			dateOfBirth = upInfo.getDateOfBirth();
			views.editInkartaNumber.setText(upInfo.getIncardNumber());
			views.editBusinessInkartaNumber.setText(upInfo.getBusinessIncardNumber());
			views.editBusinessName.setText(upInfo.getBusinessName());
			views.editPhone.setText(upInfo.getPhoneNumber());

			// A remembered ticket code is restored only in the ticket flow and only when that
			// ticket is in the local database, its validity overlaps the journey, and it either
			// fits commuter use on the same stations in either direction or is a shared ticket.
			if (!TextUtils.isEmpty(upInfo.getTicketTransCode()) && paramData instanceof ParamDataTicket) {
				IpwsTickets$IpwsTicketRecord commuterTicketInDb = gct.getTicketsDb().tryFindTicket(upInfo.getTicketTransCode());
				ParamDataTicket paramDataTicket = (ParamDataTicket)paramData;
				if (commuterTicketInDb != null && paramDataTicket.matchesTicketByValidityTime(commuterTicketInDb) &&
					(commuterTicketInDb.canBeUsedForCommuterIdentity() && paramDataTicket.matchesTicketByFromTo(commuterTicketInDb)
						|| !TextUtils.isEmpty(commuterTicketInDb.sSharedBaseTransCode)))
				{
					views.btnTicketTransCode.setText(upInfo.getTicketTransCode());
				}
			}
		}
		views.editName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Types 0, 2, 4, 5 and 6 store the typed text and then fall through to the return
				// of case 7. Type 1 shows the card holder in this field and type 7 hides it, so
				// their edits are not stored. Any other type throws.
				switch (selectedCardType) {
					case 1:
						return;
					case 0:
					case 2:
					case 4:
					case 5:
					case 6:
						firstAndLastName = s.toString();
					case 7:
						return;
					default:
						throw new Exceptions$NotImplementedException();
				}
			}
		});
		// Any edit to either card number field or the business name goes through
		// executeGetIncardHolder, which schedules a holder lookup or clears the holder name.
		TextWatcher inkartaOrBusinessIkTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s) {
				executeGetIncardHolder();
			}
		};
		views.editInkartaNumber.addTextChangedListener(inkartaOrBusinessIkTextWatcher);
		views.editBusinessInkartaNumber.addTextChangedListener(inkartaOrBusinessIkTextWatcher);
		views.editBusinessName.addTextChangedListener(inkartaOrBusinessIkTextWatcher);

		// In a test build pointed at either of the two listed server URLs, a warning that
		// purchases will be real is shown on start.
		if (getResources().getBoolean(R.bool.is_test_app) && (
			EqualsUtils.equalsCheckNull(gct.getCommonDb().getIpwsServerInfo().url, "https://live-api.example") ||
			EqualsUtils.equalsCheckNull(gct.getCommonDb().getIpwsServerInfo().url, "https://live-api-2.example:10432")))
		{
			getSimpleDialogs().showWarningMsg("POZOR! Aplikace se připojuje k ostré verzi IPWS, případný nákup bude reálně proveden!!");
		}
	}

	/**
	 * Runs when the schedule set by executeGetIncardHolder fires. The preconditions are checked
	 * again because the form may have changed meanwhile; a business card (flag bit 2) sends the
	 * business name, any other card the birth date. A running lookup is cancelled so only the
	 * newest reply sets incardHolderName.
	 */
	private final CallbackScheduler getIncardHolderScheduler = new CallbackScheduler() {
		@Override
		public void run() {
			CommonClasses$ObjMutableWrp incardNumberWrp = new CommonClasses$ObjMutableWrp();
			if (canExecuteGetIncardHolder(incardNumberWrp)) {
				IpwsCommon$IpwsParamSession param = null;
				try {
					JSONObject request = new JSONObject().put("sCardNum", incardNumberWrp.value);
					if ((identityData.iFlags & 2) != 0)
						request.put("sCardName", views.editBusinessName.getText().toString());
					else
						request.put("dtDOB", IpwsUtils.convertDateToJSON(dateOfBirth));
					param = new IpwsCommon$IpwsParamSessionSimple(3, "GetIncardHolder1", request) {
						@Override
						protected IpwsCdBike$IpwsIncardHolderResult parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject response) throws JSONException {
							return new IpwsCdBike$IpwsIncardHolderResult(JSONUtils.optJSONObjectNotNull(response, "d"));
						}
					};
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				getTaskHandler().cancelTask(TASK_GET_INCARD_HOLDER);
				getTaskHandler().executeTask(TASK_GET_INCARD_HOLDER, param, null, false);
			} else {
				incardHolderName = "";
			}
			refreshEditNameText();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes are the ones this class passes to startActivityForResult; any other code
		// goes to the base class.
		switch (requestCode) {
			case 508:
				// The PIN screen's result restarts payment method 4 with the entered PIN.
				if (resultCode == RESULT_OK && data != null) {
					executePaymentStartIfCan(4, ((BpCdCreditPinActivity.BpCdCreditPinActivityResult)ActivityUtils.getResultParcelable(data)).pin, false, false);
				}
				break;
			// A card added on the new-card screen replaces the card list in identityData, makes
			// the saved-card option visible again and starts payment method 12 at once.
			case 516:
				if (resultCode == RESULT_OK && data != null && identityData != null) {
					IpwsBuyProcess$IpwsNaKlikList naKlik = (IpwsBuyProcess$IpwsNaKlikList)ActivityUtils.getResultParcelable(data);
					identityData = identityData.cloneWtNaklik(naKlik);
					views.paymentMethodsView.getRoot().setHideNaklik(false);
					executePaymentStartIfCan(12, "", false, false);
				}
				break;
			case 517:
				// Back from the saved-card list: the saved-card option is hidden when no list came
				// back, and identity data is reloaded by onResume because it was cleared before
				// opening the list.
				if (resultCode == RESULT_OK) {
					IpwsBuyProcess$IpwsNaKlikList naKlik = (IpwsBuyProcess$IpwsNaKlikList)ActivityUtils.getResultParcelable(data);
					getTaskHandler().cancelTask(TASK_GET_IDENTITY);
					views.paymentMethodsView.getRoot().setHideNaklik(naKlik == null);
				}
				break;
			case 533:
				if (resultCode == RESULT_OK)
					views.btnTicketTransCode.setText(data.getStringExtra("RESULT_TRANS_CODE"));
				break;
			case 534:
				if (resultCode == RESULT_OK) {
					QRCodeScanActivity.QRCodeScanActivityResult scanResult = (QRCodeScanActivity.QRCodeScanActivityResult)ActivityUtils.getResultParcelable(data);
					// The scanned content is applied to the discount view through its message
					// queue rather than immediately.
					views.discountCodesView.getRoot().post(() ->
						views.discountCodesView.getRoot().setScannedQrCode(scanResult.qrCodeContent));
				}
				break;
			case 535:
				switch (resultCode) {
					case RESULT_OK:
						// Google Pay result: the token under paymentMethodData.tokenizationData is
						// Base64-encoded without line wraps and sent to the init-and-process task.
						// The progress dialog left up by payment start stays until that task
						// completes; a null JSON ends handling quietly.
						String paymentDataJson = PaymentData.getFromIntent(data).toJson();
						if (paymentDataJson == null)
							break;
						String token;
						try {
							JSONObject jo = new JSONObject(paymentDataJson);
							token = jo.getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
						} catch (JSONException e) {
							throw new RuntimeException("The selected garment cannot be parsed from the list of elements");
						}
						String tokenBase64 = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
						getTaskHandler().executeTask(TASK_PAYMENT_INIT_AND_PROCESS, new AlbeDor$NcPaymentInitAndProcessParam(tokenBase64), null, false);
						break;
					// Cancel and error both drop the progress dialog left up by payment start; an
					// error shows the Google Pay status code in its message.
					case RESULT_CANCELED: {
						getSimpleDialogs().hideProgressDialog();
						break;
					}
					case AutoResolveHelper.RESULT_ERROR: {
						getSimpleDialogs().hideProgressDialog();
						Status status = AutoResolveHelper.getStatusFromIntent(data);
						getSimpleDialogs().showErrorMsg(getString(R.string.error_google_pay).replace("^d^", String.valueOf(status.getStatusCode())));
						break;
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LogUtils.d(TAG, "onResume");
		// Compares the current login email with the one the form was built for; logging in or out,
		// for example through the login item in the menu, resets the name and email fields.
		CommonDb.LoginInfo linfo = gct.getCommonDb().getLoginInfo();
		String newLoginEmail = linfo == null ? null : linfo.getEmail();
		boolean loginOrNotEquals = EqualsUtils.equalsCheckNull(optLoginEmail, newLoginEmail);

		if (!loginOrNotEquals) {
			optLoginEmail = newLoginEmail;
			if (linfo != null) {
				firstAndLastName = linfo.getInfo().generateFirstAndLastName();
				views.editEmail.setText(linfo.getEmail());
			} else {
				firstAndLastName = "";
				views.editEmail.setText("");
			}
		}

		// Reloads when there is no data or the login changed. The cached GetCurrentIdentity call
		// is used only when data was loaded before and the login is the same; after a login change
		// the flow's own request is always rebuilt.
		if (identityData == null || !loginOrNotEquals) {
			identityData = null;
			setupFormFromIkIfNeeded(linfo);
			executeGetIdentity(identityDataSetBefore && loginOrNotEquals);
		}

		refreshGui();
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		LogUtils.d(TAG, "onPause");
		// Stops a pending or running holder lookup; refreshGui schedules a new one once the form
		// has data again.
		getIncardHolderScheduler.clear();
		getTaskHandler().cancelTask(TASK_GET_INCARD_HOLDER);
	}

	@Override
	protected void onDestroy()
	{
		if (currentActivityInstanceWeakRef != null && currentActivityInstanceWeakRef.get() == this)
			currentActivityInstanceWeakRef = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(TAG, new SavedState(optLoginEmail, identityData, identityDataSetBefore, selectedCardType,
			dateOfBirth, views.checkboxWithdrawBenefits.isChecked(), views.checkboxWithdrawBenefits.isEnabled(), firstAndLastName, incardHolderName,
			views.editBusinessInkartaNumber.getText().toString(), views.editBusinessName.getText().toString()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.bp_identity_activity_menu, menu);
		// The login item appears only when nobody is logged in, the flow supports login, data has
		// loaded, and the order is not a reservation change.
		menu.findItem(R.id.login).setVisible(gct.getCommonDb().getLoginInfo() == null && paramData.supportsLogin
			&& identityData != null && identityData.oReservationChangeData == null);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.login) {
			if (!getTaskHandler().containsAnyTask())
				startActivity(LoginActivity.createIntent(BpIdentityActivity.this, null));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getOptTrackScreenName()
	{
		return paramData.gaScreenName;
	}

	@Override
	public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult taskResult, Bundle taskCallbackData)
	{
		if (taskId.equals(TASK_GET_IDENTITY)) {
			getSimpleDialogs().hideProgressDialog();

			// Set only by the discount-code path in onUseDiscountCode.
			boolean useDiscountCode = taskCallbackData != null && taskCallbackData.getBoolean("UseDiscountCode");

			if (taskResult.isValidResult()) {
				// Starting card type: on the first load or while no type is chosen, the stored
				// profile's type (2 when there is no profile); otherwise the user's current
				// choice. Ticket matches and the server's iCardType below override it.
				int selCardType = this.selectedCardType == 0 || !identityDataSetBefore ?
					(gct.getCommonDb().getUserProfileInfo() != null ? gct.getCommonDb().getUserProfileInfo().getCardType() : 2) : this.selectedCardType;
				// Captured before identityDataSetBefore flips, so the ticket auto-fill below runs
				// only on the first successful load.
				boolean identityDataLoadedBefore = identityDataSetBefore;

				identityData = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsIdentityData>)taskResult).getValue();
				identityDataSetBefore = true;

				CommonDb.LoginInfo linfo = gct.getCommonDb().getLoginInfo();
				// When the server returns a different name for the logged-in email, the stored
				// login is updated. The typed name follows only if it still equals the old login
				// name, otherwise it is cleared. Example: login name "A B", server "A C": a typed
				// "A B" becomes "A C", a typed "X Y" becomes empty.
				if (identityData.oLoginInfo != null && linfo != null &&
					EqualsUtils.equalsCheckNull(linfo.getEmail(), identityData.oLoginInfo.sEmail) &&
					!EqualsUtils.equalsCheckNull(identityData.oLoginInfo.generateFirstAndLastName(), linfo.getInfo().generateFirstAndLastName()))
				{
					gct.getCommonDb().updateLoginInfoIfCan(new CommonDb.LoginInfo(linfo.getEmail(), linfo.getPassword(), identityData.oLoginInfo));
					if (EqualsUtils.equalsCheckNull(firstAndLastName, linfo.getInfo().generateFirstAndLastName()))
						firstAndLastName = identityData.oLoginInfo.generateFirstAndLastName();
					else
						firstAndLastName = "";
				}

				views.btnCardType.notifyItemsChanged();

				int cardTypeByTicket;
				// Tries a matching commuter ticket first, then a shared one; the first non-zero
				// type found wins, and both calls return 0 after the first load.
				if ((cardTypeByTicket = setupCommuterOrSharedTicket(identityData, identityDataLoadedBefore, true)) != 0 || (cardTypeByTicket = setupCommuterOrSharedTicket(identityData, identityDataLoadedBefore, false)) != 0)
					selCardType = cardTypeByTicket;

				// The server's card type overrides the selection. For type 1 a card number
				// different from the field clears the birth date and business fields before the
				// number and name are filled in.
				if (identityData.iCardType == 1) {
					if (!TextUtils.equals(views.editInkartaNumber.getText(), identityData.sCardNum)) {
						dateOfBirth = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
						views.editBusinessInkartaNumber.setText("");
						views.editBusinessName.setText("");
						views.editInkartaNumber.setText(identityData.sCardNum);
						views.editName.setText(identityData.sCardName);
					}
					selCardType = 1;
				} else if (identityData.iCardType == 2) {
					if (!TextUtils.isEmpty(identityData.sCardName))
						views.editName.setText(identityData.sCardName);
					selCardType = 2;
				} else if (identityData.iCardType == 4) {
					if (!TextUtils.isEmpty(identityData.sCardName)) {
						views.editName.setText(identityData.sCardName);
						views.editPhone.setText(identityData.sPhone);
					}
					selCardType = 4;
				} else if (identityData.iCardType == 5) {
					views.btnTicketTransCode.setText(identityData.sCardNum);
					selCardType = 5;
				} else if (identityData.iCardType == 6) {
					views.btnTicketTransCode.setText(identityData.sCardNum);
					selCardType = 6;
				} else if (identityData.iCardType == 7) {
					selCardType = 7;
				}
				if (!TextUtils.isEmpty(identityData.sEmail))
					views.editEmail.setText(identityData.sEmail);
				if (!TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC.equals(identityData.dtDOB)) {
					dateOfBirth = identityData.dtDOB;
					views.btnDateOfBirth.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, dateOfBirth));
				}

				// A type missing from the offered list selects the first entry.
				int selInd = identityData.aiCardTypeList.indexOf(selCardType);
				views.btnCardType.setSelectedInd(Math.max(selInd, 0));
				// The benefit box can be used only when a benefit exists and is not mandatory.
				views.checkboxWithdrawBenefits.setEnabled(identityData.oAvailableBenefit != null && !identityData.oAvailableBenefit.bMustUse);

				views.discountCodesView.getRoot().setup(identityData.oDiscountsInfo, useDiscountCode);
				refreshGui();
			} else {
				// A failed discount code gets a dialog that reloads identity data when dismissed;
				// other load errors use the standard error message.
				if (useDiscountCode) {
					PromptDialog.show(getFragmentManagerForDialogs(), null, DIALOG_USE_DISCOUNT_CODE_ERROR,
						DIALOG_USE_DISCOUNT_CODE_ERROR, "", taskResult.getError().getDecoratedMsg(gct), true, false, false, null);
				} else {
					getSimpleDialogs().showErrorMsg(gct, taskResult, true);
				}
			}
		} else if (taskId.equals(TASK_GET_INCARD_HOLDER)) {
			// An empty name becomes the marker "err_not_found"; a failed call stores "error:" plus
			// the message, which refreshEditNameText splits off again for display.
			if (taskResult.isValidResult()) {
				IpwsCdBike$IpwsIncardHolderResult result = ((IpwsCommon$IpwsResult<IpwsCdBike$IpwsIncardHolderResult>)taskResult).getValue();
				if (TextUtils.isEmpty(result.sFullname))
					incardHolderName = "err_not_found";
				else
					incardHolderName = result.sFullname;
			} else {
				incardHolderName = "error:" + taskResult.getError().getMsg(gct);
				LogUtils.d(TAG, "refreshEditNameText: incardHolderName: " + incardHolderName);
			}
			refreshEditNameText();
		} else if (taskId.equals(TASK_PAYMENT_START)) {
			// The progress dialog stays up only for the branches that go on asynchronously (3DS
			// init and Google Pay); the finally block hides it in every other case, exceptions
			// included.
			boolean hideProgressDialog = true;
			IpwsBuyProcess$IpwsPaymentCommonStartParam ipwsParam = (IpwsBuyProcess$IpwsPaymentCommonStartParam)taskResult.getParam();
			try {
				if (taskResult.isValidResult()) {
					// On success the method is remembered, and so is the passenger list, but only
					// for a new ticket purchase; reservation changes and other flows clear the
					// stored passengers.
					gct.getCommonDb().setLastPaymentMethod(ipwsParam.iPaymentMethod);
					if (paramData instanceof ParamDataTicket && !((ParamDataTicket)paramData).isChangeRes)
						gct.getCommonDb().setLastPassengersPaymentStart(((ParamDataTicket)paramData).priceData.aoPassenger);
					else
						gct.getCommonDb().setLastPassengersPaymentStart(null);
					IpwsBuyProcess$IpwsPaymentCommonStartResult ipwsResult = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsPaymentCommonStartResult>)taskResult).getValue();

					// A check-app warning stops payment and asks for confirmation. The original
					// param travels in the dialog bundle and is resent with the check turned off
					// if the user agrees.
					if (!TextUtils.isEmpty(ipwsResult.sCheckAppWarning)) {
						Bundle extraData = new Bundle();
						extraData.putParcelable("param", ipwsParam);
						PromptDialog.show(getFragmentManagerForDialogs(), null, "DIALOG_CHECK_APP", "DIALOG_CHECK_APP", getString(R.string.warning), ipwsResult.sCheckAppWarning, true, true, true, extraData, getString(R.string.bp_identity_check_app_override), getString(R.string.cancel), true);
					} else if (ipwsParam.iPaymentMethod == 12 && (ipwsResult.iFlags & 1) == 0) {
						// NaKlik payment continues through the 3DS SDK
						hideProgressDialog = false;
						// Taken only when bit 1 of the result flags is clear; with it set, method
						// 12 goes to finishPaymentWithUrl like the other methods.
						getTaskHandler().executeTask(TASK_PAYMENT_INIT_AND_PROCESS, new AlbeDor$NcPaymentInitAndProcessParam(null), null, false);
					} else if (ipwsParam.iPaymentMethod == 14) {
						// Google Pay
						String requestJson = ipwsResult.oGooglePayData.getPaymentDataRequest(ipwsParam.iTotalAmount).toString();
						// Built from the server's Google Pay data and the total amount. Production
						// servers use the production wallet environment, all others the test one,
						// and the result returns through request code 535.
						PaymentDataRequest request = PaymentDataRequest.fromJson(requestJson);
						PaymentsClient googlePayClient = Wallet.getPaymentsClient(this,
							new Wallet.WalletOptions.Builder().setEnvironment(IpwsCommon$IpwsServerInfo.isProductionServer(gct.getIpwsServerInfo().type) ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST).build());
						hideProgressDialog = false;
						Task<PaymentData> task = googlePayClient.loadPaymentData(request);
						AutoResolveHelper.resolveTask(task, this, 535);
					} else {
						// Other methods open the server's URL; isGooglePay chooses the external
						// viewer path in finishPaymentWithUrl.
						finishPaymentWithUrl(ipwsResult.sUrl, IpwsEnumsIpws$PAYMENT_METHOD.isGooglePay(ipwsParam.iPaymentMethod), false);
					}
				} else {
					// IPWS error 10062 on method 4 deletes the stored encrypted PIN, so the next
					// attempt asks for the PIN on screen instead of through biometrics.
					if (ipwsParam.iPaymentMethod == 4 && IpwsCommon$IpwsError.isIpwsError(taskResult.getError()) && ((IpwsCommon$IpwsError)taskResult.getError()).id == 10062)
						gct.getCommonDb().setCdCreditEncryptedPin(null);
					// Reuses the error dialog already shown, if any; dismissing it reloads
					// identity data.
					dialogErrorPaymentStart = PromptDialog.show(getSupportFragmentManager(), dialogErrorPaymentStart, DIALOG_ERROR_PAYMENT_START, DIALOG_ERROR_PAYMENT_START, "", taskResult.getError().getDecoratedMsg(gct), true);
				}
			} finally {
				if (hideProgressDialog)
					getSimpleDialogs().hideProgressDialog();
			}
		} else if (taskId.equals(TASK_PAYMENT_INIT_AND_PROCESS)) {
			// With a result URL the payment is finished at once; otherwise the server asked for a
			// challenge, whose identifiers and signed content are copied into the SDK's
			// ChallengeParameters.
			getSimpleDialogs().hideProgressDialog();
			if (taskResult.isValidResult()) {
				AlbeDor$NcPaymentInitAndProcessResult ipwsResult = (AlbeDor$NcPaymentInitAndProcessResult)taskResult;
				if (!TextUtils.isEmpty(ipwsResult.processResult.sResultUrl)) {
					finishPaymentWithUrl(ipwsResult.processResult.sResultUrl, false, true);
				} else {
					IpwsBuyProcess$IpwsAuthenticateSdkChallenge sdkChallenge = ipwsResult.processResult.oAuthenticate.oSdkChallenge;
					ChallengeParameters challengeParameters = new ChallengeParameters();
					challengeParameters.set3DSServerTransactionID(sdkChallenge.sThreeDSServerTransId);
					challengeParameters.setAcsRefNumber(sdkChallenge.sAcsReferenceNumber);
					challengeParameters.setAcsTransactionID(sdkChallenge.sAcsTransId);
					challengeParameters.setAcsSignedContent(sdkChallenge.sAcsSignedContent);
					// The receiver reaches the activity only through the static weak reference, so
					// it reports to the live instance after recreation and does nothing when none
					// exists.
					ChallengeStatusReceiver challengeStatusReceiver = new ChallengeStatusReceiver() {
						@Override
						public void completed(CompletionEvent completionEvent) {
							LogUtils.d("ChallengeStatusReceiver", "completed: " + (completionEvent != null ? completionEvent.toString() : ""));
							BpIdentityActivity currentInstance = currentActivityInstanceWeakRef != null ? (BpIdentityActivity)currentActivityInstanceWeakRef.get() : null;
							if (currentInstance != null) {
								// On completion the finish response is opened as the payment URL
								// with no transition animation; if opening fails, the form hidden
								// during the challenge is restored.
								if (currentInstance.finishPaymentWithUrl(ipwsResult.processResult.oAuthenticate.sPaymentFinishResponse, false, true))
									currentInstance.overridePendingTransition(0, 0);
								else
									refreshGui();
							} else
								LogUtils.d("ChallengeStatusReceiver", "completed: currentInstance is null!!!");
						}
						@Override
						public void cancelled() {
							LogUtils.d("ChallengeStatusReceiver", "cancelled");
							refreshGui();
						}
						@Override
						public void timedout() {
							LogUtils.d("ChallengeStatusReceiver", "timedout");
							refreshGui();
						}
						@Override
						public void protocolError(ProtocolErrorEvent protocolErrorEvent) {
							LogUtils.d("ChallengeStatusReceiver", "protocolError: " + (protocolErrorEvent != null ? protocolErrorEvent.toString() : ""));
							refreshGui();
						}
						@Override
						public void runtimeError(RuntimeErrorEvent runtimeErrorEvent) {
							LogUtils.d("ChallengeStatusReceiver", "runtimeError:" + (runtimeErrorEvent != null ? runtimeErrorEvent.toString() : ""));
							refreshGui();
						}
						// Resolves to this receiver's own helper, not the activity method. Since
						// identityData still holds data, refreshing brings the content view back
						// so the user can try again.
						void refreshGui() {
							BpIdentityActivity currentInstance = currentActivityInstanceWeakRef != null ? (BpIdentityActivity)currentActivityInstanceWeakRef.get() : null;
							if (currentInstance != null)
								currentInstance.refreshGui();
						}
					};
					int challengeTimeout = 5;
					// The form is hidden behind the loading view while the SDK shows the
					// challenge; any receiver callback rebuilds it.
					views.loadingView.setVisibility(View.VISIBLE);
					views.contentRoot.setVisibility(View.GONE);
					ipwsResult.transaction.doChallenge(this, challengeParameters, challengeStatusReceiver, challengeTimeout);
				}
			} else {
				dialogErrorPaymentStart = PromptDialog.show(getSupportFragmentManager(), dialogErrorPaymentStart, DIALOG_ERROR_PAYMENT_START, DIALOG_ERROR_PAYMENT_START, "", taskResult.getError().getDecoratedMsg(gct), true);
			}
		} else
			throw new Exceptions$NotImplementedException();
	}

	@Override
	public void onDatePickerDialogDone(String tag, DateMidnight date, boolean cancel)
	{
		// A new birth date also feeds the holder lookup, which refreshGui reschedules; a cancelled
		// picker changes nothing.
		if (!cancel) {
			dateOfBirth = date;
			refreshGui();
		}
	}
	
	@Override
	public void onPromptDialogDone(String tag, boolean cancel, Bundle data)
	{
		// Dismissing the payment error, confirmed or cancelled, reloads identity data through the
		// cached session call.
		if (tag.equals(DIALOG_ERROR_PAYMENT_START)) {
			dialogErrorPaymentStart = null;
			identityData = null;
			executeGetIdentity(true);
			refreshGui();
		} else if (tag.equals("DIALOG_ENTER_PIN_INSTEAD")) {
			if (!cancel)
				executePaymentStartIfCan(4, "", true, false);
		} else if (tag.equals("DIALOG_LOGIN_TO_SAVE_CARD")) {
			if (!cancel)
				startActivity(LoginActivity.createIntent(this, null));
		} else if (tag.equals("DIALOG_CHECK_APP")) {
			if (!cancel)
				executePaymentStartIfCan(((IpwsBuyProcess$IpwsPaymentCommonStartParam)data.getParcelable("param")).cloneWtCheckApp(false));
		} else if (tag.equals(DIALOG_USE_DISCOUNT_CODE_ERROR)) {
			identityData = null;
			executeGetIdentity(true);
			refreshGui();
		} else
			throw new Exceptions$NotImplementedException();
	}

	/**
	 * Returns 5 or 6 when a ticket of the requested kind in the local database fits the journey,
	 * writing its code to the ticket button; else 0. It runs only in the ticket flow, before the
	 * first successful load and when the server offers that type. Commuter tickets must also match
	 * the stations, shared tickets only the validity time, and the first match in database order
	 * wins.
	 */
	int setupCommuterOrSharedTicket(IpwsBuyProcess$IpwsIdentityData identityData, boolean identityDataLoadedBefore, boolean commuter) {
		if (identityData.aiCardTypeList.indexOf(commuter ? 5 : 6) >= 0 && paramData instanceof ParamDataTicket && !identityDataLoadedBefore) {
			ParamDataTicket paramDataTicket = (ParamDataTicket)paramData;

			ArrayList<IpwsTickets$IpwsTicketRecord> cantrips = gct.getTicketsDb().generateTicketsByType(0, commuter ? 1 : 2, 0);
			for (IpwsTickets$IpwsTicketRecord rcd : cantrips) {
				if (paramDataTicket.matchesTicketByValidityTime(rcd) && (!commuter || paramDataTicket.matchesTicketByFromTo(rcd))) {
					views.btnTicketTransCode.setText(rcd.getSTransCode());
					return commuter ? 5 : 6;
				}
			}
		}
		return 0;
	}

	/**
	 * When a logged-in user has an account from tryFindVikOrOik whose MapPhoneAccountInfo has
	 * identity data, is not BLOCKED and is still valid, the stored profile is rewritten with card
	 * type 1, that card number and the holder's birth date, and the form takes both. Any failed
	 * check returns without changes.
	 */
	private void setupFormFromIkIfNeeded(CommonDb.LoginInfo loginInfo) {
		if (loginInfo == null)
			return;
		IpwsSessionAndLogin$IpwsUserAccountIKList ikAccounts = gct.getCommonDb().getIkList();
		if (ikAccounts == null)
			return;
		IpwsSessionAndLogin$IpwsUserAccountIK accOfVikIkOrNull = ikAccounts.tryFindVikOrOik();
		if (accOfVikIkOrNull == null)
			return;
		MapPhoneAccountInfo mapPhoneAccountInfo = MP.tryFindAccount(accOfVikIkOrNull.sCardNum);
		if (mapPhoneAccountInfo == null || mapPhoneAccountInfo.identityPack == null)
			return;
		if (mapPhoneAccountInfo.status == MapPhoneAccountInfo.Status.BLOCKED)
			return;
		// The whole end day counts: with end of validity on day D, the account is accepted until
		// the midnight that starts D+1.
		if (mapPhoneAccountInfo.endOfValidity != null && !new DateMidnight(mapPhoneAccountInfo.endOfValidity).plusDays(1).isAfterNow())
			return;

		CommonDb.UserProfileInfo userProfileInfo = gct.getCommonDb().getUserProfileInfo();
		// Keeps the stored name, business fields, phone and ticket code; the name falls back to
		// the login's name when none is stored.
		CommonDb.UserProfileInfo newUserProfile = new CommonDb.UserProfileInfo(
			userProfileInfo != null && !TextUtils.isEmpty(userProfileInfo.getFullName()) ? userProfileInfo.getFullName() : loginInfo.getInfo().generateFirstAndLastName(),
			loginInfo.getEmail(),
			accOfVikIkOrNull.sCardNum,
			new DateMidnight(mapPhoneAccountInfo.identityPack.holderBirth),
			true,
			1,
			userProfileInfo != null ? userProfileInfo.getBusinessIncardNumber() : "",
			userProfileInfo != null ? userProfileInfo.getBusinessName() : "",
			userProfileInfo != null ? userProfileInfo.getPhoneNumber() : "",
			userProfileInfo != null ? userProfileInfo.getTicketTransCode() : ""
		);
		gct.getCommonDb().setUserProfileInfoIfCan(newUserProfile, loginInfo.getEmail());
		dateOfBirth = newUserProfile.getDateOfBirth();
		views.editInkartaNumber.setText(newUserProfile.getIncardNumber());
	}

	private void executeGetIdentity(boolean useCached)
	{
		// Cancels every task, holder lookups and payment tasks included, so no older reply can
		// overwrite the reload.
		getTaskHandler().cancelAllTasks();

		ParamData pd = paramData;
		// useCached asks the server for the session's current identity instead of rebuilding the
		// flow's request from its parameters.
		IpwsCommon$IpwsParamSession param = !useCached ? pd.CreateGetIdentityParam() : new IpwsCommon$IpwsParamSessionSimple(3, "GetCurrentIdentity", new JSONObject()) {
			@Override
			protected IpwsBuyProcess$IpwsIdentityData parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject response) throws JSONException {
				return new IpwsBuyProcess$IpwsIdentityData(JSONUtils.optJSONObjectNotNull(response, "d"));
			}
		};

		getTaskHandler().executeTask(TASK_GET_IDENTITY, param, null, false);
	}

	/**
	 * Gratis when the server flags the whole order (bit 8), or when benefits are checked and the
	 * benefit price is 0; false while nothing is loaded.
	 */
	private boolean isPaymentGratis() {
		return identityData != null && ((identityData.iFlags & 8) != 0
			|| views.checkboxWithdrawBenefits.isChecked() && identityData.oAvailableBenefit != null && identityData.oAvailableBenefit.iPriceHal == 0);
	}

	/**
	 * -1 while nothing is loaded, 0 when gratis, otherwise the benefit price if the box is
	 * checked, else the full price. Example: full price 50000 and benefit price 12000 with the box
	 * checked gives 12000.
	 */
	private int getTotalPriceHal() {
		if (identityData == null)
			return -1;
		if (isPaymentGratis())
			return 0;
		return views.checkboxWithdrawBenefits.isChecked() ? identityData.oAvailableBenefit.iPriceHal : identityData.iPriceHal;
	}

	private void refreshGui()
	{
		// Called after every state change; it rebuilds visibility and enabled state from
		// identityData, selectedCardType and paramData, and ends by re-evaluating the holder
		// lookup.
		supportInvalidateOptionsMenu();
		if (identityData == null) {
			views.loadingView.setVisibility(View.VISIBLE);
			views.contentRoot.setVisibility(View.GONE);
			return;
		}

		views.loadingView.setVisibility(View.GONE);
		views.contentRoot.setVisibility(View.VISIBLE);

		// Personal details lock on server flag bit 1, on reservation changes and on ten-day
		// activation; the email field locks only in the last two cases.
		boolean containsReservationChange = identityData.oReservationChangeData != null;
		boolean isChangeOrActivate = containsReservationChange || paramData instanceof ParamDataActivateTenDaysCt;
		boolean isIkPersonalDetailsLocked = (identityData.iFlags & 1) != 0 || isChangeOrActivate;

		// The in-card flow, and commuter purchases for a given optIdk, show a read-only form
		// filled from the MapPhoneAccountInfo of that number. If it is not the ACTIVE_BOUND
		// account of the logged-in user's card with identity data, an error is shown and the
		// screen exits.
		if (paramData instanceof ParamDataIkApp || paramData instanceof ParamDataCt && !TextUtils.isEmpty(((ParamDataCt)paramData).optIdk)) {
			String acctNumber;
			if (paramData instanceof ParamDataIkApp)
				acctNumber = ((ParamDataIkApp)paramData).ikSelectedProduct.sCardNum;
			else
				acctNumber = ((ParamDataCt)paramData).optIdk;

			views.btnCardType.setEnabled(false);
			ViewUtils.setBackgroundResourceKeepPadding(views.btnCardType, R.drawable.btn_grey_wt_arrow_down_small_grey);
			views.btnTicketTransCode.setVisibility(View.GONE);
			views.editInkartaNumber.setVisibility(View.VISIBLE);
			views.btnDateOfBirth.setVisibility(View.VISIBLE);
			views.editName.setVisibility(View.VISIBLE);
			views.editEmail.setVisibility(View.GONE);
			views.editPhone.setVisibility(View.GONE);
			views.editInkartaNumber.setEnabled(false);
			ViewUtils.setBackgroundResourceKeepPadding(views.editInkartaNumber, R.drawable.btn_grey_normal);
			views.btnDateOfBirth.setEnabled(false);
			ViewUtils.setBackgroundResourceKeepPadding(views.btnDateOfBirth, R.drawable.btn_grey_normal);
			views.editBusinessInkartaNumber.setVisibility(View.GONE);
			views.editBusinessName.setVisibility(View.GONE);
			views.editName.setEnabled(false);
			ViewUtils.setBackgroundResourceKeepPadding(views.editName, R.drawable.btn_grey_normal);
			IpwsSessionAndLogin$IpwsUserAccountIKList ik = gct.getCommonDb().getIkList();
			IpwsSessionAndLogin$IpwsUserAccountIK oik = ik != null ? ik.tryFindVikOrOik() : null;

			MapPhoneAccountInfo mpAccountInfo = MP.tryFindAccount(acctNumber);
			if (oik != null && mpAccountInfo != null && EqualsUtils.equalsCheckNull(oik.sCardNum, mpAccountInfo.username) &&
				mpAccountInfo.status == MapPhoneAccountInfo.Status.ACTIVE_BOUND && mpAccountInfo.identityPack != null)
			{
				dateOfBirth = new DateMidnight(mpAccountInfo.identityPack.holderBirth);
				incardHolderName = oik.sName;

				views.editInkartaNumber.setText(mpAccountInfo.username);
				views.btnDateOfBirth.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(BpIdentityActivity.this, dateOfBirth));
				views.editName.setText(incardHolderName);
			} else {
				getSimpleDialogs().showErrorMsgAndExit(getString(R.string.err_unknown_error));
			}
		} else {
			// Type 7 hides the card type picker; other types pick a subtitle by flag bit 0x10
			// first, then admission side-buys (no subtitle), then the default text.
			if (selectedCardType == 7) {
				views.txtSubtitle.setText(R.string.bp_identity_subtitle_duk_fully);
				views.btnCardType.setVisibility(View.GONE);
			} else {
				if ((identityData.iFlags & 0x10) != 0) {
					views.txtSubtitle.setText(getString(R.string.bp_identity_title_desc) + "\n\n" + getString(R.string.bp_identity_subtitle_duk_partly));
				} else if (paramData instanceof ParamDataSideBuy && ((ParamDataSideBuy)paramData).isAdmission) {
					views.txtSubtitle.setVisibility(View.GONE);
				} else {
					views.txtSubtitle.setText(R.string.bp_identity_title_desc);
				}
				views.btnCardType.setVisibility(View.VISIBLE);
				views.btnCardType.setEnabled(!isIkPersonalDetailsLocked);
				ViewUtils.setBackgroundResourceKeepPadding(views.btnCardType, !isIkPersonalDetailsLocked ? R.drawable.btn_white_wt_arrow_down_small : R.drawable.btn_grey_wt_arrow_down_small_grey);
			}
			// Type 1: flag bit 2 switches to the business number field with a business name in
			// place of the birth date, and locked details hide both extra fields. editName is
			// read-only here because it shows the looked-up holder.
			if (selectedCardType == 1) {
				views.btnTicketTransCode.setVisibility(View.GONE);
				views.editName.setVisibility(View.VISIBLE);
				views.editPhone.setVisibility(View.GONE);
				View editIncardVisibleOrNull;
				if ((identityData.iFlags & 2) != 0) {
					editIncardVisibleOrNull = views.editBusinessInkartaNumber;
					views.editInkartaNumber.setVisibility(View.GONE);
				} else {
					editIncardVisibleOrNull = views.editInkartaNumber;
					views.editBusinessInkartaNumber.setVisibility(View.GONE);
				}
				editIncardVisibleOrNull.setVisibility(View.VISIBLE);
				editIncardVisibleOrNull.setEnabled(!isIkPersonalDetailsLocked);
				ViewUtils.setBackgroundResourceKeepPadding(editIncardVisibleOrNull, isIkPersonalDetailsLocked ? R.drawable.btn_grey_normal : R.drawable.btn_white_normal);
				if (isIkPersonalDetailsLocked) {
					views.editBusinessName.setVisibility(View.GONE);
					views.btnDateOfBirth.setVisibility(View.GONE);
				} else if ((identityData.iFlags & 2) != 0) {
					views.editBusinessName.setVisibility(View.VISIBLE);
					views.btnDateOfBirth.setVisibility(View.GONE);
				} else {
					views.editBusinessName.setVisibility(View.GONE);
					views.btnDateOfBirth.setVisibility(View.VISIBLE);
					if (dateOfBirth.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))
						views.btnDateOfBirth.setText(R.string.bp_identity_date_of_birth);
					else
						views.btnDateOfBirth.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(BpIdentityActivity.this, dateOfBirth));
				}
				views.editName.setHint("");
				views.editName.setEnabled(false);
				ViewUtils.setBackgroundResourceKeepPadding(views.editName, R.drawable.btn_grey_normal);
			} else if (selectedCardType == 5 || selectedCardType == 6) {
				views.btnTicketTransCode.setVisibility(View.VISIBLE);
				views.editInkartaNumber.setVisibility(View.GONE);
				views.btnDateOfBirth.setVisibility(View.GONE);
				views.editBusinessInkartaNumber.setVisibility(View.GONE);
				views.editBusinessName.setVisibility(View.GONE);
				views.editName.setVisibility(View.GONE);
				views.editPhone.setVisibility(View.GONE);
			} else if (selectedCardType == 7) {
				views.btnTicketTransCode.setVisibility(View.GONE);
				views.editInkartaNumber.setVisibility(View.GONE);
				views.btnDateOfBirth.setVisibility(View.GONE);
				views.editBusinessInkartaNumber.setVisibility(View.GONE);
				views.editBusinessName.setVisibility(View.GONE);
				views.editName.setVisibility(View.GONE);
				views.editPhone.setVisibility(View.GONE);
			} else {
				views.btnTicketTransCode.setVisibility(View.GONE);
				views.editInkartaNumber.setVisibility(View.GONE);
				views.btnDateOfBirth.setVisibility(View.GONE);
				views.editBusinessInkartaNumber.setVisibility(View.GONE);
				views.editBusinessName.setVisibility(View.GONE);
				views.editName.setVisibility(View.VISIBLE);
				views.editName.setHint(R.string.bp_identity_first_and_last_name);
				views.editName.setEnabled(!isIkPersonalDetailsLocked);
				ViewUtils.setBackgroundResourceKeepPadding(views.editName, !isIkPersonalDetailsLocked ? R.drawable.btn_white_normal : R.drawable.btn_grey_normal);
				if (selectedCardType == 4) {
					views.editPhone.setVisibility(View.VISIBLE);
					views.editPhone.setEnabled(!isIkPersonalDetailsLocked);
					ViewUtils.setBackgroundResourceKeepPadding(views.editPhone, !isIkPersonalDetailsLocked ? R.drawable.btn_white_normal : R.drawable.btn_grey_normal);
				} else {
					views.editPhone.setVisibility(View.GONE);
				}
			}

			// Email is shown when nobody is logged in, the login has no email, or the server
			// returned one; otherwise CreatePaymentStartParams uses the login email, not the
			// field.
			CommonDb.LoginInfo linfo = gct.getCommonDb().getLoginInfo();
			if (linfo == null || TextUtils.isEmpty(linfo.getEmail()) || !TextUtils.isEmpty(identityData.sEmail)) {
				views.editEmail.setVisibility(View.VISIBLE);
				views.editEmail.setEnabled(!isChangeOrActivate);
				ViewUtils.setBackgroundResourceKeepPadding(views.editEmail, !isChangeOrActivate ? R.drawable.btn_white_normal : R.drawable.btn_grey_normal);
			} else {
				views.editEmail.setVisibility(View.GONE);
			}
		}

		views.agreementsView.getRoot().setup(identityData.aoAgreements, (identityData.iFlags & 4) != 0);

		views.btnConditions.setVisibility(!identityData.aoDocConditions.isEmpty() ? View.VISIBLE : View.GONE);

		if (identityData.oAvailableBenefit != null) {
			views.dividerWithdrawBenefits.setVisibility(View.VISIBLE);
			views.rootWithdrawBenefits.setVisibility(View.VISIBLE);
			// Shows the points the benefit uses with a minus sign, next to the price after
			// benefits.
			views.txtBenefits.setText("-" + identityData.oAvailableBenefit.iUsedPoints);
			views.txtWithdrawBenefitsToPay.setText(StringUtils.getPriceText(this, identityData.oAvailableBenefit.iPriceHal));
		} else {
			views.dividerWithdrawBenefits.setVisibility(View.GONE);
			views.rootWithdrawBenefits.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(identityData.sWarningText)) {
			views.txtWarning.setVisibility(View.VISIBLE);
			views.txtWarning.setText(identityData.sWarningText);
		} else {
			views.txtWarning.setVisibility(View.GONE);
		}

		if (containsReservationChange && !TextUtils.isEmpty(identityData.oReservationChangeData.getSChangeReservationInfo())) {
			views.txtChangeResInfo.setVisibility(View.VISIBLE);
			views.txtChangeResInfo.setText(identityData.oReservationChangeData.getSChangeReservationInfo());
		} else {
			views.txtChangeResInfo.setVisibility(View.GONE);
		}


		if (isPaymentGratis()){
			views.paymentMethodsView.getRoot().setVisibility(View.GONE);
			views.btnPay.setText(R.string.bp_identity_pick_up);
		} else {
			views.paymentMethodsView.getRoot().setVisibility(View.VISIBLE);
			// Payment flags depend on whether benefits are used, and bit 1 is added when no
			// account credit info exists. The credit amount passed is -1 when unknown or negative.
			int paymentFlags = views.checkboxWithdrawBenefits.isChecked() ? identityData.iPaymentCAAvailableBenefitFlags : identityData.iPaymentCAAvailableFlags;
			if (identityData.oUserAccountDataInfo == null || identityData.oUserAccountDataInfo.oCA == null)
				paymentFlags |= 1;
			views.paymentMethodsView.getRoot().setup(identityData.oNaKlik, identityData != null && identityData.oUserAccountDataInfo != null && identityData.oUserAccountDataInfo.oCA != null && identityData.oUserAccountDataInfo.oCA.iAmount >= 0 ? identityData.oUserAccountDataInfo.oCA.iAmount : -1, paymentFlags);
			views.btnPay.setText(getString(R.string.bp_identity_pay_x).replace("^d^", StringUtils.getPriceText(this, views.checkboxWithdrawBenefits.isChecked() ? identityData.oAvailableBenefit.iPriceHal : identityData.iPriceHal)));
		}

		// Grows or shrinks the container to exactly one TextView per cart message, reusing
		// existing views, then fills each from HTML. Example: 3 views and 1 message removes the
		// last two.
		while (views.rootEshopCartMessages.getChildCount() < identityData.asShopCartMessages.size()) {
			TextView txtErrorMsg = (TextView)getLayoutInflater().inflate(R.layout.bp_error_message, views.rootEshopCartMessages, false);
			((ViewGroup.MarginLayoutParams)txtErrorMsg.getLayoutParams()).topMargin = ViewUtils.getPixelsFromDp(this, 8);
			txtErrorMsg.setCompoundDrawables(null, null, null, null);
			txtErrorMsg.setMovementMethod(BetterLinkMovementMethod.getInstance());
			views.rootEshopCartMessages.addView(txtErrorMsg);
		}
		while (views.rootEshopCartMessages.getChildCount() > identityData.asShopCartMessages.size())
			views.rootEshopCartMessages.removeViewAt(views.rootEshopCartMessages.getChildCount() - 1);
		for (int i = 0; i < identityData.asShopCartMessages.size(); i++)
			((TextView)views.rootEshopCartMessages.getChildAt(i)).setText(Html.fromHtml(identityData.asShopCartMessages.get(i)));

		// Each refresh re-evaluates the holder lookup, so a change of type, flags or loaded data
		// schedules it or clears the holder name.
		executeGetIncardHolder();
	}

	/**
	 * For type 1, editName shows by priority: a progress text while a lookup is scheduled or
	 * running; the server's card name when details are locked and no birth date came back; a
	 * not-found text; nothing, with the message below, after a failure; or the found name. Other
	 * types show the typed name.
	 */
	private void refreshEditNameText() {
		if (selectedCardType == 1) {
			if (getIncardHolderScheduler.isCallbackScheduled() || getTaskHandler().containsTask(TASK_GET_INCARD_HOLDER)) {
				views.editName.setText(R.string.bp_identity_getting_card_holder);
				views.txtErrorIncardHolder.getRoot().setVisibility(View.GONE);
			} else if (identityData != null && (identityData.iFlags & 1) != 0 && !TextUtils.isEmpty(identityData.sCardName) && TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC.isEqual(identityData.dtDOB)) {
				views.editName.setText(identityData.sCardName);
				views.txtErrorIncardHolder.getRoot().setVisibility(View.GONE);
			} else if (EqualsUtils.equalsCheckNull(incardHolderName, "err_not_found")) {
				views.editName.setText(R.string.bp_identity_getting_card_holder_failed);
				views.txtErrorIncardHolder.getRoot().setVisibility(View.GONE);
			} else if (incardHolderName.startsWith("error:")) {
				views.editName.setText("");
				views.txtErrorIncardHolder.getRoot().setVisibility(View.VISIBLE);
				LogUtils.d(TAG, "refreshEditNameText: incardHolderName: " + incardHolderName);
				views.txtErrorIncardHolder.getRoot().setText(incardHolderName.substring("error:".length()));
			} else {
				views.editName.setText(incardHolderName);
				views.txtErrorIncardHolder.getRoot().setVisibility(View.GONE);
			}
		} else {
			views.editName.setText(firstAndLastName);
			views.txtErrorIncardHolder.getRoot().setVisibility(View.GONE);
		}
	}

	/**
	 * Schedules the lookup to run after 1000 ms when canExecuteGetIncardHolder allows it;
	 * otherwise clears the holder name at once. Either way editName is refreshed.
	 */
	private void executeGetIncardHolder() {
		if (paramData instanceof ParamDataIkApp)
			return;
		CommonClasses$ObjMutableWrp incardNumberWrp = new CommonClasses$ObjMutableWrp();
		if (canExecuteGetIncardHolder(incardNumberWrp)) {
			getIncardHolderScheduler.schedule(1000, false);
		} else {
			incardHolderName = "";
		}
		refreshEditNameText();
	}

	/**
	 * Builds and validates the request through paramData, then handles what is still missing: a
	 * login or a new saved card when NaKlik card saving is asked for, or the PIN for method 4.
	 * Does nothing while any task runs or before identity data has loaded.
	 */
	private void executePaymentStartIfCan(int paymentMethod, String pin, boolean pinDialogEnterPinInsteadClicked, boolean saveCardOrNotNaklik) {
		if (!getTaskHandler().containsAnyTask() && identityData != null) {
			CommonDb.LoginInfo userLoginInfo = gct.getCommonDb().getLoginInfo();
			CreatePaymentStartParamsResult paramRes = paramData.CreatePaymentStartParams(paymentMethod, pin);
			switch (paramRes.status) {
				case CreatePaymentStartParamsResult.STATUS_OK: {
					// Saving a card needs a login; with one, the new-card screen returns through
					// 516, which starts method 12.
					if (IpwsEnumsIpws$PAYMENT_METHOD.isNaklik(paymentMethod) && saveCardOrNotNaklik) {
						if (userLoginInfo == null) {
							PromptDialog.show(getFragmentManagerForDialogs(), null, "DIALOG_LOGIN_TO_SAVE_CARD", "DIALOG_LOGIN_TO_SAVE_CARD", "", getString(R.string.bp_identity_login_to_save_card), true, true, true, null, getString(R.string.login_btn), getString(android.R.string.cancel), false);
						} else {
							startActivityForResult(BpNaklikNewCardActivity.createIntent(BpIdentityActivity.this), 516);
						}
					} else {
						executePaymentStartIfCan(paramRes.paymentStartParam);
					}
					break;
				}
				case CreatePaymentStartParamsResult.STATUS_MUST_GET_PIN: {
					// PIN entry needs a logged-in user with account info; without one the request
					// is dropped silently.
					if (userLoginInfo == null || userLoginInfo.getInfo() == null)
						break;
					CommonDb.CdCreditEncryptedPin cdCreditEncryptedPin = gct.getCommonDb().getCdCreditEncryptedPin();
					BiometricPrompt.CryptoObject cryptoObject = null;
					// Biometrics are used only with a stored encrypted PIN, when PIN entry was not
					// chosen, and when the device has fingerprint hardware, a secure lock screen,
					// enrolled fingerprints and a key that loads for the stored IV. Otherwise the
					// PIN screen opens with request code 508.
					if (cdCreditEncryptedPin != null && !pinDialogEnterPinInsteadClicked && getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
						FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
						KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
						if (fingerprintManager != null && keyguardManager != null && keyguardManager.isKeyguardSecure() && fingerprintManager.hasEnrolledFingerprints())
							cryptoObject = CryptoUtils.tryLoadCryptoObjectToDecrypt(cdCreditEncryptedPin.iv);
					}
					if (cryptoObject != null) {
						BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(getText(R.string.biometric_title)).setNegativeButtonText(getText(R.string.cancel)).build();
						biometricPrompt.authenticate(promptInfo, cryptoObject);
					} else {
						startActivityForResult(BpCdCreditPinActivity.createIntent(BpIdentityActivity.this, identityData, userLoginInfo.getInfo().generateFirstAndLastName(), identityData.oAvailableBenefit != null && views.checkboxWithdrawBenefits.isChecked()), 508);
					}
					break;
				}
				case CreatePaymentStartParamsResult.STATUS_ERROR: {
					getSimpleDialogs().showErrorMsg(paramRes.errorMsg);
					break;
				}
				default: throw new Exceptions$NotImplementedException();
			}
		}
	}

	/**
	 * Final step, also called straight from the check-app dialog; the same guards apply, and the
	 * progress dialog stays up until onTaskCompleted handles the result.
	 */
	private void executePaymentStartIfCan(IpwsBuyProcess$IpwsPaymentCommonStartParam param)
	{
		if (!getTaskHandler().containsAnyTask() && identityData != null) {
			getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
			getTaskHandler().executeTask(TASK_PAYMENT_START, param, null, false);
		}
	}

	/**
	 * Opens the payment URL in an external viewer without history (Google Pay) or in
	 * BpPayActivity, marks ticket history for checking, and clears identityData so a return here
	 * reloads. Any exception shows a toast and returns false with identityData untouched.
	 */
	private boolean finishPaymentWithUrl(String url, boolean googlePay, boolean startedActivityForResultCantFinish) {
		try {
			Uri uri = Uri.parse(url);
			gct.getCommonDb().setCheckTicketHistory(true);
			if (googlePay) {
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			} else {
				startActivity(BpPayActivity.createIntent(this, uri, paramData instanceof ParamDataIkApp ? BpPayActivity.PaymentPst.ik : BpPayActivity.PaymentPst.tck, startedActivityForResultCantFinish, paramData instanceof ParamDataSideBuy && ((ParamDataSideBuy)paramData).isAdmission));
			}
			identityData = null;
			return true;
		} catch (Exception e) {
			Toast.makeText(this, R.string.err_unknown_error, Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Returns true and puts the trimmed number in the wrapper only when fragments can be
	 * committed, type 1 is selected, data is loaded, the business name (business card) or birth
	 * date (other cards) is present, the number has at least 7 characters, and no identity or
	 * payment task runs; otherwise sets it to null.
	 */
	private boolean canExecuteGetIncardHolder(CommonClasses$ObjMutableWrp wrpIncardNumberOrNull) {
		if (paramData instanceof ParamDataIkApp)
			return false;
		if (isReadyToCommitFragments() && selectedCardType == 1 && identityData != null
			&& ((identityData.iFlags & 2) != 0 ? views.editBusinessName.getText().length() > 0 : !dateOfBirth.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))) {
			String incardNumber = ((identityData.iFlags & 2) != 0 ? views.editBusinessInkartaNumber : views.editInkartaNumber).getText().toString().trim();
			if (incardNumber.length() >= 7 && !getTaskHandler().containsTask(TASK_GET_IDENTITY) && !getTaskHandler().containsTask(TASK_PAYMENT_START) && !getTaskHandler().containsTask(TASK_PAYMENT_INIT_AND_PROCESS)) {
				wrpIncardNumberOrNull.value = incardNumber;
				return true;
			}
		}
		wrpIncardNumberOrNull.value = null;
		return false;
	}

	/**
	 * Snapshot written in onSaveInstanceState; the input constructor must read fields in exactly
	 * the order save writes them, with optional reads for the two fields that may be null.
	 */
	private static class SavedState extends ApiBase$ApiParcelable
	{
		static final public ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<SavedState>() {
			@Override
			public SavedState create(ApiDataIO$ApiDataInput input) {	
				return new SavedState(input);
			}
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public final String optLoginEmail;
		public final IpwsBuyProcess$IpwsIdentityData identityData;
		public final boolean identityDataSetBefore;
		public final int selectedCardType;
		public final DateMidnight dateOfBirth;
		public final boolean benefitsChecked; 
		public final boolean benefitsEnabled;
		public final String firstAndLastName;
		public final String incardHolderName;
		public final String businessIncardNumber;
		public final String businessName;

		public SavedState(String optLoginEmail, IpwsBuyProcess$IpwsIdentityData identityData,
			boolean identityDataSetBefore, int selectedCardType,
			DateMidnight dateOfBirth, boolean benefitsChecked, boolean benefitsEnabled,
			String firstAndLastName, String incardHolderName, String businessIncardNumber, String businessName) {
			this.optLoginEmail = optLoginEmail;
			this.identityData = identityData;
			this.identityDataSetBefore = identityDataSetBefore;
			this.selectedCardType = selectedCardType;
			this.dateOfBirth = dateOfBirth;
			this.benefitsChecked = benefitsChecked;
			this.benefitsEnabled = benefitsEnabled;
			this.firstAndLastName = firstAndLastName;
			this.incardHolderName = incardHolderName;
			this.businessIncardNumber = businessIncardNumber;
			this.businessName = businessName;
		}

		public SavedState(ApiDataIO$ApiDataInput input) {
			optLoginEmail = input.readOptString();
			identityData = (IpwsBuyProcess$IpwsIdentityData)input.readOptObject(IpwsBuyProcess$IpwsIdentityData.CREATOR);
			identityDataSetBefore = input.readBoolean();
			selectedCardType = input.readInt();
			dateOfBirth = input.readDateMidnight();
			benefitsChecked = input.readBoolean();
			benefitsEnabled = input.readBoolean();
			firstAndLastName = input.readString();
			incardHolderName = input.readString();
			businessIncardNumber = input.readString();
			businessName = input.readString();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.writeOpt(optLoginEmail);
			output.writeOpt(identityData, flags);
			output.write(identityDataSetBefore);
			output.write(selectedCardType);
			output.write(dateOfBirth);
			output.write(benefitsChecked);
			output.write(benefitsEnabled);
			output.write(firstAndLastName);
			output.write(incardHolderName);
			output.write(businessIncardNumber);
			output.write(businessName);
		}
	}

	/**
	 * Per-flow strategy: supportsLogin gates the login menu item, gaScreenName is the tracked
	 * screen name, and the two abstract methods build the identity request and the payment-start
	 * request.
	 */
	private static abstract class ParamData
	{
		final boolean supportsLogin;
		final String gaScreenName;

		protected ParamData(boolean supportsLogin, String gaScreenName) {
			this.supportsLogin = supportsLogin;
			this.gaScreenName = gaScreenName;
		}

		abstract IpwsCommon$IpwsParamSession CreateGetIdentityParam();
		abstract CreatePaymentStartParamsResult CreatePaymentStartParams(int paymentMethod, String pinOrEmpty);
	}

	/**
	 * paymentStartParam is set only for STATUS_OK and errorMsg only for STATUS_ERROR;
	 * STATUS_MUST_GET_PIN carries neither.
	 */
	public static class CreatePaymentStartParamsResult
	{
		static final public int STATUS_OK = 0;
		static final public int STATUS_MUST_GET_PIN = 1;
		static final public int STATUS_ERROR = 2;

		public final int status;
		public final IpwsBuyProcess$IpwsPaymentCommonStartParam paymentStartParam;
		public final CharSequence errorMsg;

		public static CreatePaymentStartParamsResult createOk(IpwsBuyProcess$IpwsPaymentCommonStartParam paymentStartParam) {
			return new CreatePaymentStartParamsResult(STATUS_OK, paymentStartParam, null);
		}
		public static CreatePaymentStartParamsResult createMustGetPinForCa() {
			return new CreatePaymentStartParamsResult(STATUS_MUST_GET_PIN, null, null);
		}
		public static CreatePaymentStartParamsResult createError(CharSequence errorMsg) {
			return new CreatePaymentStartParamsResult(STATUS_ERROR, null, errorMsg);
		}

		private CreatePaymentStartParamsResult(int status, IpwsBuyProcess$IpwsPaymentCommonStartParam paymentStartParam, CharSequence errorMsg) {
			this.status = status;
			this.paymentStartParam = paymentStartParam;
			this.errorMsg = errorMsg;
		}
	}

	private abstract class ParamDataTicketBase extends ParamData
	{
		protected ParamDataTicketBase(boolean supportsLogin, String gaScreenName) {
			super(supportsLogin, gaScreenName);
		}

		@Override
		CreatePaymentStartParamsResult CreatePaymentStartParams(int paymentMethod, String pinOrEmpty) {
			// Only the first error is kept, checked in this order: fields for the card type, name
			// for types 2 and 4, email when logged out, then agreements. Only when everything
			// passes does method 4 without a PIN ask for one.
			int errMsgId = 0;
			CommonDb.LoginInfo linfo = gct.getCommonDb().getLoginInfo();
			int selectedCardType = BpIdentityActivity.this.selectedCardType;
			// Flag bit 2 decides which number field is read, business or personal.
			String incardNumber = (((identityData.iFlags & 2) != 0 ? views.editBusinessInkartaNumber : views.editInkartaNumber).getText().toString().trim());
			// A logged-in user always pays with the login email, whatever the field holds.
			String email = (linfo != null ? linfo.getEmail() : views.editEmail.getText().toString()).trim();
			String phone = views.editPhone.getText().toString().trim().replace(" ", "");
			String tripTransCode = views.btnTicketTransCode.getText().toString().trim();

			if (selectedCardType == 1) {
				// The number needs 7 to 18 characters and must parse to a value from 1000000 to
				// 999999999999999999. Example: "0123456" has 7 characters but parses to 123456, so
				// it fails as wrong characters.
				if (incardNumber.length() < 7 || incardNumber.length() > 18)
					errMsgId = R.string.bp_identity_err_inkarta_wrong_length;
				else {
					try {
						long incardNumLong = Long.parseLong(incardNumber);
						if (incardNumLong < 1000000 || incardNumLong > 999999999999999999L)
							errMsgId = R.string.bp_identity_err_inkarta_wrong_chars;
					} catch (NumberFormatException e) {
						errMsgId = R.string.bp_identity_err_inkarta_wrong_chars;
					}
				}
				if (errMsgId == 0) {
					// A personal card needs a birth date unless details are locked; a business
					// card needs a business name.
					if ((identityData.iFlags & 2) == 0 && dateOfBirth.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) && (identityData.iFlags & 1) == 0)
						errMsgId = R.string.bp_identity_err_date_of_birth;
					else if ((identityData.iFlags & 2) != 0 && views.editBusinessName.getText().length() == 0)
						errMsgId = R.string.bp_identity_err_ik_business_name;
				}
			} else if (selectedCardType == 5) {
				if (TextUtils.isEmpty(tripTransCode))
					errMsgId = R.string.bp_identity_err_enter_railway_ticket_trans_code;
			} else if (selectedCardType == 6) {
				if (TextUtils.isEmpty(tripTransCode))
					errMsgId = R.string.bp_tickets_prompt_enter_trans_code_shared_ticket_text;
			} else if (selectedCardType == 4 && !StringUtils.isPhoneNumberValid(phone)) {
				errMsgId = R.string.bp_identity_err_phone_number;
			}
			// A name must be present, pass isValidFirstAndLastName and have at most 25 characters.
			if (errMsgId == 0 && (selectedCardType == 2 || selectedCardType == 4)) {
				if (TextUtils.isEmpty(firstAndLastName))
					errMsgId = R.string.bp_identity_err_name;
				else if (!StringUtils.isValidFirstAndLastName(firstAndLastName))
					errMsgId = R.string.bp_identity_err_name_invalid;
				else if (firstAndLastName.length() > 25)
					errMsgId = R.string.bp_identity_err_name_too_long;
			}
			if (errMsgId == 0) {
				if (linfo == null && !StringUtils.isEmailValid(email))
					errMsgId = R.string.bp_identity_err_email;
			}
			if (errMsgId == 0) {
				errMsgId = views.agreementsView.getRoot().getValidationErrMsgRidIfAny();

				if (errMsgId == 0 && paymentMethod == 4 && TextUtils.isEmpty(pinOrEmpty))
					return CreatePaymentStartParamsResult.createMustGetPinForCa();
			}
			if (errMsgId != 0) {
				return CreatePaymentStartParamsResult.createError(getString(errMsgId));
			}

			// The validated form is stored as the user profile before the request is built, so the
			// next purchase starts with these values.
			CommonDb.UserProfileInfo newUprofInfo = new CommonDb.UserProfileInfo(firstAndLastName, email, views.editInkartaNumber.getText().toString().trim(), dateOfBirth,
				gct.getCommonDb().getUserProfileInfo().getIpwsGetUserProfileCalled(), selectedCardType, views.editBusinessInkartaNumber.getText().toString().trim(), views.editBusinessName.getText().toString(), phone, tripTransCode);
			gct.getCommonDb().setUserProfileInfoIfCan(newUprofInfo, linfo != null ? linfo.getEmail() : "");

			DateMidnight bdate;
			String businessPersName;
			// Type 1 sends the card number with either the business name or the birth date; types
			// 5 and 6 send the ticket code in the number slot; other types send only the name.
			if (selectedCardType == 1) {
				if ((identityData.iFlags & 2) != 0) {
					businessPersName = views.editBusinessName.getText().toString();
					bdate = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
				} else {
					businessPersName = null;
					bdate = dateOfBirth;
				}
			} else if (selectedCardType == 5 || selectedCardType == 6) {
				businessPersName = null;
				bdate = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
				incardNumber = tripTransCode;
			} else {
				businessPersName = firstAndLastName;
				bdate = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
				incardNumber = null;
			}
			IpwsBuyProcess$IpwsBenefitData benefit = null;
			// Putting the benefit into the request disables the box; only a later identity load
			// enables it again.
			if (identityData.oAvailableBenefit != null && views.checkboxWithdrawBenefits.isChecked()) {
				benefit = identityData.oAvailableBenefit;
				views.checkboxWithdrawBenefits.setEnabled(false);
			}
			// The phone goes to the server only for type 4.
			if (selectedCardType != 4)
				phone = "";
			BpAgreementsView agreementsViewController = views.agreementsView.getRoot();
			return CreatePaymentStartParamsResult.createOk(
				new IpwsBuyProcess$IpwsPaymentCommonStartParam(
					new IpwsBuyProcess$IpwsPaymentStartIdentity(selectedCardType, incardNumber, businessPersName, phone, bdate, email),
					agreementsViewController.createJsonCheckedAgreementsForIpws(),
					paymentMethod,
					benefit, pinOrEmpty, true, getTotalPriceHal(),
					views.discountCodesView.getRoot().getDiscountsInfo()
				)
			);
		}
	}

	private class ParamDataTicket extends ParamDataTicketBase
	{
		public final IpwsBuyProcess$IpwsCompletePriceData priceData;
		public final BpClasses$BpJourneyInfo journeyThere;
		public final boolean isChangeRes;

		ParamDataTicket(IpwsBuyProcess$IpwsCompletePriceData priceData, BpClasses$BpJourneyInfo journeyThere, boolean isChangeRes)
		{
			super(true, "EShopIdentity");
			this.priceData = priceData;
			this.journeyThere = journeyThere;
			this.isChangeRes = isChangeRes;
		}
		
		/**
		 * Sends the selected tickets, reservations and services with the price and basket language
		 * to GetTckIdentity.
		 */
		@Override
		IpwsCommon$IpwsParamSession CreateGetIdentityParam()
		{
			try {
				JSONArray jArrayTickets = new JSONArray();
				for (IpwsBuyProcess$IpwsPriceDataTicketRow row : priceData.aoSelectedTickets)
					jArrayTickets.put(row.createJSON());
				JSONArray jArrayReservations = new JSONArray();
				for (IpwsBuyProcess$IpwsPriceDataReservationRow row : priceData.aoSelectedReservations)
					jArrayReservations.put(row.createJSON());
				JSONArray jArrayServices = new JSONArray();
				for (IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow row : priceData.aoSelectedServices)
					jArrayServices.put(row.createJSON());

				JSONObject request = new JSONObject();
				request.put("aoTickets", jArrayTickets);
				request.put("aoReservations", jArrayReservations);
				request.put("aoAdditionalServices", jArrayServices);
				request.put("iPriceHal", priceData.iPriceHal);
				request.put("iBasketLang", priceData.iBasketLang);

				return new IpwsCommon$IpwsParamSessionSimple(0, "GetTckIdentity", request) {
					@Override
					protected IpwsBuyProcess$IpwsIdentityData parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject response) throws JSONException {
						return new IpwsBuyProcess$IpwsIdentityData(JSONUtils.optJSONObjectNotNull(response, "d"));
					}
				};
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Either direction matches: a journey A to B matches a ticket A to B or B to A, compared
		 * by full station names.
		 */
		boolean matchesTicketByFromTo(IpwsTickets$IpwsTicketRecord rcd){
			String firstTrainStationFrom = journeyThere.getFirstTrain().getStationName1();
			String lastTrainStationTo = journeyThere.getLastTrain().getStationName2();
			String rcdFrom = rcd.oFrom.getFullName();
			String rcdTo = rcd.oTo.getFullName();
			return TextUtils.equals(firstTrainStationFrom, rcdFrom) && TextUtils.equals(lastTrainStationTo, rcdTo) ||
				TextUtils.equals(firstTrainStationFrom, rcdTo) && TextUtils.equals(lastTrainStationTo, rcdFrom);
		}

		/**
		 * Overlap test: the first departure must come before the ticket's end and the last arrival
		 * after its start. Example: a journey 08:00 to 10:00 matches a ticket valid from 09:00 but
		 * not one valid only until 07:00.
		 */
		boolean matchesTicketByValidityTime(IpwsTickets$IpwsTicketRecord rcd) {
			return journeyThere.getFirstTrain().getDateTimeDep1().isBefore(rcd.dtValidToDate) && journeyThere.getLastTrain().getDateTimeArr2().isAfter(rcd.dtDate);
		}
	}

	private class ParamDataSideBuy extends ParamDataTicketBase
	{
		public final IpwsSideBuy$IpwsSideBuyDoc sideBuyDoc;
		public final DateTime dateTimeUtc;
		public final boolean isAdmission;
		public final int tariffZone;

		ParamDataSideBuy(IpwsSideBuy$IpwsSideBuyDoc sideBuyDoc, DateTime dateTimeUtc, boolean isAdmission, int tariffZone)
		{
			super(false, "EShopSideBuyIdentity");
			this.sideBuyDoc = sideBuyDoc;
			this.dateTimeUtc = dateTimeUtc;
			this.isAdmission = isAdmission;
			this.tariffZone = tariffZone;
		}

		/**
		 * The date and tariff zone are left out when they hold the sentinels set up in onCreate.
		 */
		@Override
		IpwsCommon$IpwsParamSession CreateGetIdentityParam()
		{
			try {
				JSONObject request = new JSONObject();
				request.put("oDoc", sideBuyDoc.createJSON());
				if (!dateTimeUtc.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC))
					request.put("dtDate", IpwsUtils.convertDateTimeToJSON(dateTimeUtc));
				if (tariffZone != Integer.MIN_VALUE)
					request.put("iTariffZone", tariffZone);

				return new IpwsCommon$IpwsParamSessionSimple(0, "ProcessSideBuy", request) {
					@Override
					protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject response) throws JSONException {
						return new IpwsBuyProcess$IpwsIdentityData(JSONUtils.optJSONObjectNotNull(response, "d"));
					}
				};
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private class ParamDataIkApp extends ParamData
	{
		public final IpwsInkarta$IpwsIKSelectedProduct ikSelectedProduct;
		public final IpwsInkarta$IpwsIKRailwayTicketParam oRailwayTicketParam;
		public final int iPriceHal;

		ParamDataIkApp(IpwsInkarta$IpwsIKSelectedProduct ikSelectedProduct, IpwsInkarta$IpwsIKRailwayTicketParam oRailwayTicketParam, int iPriceHal) {
			super(false, "EShopIkIdentity");
			this.ikSelectedProduct = ikSelectedProduct;
			this.oRailwayTicketParam = oRailwayTicketParam;
			this.iPriceHal = iPriceHal;
		}

		@Override
		IpwsCommon$IpwsParamSession CreateGetIdentityParam() {
			return new IpwsInkarta$IpwsBuyIKProductParam(ikSelectedProduct, oRailwayTicketParam, iPriceHal);
		}

		@Override
		CreatePaymentStartParamsResult CreatePaymentStartParams(int paymentMethod, String pinOrEmpty)
		{
			// Only agreements are checked; no personal identity is sent (null), and method 4
			// without a PIN first asks for one.
			int errMsgId = views.agreementsView.getRoot().getValidationErrMsgRidIfAny();

			if (errMsgId != 0)
				return CreatePaymentStartParamsResult.createError(getString(errMsgId));
			if (paymentMethod == 4 && TextUtils.isEmpty(pinOrEmpty))
				return CreatePaymentStartParamsResult.createMustGetPinForCa();

			IpwsBuyProcess$IpwsBenefitData benefit = null;
			if (identityData.oAvailableBenefit != null && views.checkboxWithdrawBenefits.isChecked()) {
				benefit = identityData.oAvailableBenefit;
				views.checkboxWithdrawBenefits.setEnabled(false);
			}

			return CreatePaymentStartParamsResult.createOk(
				new IpwsBuyProcess$IpwsPaymentCommonStartParam(null, views.agreementsView.getRoot().createJsonCheckedAgreementsForIpws(),
					paymentMethod, benefit, pinOrEmpty, false, getTotalPriceHal(),
					views.discountCodesView.getRoot().getDiscountsInfo()));
		}
	}

	private class ParamDataCt extends ParamDataTicketBase
	{
		final String optIdk;
		final IpwsInkarta$IpwsIKRailwayTicketParam railwayTicketParam;
		final int priceHal;

		ParamDataCt(String optIdk, IpwsInkarta$IpwsIKRailwayTicketParam railwayTicketParam, int priceHal) {
			super(false, "EShopCTIdentity");
			this.optIdk = optIdk;
			this.railwayTicketParam = railwayTicketParam;
			this.priceHal = priceHal;
		}

		/**
		 * Sends the railway ticket param and price to BuyCTProduct; payment validation comes from
		 * ParamDataTicketBase.
		 */
		@Override
		IpwsCommon$IpwsParamSession CreateGetIdentityParam() {
			JSONObject request = new JSONObject();
			try {
				JSONUtils.put(request, "oRailwayTicketParam", railwayTicketParam.createJSON());
				JSONUtils.put(request, "iPriceHal", priceHal);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			return new IpwsCommon$IpwsParamSessionSimple(0, "BuyCTProduct", request) {
				@Override
				protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject response) throws JSONException {
					return new IpwsBuyProcess$IpwsIdentityData(JSONUtils.optJSONObjectNotNull(response, "d"));
				}
			};
		}
	}

	private class ParamDataActivateTenDaysCt extends ParamDataTicketBase
	{
		final String sTransCode;
		final DateMidnight dtJourneyUtc;

		ParamDataActivateTenDaysCt(String sTransCode, DateMidnight dtJourneyUtc) {
			super(false, "EShopActivateCTIdentity");
			this.sTransCode = sTransCode;
			this.dtJourneyUtc = dtJourneyUtc;
		}

		/**
		 * Sends the ticket code and the journey day as a date to ActivateTenDaysCT.
		 */
		@Override
		IpwsCommon$IpwsParamSession CreateGetIdentityParam() {
			try {
				JSONObject request = new JSONObject();
				request.put("sTransCode", sTransCode);
				request.put("dtJourney", IpwsUtils.convertDateToJSON(dtJourneyUtc));
				return new IpwsCommon$IpwsParamSessionSimple(0, "ActivateTenDaysCT", request) {
					@Override
					protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject response) throws JSONException {
						return new IpwsBuyProcess$IpwsIdentityData(JSONUtils.optJSONObjectNotNull(response, "d"));
					}
				};
			} catch (JSONException e) {
				throw new Exceptions$NotImplementedException(e);
			}
		}
	}

	private class ParamDataCdBike extends ParamDataTicketBase
	{
		public final IpwsCdBike$IpwsCdBikeRequest request;

		ParamDataCdBike(IpwsCdBike$IpwsCdBikeRequest request) {
			super(false, "EShopCdBikeIdentity");
			this.request = request;
		}

		/**
		 * Wraps the bike request as "oRequest" for ProcessCdBike; payment validation comes from
		 * ParamDataTicketBase.
		 */
		@Override
		IpwsCommon$IpwsParamSession CreateGetIdentityParam() {
			JSONObject jRequest;
			try {
				jRequest = new JSONObject().put("oRequest", request.createJSON());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			return new IpwsCommon$IpwsParamSessionSimple(3, "ProcessCdBike", jRequest) {
				@Override
				protected IpwsBuyProcess$IpwsIdentityData parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject response) throws JSONException {
					return new IpwsBuyProcess$IpwsIdentityData(JSONUtils.optJSONObjectNotNull(response, "d"));
				}
			};
		}
	}
}
