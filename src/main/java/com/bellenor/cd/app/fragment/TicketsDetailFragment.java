/*
 * Shows the details of one purchased ticket and offers the follow-up actions that fit it. The
 * ticket record and an optional QR code arrive through the fragment arguments. refreshGui builds
 * the screen from that record: the transaction code or a per-record inspection child fragment,
 * aztec images, description lines, a security-mark image, and a set of action buttons shown or
 * hidden by the ticket's fields and flags. Button clicks either open other activities or start
 * server tasks through the shared TaskHandler. Task results come back to onTaskCompleted by tag,
 * and the bundle given at start carries the per-call state back.
 */
package com.bellenor.cd.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnBuyProcess$BpInitTckSessionParam;
import com.bellenor.cd.api.cmn.CmnBuyProcess$BpInitTckSessionResult;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjAlgId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPlaceVia;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsRepeatTckSessionResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsGlobalListItemInfo;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundResult;
import com.bellenor.cd.api.ipws.IpwsSharedTickets$IpwsBaseSharedTicket;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsDescriptionData;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecordData;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketsHistory;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.BpBasketActivity;
import com.bellenor.cd.app.activity.BpDocConditionsActivity;
import com.bellenor.cd.app.activity.BpIdentityActivity;
import com.bellenor.cd.app.activity.BpRefundSetupActivity;
import com.bellenor.cd.app.activity.BpTicketTypeActivity;
import com.bellenor.cd.app.activity.ChangesOnWayActivity;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.FsSchemaActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.SharedTicketsActivationActivity;
import com.bellenor.cd.app.activity.TicketTrainPickerActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.common.BpClasses$BpJourneyInfo;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.BpClasses$BpVlakPlusInfo;
import com.bellenor.cd.app.common.FavHistDb.FjRecord;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IntentUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.android.gms.pay.Pay;
import com.google.android.gms.pay.PayClient;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragment;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragmentIdsjmkTigr;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragmentIdsok;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragmentVdv;

import java.util.ArrayList;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must extend BaseActivityWithDrawerBase and implement ITicketDetailActivity,
 * which onActivityCreated checks. The fragment receives date-picker, task-result and prompt
 * callbacks, each routed by its string tag.
 */
public class TicketsDetailFragment extends BaseFragment implements DatePickerDialog.OnDatePickerDialogDoneListener, TaskInterfaces$ITaskResultListener, PromptDialog.OnPromptDialogDone
{
	private final static String TAG = TicketsDetailFragment.class.getSimpleName();

	/**
	 * Argument key for the parcelable ticket; newIntent writes it and onActivityCreated reads it
	 * back.
	 */
	private final static String BUNDLE_TICKET = "BUNDLE_TICKET";

	/**
	 * Dialog tags that onDatePickerDialogDone and onPromptDialogDone compare against to tell which
	 * dialog finished.
	 */
	private final static String DIALOG_DATE_OF_JOURNEY = "DIALOG_DATE_OF_JOURNEY";
	private final static String DIALOG_DATE_OF_COMMUTER_ACTIVATION = "DIALOG_DATE_OF_COMMUTER_ACTIVATION";
	private final static String DIALOG_CONFIRM_RETURN_SHARED_TICKET = "DIALOG_CONFIRM_RETURN_SHARED_TICKET";

	/**
	 * Task tags. onTaskCompleted matches each one and throws for any tag not listed here.
	 */
	private final static String TASK_REPEAT_SELL = "TASK_REPEAT_SELL";
	private final static String TASK_INIT_TCK_SESSION = "TASK_INIT_TCK_SESSION";
	private final static String TASK_GET_GOOGLE_WALLET_PASSES = "TASK_GET_GOOGLE_WALLET_PASSES";
	private final static String TASK_DEACTIVATE_SHARED_TICKET = "TASK_DEACTIVATE_SHARED_TICKET";

	/**
	 * Request code for the ticket-type picker, whose result is handled in onActivityResult.
	 */
	private final static int REQ_CODE_BP_TICKET_TYPE = 523;


	private GlobalContext gct;
	private TaskHandler taskHandler;
	private SimpleDialogs simpleDialogs;


	/**
	 * Container that holds, in order, the transaction code, the generated record views and the
	 * security-mark image. Generated views are always inserted just before imgSecurityMarkImg.
	 */
	private ViewGroup rootContent;
	private Button btnChangesOnWay;
	private ImageView imgOneTicket;
	private ImageView imgIdsjmk;
	private TextView txtTransactionCode;
	private ImageView imgSecurityMarkImg;
	private View btnAddToGoogleWallet;
	private Button btnActivateSharedTicket;
	private Button btnActivateVlakPlus;
	private Button btnBuyAgain;
	private Button btnActivateCommuter;
	private Button btnBuySeat;
	private Button btnWhereIsMySeat;
	private Button btnReturnSharedTicket;
	private Button btnClaim;
	private Button btnLiftago;
	private Button btnTicketConditions;

	/**
	 * Set from the arguments in onActivityCreated. The click listeners and refreshGui read it, so
	 * it must be assigned before refreshGui runs.
	 */
	private IpwsTickets$IpwsTicketRecord ticket;
	/**
	 * Optional QR code passed on to the VlakPlus activation child fragment; it may be null.
	 */
	private String optVlakPlusQrCode;

	/**
	 * Created in onActivityCreated and only used to ask asynchronously whether the wallet button
	 * may be shown.
	 */
	private PayClient payClient;



	public TicketsDetailFragment()
	{
	}

	/**
	 * Factory that stores the ticket and the optional QR code string in the argument bundle, so
	 * that both survive fragment re-creation.
	 */
	public static TicketsDetailFragment newIntent(IpwsTickets$IpwsTicketRecord ticket, String optVlakPlusQrCode)
	{
		Bundle b = new Bundle();
		b.putParcelable(BUNDLE_TICKET, ticket);
		b.putString("optVlakPlusQrCode", optVlakPlusQrCode);

		TicketsDetailFragment f = new TicketsDetailFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Inflates the layout and caches the views that refreshGui and the listeners use. Content and
	 * visibility are left to refreshGui.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.tickets_detail_fragment, container, false);
		rootContent = v.findViewById(R.id.root_content);

		btnChangesOnWay = v.findViewById(R.id.btn_changes_on_way);
		imgOneTicket = v.findViewById(R.id.img_one_ticket);
		imgIdsjmk = v.findViewById(R.id.img_idsjmk);
		txtTransactionCode = v.findViewById(R.id.txt_transaction_code);

		imgSecurityMarkImg = v.findViewById(R.id.img_security_mark_img);
		btnAddToGoogleWallet = v.findViewById(R.id.btn_add_to_google_wallet);

		btnActivateSharedTicket = v.findViewById(R.id.btn_activate_shared_ticket);
		btnActivateVlakPlus = v.findViewById(R.id.btn_activate_vlak_plus);

		btnBuyAgain = v.findViewById(R.id.btn_buy_again);
		btnActivateCommuter = v.findViewById(R.id.btn_activate_commuter);

		btnBuySeat = v.findViewById(R.id.btn_buy_seat);
		btnWhereIsMySeat = v.findViewById(R.id.btn_where_is_my_seat);
		btnReturnSharedTicket = v.findViewById(R.id.btn_return_shared_ticket);

		btnClaim = v.findViewById(R.id.btn_claim);
		btnLiftago = v.findViewById(R.id.btn_liftago);
		btnTicketConditions = v.findViewById(R.id.btn_ticket_conditions);

		return v;
	}

	/**
	 * Gets the task handler and dialogs from the view model, so running tasks and progress dialogs
	 * outlive re-creation. It then wires the click listeners, loads the ticket from the arguments
	 * and makes the first refreshGui call.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		checkActivityClass(BaseActivityWithDrawerBase.class);
		checkActivityClass(ITicketDetailActivity.class);

		BaseViewModel model = BaseViewModel.loadFor(this);
		taskHandler = model.getTaskHandler();
		simpleDialogs = model.getSimpleDialogs();

		payClient = Pay.getClient(getContext());

		// Passes the host's bottom-navigation type along, so the opened screen keeps the same
		// navigation state.
		btnChangesOnWay.setOnClickListener(v -> startActivity(ChangesOnWayActivity.createIntent(v.getContext(), ticket, ((ITicketDetailActivity)getActivity()).getBottomNavFuncType())));

		btnAddToGoogleWallet.setOnClickListener(v ->
		{
			// Like most buttons here, this ignores clicks while any task is running, so two server
			// calls never overlap.
			if (!taskHandler.containsAnyTask())
			{
				JSONObject data = new JSONObject();
				JSONUtils.put(data, "sTransCode", ticket.sTransCode);
				JSONUtils.put(data, "sAzakId", ticket.sAzakID);

				// The request body carries the transaction code and the azak id. The overridden
				// parser returns the "d" string of the response, which onTaskCompleted opens as a
				// URL.
				IpwsCommon$IpwsParamSessionSimple ws = new IpwsCommon$IpwsParamSessionSimple(3, "GetGoogleWalletPasses", data)
				{
					@Override protected String parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask forTask, JSONObject json) throws JSONException
					{
						return JSONUtils.optStringNotNull(json, "d");
					}
				};
				simpleDialogs.showProgressDialog(getString(R.string.loading), false);
				taskHandler.executeTask(TASK_GET_GOOGLE_WALLET_PASSES, ws, null, false);
			}
		});

		btnActivateSharedTicket.setOnClickListener(v ->
		{
			if (!taskHandler.containsAnyTask())
			{
				startActivity(SharedTicketsActivationActivity.createIntent(v.getContext(), ticket.sTransCode));
			}
		});

		btnActivateVlakPlus.setOnClickListener(v ->
		{
			if (!taskHandler.containsAnyTask())
			{
				// Reuses an existing activation child fragment when one is found by tag, for
				// example after re-creation. Otherwise it adds one with commitNow so it is
				// attached before startActivation is called.
				VlakPlusActivationFragment f = (VlakPlusActivationFragment)getChildFragmentManager().findFragmentByTag(VlakPlusActivationFragment.FRAGMENT_TAG);
				if (f == null)
				{
					f = VlakPlusActivationFragment.newInstance(ticket);
					getChildFragmentManager().beginTransaction().add(f, VlakPlusActivationFragment.FRAGMENT_TAG).commitNow();
				}
				f.startActivation(optVlakPlusQrCode);
			}
		});

		btnBuyAgain.setOnClickListener(v ->
		{
			if (!taskHandler.containsAnyTask())
			{
				// The default date is today's local midnight. onDatePickerDialogDone rejects any
				// day before today.
				DatePickerDialog df = DatePickerDialog.newInstance(DIALOG_DATE_OF_JOURNEY, getString(R.string.tickets_enter_date_for_repeat_sell), new DateMidnight());
				df.show(getChildFragmentManager(), DatePickerDialog.FRAGMENT_TAG);
			}
		});

		btnActivateCommuter.setOnClickListener(v ->
		{
			if (!taskHandler.containsAnyTask())
			{
				// The default date is whichever is later, the ticket's dtDate or today's UTC
				// midnight. For example, a ticket dated three days ahead opens on that day, while
				// an older one opens on today.
				DateMidnight minDate = new DateMidnight(DateTimeZone.UTC);
				DateMidnight defDate = ticket.dtDate.isAfter(minDate) ? ticket.dtDate : minDate;
				DatePickerDialog df = DatePickerDialog.newInstance(DIALOG_DATE_OF_COMMUTER_ACTIVATION, getString(R.string.tickets_enter_date_for_commuter_activation), defDate);
				df.show(getChildFragmentManager(), DatePickerDialog.FRAGMENT_TAG);
			}
		});

		btnBuySeat.setOnClickListener(v ->
		{
			// Checks again that the first outbound train departs in the future, because time may
			// have passed since refreshGui decided to show this button.
			if (!taskHandler.containsAnyTask() && ticket.aoThere.get(0).oFrom.dtTime.isAfterNow())
			{
				executeRepeatSession(ticket.aoThere.get(0).oFrom.dtTime.toDateMidnight(), true);
			}
		});

		gct = GlobalContext.get();

		ticket = getArguments().getParcelable(BUNDLE_TICKET);
		optVlakPlusQrCode = getArguments().getString("optVlakPlusQrCode");

		btnWhereIsMySeat.setOnClickListener((v) ->
		{
			// With several eligible trains the user picks one first. With exactly one, its seat
			// schema opens directly. With none, the click does nothing.
			ArrayList<IpwsTickets$IpwsTrainData> trainsWithResAndSchemaForNow = getTrainsWithResAndSchemaForNow();
			if (trainsWithResAndSchemaForNow.size() > 1) // dat na vybrani vlaku
			{
				startActivity(TicketTrainPickerActivity.createIntent(v.getContext(), ticket));
			}
			else if (trainsWithResAndSchemaForNow.size() == 1)
			{
				startActivity(FsSchemaActivity.createIntent(v.getContext(), new FsSchemaActivity.FsSchemaActivityParam(ImmutableList.of(trainsWithResAndSchemaForNow.get(0).getTrainId()), 0, 0, 0, null, CmnFindJourneys$FjExtParam.createDefault(), false, ImmutableList.of(), ImmutableList.of(), trainsWithResAndSchemaForNow.get(0))));
			}
		});

		btnReturnSharedTicket.setOnClickListener((v) ->
		{
			// Asks for confirmation first. The server call happens only in onPromptDialogDone when
			// the dialog is not canceled.
			PromptDialog.show(getFragmentManagerForDialogs(), null, DIALOG_CONFIRM_RETURN_SHARED_TICKET, DIALOG_CONFIRM_RETURN_SHARED_TICKET, "", getString(R.string.shared_tickets_return_prompt),
					true, true, true, null, getString(R.string.yes), getString(R.string.no), false);
		});

		btnClaim.setOnClickListener((v) ->
				startActivity(BpRefundSetupActivity.createIntent(v.getContext(), new BpRefundSetupActivity.BpRefundSetupActivityParam(ticket.sTransCode, ticket.sEmail, ticket.sAzakID))));

		btnLiftago.setOnClickListener((v) ->
		{
			// The code is checked again at click time, and nothing happens when it is empty.
			String code = ticket.getLiftagoCodeIfCanUse();
			if (!TextUtils.isEmpty(code))
			{
				IntentUtils.showLiftagoWithPromoCode(v.getContext(), code);
			}
		});

		btnTicketConditions.setOnClickListener((v) ->
				startActivity(BpDocConditionsActivity.createIntent(v.getContext(), -1, ticket.sTransCode, null)));

		// The first build of the screen; refreshGui defers itself when the fragment or the layout
		// is not ready yet.
		refreshGui();
	}

	/**
	 * Second step of the ticket-type flow. The picker returns the buy state and the chosen offer
	 * index. From these an init-session task is built, and the state travels in the task bundle so
	 * the basket can be opened when the task completes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQ_CODE_BP_TICKET_TYPE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				BpTicketTypeActivity.BpTicketTypeActivityResult result = (BpTicketTypeActivity.BpTicketTypeActivityResult)ActivityUtils.getResultParcelable(data);
				BpClasses$BpState2 bpData = result.param.bpState;

				CmnBuyProcess$BpInitTckSessionParam param = bpData.createInitTckSessionParam(result.offerInd);
				Bundle b = new Bundle();
				b.putParcelable("bpState2", bpData);
				simpleDialogs.showProgressDialog(getString(R.string.loading), false);
				taskHandler.executeTask(TASK_INIT_TCK_SESSION, param, b, false);
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Checks the date chosen for the date-picker flows and starts the next step only for a valid
	 * date. A canceled dialog returns without any message.
	 */
	@Override
	public void onDatePickerDialogDone(String tag, DateMidnight selectedDate, boolean bDialogCanceled)
	{
		if (tag.equals(DIALOG_DATE_OF_JOURNEY))
		{
			if (bDialogCanceled)
				return;

			// Only days before today are rejected, so today itself is allowed for a repeated
			// purchase.
			if (selectedDate.isBefore(new DateMidnight()))
			{
				simpleDialogs.showErrorMsg(getString(R.string.tickets_date_for_repeat_sell_before_today));
			}
			else
			{
				executeRepeatSession(selectedDate, false);
			}
		}
		else if (tag.equals(DIALOG_DATE_OF_COMMUTER_ACTIVATION))
		{
			if (bDialogCanceled)
				return;

			// The valid range runs from the later of ticket.dtDate and today up to the day before
			// dtValidToDate. For example, a commuter ticket valid to the 10th with a start in the
			// past accepts today through the 9th.
			DateMidnight today = new DateMidnight();
			DateMidnight minDate = ticket.dtDate.isAfter(today) ? ticket.dtDate : today;
			DateMidnight maxDate = ticket.dtValidToDate;


			// All three dates are moved to UTC before comparing, so that mixed time zones do not
			// shift the result by a day.
			selectedDate = TimeAndDistanceUtils.cloneWtUTC(selectedDate);
			minDate = TimeAndDistanceUtils.cloneWtUTC(minDate);
			maxDate = TimeAndDistanceUtils.cloneWtUTC(maxDate).plusDays(-1);

			if (selectedDate.isBefore(minDate))
			{
				// The "^d^" placeholder in the message is replaced with the formatted boundary
				// date.
				simpleDialogs.showErrorMsg(getString(R.string.tickets_date_for_commuter_activation_before_min).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(getContext(), minDate)));
			}
			else if (selectedDate.isAfter(maxDate))
			{
				simpleDialogs.showErrorMsg(getString(R.string.tickets_date_for_commuter_activation_after_max).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(getContext(), maxDate)));
			}
			else
			{
				Intent i = BpIdentityActivity.createIntentCt(getContext(), ticket.sTransCode, selectedDate);
				startActivity(i);
			}
		}
	}

	/**
	 * After confirmation, and only when no task is running, sends DeactivateSharedTicket. The
	 * request carries the shared base transaction code, the journey date and the tickets-db sync
	 * parameters.
	 */
	@Override
	public void onPromptDialogDone(String tag, boolean bDialogCanceled, Bundle dialogParam)
	{
		if (tag.equals(DIALOG_CONFIRM_RETURN_SHARED_TICKET))
		{
			if (bDialogCanceled)
				return;

			if (!taskHandler.containsAnyTask())
			{
				JSONObject data;
				try
				{
					// A JSONException is rethrown unchecked, because a failure to put these values
					// is not expected to be recovered from here.
					data = new JSONObject()
							.put("sTransCode", ticket.sSharedBaseTransCode)
							.put("dtJourneyDate", IpwsUtils.convertDateToJSON(ticket.dtDate))
							.put("oSynchronizeParam", gct.getTicketsDb().createSynchronizeTicketsParam().createJSON());
				}
				catch (JSONException ex)
				{ throw new RuntimeException(ex); }

				IpwsCommon$IpwsParamSessionSimple ws = new IpwsCommon$IpwsParamSessionSimple(0, "DeactivateSharedTicket", data)
				{
					// The "d" object of the response is parsed as a refund result, whose tickets
					// history onTaskCompleted stores.
					@Override protected IpwsRefunds$IpwsRefundResult parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask forTask, JSONObject json) throws JSONException
					{
						return new IpwsRefunds$IpwsRefundResult(ctx, JSONUtils.optJSONObjectNotNull(json, "d"));
					}
				};
				simpleDialogs.showProgressDialog(getString(R.string.loading), false);
				taskHandler.executeTask(TASK_DEACTIVATE_SHARED_TICKET, ws, null, false);
			}
		}
	}

	/**
	 * Routes each finished task by tag. Each branch hides the progress dialog first, then either
	 * acts on a valid result or shows the server error.
	 */
	@Override
	public void onTaskCompleted(String taskTag, TaskInterfaces$ITaskResult result, Bundle taskData)
	{
		if (taskTag.equals(TASK_REPEAT_SELL))
		{
			simpleDialogs.hideProgressDialog();
			if (result.isValidResult())
			{
				IpwsBuyProcess$IpwsRepeatTckSessionResult typedResult = (IpwsBuyProcess$IpwsRepeatTckSessionResult)((IpwsCommon$IpwsResultSession)result).getValue();

				// Rebuilds the search record of the original journey. Via places are added with
				// false and change places with true, so both kinds keep their role in any later
				// search.
				ImmutableList.Builder<CmnFindJourneys$FjPlaceVia> viaPlaces = ImmutableList.builder();
				for (IpwsCommon$IpwsGlobalListItemInfo via : ticket.aoVia)
					viaPlaces.add(new CmnFindJourneys$FjPlaceVia(via, false));
				for (IpwsCommon$IpwsGlobalListItemInfo via : ticket.aoChange)
					viaPlaces.add(new CmnFindJourneys$FjPlaceVia(via, true));

				FjRecord fjRecord = new FjRecord(ticket.oFrom, ticket.oTo, viaPlaces.build(), ticket.iSearchConnectionFlags, ticket.iMaxChange, -1, 0, 2, ImmutableList.of(), ImmutableList.of());

				// When the server returned repeat data, the purchase goes on directly. The return
				// leg uses the reversed record, and a seat-only purchase uses doc type 2 in place
				// of ticket.iDocType. Ready price data opens the basket; without it, the user
				// first picks among the price offers.
				if (typedResult.oRepeatData != null)
				{
					BpClasses$BpJourneyInfo there = BpClasses$BpJourneyInfo.createFromRepeatConnection(fjRecord, typedResult.oRepeatData.oThere);
					BpClasses$BpJourneyInfo back = typedResult.oRepeatData.oBack != null ? BpClasses$BpJourneyInfo.createFromRepeatConnection(fjRecord.cloneReversed(), typedResult.oRepeatData.oBack) : null;

					BpClasses$BpState2 bpState2 = new BpClasses$BpState2(there, back, !taskData.getBoolean("isBuySeat") ? ticket.iDocType : 2, ticket.aoPassengers, ticket.oClass, null, ImmutableList.of(), BpClasses$BpVlakPlusInfo.DEFAULT);
					if (typedResult.oRepeatData.oResult.oPriceData != null)
					{
						startActivity(BpBasketActivity.createIntent(getContext(), bpState2, typedResult.oRepeatData.oResult.oPriceData));
					}
					else
					{
						Intent i = BpTicketTypeActivity.createIntent(getContext(), new BpTicketTypeActivity.BpTicketTypeActivityParam(typedResult.oRepeatData.oResult.aoPriceOffer, true, false, bpState2));
						startActivityForResult(i, REQ_CODE_BP_TICKET_TYPE);
					}
				}
				else
				{
					// Without repeat data, a journey search opens for the chosen date. It reads
					// the date and isBuySeat flag stored by executeRepeatSession.
					DateMidnight date = new DateMidnight(taskData.getLong("date"));
					// iFromTime holds minutes after midnight, for example 485 gives 8:05 on the
					// chosen date. When it is null, the current time of day on that date is used.
					DateTime optDepTime = ticket.iFromTime == null ? new DateTime().withDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth()) : new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), ticket.iFromTime / 60, ticket.iFromTime % 60);
					CmnFindJourneys$FjFindJourneysParam param = new CmnFindJourneys$FjFindJourneysParam(new CmnFindJourneys$FjAlgId(), fjRecord.createFjCommonParam(optDepTime, false, new IpwsBuyProcess$IpwsPriceRequest(ticket.aoPassengers, ticket.oClass, !taskData.getBoolean("isBuySeat") ? ticket.iDocType : 2, 0)));
					FjResultFragment.FjResultFragmentParam tr = new FjResultFragment.FjResultFragmentParam(fjRecord, param, false, null);

					Intent i = FjResultActivity.createIntent(getContext(), tr, ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType());
					startActivity(i);
				}
			}
			else
			{
				simpleDialogs.showErrorMsg(GlobalContext.get(), result, false);
			}
		}
		else if (taskTag.equals(TASK_INIT_TCK_SESSION))
		{
			simpleDialogs.hideProgressDialog();
			if (result.isValidResult())
			{
				// The offer chosen in the type picker led to the init-session call, and the state
				// saved in onActivityResult comes back in the bundle. A valid result without price
				// data is still shown as an unknown error.
				CmnBuyProcess$BpInitTckSessionResult typedResult = (CmnBuyProcess$BpInitTckSessionResult)result;
				if (typedResult.result.oPriceData != null)
				{
					startActivity(BpBasketActivity.createIntent(getContext(), (BpClasses$BpState2)taskData.getParcelable("bpState2"), typedResult.result.oPriceData));
				}
				else
				{
					simpleDialogs.showErrorMsg(getString(R.string.err_unknown_error));
				}
			}
			else
			{
				simpleDialogs.showErrorMsg(gct, result, false);
			}
		}
		else if (taskTag.equals(TASK_GET_GOOGLE_WALLET_PASSES))
		{
			simpleDialogs.hideProgressDialog();
			if (result.isValidResult())
			{
				// The server returns a URL, which opens in an external browser.
				String url = ((IpwsCommon$IpwsResultSession<String>)result).getValue();
				IntentUtils.openUrlInExternalBrowser(getContext(), url);
			}
			else
			{
				simpleDialogs.showErrorMsg(gct, result, false);
			}
		}
		else if (taskTag.equals(TASK_DEACTIVATE_SHARED_TICKET))
		{
			simpleDialogs.hideProgressDialog();
			if (result.isValidResult())
			{
				// Stores the refreshed history under the login email of the result before leaving,
				// so the history screen that opens next already shows the change.
				IpwsCommon$IpwsResultSession<IpwsRefunds$IpwsRefundResult> typedResult = (IpwsCommon$IpwsResultSession<IpwsRefunds$IpwsRefundResult>)result;
				IpwsTickets$IpwsTicketsHistory history = typedResult.getValue().oTicketsHistory;
				gct.getTicketsDb().setTicketsHistory(history, typedResult.loginEmail, true);

				// Odejdi z detailu jizdenky
				getActivity().finish();

				// Jdi do historie
				Intent i = MainActivity.createIntent(getContext(), 4, 0, null, 9);
				startActivity(i);
			}
			else
			{
				simpleDialogs.showErrorMsg(gct, result, false);
			}
		}
		else
		{
			throw new Exceptions$NotImplementedException();
		}
	}

	/**
	 * Rebuilds the whole screen from the ticket and can be called more than once: old generated
	 * views and child fragments are removed before new ones are added.
	 */
	private void refreshGui()
	{
		// Fragment transactions below need a committable state, so the call is queued until the
		// fragment can commit.
		if (!isReadyToCommitFragments())
		{
			addPendingTask(this::refreshGui);
			return;
		}

		ScrollView scrollView = ((ITicketDetailActivity)getActivity()).getScrollView();
		// The image sizes are derived from the scroll view width. Before the first layout that
		// width is 0, so the method runs again once layout has happened.
		if (scrollView.getWidth() <= 0)
		{
			ViewUtils.addOnGlobalLayoutCalledOnce(scrollView, this::refreshGui);
			return;
		}

		log("refreshGui: begin");

		btnChangesOnWay.setVisibility(ticket.hasChangesOnWay() ? View.VISIBLE : View.GONE);

		imgOneTicket.setVisibility(TextUtils.isEmpty(ticket.sSJTCode) ? View.GONE : View.VISIBLE);
		imgIdsjmk.setVisibility((ticket.iFlags & 0x1000) != 0 ? View.VISIBLE : View.GONE);

		// These four bits of iFlags choose the inspection mode. When more than one is set, the
		// first matching branch below wins. Each mode hides the transaction code and removes that
		// mode's child fragments by index tag with commitNow, so addRecordData can add fresh ones
		// under the same tags.
		boolean dukMode = (ticket.iFlags & 0x2000) != 0;
		boolean idsokMode = (ticket.iFlags & 0x4000) != 0;
		boolean vdvMode = (ticket.iFlags & 0x8000) != 0;
		boolean idsjmkTigrMode = (ticket.iFlags & 0x20000) != 0;

		if (dukMode)
		{
			txtTransactionCode.setVisibility(View.GONE);

			for (int i = 0; i < ticket.aoData.size(); i++)
			{
				String fragTag = getDukFragmentTag(i);
				TicketInspectionFragment frag = (TicketInspectionFragment)getChildFragmentManager().findFragmentByTag(fragTag);
				if (frag != null)
				{
					getChildFragmentManager().beginTransaction().remove(frag).commitNow();
				}
			}
		}
		else if (idsokMode)
		{
			txtTransactionCode.setVisibility(View.GONE);

			for (int i = 0; i < ticket.aoData.size(); i++)
			{
				String fragTag = getIdsokFragmentTag(i);
				TicketInspectionFragmentIdsok frag = (TicketInspectionFragmentIdsok)getChildFragmentManager().findFragmentByTag(fragTag);
				if (frag != null)
				{
					getChildFragmentManager().beginTransaction().remove(frag).commitNow();
				}
			}
		}
		else if (vdvMode)
		{
			txtTransactionCode.setVisibility(View.GONE);

			for (int i = 0; i < ticket.aoData.size(); i++)
			{
				String fragTag = getVdvFragmentTag(i);
				TicketInspectionFragmentVdv frag = (TicketInspectionFragmentVdv)getChildFragmentManager().findFragmentByTag(fragTag);
				if (frag != null)
				{
					getChildFragmentManager().beginTransaction().remove(frag).commitNow();
				}
			}
		}
		else if (idsjmkTigrMode)
		{
			txtTransactionCode.setVisibility(View.GONE);

			for (int i = 0; i < ticket.aoData.size(); i++)
			{
				String fragTag = getIdsjmkTigrFragmentTag(i);
				TicketInspectionFragmentIdsjmkTigr frag = (TicketInspectionFragmentIdsjmkTigr)getChildFragmentManager().findFragmentByTag(fragTag);
				if (frag != null)
				{
					getChildFragmentManager().beginTransaction().remove(frag).commitNow();
				}
			}
		}
		else
		{
			// Puts a hair space (U+200A) between each pair of characters, for example "AB12"
			// becomes "A B 1 2" with narrow gaps. This makes the code easier to read aloud.
			StringBuilder transCode = new StringBuilder();
			for (int i = 0; i < ticket.sTransCode.length(); i++)
			{
				if (transCode.length() > 0)
					transCode.append('\u200a');
				transCode.append(ticket.sTransCode.charAt(i));
			}
			String text = getString(R.string.tickets_trans_code) + CustomHtml.getHardSpaces2(4) + CustomHtml.getBoldTag(CustomHtml.getTextSizeTag(transCode.toString(), getResources().getDimensionPixelSize(R.dimen.text_xlarge)));
			// The invalid-ticket and compensation notices go on their own lines below the code, in
			// bold and in the restriction color.
			if (ticket.getBReturned())
			{
				text += "\n" + CustomHtml.getTextSizeTag(CustomHtml.getFontColorTag(CustomHtml.getBoldTag(getString(R.string.tickets_invalid_ticket)), getResources().getColor(R.color.train_restriction)), getResources().getDimensionPixelSize(R.dimen.text_medium));
			}
			if (ticket.getHasCompensation())
			{
				text += "\n" + CustomHtml.getTextSizeTag(CustomHtml.getFontColorTag(CustomHtml.getBoldTag(getString(R.string.tickets_has_compensation)), getResources().getColor(R.color.train_restriction)), getResources().getDimensionPixelSize(R.dimen.text_medium));
			}
			txtTransactionCode.setText(CustomHtml.fromHtml(text));
		}

		// Remove existing desc lines or aztec images
		for (int i = rootContent.indexOfChild(txtTransactionCode) + 1; i < rootContent.indexOfChild(imgSecurityMarkImg); i++)
		{
			// Each removal shifts later children down, so i is reduced to stay on the same index.
			// The end index is looked up again on every pass because imgSecurityMarkImg moves down
			// too.
			rootContent.getChildAt(i);
			rootContent.removeViewAt(i);
			i--;
		}

		// Add desc lines and/or aztec images (must specify right securityBmpWidth before)
		int securityBmpWidth = Math.min(scrollView.getWidth() - rootContent.getPaddingLeft() - rootContent.getPaddingRight(), scrollView.getHeight());
		for (int i = 0; i < ticket.aoData.size(); i++)
		{
			// Shared tickets pass true, which makes addRecordData skip the aztec image.
			addRecordData(i, ticket.aoData.get(i), securityBmpWidth, ticket.iSharedType != 0);
		}

		if (dukMode || idsokMode || vdvMode || idsjmkTigrMode)
		{
			imgSecurityMarkImg.setVisibility(View.GONE);
			btnAddToGoogleWallet.setVisibility(View.GONE);
			btnActivateSharedTicket.setVisibility(View.GONE);
			btnActivateVlakPlus.setVisibility(View.GONE);
		}
		else
		{
			TextView txt = (TextView)getLayoutInflater().inflate(R.layout.tickets_detail_desc_line, rootContent, false).findViewById(R.id.text);
			txt.setText(ticket.getSCardName());

			if (!TextUtils.isEmpty(ticket.getSCardName()))
				addDescLine(getString(R.string.tickets_card_name), "", ticket.getSCardName());

			if (!TextUtils.isEmpty(ticket.sSJTCode))
			{
				addDescLine(getString(R.string.td_one_ticket_num), "", ticket.sSJTCode);
				addDescLine("", "", getString(R.string.td_one_ticket_desc));
			}

			// The security mark is hidden when there is no image id, for commuter type 3, and for
			// shared tickets.
			if (ticket.sSecurityMarkImg == null || ticket.iCommuterType == 3 || ticket.iSharedType != 0)
			{
				imgSecurityMarkImg.setVisibility(View.GONE);
			}
			else
			{
				imgSecurityMarkImg.setVisibility(View.VISIBLE);

				Bitmap securityBmp = gct.getFilesDb().loadBitmap(ticket.sSecurityMarkImg);

				imgSecurityMarkImg.setImageBitmap(securityBmp);
				// Once the view has a width, its height is set to keep the bitmap's aspect ratio.
				// For example, a 600 px wide view showing a 300x100 bitmap gets height 200. The
				// check on the current height stops requestLayout from looping.
				imgSecurityMarkImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						log("refreshGui: onGlobalLayout(): begin");
						log("refreshGui: onGlobalLayout(): imgSecurityMarkImg.getWidth(): " + imgSecurityMarkImg.getWidth());
						if (imgSecurityMarkImg.getWidth() > 0)
						{
							float imageHeight = imgSecurityMarkImg.getWidth() / (float)securityBmp.getWidth() * securityBmp.getHeight();
							log("refreshGui: onGlobalLayout(): securityBmp.getWidth(): " + securityBmp.getWidth());
							log("refreshGui: onGlobalLayout(): imageHeight: " + imageHeight);
							log("refreshGui: onGlobalLayout(): imgSecurityMarkImg.getLayoutParams().height: " + imgSecurityMarkImg.getLayoutParams().height);
							if (imgSecurityMarkImg.getLayoutParams().height != (int)imageHeight)
							{
								log("refreshGui: onGlobalLayout(): imgSecurityMarkImg.getLayoutParams() - setting: " + imageHeight);
								imgSecurityMarkImg.getLayoutParams().height = (int)imageHeight;
								imgSecurityMarkImg.requestLayout();
							}
						}

						log("refreshGui: onGlobalLayout(): end");
					}
				});
			}

			// The wallet button starts hidden and can only become visible through the asynchronous
			// availability check. It stays visible only when that status is 0, and any other
			// status or a failure hides it.
			btnAddToGoogleWallet.setVisibility(View.GONE);
			if ((ticket.iFlags & 0x10) != 0 && ticket.getType() == 0)
			{
				payClient.getPayApiAvailabilityStatus(2)
						.addOnSuccessListener(status ->
						{
							if (status == 0)
								btnAddToGoogleWallet.setVisibility(View.VISIBLE);
							else
								btnAddToGoogleWallet.setVisibility(View.GONE);
						})
						.addOnFailureListener(task -> btnAddToGoogleWallet.setVisibility(View.GONE));
			}

			boolean activateSharedTicket = false;
			// For shared types 1 and 2 that are not returned, the first base shared ticket with
			// the same transaction code decides. Activation is offered when bit 1 of its flags is
			// set and it is valid through today's UTC date.
			if ((ticket.iSharedType == 2 || ticket.iSharedType == 1) && !ticket.getBReturned())
			{
				for (IpwsSharedTickets$IpwsBaseSharedTicket s : gct.getTicketsDb().getBaseSharedTickets())
				{
					if (EqualsUtils.equalsCheckNull(s.sTransCode, ticket.sTransCode))
					{
						if ((s.iFlags & 1) != 0 && !s.dtValidTo.isBefore(new DateMidnight(DateTimeZone.UTC)))
						{
							activateSharedTicket = true;
						}
						break;
					}
				}
			}
			btnActivateSharedTicket.setVisibility(activateSharedTicket ? View.VISIBLE : View.GONE);

			btnActivateVlakPlus.setVisibility(ticket.iVlakPlusActionId > 0 && !ticket.getBReturned() ? View.VISIBLE : View.GONE);
		}

		// Buying again needs a named origin and at least one passenger, and works only for
		// non-commuter tickets outside all four inspection modes. The ticket must also not be
		// derived from a commuter base ticket.
		btnBuyAgain.setVisibility(!TextUtils.isEmpty(ticket.oFrom.getBaseName()) && ticket.aoPassengers.size() > 0 && ticket.iCommuterType == 0 && !dukMode && !idsokMode && !vdvMode && !idsjmkTigrMode && TextUtils.isEmpty(ticket.sCommuterBaseTransCode) ? View.VISIBLE : View.GONE);

		if (ticket.iCommuterType == 3 && !ticket.getBReturned() && ticket.dtValidToDate.isAfterNow() && !ticket.getBReturned())
		{
			btnActivateCommuter.setVisibility(View.VISIBLE);
			// The button stays visible but is disabled when no activations remain, and its label
			// shows the remaining count in place of "^d^".
			int remActivations = ticket.getCommuterRemainingActivations();
			btnActivateCommuter.setEnabled(remActivations > 0);
			btnActivateCommuter.setText(getString(R.string.tickets_activate_commuter).replace("^d^", Integer.toString(remActivations)));
		}
		else
		{
			btnActivateCommuter.setVisibility(View.GONE);
		}

		// Seat purchase needs passengers, bit 2 of iFlags and a first outbound train that has not
		// departed yet.
		btnBuySeat.setVisibility(ticket.aoPassengers.size() > 0 && (ticket.iFlags & 2) != 0 && ticket.aoThere.size() > 0 && ticket.aoThere.get(0).oFrom.dtTime.isAfterNow() ? View.VISIBLE : View.GONE);

		btnWhereIsMySeat.setVisibility(ticket.getType() == 0 && getTrainsWithResAndSchemaForNow().size() > 0 ? View.VISIBLE : View.GONE);
		// Returning a shared ticket needs a base transaction code, a journey date still ahead and
		// a ticket that is not returned.
		btnReturnSharedTicket.setVisibility(!TextUtils.isEmpty(ticket.sSharedBaseTransCode) && ticket.dtDate.isAfterNow() && !ticket.getBReturned() ? View.VISIBLE : View.GONE);
		// A claim needs an email or an azak id, a ticket that is not returned and bit 4 of iFlags
		// clear.
		btnClaim.setVisibility((!TextUtils.isEmpty(ticket.sEmail) || !TextUtils.isEmpty(ticket.sAzakID)) && !ticket.getBReturned() && (ticket.iFlags & 4) == 0 ? View.VISIBLE : View.GONE);

		String liftagoCode = ticket.getLiftagoCodeIfCanUse();
		if (!TextUtils.isEmpty(liftagoCode) && !dukMode && !idsokMode && !vdvMode && !idsjmkTigrMode)
		{
			btnLiftago.setVisibility(View.VISIBLE);
			// TextUtils.replace keeps the formatting of the resource text while the "^d^"
			// placeholder is swapped for the code.
			btnLiftago.setText(TextUtils.replace(btnLiftago.getContext().getText(R.string.tickets_liftago_promo_code_link), new String[] { "^d^" }, new CharSequence[] { liftagoCode }));
		}
		else
		{
			btnLiftago.setVisibility(View.GONE);
		}

		// The conditions button is shown only while bit 0x200 of iFlags is clear.
		btnTicketConditions.setVisibility((ticket.iFlags & 0x200) == 0 ? View.VISIBLE : View.GONE);

		log("refreshGui: end");
	}

	/**
	 * Adds the views for one ticket record just before the security mark. It picks the first
	 * branch that matches: one of four inspection child fragments, an aztec image, or a spacer. It
	 * then sets the security mark width and appends the record's description lines.
	 */
	private void addRecordData(int index, IpwsTickets$IpwsTicketRecordData oTicketData, int securityBmpWidth, boolean sharedTicket)
	{
		log("addRecordData: begin");

		if (oTicketData.oDUKData != null)
		{
			String fragTag = getDukFragmentTag(index);
			// Each inspection fragment gets its own frame with a generated id as container, and
			// the same index tag as the fragment. The second argument is true when the ticket's
			// device id differs from this install's id.
			ViewGroup dukFrameLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.tickets_detail_duk_frame, rootContent, false);
			dukFrameLayout.setId(View.generateViewId());
			dukFrameLayout.setTag(fragTag);
			rootContent.addView(dukFrameLayout, rootContent.indexOfChild(imgSecurityMarkImg));

			TicketInspectionFragment frag = TicketInspectionFragment.newInstance(oTicketData.oDUKData, !EqualsUtils.equalsCheckNull(ticket.sDeviceId, gct.getInstallId()), ticket.getBReturned());
			getChildFragmentManager().beginTransaction().add(dukFrameLayout.getId(), frag, fragTag).commitNow();
		}
		else if (oTicketData.oIdsokData != null)
		{
			String fragTag = getIdsokFragmentTag(index);
			ViewGroup dukFrameLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.tickets_detail_duk_frame, rootContent, false);
			dukFrameLayout.setId(View.generateViewId());
			dukFrameLayout.setTag(fragTag);
			rootContent.addView(dukFrameLayout, rootContent.indexOfChild(imgSecurityMarkImg));

			TicketInspectionFragmentIdsok frag = TicketInspectionFragmentIdsok.newInstance(oTicketData, !EqualsUtils.equalsCheckNull(ticket.sDeviceId, gct.getInstallId()), ticket.getBReturned());
			getChildFragmentManager().beginTransaction().add(dukFrameLayout.getId(), frag, fragTag).commitNow();
		}
		else if (oTicketData.oVdvData != null)
		{
			String fragTag = getVdvFragmentTag(index);
			ViewGroup dukFrameLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.tickets_detail_duk_frame, rootContent, false);
			dukFrameLayout.setId(View.generateViewId());
			dukFrameLayout.setTag(fragTag);
			rootContent.addView(dukFrameLayout, rootContent.indexOfChild(imgSecurityMarkImg));

			TicketInspectionFragmentVdv frag = TicketInspectionFragmentVdv.newInstance(oTicketData, !EqualsUtils.equalsCheckNull(ticket.sDeviceId, gct.getInstallId()), ticket.getBReturned());
			getChildFragmentManager().beginTransaction().add(dukFrameLayout.getId(), frag, fragTag).commitNow();
		}
		else if (oTicketData.oIdsjmkTigrData != null)
		{
			String fragTag = getIdsjmkTigrFragmentTag(index);
			ViewGroup dukFrameLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.tickets_detail_duk_frame, rootContent, false);
			dukFrameLayout.setId(View.generateViewId());
			dukFrameLayout.setTag(fragTag);
			rootContent.addView(dukFrameLayout, rootContent.indexOfChild(imgSecurityMarkImg));

			TicketInspectionFragmentIdsjmkTigr frag = TicketInspectionFragmentIdsjmkTigr.newInstance(oTicketData, !EqualsUtils.equalsCheckNull(ticket.sDeviceId, gct.getInstallId()), ticket.getBReturned());
			getChildFragmentManager().beginTransaction().add(dukFrameLayout.getId(), frag, fragTag).commitNow();
		}
		else if (oTicketData.optAztecImgIdent != null && !sharedTicket)
		{
			ImageView img = (ImageView)getLayoutInflater().inflate(R.layout.tickets_detail_aztec, rootContent, false);
			rootContent.addView(img, rootContent.indexOfChild(imgSecurityMarkImg));

			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			int paddingDp = 20;
			int paddingPx = ViewUtils.getPixelsFromDp(GlobalContext.get().getAndroidContext(), paddingDp);
			// The target size is 5 cm converted to pixels with the screen density, then capped so
			// the image plus padding fits the width limit.
			int wh = (int)(5.0f /*cm*/ * densityDpi / 2.54f);
			int wh2 = Math.min(wh, securityBmpWidth - paddingPx * 2);

			log("addRecordData: densityDep: " + densityDpi + ", maxSizeWithoutPadding: " + wh2);

			Bitmap imgTmp = gct.getFilesDb().loadBitmap(oTicketData.optAztecImgIdent);

			int baseWidth = imgTmp.getWidth();
			int baseHeight = imgTmp.getHeight();
			log("addRecordData: baseWidth: " + baseWidth + ", baseHeight: " + baseHeight);

			// Zvetsuj obrazek a drz aspect ratio
			int sizeMultiplier = 1;
			// Finds the largest whole-number scale that keeps both sides within wh2. For example,
			// with wh2 826 and a 100x100 source: scale 9 gives 900, which is too large, so the
			// scale is 8 and the image is 800x800. If even scale 2 is too large, the scale stays
			// 1, whatever the source size.
			for (int i = 2; ; i++)
			{
				if (baseWidth * i > wh2 || baseHeight * i > wh2)
				{ sizeMultiplier = i - 1; break; }
			}

			int imgWidth = baseWidth * sizeMultiplier;
			int imgHeight = baseHeight * sizeMultiplier;
			log("addRecordData: imgAztec: w: " + imgWidth + ", h:" + imgHeight);

			// The scaled code is drawn on a white bitmap with paddingPx of margin on each side, so
			// the image is the scaled size plus twice the padding.
			Bitmap imgAztec = Bitmap.createBitmap(imgWidth + paddingPx * 2, imgHeight + paddingPx * 2, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(imgAztec);
			c.drawColor(Color.WHITE);

			Rect destRect = new Rect(paddingPx, paddingPx, paddingPx + imgWidth, paddingPx + imgHeight);
			c.drawBitmap(imgTmp, null, destRect, null);

			img.setImageBitmap(imgAztec);

			// After an aztec image, the security mark is narrowed to match the image width plus
			// the view padding. Since every call sets the width again, the last record decides.
			securityBmpWidth = imgWidth + img.getPaddingLeft() + img.getPaddingRight();
		}
		else
		{
			// Vloz prazdnou radku, aby to nebylo moc natisknute
			Space space = new Space(rootContent.getContext());
			rootContent.addView(space, rootContent.indexOfChild(imgSecurityMarkImg), new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewUtils.getPixelsFromDp(rootContent.getContext(), 24)));
		}

		log("addRecordData: securityBmpWidth: " + securityBmpWidth);

		if (imgSecurityMarkImg.getLayoutParams().width != securityBmpWidth)
		{
			log("addRecordData: imgSecurityMarkImg.getLayoutParams().width: " + imgSecurityMarkImg.getLayoutParams().width + " - setting: " + securityBmpWidth);
			imgSecurityMarkImg.getLayoutParams().width = securityBmpWidth;
			imgSecurityMarkImg.requestLayout();
		}

		// Description lines are added under every record except DUK, Idsok and Vdv ones.
		if (oTicketData.oDUKData == null && oTicketData.oIdsokData == null && oTicketData.oVdvData == null)
		{
			for (IpwsTickets$IpwsDescriptionData data : oTicketData.aoDesc)
				addDescLine(data.sLabel, data.sStrikedText, data.sText);
		}

		log("addRecordData: end");
	}

	/**
	 * Joins the label, the struck-through text and the bold text with hard spaces, skipping empty
	 * parts. The gap is four spaces, but only two between struck and bold text. Web URLs in the
	 * result become clickable.
	 */
	private void addDescLine(String label, String striked, String bold)
	{
		View descLayout = getLayoutInflater().inflate(R.layout.tickets_detail_desc_line, rootContent, false);
		TextView txt = descLayout.findViewById(R.id.text);

		StringBuilder labelHtml = new StringBuilder();
		if (!TextUtils.isEmpty(label))
			labelHtml.append(label);
		if (!TextUtils.isEmpty(striked))
		{
			if (labelHtml.length() > 0) labelHtml.append(CustomHtml.getHardSpaces2(4));
			labelHtml.append(CustomHtml.getStrikeTag(striked));
		}
		if (!TextUtils.isEmpty(bold))
		{
			if (labelHtml.length() > 0) labelHtml.append(CustomHtml.getHardSpaces2(!TextUtils.isEmpty(striked) ? 2 : 4));
			labelHtml.append(CustomHtml.getBoldTag(bold));
		}

		txt.setText(CustomHtml.fromHtml(labelHtml.toString()));
		Linkify.addLinks(txt, Linkify.WEB_URLS);

		rootContent.addView(txt, rootContent.indexOfChild(imgSecurityMarkImg));
	}

	/**
	 * Tags are the class simple name plus the record index, for example
	 * "TicketInspectionFragment:0". refreshGui and addRecordData must build them the same way so
	 * old fragments can be found and removed.
	 */
	private String getDukFragmentTag(int index)
	{
		return TicketInspectionFragment.class.getSimpleName() + ":" + index;
	}

	private String getIdsokFragmentTag(int index)
	{
		return TicketInspectionFragmentIdsok.class.getSimpleName() + ":" + index;
	}

	private String getVdvFragmentTag(int index)
	{
		return TicketInspectionFragmentVdv.class.getSimpleName() + ":" + index;
	}

	private String getIdsjmkTigrFragmentTag(int index)
	{
		return TicketInspectionFragmentIdsjmkTigr.class.getSimpleName() + ":" + index;
	}

	/**
	 * Collects the outbound and return trains for the seat-schema feature, using the rebooking
	 * train instead when there is one. A train counts when its first coach place has a coach id
	 * and at least one place number, the schema may be shown, and it departs no earlier than
	 * today's midnight. Trains that left earlier today still count.
	 */
	private ArrayList<IpwsTickets$IpwsTrainData> getTrainsWithResAndSchemaForNow()
	{
		ArrayList<IpwsTickets$IpwsTrainData> allTrains = new ArrayList<IpwsTickets$IpwsTrainData>();
		allTrains.addAll(ticket.aoThere);
		allTrains.addAll(ticket.aoBack);

		ArrayList<IpwsTickets$IpwsTrainData> trWithResAndSchema = new ArrayList<IpwsTickets$IpwsTrainData>();

		DateMidnight today = new DateMidnight();
		for (IpwsTickets$IpwsTrainData tr : allTrains)
		{
			if (tr.oRebookingTrain != null)
				tr = tr.oRebookingTrain;

			if (tr.aoCoachPlaces.size() > 0 && !TextUtils.isEmpty(tr.aoCoachPlaces.get(0).sCoachId) && tr.aoCoachPlaces.get(0).aiPlaceNum.size() > 0 && tr.bCanShowSchema && !tr.oFrom.dtTime.isBefore(today))
			{
				trWithResAndSchema.add(tr);
			}
		}

		return trWithResAndSchema;
	}


	/**
	 * Sends the original ticket JSON with the chosen date to RepeatTckSession. The request doc
	 * type is 2 for a seat purchase and 1 otherwise. The date and flag go into the task bundle
	 * because the TASK_REPEAT_SELL result handling needs them again.
	 */
	private void executeRepeatSession(DateMidnight date, boolean bBuySeat)
	{
		JSONObject data = new JSONObject(); // Paramstruct
		try
		{
			data.put("oTicket", new JSONObject(ticket.origJson));
			data.put("iDocType", bBuySeat ? 2 : 1);
			data.put("dtDate", IpwsUtils.convertDateToJSON(date));
		}
		catch (JSONException ex)
		{ throw new RuntimeException(ex); }

		Bundle taskData = new Bundle();
		taskData.putLong("date", date.getMillis());
		taskData.putBoolean("isBuySeat", bBuySeat);

		IpwsCommon$IpwsParamSessionSimple ws = new IpwsCommon$IpwsParamSessionSimple(3, "RepeatTckSession", data)
		{
			@Override protected IpwsBuyProcess$IpwsRepeatTckSessionResult parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask forTask, JSONObject json) throws JSONException
			{
				// The parser reads the "d" object, together with the language code the task stored
				// under "IpwsParam.BUNDLE_LANG".
				return new IpwsBuyProcess$IpwsRepeatTckSessionResult(json.getJSONObject("d"), (Integer)forTask.getProcessObj("IpwsParam.BUNDLE_LANG"));
			}
		};
		simpleDialogs.showProgressDialog(getString(R.string.loading), false);
		taskHandler.executeTask(TASK_REPEAT_SELL, ws, taskData, false);
	}

	private void log(String s)
	{
		LogUtils.d(TAG, s);
	}



	/**
	 * The host activity provides the scroll view used for sizing and the bottom-navigation type
	 * passed to opened screens.
	 */
	public interface ITicketDetailActivity
	{
		ScrollView getScrollView();
		int getBottomNavFuncType();
	}
}
