/*
 * Lets the user pick a number of bikes and per-train bike options for a purchase, then commits
 * that choice to the server. On creation it loads the initial state with GetTckBikes and builds
 * one BpBikeTrain view per train. Each change to the picker or to a train's options starts a
 * GetTckBikesPrice check, and the result is kept as ConfirmedBikes: the request JSON, base price
 * and error message the server last answered. The add button sends SetTckBikes only when the
 * current selection matches that confirmed JSON and has a known total. Otherwise it first runs a
 * check and marks the set as pending. Picker, trains and confirmed state go into the
 * saved-instance bundle so a recreated activity does not reload.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsBikes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsBikesInit;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSetBikesResult;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainBikeRes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainBikeResInitInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResPrice;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.BpBikeTrain;
import com.bellenor.cd.app.view.CustomNumberPicker;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpBikeActivityBinding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpBikeActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {

	/**
	 * Activity related fields
	 */
	private static final String BK_BIKES_INIT = "bikesInit";
	private static final String BK_CONFIRMED_BIKES = "confirmedBikes";
	private static final String BK_PENDING_SET = "pendingSet";
	/**
	 * Key under which each request's list of per-train reservation objects travels to
	 * onTaskCompleted, so the response can be matched back to trains by train id.
	 */
	private static final String BUNDLE_RES_LIST = "resList";

	/**
	 * Task names given to the task handler; onTaskCompleted dispatches on them and throws for any
	 * other name.
	 */
	private static final String TASK_GET_INIT_STATE = "TASK_GET_INIT_STATE";
	private static final String TASK_TRY_RESERVE = "TASK_TRY_RESERVE";
	private static final String TASK_SET = "TASK_SET";

	private BpBikeActivityBinding views;
	private GlobalContext gct;

	/**
	 * Kept in display order, outward trains first and then return trains; onSaveInstanceState
	 * relies on this order to split them again.
	 */
	private ArrayList<BpBikeTrain> bikeTrains = new ArrayList<BpBikeTrain>();
	
	/**
	 * True when the user pressed add while a price check was running or had to be started; a
	 * successful check then retries the set. Cleared by every executeTryReserve call and by each
	 * check completion.
	 */
	private boolean pendingSet;
	/**
	 * Null until the initial state arrives. While null, refreshFooter does nothing, no set request
	 * is sent, and onCreate starts a load.
	 */
	private ConfirmedBikes confirmedBikes;
	private TextView txtError;

	
	
	
	public static Intent createIntent(Context context) {
		return new Intent(context, BpBikeActivity.class);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		/**
		 * Set view
		 */
		views = BpBikeActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		txtError = (TextView) findViewById(R.id.txt_error);
		
		gct = GlobalContext.get();
		
		/**
		 * Setup views
		 */		
		views.numberPicker.setValue(0);
		views.numberPicker.setMinValue(0);
		views.numberPicker.setMaxValue(0);
		
		views.btnAdd.setOnClickListener((v) -> {
			executeSetTckBikesIfCan(true);
		});
		
		IpwsBuyProcess$IpwsBikesInit savedState = null;
		ConfirmedBikes savedConfirmed = null;
		if (savedInstanceState != null) {
			savedState = savedInstanceState.getParcelable(BK_BIKES_INIT);
			savedConfirmed = savedInstanceState.getParcelable(BK_CONFIRMED_BIKES);
			pendingSet = savedInstanceState.getBoolean(BK_PENDING_SET);
		}
		// A null state shows the loading view. When there is a saved state, setupGui builds a
		// fresh ConfirmedBikes from the current views, and the restored one below then overwrites
		// it. That keeps paramsJson equal to what the server last confirmed, not to the restored
		// selection.
		setupGui(savedState);
		if (savedConfirmed != null) {
			confirmedBikes = savedConfirmed;
			refreshFooter();
		}
		
		// Loads only when nothing was restored and no load is already queued.
		if (confirmedBikes == null && !getTaskHandler().containsTask(TASK_GET_INIT_STATE)) {
			IpwsCommon$IpwsParamSessionSimple task = new IpwsCommon$IpwsParamSessionSimple(0, "GetTckBikes", new JSONObject()) {				
				@Override
				protected IpwsBuyProcess$IpwsBikesInit parseResultJson(IpwsCommon$IIpwsContext ctx, final TaskInterfaces$ITask task, JSONObject j) throws JSONException {
					return new IpwsBuyProcess$IpwsBikesInit(JSONUtils.optJSONObjectNotNull(j, "d"));
				}			
			};
			getTaskHandler().executeTask(TASK_GET_INIT_STATE, task, null, false);
		}		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Once initialized and idle, a selection that differs from the confirmed request JSON, for
		// example after a restore, gets an immediate price check with no delay.
		if (confirmedBikes != null && !getTaskHandler().containsAnyTask()) {
			if (!EqualsUtils.equalsCheckNull(confirmedBikes.paramsJson, createJsonGetSet().toString())) {
				executeTryReserve(false);
			}
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Nothing is saved before initialization, so a recreated activity loads from scratch.
		if (confirmedBikes != null) {
			ImmutableList.Builder<IpwsBuyProcess$IpwsTrainBikeResInitInfo> outward = new ImmutableList.Builder<IpwsBuyProcess$IpwsTrainBikeResInitInfo>();
			ImmutableList.Builder<IpwsBuyProcess$IpwsTrainBikeResInitInfo> back = new ImmutableList.Builder<IpwsBuyProcess$IpwsTrainBikeResInitInfo>();
			
			boolean isBack = false;
			// Example: outward trains A and B and return train C, where B is flagged as followed
			// by the return journey. A goes to outward, B to outward and then switches the flag,
			// and C goes to back.
			for (BpBikeTrain train : bikeTrains) {
				if (!isBack)
					outward.add(train.createTrainBikeResInitInfo());
				else
					back.add(train.createTrainBikeResInitInfo());
				if (train.getNextTrainIsJourneyBack())
					isBack = true;
			}
			
			// Current picker value, picker maximum and each train's chosen options are rebuilt
			// into an init object, with the base price taken from the confirmed state.
			final IpwsBuyProcess$IpwsBikesInit bikesInit = new IpwsBuyProcess$IpwsBikesInit(outward.build(), back.build(), views.numberPicker.getValue(), views.numberPicker.getMaxValue(), confirmedBikes.iPriceHal);
			
			outState.putParcelable(BK_BIKES_INIT, bikesInit);		
			outState.putParcelable(BK_CONFIRMED_BIKES, confirmedBikes);
			outState.putBoolean(BK_PENDING_SET, pendingSet);
		}
	}


	
	@Override public String getOptTrackScreenName() { return "EShopBikes"; }

	@Override
	public void onTaskCompleted(String name, TaskInterfaces$ITaskResult taskResult, Bundle params) {
		if (name.equals(TASK_GET_INIT_STATE)) {
			if (taskResult.isValidResult()) {
				@SuppressWarnings("unchecked")
				IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsBikesInit> res = (IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsBikesInit>) taskResult;
				setupGui(res.getValue());
			} else {
				getSimpleDialogs().showErrorMsg(gct, taskResult, true);
			}
		} else if (name.equals(TASK_TRY_RESERVE)) {
			getSimpleDialogs().hideProgressDialog();
			
			// The flag is copied and cleared before the result is handled, so the retry below
			// starts from a clean state.
			boolean pendingSet = this.pendingSet;
			this.pendingSet = false;
			
			if (taskResult.isValidResult()) {
				@SuppressWarnings("unchecked")
				IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsBikes> res = (IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsBikes>) taskResult;
								
				@SuppressWarnings("unchecked")
				ArrayList<IpwsBuyProcess$IpwsTrainBikeRes> resList = params.getParcelableArrayList(BUNDLE_RES_LIST);
					
				// The params of the request that produced this result become the new confirmed
				// JSON, and its per-train objects are paired with the returned prices.
				updateBikeTrains(((IpwsCommon$IpwsParamSessionSimple)res.getParam()).params, res.getValue(), resList);
				
				// The user pressed add during the check. The selection is now confirmed, so the
				// set is retried without asking for another check.
				if (pendingSet) {				
					executeSetTckBikesIfCan(false);				
				}
			} else {				
				TaskErrors$TaskError.showToast(gct, taskResult.getError());
				
				// On failure the trains leave their trying state, but confirmedBikes keeps the
				// older JSON. A later add press therefore sees a mismatch and starts a new check.
				for (BpBikeTrain train : bikeTrains) {
					train.setIsTryingToReserve(false);
				}
			}
				
			refreshFooter();			
		} else if (name.equals(TASK_SET)) {
			getSimpleDialogs().hideProgressDialog();
			
			if (taskResult.isValidResult()) {
				@SuppressWarnings("unchecked")
				IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsSetBikesResult> res = (IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsSetBikesResult>) taskResult;
				IpwsBuyProcess$IpwsSetBikesResult setBikesRes = res.getValue();
				// Without price data the server did not finish the set and returned updated bike
				// state instead, which is shown like a check result. With price data, that data
				// becomes the activity result and the activity closes.
				if (setBikesRes.oPriceData == null) {					
					@SuppressWarnings("unchecked")
					ArrayList<IpwsBuyProcess$IpwsTrainBikeRes> resList = params.getParcelableArrayList(BUNDLE_RES_LIST);
						
					updateBikeTrains(((IpwsCommon$IpwsParamSessionSimple)res.getParam()).params, setBikesRes.oBikes, resList);
					
					refreshFooter();
				} else {
					ActivityUtils.setResultParcelable(this, RESULT_OK, setBikesRes.oPriceData);
					finish();
				}				
				
			} else {
				getSimpleDialogs().showErrorMsg(gct, taskResult, false);
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}
	

	private CustomNumberPicker.OnValueChangeListener onNumberPickerChangedListener = (picker, oldVal, newVal) -> {
		// A positive count shows the trains and schedules a delayed check. Zero cancels any
		// running check, since zero bikes need no pricing.
		if (newVal > 0) {
			views.rootTrains.setVisibility(View.VISIBLE);					
			executeTryReserve(true);
		} else {
			getTaskHandler().cancelTask(TASK_TRY_RESERVE);
			views.rootTrains.setVisibility(View.GONE);
			refreshFooter();
		}		
	};
	
	
	private void setupGui(IpwsBuyProcess$IpwsBikesInit bikesInit) {
		if (bikesInit == null) {
			confirmedBikes = null;
			
			views.loadingView.setVisibility(View.VISIBLE);
			views.scrollView.setVisibility(View.GONE);
		} else {
			views.loadingView.setVisibility(View.GONE);
			views.scrollView.setVisibility(View.VISIBLE);
			
			// The listener is detached while the maximum and value are set, so these programmatic
			// changes do not start a price check.
			views.numberPicker.setOnValueChangeListener(null);
			views.numberPicker.setMaxValue(bikesInit.iMaxBikes);
			views.numberPicker.setValue(bikesInit.iNumBikes);			
			views.numberPicker.setOnValueChangeListener(onNumberPickerChangedListener);
			
			views.rootTrains.removeAllViews();
			bikeTrains.clear();
			
			for (int i = 0; i < bikesInit.aoThere.size(); i++) {				
				IpwsBuyProcess$IpwsTrainBikeResInitInfo ir = bikesInit.aoThere.get(i);
				// Only the last outward train is flagged as followed by the return journey, and
				// only when return trains exist.
				setupGuiAddTrain(ir, i+1 == bikesInit.aoThere.size() && bikesInit.aoBack.size() > 0);
			}
			for (int i = 0; i < bikesInit.aoBack.size(); i++) {
				IpwsBuyProcess$IpwsTrainBikeResInitInfo ir = bikesInit.aoBack.get(i);
				setupGuiAddTrain(ir, false);
			}			
			
			views.rootTrains.setVisibility(views.numberPicker.getValue() > 0 ? View.VISIBLE : View.GONE);
			
			// The initial state counts as confirmed: its JSON matches what the server already
			// holds, and iPriceHal is the base price added to the train prices.
			confirmedBikes = new ConfirmedBikes(createJsonGetSet().toString(), bikesInit.iPriceHal, "");
			
			refreshFooter();
		}			
	}
	
	private void setupGuiAddTrain(IpwsBuyProcess$IpwsTrainBikeResInitInfo ir, boolean nextIsJourneyBack) {
		final BpBikeTrain bpTrain = new BpBikeTrain(this, ir, nextIsJourneyBack);
		bpTrain.setOnBikeResAttrsChangedListener((srcTrain) -> executeTryReserve(true));
		// View ids are the 1-based positions of the trains.
		bpTrain.setId(bikeTrains.size() + 1);
		views.rootTrains.addView(bpTrain);
		bikeTrains.add(bpTrain);
	}
	
	private void refreshFooter() {
		if (confirmedBikes == null)
			return;
		
		boolean enableBtn = false;
		
		// During a check the footer shows progress and the button stays enabled; pressing it then
		// marks the set as pending.
		if (getTaskHandler().containsTask(TASK_TRY_RESERVE)) {
			txtError.setVisibility(View.GONE);
			
			views.loadingViewTotal.setVisibility(View.VISIBLE);
			views.loadingViewTotal.setProgresBarVisible(true);
			views.loadingViewTotal.setText(getString(R.string.bp_checking_price));
			views.loadingViewTotal.getTextView().setTextColor(getResources().getColor(R.color.primary_normal));
			
			enableBtn = true;
		} else {
			if (!TextUtils.isEmpty(confirmedBikes.sErrMessage)) {
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(confirmedBikes.sErrMessage);
			} else {
				txtError.setVisibility(View.GONE);
			}
			
			String sTotalName;
			
			// With zero bikes there is nothing to price, so the button is enabled to allow
			// committing zero.
			if (views.numberPicker.getValue() <= 0) {
				enableBtn = true;			
				sTotalName = getString(R.string.bp_bike_no_bikes);			
			} else {
				int totalPrice = calculateTotalPriceIfCan();
				// A negative total means the price is unknown, so the total is hidden and the
				// button disabled.
				if (totalPrice < 0) {
					sTotalName = "";	
				} else {
					enableBtn = true;
					sTotalName = "+ " + StringUtils.getPriceText(this, totalPrice);
				}
			}	
			
			if (!TextUtils.isEmpty(sTotalName)) {
				views.loadingViewTotal.setVisibility(View.VISIBLE);
				views.loadingViewTotal.setProgresBarVisible(false);
				views.loadingViewTotal.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag(sTotalName)));
				views.loadingViewTotal.getTextView().setTextColor(getResources().getColor(R.color.text_primary));
			} else {
				views.loadingViewTotal.setVisibility(View.GONE);
			}
		}
		
		views.btnAdd.setEnabled(enableBtn);
	}
	
	/**
	 * The confirmed state is replaced first. Both lists are then indexed by iTrainId. Trains that
	 * have a returned price take their reservation and price; the others just leave the trying
	 * state.
	 */
	private void updateBikeTrains(JSONObject oRes, IpwsBuyProcess$IpwsBikes ipwsBikes, List<IpwsBuyProcess$IpwsTrainBikeRes> resList) {					
		confirmedBikes = new ConfirmedBikes(oRes.toString(), ipwsBikes.iPriceHal, ipwsBikes.sErrMessage);
		
		SparseArray<IpwsBuyProcess$IpwsTrainBikeRes> res = new SparseArray<IpwsBuyProcess$IpwsTrainBikeRes>();
		for (IpwsBuyProcess$IpwsTrainBikeRes resItem : resList) {
			res.put(resItem.iTrainId, resItem);
		}
		SparseArray<IpwsBuyProcess$IpwsTrainResPrice> priceRes = new SparseArray<IpwsBuyProcess$IpwsTrainResPrice>();
		for (IpwsBuyProcess$IpwsTrainResPrice item : ipwsBikes.aoResPrice) {
			priceRes.put(item.iTrainId, item);
		}
		
		for (BpBikeTrain train : bikeTrains) {
			IpwsBuyProcess$IpwsTrainResPrice priceItem = priceRes.get(train.getTrainId());
			if (priceItem != null) {
				train.setResPriceConfirmed(res.get(train.getTrainId()), priceItem);
			} else {
				train.setIsTryingToReserve(false);
			}
		}
	}
	
	private void executeTryReserve(final boolean delay) {
		// Any earlier check is cancelled, so when changes come in quick succession only the last
		// request survives. The 3-second delay used for user edits lets these changes collapse
		// into one call.
		getTaskHandler().cancelTask(TASK_TRY_RESERVE);
		pendingSet = false;
		
		// With zero bikes no request is made; the picker listener handles that case itself.
		if (views.numberPicker.getValue() > 0) {					
			final ArrayList<IpwsBuyProcess$IpwsTrainBikeRes> resList = new ArrayList<IpwsBuyProcess$IpwsTrainBikeRes>();
			
			// createJsonGetSet with true marks every train as trying to reserve and fills resList
			// with the same objects it serializes.
			IpwsCommon$IpwsParamSessionSimple task = new IpwsCommon$IpwsParamSessionSimple(3, "GetTckBikesPrice", createJsonGetSet(true, resList)) {
				@Override
				protected int getDelayTime() {
					return delay ? 1000*3 : 0;
				}
				
				@Override
				protected IpwsBuyProcess$IpwsBikes parseResultJson(IpwsCommon$IIpwsContext ctx, final TaskInterfaces$ITask task, JSONObject j) throws JSONException {
					return new IpwsBuyProcess$IpwsBikes(JSONUtils.optJSONObjectNotNull(j, "d"));
				}			
			};
			
			Bundle params = new Bundle();
			params.putParcelableArrayList(BUNDLE_RES_LIST, resList);
			
			getTaskHandler().executeTask(TASK_TRY_RESERVE, task, params, false);
			refreshFooter();
		}
	}
	
	private void executeSetTckBikesIfCan(boolean tryReserve) {
		if (confirmedBikes != null && !getTaskHandler().containsTask(TASK_SET)) {
			// A check is already running: the progress dialog stays up until it completes, and
			// onTaskCompleted then retries the set.
			if (getTaskHandler().containsTask(TASK_TRY_RESERVE)) {					
				pendingSet = true;
				getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
				getTaskHandler().addSkipCount(TASK_TRY_RESERVE, 1);
			} else if (views.numberPicker.getValue() <= 0 || EqualsUtils.equalsCheckNull(confirmedBikes.paramsJson, createJsonGetSet().toString())) {
				if (calculateTotalPriceIfCan() >= 0) {
					final ArrayList<IpwsBuyProcess$IpwsTrainBikeRes> resList = new ArrayList<IpwsBuyProcess$IpwsTrainBikeRes>();					
					IpwsCommon$IpwsParamSessionSimple task = new IpwsCommon$IpwsParamSessionSimple(3, "SetTckBikes", createJsonGetSet(false, resList)) {				
						@Override
						protected IpwsBuyProcess$IpwsSetBikesResult parseResultJson(IpwsCommon$IIpwsContext ctx, final TaskInterfaces$ITask task, JSONObject j) throws JSONException {
							return new IpwsBuyProcess$IpwsSetBikesResult(JSONUtils.optJSONObjectNotNull(j, "d"), (int)task.getProcessObj("IpwsParam.BUNDLE_LANG"));
						}			
					};
	
					Bundle params = new Bundle();				
					params.putParcelableArrayList(BUNDLE_RES_LIST, resList);
					
					getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
					getTaskHandler().executeTask(TASK_SET, task, params, false);
				}
			} else if (tryReserve) {			
				executeTryReserve(false);
				pendingSet = true;
				getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
			}
		}
	}
	

	private JSONObject createJsonGetSet() {
		return createJsonGetSet(false, new ArrayList<IpwsBuyProcess$IpwsTrainBikeRes>());
	}
	
	/**
	 * Builds {"iNumBikes": n, "aoRes": [...]}, with one entry per train only when n > 0; for n = 0
	 * aoRes is empty. Its toString is the comparison key against paramsJson: equal strings mean
	 * the same selection.
	 */
	private JSONObject createJsonGetSet(boolean setFlagTryReserve, ArrayList<IpwsBuyProcess$IpwsTrainBikeRes> resList) {				
		try {
			JSONArray aRes = new JSONArray();
			
			if (views.numberPicker.getValue() > 0) {
				for (BpBikeTrain train : this.bikeTrains) {					
					IpwsBuyProcess$IpwsTrainBikeRes res = train.getTrainBikeRes();
					
					if (setFlagTryReserve)
						train.setIsTryingToReserve(true);
					
					aRes.put(res.createJSON());
					resList.add(res);
				}
			}
			
			JSONObject o = new JSONObject();
			o.put("iNumBikes", views.numberPicker.getValue());			
			o.put("aoRes", aRes);
			
			return o;
		} catch (JSONException e) {
			// A JSON failure here is turned into an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Returns -1 when the total cannot be known yet: not initialized, or a check is running.
	 */
	private int calculateTotalPriceIfCan() {
		if (confirmedBikes == null || getTaskHandler().containsTask(TASK_TRY_RESERVE))
			return -1;
		
		// A negative base price is returned as is, so callers see any negative value as unknown.
		if (confirmedBikes.iPriceHal < 0)
			return confirmedBikes.iPriceHal;
		
		int totalPrice = confirmedBikes.iPriceHal;
		
		// Example: base 100 with trains priced 20 and 30 gives 150. If the second train's price is
		// -1, the result is -1.
		for (BpBikeTrain train : bikeTrains) {
			if (train.getTrainResPrice().iPriceHal < 0)
				return -1;
			totalPrice += train.getTrainResPrice().iPriceHal;
		}
		
		return totalPrice;
	}
	
	/**
	 * The last server-confirmed request: parceled so it survives recreation. save writes string,
	 * int, string in the same order the input constructor reads them.
	 */
	private static class ConfirmedBikes extends ApiBase$ApiParcelable {        
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<ConfirmedBikes>() {
			@Override public ConfirmedBikes create(ApiDataIO$ApiDataInput in) { return new ConfirmedBikes(in); }        	
			@Override public ConfirmedBikes[] newArray(int size) { return new ConfirmedBikes[size]; }
		};
		
		final String paramsJson;
		final int iPriceHal;
		final String sErrMessage;
		
		public ConfirmedBikes(String paramsJson, int iPriceHal, String sErrMessage) {
			this.paramsJson = paramsJson;
			this.iPriceHal = iPriceHal;
			this.sErrMessage = sErrMessage;
		}
		
		public ConfirmedBikes(ApiDataIO$ApiDataInput in) {
			paramsJson = in.readString();
			iPriceHal = in.readInt();
			sErrMessage = in.readString();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(paramsJson.toString());
			out.write(iPriceHal);
			out.write(sErrMessage);
		}
	}
	
}
