/*
 * Runs the credit top-up screen as a chain of three background tasks whose results arrive in
 * onTaskCompleted: loading the recharge data, pricing the chosen amount, and starting the payment.
 * rechargeData gates all input and priceData gates the pay button. Any change of amount or
 * discount code clears or replaces the price and requests a new one. The amount is kept in whole
 * CZK and multiplied by 100 for requests and price texts. rechargeData, priceData and amountKc go
 * into the instance state, and onCreate resumes at the first step still missing.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCAPriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCARechargeData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsDiscountsInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNaKlikList;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonStartParam;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonStartResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.BpDiscountCodesView;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpCdCreditRechargeActivityBinding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-up of the customer account credit. Loads the limits, agreements, saved cards and discount
 * settings (GetCARechargeData), lets the user pick the amount (minus/plus in steps, or typed in),
 * prices it (GetCAPrice, which also applies discount codes) and starts the payment
 * (PaymentCommonStart), which continues on the payment gateway page in BpPayActivity ("ca").
 */
public class BpCdCreditRechargeActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, EnterTextDialog.OnEnterTextDialogDone {
	/**
	 * These task names route results in onTaskCompleted, which throws for any other name.
	 */
	private static final String TASK_GET_RECHARGE_DATA = "TASK_GET_RECHARGE_DATA";
	private static final String TASK_GET_PRICE = "TASK_GET_PRICE";
	private static final String TASK_PAYMENT_START = "TASK_PAYMENT_START";
	private static final String DIALOG_AMOUNT = "DIALOG_AMOUNT";
	/**
	 * These request codes tell apart the results of the card list and the QR scanner in
	 * onActivityResult.
	 */
	private static final int REQUEST_NAKLIK_LIST = 517;
	private static final int REQUEST_SCAN_QR = 534;
	// The amount changes by 100 CZK per minus/plus tap.
	private static final int AMOUNT_STEP_KC = 100;

	private GlobalContext gct;
	private BpCdCreditRechargeActivityBinding views;

	private IpwsBuyProcess$IpwsCARechargeData rechargeData;
	private IpwsBuyProcess$IpwsCAPriceData priceData;
	/**
	 * -1 means no amount has been chosen yet; the first recharge data load replaces it with the
	 * minimum.
	 */
	private int amountKc = -1;

	public static Intent createIntent(Context context) {
		return new Intent(context, BpCdCreditRechargeActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gct = GlobalContext.get();
		views = BpCdCreditRechargeActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		setTitle(getString(R.string.bp_cd_credit_recharge_title));
		views.bpStepsView.setVisibility(View.GONE);
		views.rootEshopCartMessages.setVisibility(View.GONE);

		// Paying by the credit itself makes no sense here.
		views.paymentMethodsView.getRoot().init(true, () -> {
			// The card list opens only when rechargeData is loaded, because it needs
			// rechargeData.oNaKlik, and only while no task is running.
			if (rechargeData != null && !getTaskHandler().containsAnyTask())
				startActivityForResult(BpNaklikCardListActivity.createIntent(this, rechargeData.oNaKlik), REQUEST_NAKLIK_LIST);
		});
		views.discountCodesView.getRoot().init(new BpDiscountCodesView.IBpDiscountCodesCallbacks() {
			@Override
			public void onScanQrCode() {
				if (!getTaskHandler().containsAnyTask())
					startActivityForResult(QRCodeScanActivity.createIntent(BpCdCreditRechargeActivity.this, getString(R.string.discount_codes_scan_qr_title),
							getString(R.string.discount_codes_scan_qr_code_toast), "DiscountQrScanner"), REQUEST_SCAN_QR);
			}

			@Override
			public void onUseDiscountCode(String code) {
				// Prices again, with the new code added to the codes the view already holds.
				executeGetPrice(code);
			}
		}, true);

		// Taps go through setAmountKc, which clamps the value to the range. At the maximum, a plus
		// tap changes nothing and sends no request.
		views.btnMinus.setOnClickListener(v -> setAmountKc(amountKc - AMOUNT_STEP_KC));
		views.btnPlus.setOnClickListener(v -> setAmountKc(amountKc + AMOUNT_STEP_KC));
		views.btnAmount.setOnClickListener(v -> {
			// Does nothing until the limits are known, since the prompt text shows the allowed
			// range from rechargeData.
			if (rechargeData == null) return;
			EnterTextDialog.show(getFragmentManagerForDialogs(), null, DIALOG_AMOUNT, DIALOG_AMOUNT, getString(R.string.bp_cd_credit_recharge_title),
					getString(R.string.bp_cd_credit_recharge_amount_prompt).replace("^d^", StringUtils.getPriceText(this, rechargeData.iMinAmount) + " - " + StringUtils.getPriceText(this, rechargeData.iMaxAmount)),
					"", String.valueOf(amountKc), false, InputType.TYPE_CLASS_NUMBER, null);
		});
		views.btnPay.setOnClickListener(v -> onPayClick());

		// After a restore, the views are set up again from the saved data. The discount codes come
		// from priceData when it exists, because it holds the codes applied by the last pricing.
		if (savedInstanceState != null) {
			rechargeData = savedInstanceState.getParcelable("rechargeData");
			priceData = savedInstanceState.getParcelable("priceData");
			amountKc = savedInstanceState.getInt("amountKc", -1);
			if (rechargeData != null) {
				views.agreementsView.getRoot().setup(rechargeData.aoAgreements, false);
				views.paymentMethodsView.getRoot().setup(rechargeData.oNaKlik, -1, 0);
				views.discountCodesView.getRoot().setup(priceData != null ? priceData.oDiscountsInfo : rechargeData.oDiscountsInfo, false);
			}
		}
		refreshGui();
		// No recharge data means a full load; recharge data without a price means only a new
		// pricing.
		if (rechargeData == null) executeGetRechargeData();
		else if (priceData == null) executeGetPrice(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("rechargeData", rechargeData);
		outState.putParcelable("priceData", priceData);
		outState.putInt("amountKc", amountKc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_NAKLIK_LIST:
				if (resultCode == RESULT_OK && rechargeData != null) {
					IpwsBuyProcess$IpwsNaKlikList naKlik = (IpwsBuyProcess$IpwsNaKlikList)ActivityUtils.getResultParcelable(data);
					// A null result keeps the previous rechargeData and passes true to
					// setHideNaklik.
					if (naKlik != null) rechargeData = rechargeData.cloneWtNaklik(naKlik);
					views.paymentMethodsView.getRoot().setHideNaklik(naKlik == null);
					refreshGui();
				}
				break;
			case REQUEST_SCAN_QR:
				if (resultCode == RESULT_OK) {
					QRCodeScanActivity.QRCodeScanActivityResult scanResult = (QRCodeScanActivity.QRCodeScanActivityResult)ActivityUtils.getResultParcelable(data);
					// Applied through post, so the view receives the code on a later pass of the
					// main thread rather than inside onActivityResult.
					views.discountCodesView.getRoot().post(() -> views.discountCodesView.getRoot().setScannedQrCode(scanResult.qrCodeContent));
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onEnterTextDialogDone(String id, boolean canceled, String text, Bundle extras) {
		if (DIALOG_AMOUNT.equals(id)) {
			if (!canceled) {
				try {
					// Out-of-range numbers are clamped, so a value above the maximum becomes the
					// maximum. Text that is not an integer, such as an empty string or "12,5",
					// shows the prompt with the range as an error.
					setAmountKc(Integer.parseInt(text.trim()));
				} catch (NumberFormatException ex) {
					getSimpleDialogs().showErrorMsg(getString(R.string.bp_cd_credit_recharge_amount_prompt).replace("^d^",
							StringUtils.getPriceText(this, rechargeData.iMinAmount) + " - " + StringUtils.getPriceText(this, rechargeData.iMaxAmount)));
				}
			}
		}
		else throw new Exceptions$NotImplementedException();
	}

	@Override
	public String getOptTrackScreenName() {
		return "EShopCARecharge";
	}

	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle optParams) {
		switch (taskName) {
			case TASK_GET_RECHARGE_DATA:
				if (taskResult.isValidResult()) {
					rechargeData = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsCARechargeData>)taskResult).getValue();
					views.agreementsView.getRoot().setup(rechargeData.aoAgreements, false);
					views.paymentMethodsView.getRoot().setup(rechargeData.oNaKlik, -1, 0);
					views.discountCodesView.getRoot().setup(rechargeData.oDiscountsInfo, false);
					// Starts at the minimum amount; a typed-in amount survives a reload.
					amountKc = clampAmountKc(amountKc < 0 ? rechargeData.getIMinAmountKc() : amountKc);
					refreshGui();
					// Prices the amount right away, so the pay button becomes usable once that
					// price arrives.
					executeGetPrice(null);
				}
				else {
					// rechargeData is still null here, so refreshGui leaves the loading view
					// showing behind the error.
					refreshGui();
					getSimpleDialogs().showErrorMsg(gct, taskResult, true);
				}
				break;
			case TASK_GET_PRICE:
				if (taskResult.isValidResult()) {
					priceData = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsCAPriceData>)taskResult).getValue();
					views.discountCodesView.getRoot().setup(priceData.oDiscountsInfo, false);
				}
				else {
					// A failed pricing clears the price, which keeps the pay button disabled until
					// a later pricing succeeds.
					priceData = null;
					getSimpleDialogs().showErrorMsg(gct, taskResult, false);
				}
				refreshGui();
				break;
			case TASK_PAYMENT_START:
				// Closes the progress dialog opened by onPayClick before either outcome is
				// handled.
				getSimpleDialogs().hideProgressDialog();
				if (taskResult.isValidResult()) {
					IpwsBuyProcess$IpwsPaymentCommonStartParam param = (IpwsBuyProcess$IpwsPaymentCommonStartParam)taskResult.getParam();
					IpwsBuyProcess$IpwsPaymentCommonStartResult result = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsPaymentCommonStartResult>)taskResult).getValue();
					// The payment method is stored from the request parameter, not from the
					// result.
					gct.getCommonDb().setLastPaymentMethod(param.iPaymentMethod);
					// Without a URL there is no page to open, so only an error is shown and the
					// current data stays.
					if (!TextUtils.isEmpty(result.sUrl)) {
						startActivity(BpPayActivity.createIntent(this, Uri.parse(result.sUrl), BpPayActivity.PaymentPst.ca, false, false));
						// Coming back here starts a fresh recharge.
						rechargeData = null;
						priceData = null;
						executeGetRechargeData();
					}
					else getSimpleDialogs().showErrorMsg(getString(R.string.err_unknown_error));
				}
				else getSimpleDialogs().showErrorMsg(gct, taskResult, false);
				break;
			default:
				throw new Exceptions$NotImplementedException();
		}
	}

	private void onPayClick() {
		// Does nothing until both data and price exist, and while any task runs, which also stops
		// a second tap from starting a second payment.
		if (rechargeData == null || priceData == null || getTaskHandler().containsAnyTask()) return;
		// A non-zero string resource id is an error from the agreement checks; 0 means they pass.
		int errMsgId = views.agreementsView.getRoot().getValidationErrMsgRidIfAny();
		if (errMsgId != 0) {
			getSimpleDialogs().showErrorMsg(getString(errMsgId));
			return;
		}
		// The amount sent is priceData.iPriceHal from the last successful pricing, together with
		// the discounts the view holds.
		IpwsBuyProcess$IpwsPaymentCommonStartParam param = new IpwsBuyProcess$IpwsPaymentCommonStartParam(null,
				views.agreementsView.getRoot().createJsonCheckedAgreementsForIpws(),
				views.paymentMethodsView.getRoot().getPaymentMethodSelected(), null, "", false, priceData.iPriceHal,
				views.discountCodesView.getRoot().getDiscountsInfo());
		getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
		getTaskHandler().executeTask(TASK_PAYMENT_START, param, null, false);
	}

	private int clampAmountKc(int kc) {
		// Bounds the value to the range from rechargeData: with limits 200 and 5000, 150 gives
		// 200, 6000 gives 5000, and 300 stays 300.
		return Math.max(rechargeData.getIMinAmountKc(), Math.min(rechargeData.getIMaxAmountKc(), kc));
	}

	private void setAmountKc(int kc) {
		if (rechargeData == null) return;
		kc = clampAmountKc(kc);
		// A clamp that returns the current amount changes nothing and sends no request. Otherwise
		// the old price is dropped before the new one is requested.
		if (kc != amountKc) {
			amountKc = kc;
			priceData = null;
			refreshGui();
			executeGetPrice(null);
		}
	}

	private void executeGetRechargeData() {
		// The result is parsed from the "d" object of the response JSON.
		getTaskHandler().executeTask(TASK_GET_RECHARGE_DATA, new IpwsCommon$IpwsParamSessionSimple(3, "GetCARechargeData", new JSONObject()) {
			@Override
			protected IpwsBuyProcess$IpwsCARechargeData parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
				return new IpwsBuyProcess$IpwsCARechargeData(JSONUtils.optJSONObjectNotNull(json, "d"));
			}
		}, null, false);
	}

	/**
	 * Prices the current amount, with the discount codes applied so far and optCode (a new code)
	 * if given.
	 */
	private void executeGetPrice(String optCode) {
		if (rechargeData == null) return;
		// Cancels a pending pricing first, so a reply for an older amount or code cannot overwrite
		// the new one.
		getTaskHandler().cancelTask(TASK_GET_PRICE);
		try {
			JSONObject request = new JSONObject();
			// Sent in hundredths: 300 CZK gives 30000.
			request.put("iAmount", amountKc * 100);
			IpwsBuyProcess$IpwsDiscountsInfo discountsInfo = views.discountCodesView.getRoot().getDiscountsInfo();
			// The view's discounts are sent back as the JSON they were received as.
			if (discountsInfo != null) request.put("oDiscountsInfo", new JSONObject(discountsInfo.origJson));
			if (!TextUtils.isEmpty(optCode)) request.put("sCode", optCode);
			getTaskHandler().executeTask(TASK_GET_PRICE, new IpwsCommon$IpwsParamSessionSimple(3, "GetCAPrice", request) {
				@Override
				protected IpwsBuyProcess$IpwsCAPriceData parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
					return new IpwsBuyProcess$IpwsCAPriceData(JSONUtils.optJSONObjectNotNull(json, "d"));
				}
			}, null, false);
		} catch (JSONException ex) {
			// A JSONException from put or from parsing origJson is rethrown as an unchecked
			// exception.
			throw new Exceptions$NotImplementedException(ex);
		}
		// Runs after the task is started, so refreshGui sees TASK_GET_PRICE and disables the pay
		// button.
		refreshGui();
	}

	private void refreshGui() {
		// Without recharge data only the loading view is shown, and the code below, which reads
		// rechargeData, is skipped.
		boolean loaded = rechargeData != null;
		views.loadingView.setVisibility(loaded ? View.GONE : View.VISIBLE);
		views.contentRoot.setVisibility(loaded ? View.VISIBLE : View.GONE);
		if (!loaded) return;

		views.btnAmount.setText(StringUtils.getPriceText(this, amountKc * 100));
		// Minus and plus are disabled at the bounds of the range.
		views.btnMinus.setEnabled(amountKc > rechargeData.getIMinAmountKc());
		views.btnPlus.setEnabled(amountKc < rechargeData.getIMaxAmountKc());
		// Pay needs a price and no pricing in progress. Its label shows that price, or the loading
		// text while there is none.
		views.btnPay.setEnabled(priceData != null && !getTaskHandler().containsTask(TASK_GET_PRICE));
		views.btnPay.setText(priceData != null ? getString(R.string.bp_identity_pay_x).replace("^d^", StringUtils.getPriceText(this, priceData.iPriceHal)) : getString(R.string.loading));
	}
}
