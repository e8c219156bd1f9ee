/*
 * Hosts a web payment page in a WebView and turns the page's return into app state. Navigation to
 * a URL starting with finishSchema becomes a finish intent, and other non-http(s) schemes are
 * handed to external apps. A finish URI whose host contains "paymentfinish" first runs
 * TASK_PAYMENT_COMMON_FINISH to get a result URL; any other finish URI goes straight to
 * finishWithUri, which reads the transaction code and starts one of three fetch tasks picked by
 * PaymentPst. onTaskCompleted stores the fetched record, sends e-commerce analytics and opens
 * MainActivity, while failures show a PromptDialog whose ident decides where onPromptDialogDone
 * goes next.
 */
package com.bellenor.cd.app.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCARechargeRecord;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonFinishParam;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonFinishResult;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsError;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKProductRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsCreateTicketsForTransCodesParam;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketsHistory;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.Analytics;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BpPayActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, PromptDialog.OnPromptDialogDone {

	private static final String TAG = BpPayActivity.class.getSimpleName();
	/**
	 * One tag is shared by every error dialog, so showing a new one replaces the old and onCreate
	 * can find it again after recreation.
	 */
	private static final String DIALOG_TAG = TAG + ".DIALOG_TAG";
	
	private WebView webview;
	private ProgressBar progressBarHorizontal;
	private View loadingView;
	
	private GlobalContext gct;
    /**
     * Loaded from resources in onCreate. handleUrl matches it as a prefix of the whole URL, while
     * handlePaymentFinishIntentIfCan compares it with the intent's scheme.
     */
    private String finishSchema;
	
    /**
     * Last dialog shown. It is passed back into PromptDialog.show, restored by tag in onCreate and
     * cleared in onPromptDialogDone.
     */
    private PromptDialog errorDialog;
    
    
    /**
     * The payment type is stored by enum name so onCreate can read it back with valueOf.
     * isAdmission only changes the title when the type is tck.
     */
    public static Intent createIntent(Context context, Uri url, PaymentPst paymentPst, boolean dontShowToastLoadingGate, boolean isAdmission) {
		return new Intent(context, BpPayActivity.class)
			.setData(url)
			.putExtra("paymentPst", paymentPst.name())
			.putExtra("isStartedFromMujVlak", true)
			.putExtra("dontShowToastLoadingGate", dontShowToastLoadingGate)
			.putExtra("isAdmission", isAdmission);
	}
	
	
	// Create, Save,Restore...
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bp_pay_activity);
		
		webview = (WebView)findViewById(R.id.web_view);
		progressBarHorizontal = (ProgressBar)findViewById(R.id.progress_bar_horizontal);
		loadingView = findViewById(R.id.loading_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		gct = GlobalContext.get();
		finishSchema = getString(R.string.url_schema_for_payments);
		
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);
		
		
		webview.setWebViewClient(new WebViewClient() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each overload acts only on the API levels it serves, so a URL reaches handleUrl
				// once per navigation.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					LogUtils.i(TAG, "shouldOverrideUrlLoading - url: " + url);
					return handleUrl(view, Uri.parse(url));
				}
				else {
					return false;
				}
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					LogUtils.i(TAG, "shouldOverrideUrlLoading - request: " + request.getUrl());
					return handleUrl(view, request.getUrl());
				}
				else {
					return false;
				}
			}
			
			// Returns true when the WebView must not load the URL itself. Example: a "tel:" link
			// is sent to an external app, and if no app resolves it, false lets the WebView try
			// it.
			boolean handleUrl(WebView view, Uri uri) {
				String url = uri.toString();
					
				if (url.startsWith(finishSchema)) {
					// The URI is wrapped as intent data so it takes the same path as a finish
					// intent arriving through onNewIntent, including the deferral when fragments
					// cannot be committed.
					callHandlePaymentFinishIntentIfCanWithNewIntent(new Intent(null, uri));
					return true;
				}
				else if (!url.startsWith("http://") && !url.startsWith("https://")) {
					try {
				        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				        intent.addCategory(Intent.CATEGORY_BROWSABLE);
				        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes the start fail when only a
				        // browser would handle the URI, which lands in the catch below.
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
				        startActivity(intent);
				        return true;
				    }
				    catch (ActivityNotFoundException e) {
				        return false;
				    }
				}

				return false;
			}
		});
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				// Values 0 to 99 show the bar. 100 (load complete) or anything out of range hides
				// it.
				if (newProgress >= 0 && newProgress < 100) {
					progressBarHorizontal.setVisibility(View.VISIBLE);
					progressBarHorizontal.setProgress(newProgress);
				}
				else {
					progressBarHorizontal.setVisibility(View.GONE);
				}
			}
			
		});
		
		
		// A dialog left over from before recreation means a finish was already being handled, so
		// the page is not reloaded and only the loading view stays behind the dialog.
		errorDialog = (PromptDialog)getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		if (errorDialog != null) {
			webview.setVisibility(View.GONE);
			progressBarHorizontal.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
		else {
			// A launch intent that already carries the finish scheme skips the web page entirely.
			if (!handlePaymentFinishIntentIfCan(getIntent())) {
				// A missing extra defaults to tck. Any other value must be an enum name as written
				// by createIntent, or valueOf throws.
				PaymentPst paymentPst = PaymentPst.valueOf(getIntent().getExtras().getString("paymentPst", PaymentPst.tck.name()));

				int titleResId;
				switch (paymentPst) {
				case ca:
					titleResId = R.string.bp_cd_credit_recharge_title;
					break;
				case ik:
					titleResId = R.string.ikapp_activity_title;
					break;
				case tck:
				default:
					titleResId = getIntent().getBooleanExtra("isAdmission", false) ? R.string.side_buy_admission_activity_title : R.string.bp_buy_ticket;
					break;
				}
				getSupportActionBar().setTitle(titleResId);

				webview.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);

				// A fresh start loads the intent's data URL. After recreation, only the last URL
				// saved in onSaveInstanceState is reloaded.
				if (savedInstanceState == null) {
					String url = getIntent().getData().toString();
					webview.loadUrl(url);

					if (!getIntent().getBooleanExtra("dontShowToastLoadingGate", false)) {
						Toast.makeText(this, R.string.bp_pay_loading, Toast.LENGTH_LONG).show();
					}
				}
				else {
					webview.loadUrl(savedInstanceState.getString("url"));
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		callHandlePaymentFinishIntentIfCanWithNewIntent(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", webview.getUrl());
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while any task is running, so the activity stays until the pending
		// result arrives.
		if (canGoBackNow()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (canGoBackNow()) {
				finish();
			}
			// Home is consumed even when blocked, so the base class never navigates up during a
			// task.
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean canSyncTicketsIfNeeded() {
		return false;
	}

	@Override
	public String getOptTrackScreenName() {
		return "EShopPayment";
	}
	
	
	/**
	 * Handling may show a dialog, so if fragment transactions cannot be committed yet, the same
	 * call is queued as a pending task and retried later.
	 */
	private void callHandlePaymentFinishIntentIfCanWithNewIntent(final Intent intent) {
		if (!isReadyToCommitFragments()) {
			addPendingTask(() -> callHandlePaymentFinishIntentIfCanWithNewIntent(intent));
		}
		else {
			// Only a real finish intent replaces the current one. A recreated activity then
			// re-runs finish handling from onCreate instead of reloading the payment page.
			if (handlePaymentFinishIntentIfCan(intent)) {
				setIntent(intent);
			}
		}
	}
	
	private boolean handlePaymentFinishIntentIfCan(Intent intent) {
		if (EqualsUtils.equalsCheckNull(intent.getScheme(), finishSchema)) {
			// Stops and hides the page and shows the loading view while the result is processed.
			webview.stopLoading();
			webview.setVisibility(View.GONE);
			progressBarHorizontal.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);

			Uri uri = intent.getData();
			String host = uri.getHost();
			
			// A missing "pst" becomes "", which falls to the tck default below.
			String pst = uri.getQueryParameter("pst");
			if (pst == null) {
				pst = "";
			}
			
			PaymentPst paymentPst;
			int titleResId;
			switch (pst) {
			case "ca":
				paymentPst = PaymentPst.ca;
				titleResId = R.string.bp_cd_credit_recharge_title;
				break;
			case "ik":
				paymentPst = PaymentPst.ik;
				titleResId = R.string.ikapp_activity_title;
				break;
			case "tck":
			default:
				paymentPst = PaymentPst.tck;
				titleResId = getIntent().getBooleanExtra("isAdmission", false) ? R.string.side_buy_admission_activity_title : R.string.bp_buy_ticket;
				break;
			}
			getSupportActionBar().setTitle(titleResId);
			
			if (host.contains("paymentfinish")) {
				String[] sOrderAndTrans = uri.toString().split("\\?");

				if (sOrderAndTrans.length < 2) {
					// With no query at all there is nothing to send, so a generic error marked
					// "(1)" is shown and closes the activity when dismissed.
					errorDialog = PromptDialog.show(getSupportFragmentManager(), errorDialog, DIALOG_TAG, 
							"DIALOG_ERROR_DEFAULT", "", getString(R.string.err_unknown_error) + " (1)", true);
				}
				else {
					Bundle bundle = new Bundle();
					// The payment type travels in the task bundle because onTaskCompleted can only
					// recover it from there.
					bundle.putString("PaymentPst", paymentPst.toString());
					
					getTaskHandler().executeTask("TASK_PAYMENT_COMMON_FINISH", 
							new IpwsBuyProcess$IpwsPaymentCommonFinishParam(sOrderAndTrans[1]), bundle, false);
				}
			}
			else {
				// Other hosts already carry "tr" or "msg" in their own query.
				finishWithUri(uri, paymentPst);
			}

			return true;
		}
		return false;
	}
	
	@Override
	public void onTaskCompleted(String taskIdent, TaskInterfaces$ITaskResult result, Bundle bundle) {
		if (taskIdent.equals("TASK_PAYMENT_COMMON_FINISH")) {
			PaymentPst paymentPst = PaymentPst.valueOf(bundle.getString("PaymentPst"));
			
			if (result.isValidResult()) {
				final IpwsBuyProcess$IpwsPaymentCommonFinishResult r = (IpwsBuyProcess$IpwsPaymentCommonFinishResult)((IpwsCommon$IpwsResultSession)result).getValue();

				// The server's result URL goes through the same finishWithUri path as a direct
				// finish URI.
				finishWithUri(Uri.parse(r.sResultUrl), paymentPst);
			}
			else {
				CharSequence msg = result.getError().getDecoratedMsg(GlobalContext.get());
				
				// For tickets, errors that are not IPWS errors get a hint to check e-mail
				// appended, while IPWS errors keep their own message.
				if (paymentPst == PaymentPst.tck && !IpwsCommon$IpwsError.isIpwsError(result.getError())) {
					msg= TextUtils.concat(msg, "\n\n", getString(R.string.bp_pay_check_email_for_ticket));
				}
				errorDialog = PromptDialog.show(getSupportFragmentManager(), errorDialog, DIALOG_TAG, 
						"DIALOG_ERROR_DEFAULT", "", msg, true, false, false, null);
			}
		}
		else if (taskIdent.equals("TASK_CREATE_TICKETS_FOR_TRANS_CODES") ||
				taskIdent.equals("TASK_GET_SOLD_RECHARGE_RECORD") ||
				taskIdent.equals("TASK_GET_SOLD_IK_RECORD")) {

			PaymentPst paymentPst;
			// Maps each fetch task back to its payment type. The outer condition keeps the default
			// unreachable.
			switch (taskIdent) {
			case "TASK_CREATE_TICKETS_FOR_TRANS_CODES":
				paymentPst = PaymentPst.tck;
				break;
			case "TASK_GET_SOLD_RECHARGE_RECORD":
				paymentPst = PaymentPst.ca;
				break;
			case "TASK_GET_SOLD_IK_RECORD":
				paymentPst = PaymentPst.ik;
				break;
			default:
				throw new Exceptions$NotImplementedException();
			}
			
			if (result.isValidResult()) {
				IpwsCommon$IpwsResultSession r = (IpwsCommon$IpwsResultSession)result;
				
				// Collected during the switch and sent only after the records are stored and
				// MainActivity has been started.
				ArrayList<Analytics.ECommerceDataWrp> eCommerceSessions = new ArrayList<>();
				
				switch (paymentPst) {
				case ca:
					// The task ident decides which record type to expect.
					IpwsBuyProcess$IpwsCARechargeRecord rCa = (IpwsBuyProcess$IpwsCARechargeRecord)r.getValue();
					gct.getCommonDb().setUserAccountDataInfoIfCan(rCa.oUserAccountDataInfo, r.loginEmail);
					
					if (!TextUtils.isEmpty(rCa.sConfirmationCartId)) {
						gct.getCommonDb().setConfirmationCartId(rCa.sConfirmationCartId);
					}

					// Recharges have no route or travel dates, so empty names and the minimum date
					// are used. The category is the first item's class, or "" when there are no
					// items.
					eCommerceSessions.add(new Analytics.ECommerceDataWrp(rCa.oCommerce, "ca_recharge", "", "", 
							TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC,
							rCa.oCommerce.aoItems.size() > 0 ? rCa.oCommerce.aoItems.get(0).sClass : ""));
					
					startActivity(MainActivity.createIntent(this, 1, 0, null, 3));
					break;
				case ik:
					IpwsInkarta$IpwsIKProductRecord rIk = (IpwsInkarta$IpwsIKProductRecord)r.getValue();
					gct.getCommonDb().setIkMustSyncState(true, true, false);
					
					if (!TextUtils.isEmpty(rIk.sConfirmationCartId)) {
						gct.getCommonDb().setConfirmationCartId(rIk.sConfirmationCartId);
					}
					
					eCommerceSessions.add(new Analytics.ECommerceDataWrp(rIk.oCommerce, rIk.sText, "", "", 
							TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC,
							rIk.oCommerce.aoItems.size() > 0 ? rIk.oCommerce.aoItems.get(0).sClass : ""));
				
					startActivity(MainActivity.createIntent(this, 1, 0, null, 5));
					
					break;
				case tck:
					IpwsTickets$IpwsTicketsHistory rTk = (IpwsTickets$IpwsTicketsHistory)r.getValue();
					// Stores the returned history under the session's login e-mail.
					gct.getTicketsDb().setTicketsHistory(rTk, r.loginEmail, true);

					// Sends one analytics entry per created ticket.
					for (IpwsTickets$IpwsTicketRecord record : rTk.aoCreated) {
						eCommerceSessions.add(new Analytics.ECommerceDataWrp(record.oCommerce, record.sDocName, 
								record.oFrom.getFullName(), record.oTo.getFullName(), record.dtDate, record.dtValidToDate,
								record.oCommerce.aoItems.size() > 0 ? record.oCommerce.aoItems.get(0).sClass : ""));
					}
					
					
					// Passengers recorded at payment start win over those in the saved price
					// request. Example: a start list [A, B] with a request holding [A] replaces
					// the request with a copy holding [A, B]. A null or empty start list leaves
					// the request as it is.
					ImmutableList lastPassengersPaymentStart = gct.getCommonDb().getLastPassengersPaymentStart();
					IpwsBuyProcess$IpwsPriceRequest priceRequest = gct.getCommonDb().getPriceRequest();
					
					if (lastPassengersPaymentStart != null && lastPassengersPaymentStart.size() > 0 &&
							priceRequest != null && !EqualsUtils.itemsEqual(priceRequest.aoPassengers, lastPassengersPaymentStart)) {
						gct.getCommonDb().setPriceRequest(priceRequest.cloneWith(lastPassengersPaymentStart));
					}
			    	
			    	// Cleared after each ticket payment so the next payment does not reuse this
			    	// list.
			    	gct.getCommonDb().setLastPassengersPaymentStart(null);
			    	
					// The second argument is 1 when asRetCreated is empty and 2 otherwise. The
					// created tickets are passed as a copy, or null when none were created.
					startActivity(MainActivity.createIntent(this, 4, rTk.asRetCreated.isEmpty() ? 1 : 2,
							!rTk.aoCreated.isEmpty() ? new ArrayList<>(rTk.aoCreated) : null));
					break;
				default:
					throw new Exceptions$NotImplementedException();
				}
				
				for (Analytics.ECommerceDataWrp eCommerceSession : eCommerceSessions) {
					gct.getAnalytics().sendECommerceData(eCommerceSession);
				}
			}
			else {
				CharSequence msg = result.getError().getDecoratedMsg(GlobalContext.get());
				
				if (paymentPst == PaymentPst.tck && !IpwsCommon$IpwsError.isIpwsError(result.getError())) {
					msg= TextUtils.concat(msg, "\n\n", getString(R.string.bp_pay_check_email_for_ticket));
				}
				
				// The ident picks what happens after dismissal: a ticket failure opens the tickets
				// screen, a recharge failure opens the profile, and an IK failure only closes the
				// activity.
				String dialogIdent = "DIALOG_ERROR_DEFAULT";
				if (taskIdent.equals("TASK_CREATE_TICKETS_FOR_TRANS_CODES") || taskIdent.equals("TASK_GET_SOLD_RECHARGE_RECORD")) {
					switch (paymentPst) {
					case ca:
						dialogIdent = "DIALOG_ID_ERROR_SHOW_PROFILE";
						break;
					case tck:
					default:
						dialogIdent = "DIALOG_ERROR_SHOW_TICKETS";
						break;
					}
				}
				
				errorDialog = PromptDialog.show(getSupportFragmentManager(), errorDialog, DIALOG_TAG, 
						dialogIdent, "", msg, true, false, false, null);
			}
		}
		else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	@Override
	public void onPromptDialogDone(String dialogIdent, boolean isCanceled, Bundle bundle) {
		// Every known ident clears errorDialog and finishes, some also open a MainActivity screen,
		// and an unknown ident throws.
		if (dialogIdent.equals("DIALOG_ERROR_DEFAULT")) {
			errorDialog = null;
			finish();
		}
		else if (dialogIdent.equals("DIALOG_ERROR_SHOW_TICKETS")) {
			errorDialog = null;
			finish();
			startActivity(MainActivity.createIntent(this, 4));
		}
		else if (dialogIdent.equals("DIALOG_ID_ERROR_SHOW_PROFILE")) {
			errorDialog = null;
			finish();
			startActivity(MainActivity.createIntent(this, 1, 0, null, 2));
		}
		else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	/**
	 * Used by both back and home, so any queued or running task blocks leaving.
	 */
	private boolean canGoBackNow() {
		return !getTaskHandler().containsAnyTask(); 
	}
	
	private void finishWithUri(Uri uri, PaymentPst paymentPst) {
		// A non-empty transaction code "tr" means the payment result can be fetched. Otherwise the
		// URI's message is shown as an error.
		String trCode = uri.getQueryParameter("tr");
		
		if (!TextUtils.isEmpty(trCode)) {

			switch (paymentPst) {
			case tck:
				// The containsTask guard keeps a repeated finish, for example from onCreate and
				// onNewIntent, from starting a second fetch for the same code.
				if (!getTaskHandler().containsTask("TASK_CREATE_TICKETS_FOR_TRANS_CODES")) {
					// The second code "rettr" is optional and sent as "" when absent.
					String retTrCode = uri.getQueryParameter("rettr");
					if (retTrCode == null) {
						retTrCode = "";
					}

					IpwsTickets$IpwsCreateTicketsForTransCodesParam param = new IpwsTickets$IpwsCreateTicketsForTransCodesParam(
							gct.getTicketsDb().createSynchronizeTicketsParam(), trCode, retTrCode);

					getTaskHandler().executeTask("TASK_CREATE_TICKETS_FOR_TRANS_CODES", param, null, false);
				}
				break;
			case ca:
				if (!getTaskHandler().containsTask("TASK_GET_SOLD_RECHARGE_RECORD")) {
					try {
						// This parameter calls the "GetSoldRechargeRecord" method with body
						// {"sTransCode": trCode} and builds the record from the response's "d"
						// object.
						IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(0, "GetSoldRechargeRecord",
								new JSONObject().put("sTransCode", trCode)) {

							@Override
							protected IpwsBuyProcess$IpwsCARechargeRecord parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task,
									JSONObject j) throws JSONException {
								return new IpwsBuyProcess$IpwsCARechargeRecord(JSONUtils.optJSONObjectNotNull(j, "d"));
							}
						};

						getTaskHandler().executeTask("TASK_GET_SOLD_RECHARGE_RECORD", param, null, false);
					}
					catch (JSONException ex) {
						// org.json's put with a non-null key and a String value does not throw, so
						// this branch only converts the checked exception.
						throw new Exceptions$NotImplementedException();
					}
				}
				break;
			case ik:
				if (!getTaskHandler().containsTask("TASK_GET_SOLD_IK_RECORD")) {
					try {
						// Same request shape as the recharge case, but calling "GetSoldIKRecord"
						// and parsing an IK product record.
						IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(0, "GetSoldIKRecord",
								new JSONObject().put("sTransCode", trCode)) {

							@Override
							protected IpwsInkarta$IpwsIKProductRecord parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task,
									JSONObject j) throws JSONException {
								return new IpwsInkarta$IpwsIKProductRecord(JSONUtils.optJSONObjectNotNull(j, "d"));
							}
						};

						getTaskHandler().executeTask("TASK_GET_SOLD_IK_RECORD", param, null, false);
					}
					catch (JSONException ex) {
						throw new Exceptions$NotImplementedException();
					}
				}
				break;
			}
		}
		else {
			// Android's getQueryParameter does not turn "+" into a space, so "+" is rewritten to
			// "%20" first. Example: "Payment+failed" decodes to "Payment failed".
			String msg = Uri.parse(uri.toString().replace("+", "%20")).getQueryParameter("msg");
			// An empty message falls back to the generic error, with the e-mail hint added for
			// tickets. Otherwise the server text is wrapped as an IPWS error to get its decorated
			// form.
			CharSequence msgToShow = TextUtils.isEmpty(msg) ? getString(R.string.err_unknown_error) + 
					(paymentPst == PaymentPst.tck ? ("\n\n" + getString(R.string.bp_pay_check_email_for_ticket)) : "") :
					IpwsCommon$IpwsError.create(msg, gct, "", "").getDecoratedMsg(gct);
			errorDialog = PromptDialog.show(getSupportFragmentManager(), errorDialog, DIALOG_TAG, 
					"DIALOG_ERROR_DEFAULT", "", msgToShow, true, false, false, null);
		}
	}
	

	
	/**
	 * Constant names are stored in intents and bundles and read back with valueOf. They also match
	 * the "pst" query values, so renaming a constant breaks both lookups.
	 */
	public static enum PaymentPst {
		tck,
		ca,
		ik
	}

}
