/*
 * Shows the detail of one found journey and lets the user act on it. The journey is fetched by the
 * TASK_GET_JOURNEY_DETAIL task, wrapped in an FjdVariant held in `variant`, and drawn item by item
 * into FjdViewsLayout through FjdViewsCache. A swipe on a train switches to a variant with a
 * loading placeholder, then loads the edited journey. Variants are cached by key in the ViewModel
 * so swiping back reuses them. A minute or connectivity tick reloads a result older than 30 s. The
 * options menu switches notifications on or off by updating the flags before the server answers
 * and reverting them if it fails, and it also opens sharing.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;

import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnCommon$TrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjCommonParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjEditJourneyParams;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjGetJourneyDetailParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjGetJourneyDetailResult;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrain;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrainDetail;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterConnectionParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegisterConnectionParam;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.BpClasses$BpJourneyInfo;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.BpClasses$BpVlakPlusInfo;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.FavHistDb.TdRecord;
import com.bellenor.cd.app.common.FjdViewsCache;
import com.bellenor.cd.app.common.FjdViewsCache.FjdDataBase;
import com.bellenor.cd.app.common.FjdViewsCache.FjdHolderBase;
import com.bellenor.cd.app.common.FjdViewsCache.FjdLoadingData;
import com.bellenor.cd.app.common.FjdViewsCache.FjdVariant;
import com.bellenor.cd.app.common.FjdViewsCache.FjdVariantKey;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.cd.app.fragment.BpAgeFragment;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.cd.app.view.FjdViewsLayout;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FjDetailActivity2 extends BaseActivityWithDrawer implements TaskInterfaces$ITaskResultListener {

	/**
	 * onTaskCompleted dispatches on these names. containsTask checks on them allow at most one
	 * detail load at a time and block notification changes while a register or deregister is still
	 * running.
	 */
	private static final String TASK_GET_JOURNEY_DETAIL = "TASK_GET_JOURNEY_DETAIL";
	private static final String TASK_REGISTER_JOURNEY = "TASK_REGISTER_JOURNEY";
	private static final String TASK_DEREGISTER_JOURNEY = "TASK_DEREGISTER_JOURNEY";

	/**
	 * onActivityResult matches these two codes; any other code goes to the base class.
	 */
	private static final int REQUEST_ID_NOTIF_REGULAR = 507;
	private static final int REQUEST_ID_BP_AGE_FRAGMENT = 532;

	/**
	 * The parameter is stored under "activityParam", the same key onCreate reads it back from.
	 */
	public static Intent createIntent(Context activity, FjDetailActivity2Param activityParam, int requestCode) {
		return setupIntentBase(new Intent(activity, FjDetailActivity2.class)
				.putExtra("activityParam", activityParam),
				requestCode);
	}
	
	private GlobalContext gct;
	private FjDetailActivity2Param activityParam;
	
	private LoadingView loadingView;
	private NestedScrollView scrollView;
	private FjdViewsLayout fjdViewsLayout;
	
	/**
	 * Built once in onCreate and shared by the swipe layout, the button callback and refreshGui,
	 * which binds and recycles item views through it.
	 */
	private FjdViewsCache viewsCache;

	/**
	 * Journey currently shown; it is null until the first valid result, and while null refreshGui
	 * keeps the loading view up. loadingDataInd >= 0 means one item is a loading placeholder left
	 * by a swipe, and the next refresh then requests the edited journey. It is always replaced by
	 * a new FjdVariant and never changed in place.
	 */
	private FjdVariant variant;
	/**
	 * Set when a refresh failed while an older result is still shown, so the subtitle can say so;
	 * the next valid result clears it.
	 */
	private boolean lastResultSkipped;
	/**
	 * Makes the trains go into history only once per screen, including after recreation, because
	 * it is carried in SavedState.
	 */
	private boolean trainsAddedToHist = false;
	/**
	 * elapsedRealtime when the current detail load started, used for the analytics timing; 0 after
	 * each result and after onStop.
	 */
	private long loadTimeStamp = 0;
	
	private BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver onMinuteChangeOrConnectedReceiver = new BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver()
	{
		@Override public void onMinuteChangeOrConnected(boolean connected) 
		{
			// Not forced, so it reloads only when no load is running and the shown result is at
			// least 30 s old.
			refreshJourneyDetailDataIfNeeded(false);
		}
	};
	
	private final TicketsDb.OnTicketsChangedReceiver onTicketsChangedReceiver = new TicketsDb.OnTicketsChangedReceiver() {
		@Override public void onTicketsChanged() {
			// Only rebinds the current variant's items; no new load is started.
			refreshGui(); 
		} 
	};
	
	/**
	 * Views are looked up first, then the parameter, the views cache and the swipe callbacks are
	 * set up, and saved state is restored last. No load starts here;
	 * refreshJourneyDetailDataIfNeeded is called only from the minute receiver and from a
	 * confirmed swipe.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fj_detail_activity2);
		loadingView = (LoadingView)findViewById(R.id.loading_view);
		scrollView = (NestedScrollView)findViewById(R.id.scroll_view);
		fjdViewsLayout = (FjdViewsLayout)findViewById(R.id.fjd_views_layout);
		
		gct = GlobalContext.get();
		activityParam = getIntent().getParcelableExtra("activityParam");
		
		BpClasses$BpState2 optBpState = activityParam.optBpState;
		int btnImid;
		int btnDrawable;
		// In change-reservation mode the button text depends on whether the "there" journey is
		// being changed; otherwise the text id is 0 and the buy drawable is used.
		if (optBpState != null && optBpState.optChangeResResult != null)
		{
			btnImid = optBpState.isChangeResJourneyThereNow() ? R.string.fj_detail_choose_journey_there : R.string.fj_detail_choose_journey_back;
			btnDrawable = R.drawable.btn_green_wt_arrow;
		}
		else { btnImid = 0; btnDrawable = R.drawable.btn_green_buy; }
		
		// Runs when the item button is used. It acts only when a loaded variant with no
		// placeholder has a nonzero handleForRefresh and connIdForRefresh, and otherwise it does
		// nothing. The chosen journey goes either into the existing optBpState or into a new state
		// built from the price offer.
		FjdViewsCache.FjdViewsCacheCallbacks callbacks = (data, holder) -> {
			if (variant != null && variant.loadingDataInd < 0 && variant.result.handleForRefresh != 0 && variant.result.connIdForRefresh != 0)
			{
				BpClasses$BpJourneyInfo journeyInfo = new BpClasses$BpJourneyInfo(activityParam.record, variant.result.handleForRefresh, variant.result.connIdForRefresh,
						CmnFindJourneys$FjTrain.createTrainIdDepArrs(variant.result.trains), variant.result.wasInfo);

				if (activityParam.optBpState != null)
				{
					boolean changeReservation = activityParam.optBpState.optChangeResResult != null;
					// Without a reservation change, the journey is set as the "back" journey and
					// the basket opens.
					if (!changeReservation)
					{
						startActivity(BpBasketActivity.createIntent(FjDetailActivity2.this, activityParam.optBpState.cloneWithJourneyBack(journeyInfo),
							null, true));
					}
					else
					{
						boolean fjParams = false;
						BpClasses$BpState2 bpState2;
						// fjParams becomes true only when the "there" journey is being changed and
						// iDirection is 1; that case opens BpFjParamActivity instead of the
						// basket.
						if (activityParam.optBpState.isChangeResJourneyThereNow())
						{
							fjParams = activityParam.optBpState.optChangeResResult.iDirection == 1;
							bpState2 = activityParam.optBpState.cloneWithJourneyThere(journeyInfo);
						}
						else
						{
							// When the "back" leg is being changed, the journey fills the "there"
							// slot if it is still empty and the "back" slot otherwise.
							if (activityParam.optBpState.journeyThere == null)
							{
								bpState2 = activityParam.optBpState.cloneWithJourneyThere(journeyInfo);
							}
							else
							{
								bpState2 = activityParam.optBpState.cloneWithJourneyBack(journeyInfo);
							}
						}
						
						if (fjParams)
						{
							startActivity(BpFjParamActivity.createIntent(FjDetailActivity2.this, bpState2, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC));
						}
						else
						{
							startActivity(BpBasketActivity.createIntent(FjDetailActivity2.this, bpState2, null));
						}
					}
				}
				else if (variant.result.priceOffer != null)
				{
					// Builds a new state from the price request in the search parameters, with an
					// empty list and the DEFAULT extra info.
					BpClasses$BpState2 state = new BpClasses$BpState2(journeyInfo, null,
						activityParam.fjCommonParam.getPriceRequest().iDocType, activityParam.fjCommonParam.getPriceRequest().aoPassengers, activityParam.fjCommonParam.getPriceRequest().oClass, null,
						ImmutableList.of(), BpClasses$BpVlakPlusInfo.DEFAULT);
					// An age error sends the user to the age dialog first; the state travels as
					// the tag and returns in onActivityResult.
					if (variant.result.priceOffer.oAgeError != null)
					{
						startActivityForResult(BpAgeDialogActivity.createIntent(FjDetailActivity2.this, new BpAgeFragment.AgeActivityData(state.passengers, variant.result.priceOffer.oAgeError, state)), REQUEST_ID_BP_AGE_FRAGMENT);
					}
					else
					{
						startActivity(BpBasketActivity.createIntent(FjDetailActivity2.this, state, null));
					}
				}
			}
		};
		
		viewsCache = new FjdViewsCache(this, getSupportFragmentManager(),
				activityParam.fjCommonParam.getExtParam(), activityParam.record, activityParam.fjCommonParam.getPriceRequest(),
				btnImid, btnDrawable,
				getBottomNavFuncType(),
				getSimpleDialogs(), callbacks);
		fjdViewsLayout.init(viewsCache, new FjdViewsLayout.FjdSwipeCallbacks() {
			@Override public FjdViewsCache.FjdVariant getCurrentVariant() { return variant; }
			// A swipe target exists only while the shown variant's trainIds are the same instance
			// as the key's and no task is running. A cached variant is returned first. Otherwise
			// the item with the same train index and first-train-only flag is cloned into a
			// loading variant and cached. A placeholder item refuses the swipe with null, and a
			// key that matches no item throws.
			@Override public FjdVariant getVariantTo(FjdVariantKey key) {
				if (variant != null && variant.trainIds == key.trainIds && !getTaskHandler().containsAnyTask())
				{
					FjdVariant res = getModel().variantsCache.get(key);
					if (res != null) return res;
					for (int dataI = 0; dataI < variant.dataItems.size(); dataI++)
					{
						FjdDataBase data = variant.dataItems.get(dataI);
						if (data.getTrainIndForSwipe() == key.swipeTrainInd && data.getFirstTrainOnly() == key.swipeFirstTrainOnly)
						{
							if (data instanceof FjdLoadingData) return null;

							res = variant.cloneWithLoading(dataI, key.swipeNext);
							getModel().variantsCache.put(key, res);
							return res;
						}
					}
					throw new IllegalStateException();
				}
				else return null;
			}
			// Completed-task handling is paused while the drag lasts; a canceled swipe resumes it.
			@Override public void onSwipeStart(FjdVariantKey key, FjdVariant toVariant) { getTaskHandler().setPauseCompletedTasks(true); }
			@Override public void onSwipeCanceled(FjdVariantKey key, FjdVariant toVariant) { getTaskHandler().setPauseCompletedTasks(false); }
			// The outgoing variant is cached under the reverse key of the target. For example,
			// after swiping "next" on train 1, it is stored under (train 1, previous) of the new
			// variant, so swiping back returns it without a load. Pending tasks for the old
			// variant are canceled, and a forced refresh then loads the edited journey if the
			// target holds a placeholder.
			@Override public void onSwipeConfirmed(FjdVariantKey key, FjdVariant toVariant) {
				if (variant != null && key.trainIds == variant.trainIds)
				{
					FjdVariantKey backKey = toVariant.createKey(key.swipeTrainInd, !key.swipeNext, key.swipeFirstTrainOnly);
					LogUtils.d("FjdVariantsCache", "Caching variant for key (2): " + backKey.toString() + " => " + variant.toString());
					getModel().variantsCache.put(backKey, variant);
				}
				
				variant = toVariant;
				getTaskHandler().cancelAllTasks();
				getTaskHandler().setPauseCompletedTasks(false);
				refreshJourneyDetailDataIfNeeded(true);
			}
		});
		
		variant = null;
		lastResultSkipped = false;
		trainsAddedToHist = false;
		if (savedInstanceState != null)
		{
			SavedState ss = savedInstanceState.getParcelable("ss");
			// Only the result is saved, so the variant is rebuilt from it and carries no swipe
			// placeholder.
			variant = ss.result != null ? new FjdVariant(this, ss.result, activityParam.dontShowTicketButtons, activityParam.isChangeReservation()) : null;
			lastResultSkipped = ss.lastResultSkipped;
			scrollView.scrollTo(0, ss.scrolledPosition);
			trainsAddedToHist = ss.trainsAddedToHist;
		}
		// A restored screen starts with no timing in progress.
		loadTimeStamp = 0;
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ID_NOTIF_REGULAR) {
			if (resultCode == RESULT_OK) {
				// Any running swipe is canceled first, because the variant it started from is
				// being replaced by one marked as registered for regular notifications.
				if (variant != null)
				{ 
					fjdViewsLayout.cancelSwipeNowIfAny();
					variant = new FjdViewsCache.FjdVariant(this, variant.result.cloneWithNotifRegistered(gct, true, true), activityParam.dontShowTicketButtons, activityParam.isChangeReservation());
					supportInvalidateOptionsMenu();
				}
			}
		}
		else if (requestCode == REQUEST_ID_BP_AGE_FRAGMENT)
		{
			if (resultCode == RESULT_OK)
			{
				// The tag is the state built in the button callback; the corrected passengers are
				// applied to it before the basket opens.
				BpAgeFragment.AgeActivityData resData = (BpAgeFragment.AgeActivityData)ActivityUtils.getResultParcelable(data);
				BpClasses$BpState2 bpState2 = ((BpClasses$BpState2)resData.tag).cloneWithPassengers(resData.passengers);
				startActivity(BpBasketActivity.createIntent(this, bpState2, null));
			}
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override public void onResume()
	{
		super.onResume();
		// The receivers are active only between onResume and onPause.
		onMinuteChangeOrConnectedReceiver.register(this, true);
		onTicketsChangedReceiver.register(this, true);
		refreshGui();
	}

	@Override public void onPause() {
		super.onPause();
		onMinuteChangeOrConnectedReceiver.unregister(this);
		onTicketsChangedReceiver.unregister(this);
	}
	
	@Override public void onStop() {
		super.onStop();
		// A result that completes after a stop is therefore reported with 0 as its start time.
		loadTimeStamp = 0;
	}
	
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only the result, the skip flag, the scroll offset and the history flag; the
		// variant cache lives in the ViewModel.
		outState.putParcelable("ss", new SavedState(variant != null ? variant.result : null, lastResultSkipped, scrollView.getScrollY(), trainsAddedToHist));
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// No menu items are added until a variant exists. The notification menus need at least one
		// train whose transport detail is default; the turn-on and turn-off menus also need
		// notifications to be registered globally.
		if (variant != null)
		{
			boolean showNotifyMenu = false;
			for (CmnCommon$ITrainIdDepArr trainIdDepArr : variant.trainIds)
			{
				if (trainIdDepArr.getTransportDetail().isDefault()) { showNotifyMenu = true; break; }
			}
			if (showNotifyMenu && gct.areNotificationsRegistered())
				// flag 2 or 4 set: a notification is registered (4 = regular one)
				if ((variant.result.flags & 6) != 0)
				{
					getMenuInflater().inflate(R.menu.notif_turn_off_menu, menu);
					// With flag 4 the "simple" turn-off item is hidden, leaving "regular"; with
					// only flag 2 the "regular" item is hidden.
					menu.findItem((variant.result.flags & 4) != 0 ? R.id.notif_turn_off_simple : R.id.notif_turn_off_regular).setVisible(false);
				}
				else 
				{
					getMenuInflater().inflate(R.menu.notif_turn_on_menu, menu);
				}
			if (showNotifyMenu) getMenuInflater().inflate(R.menu.fj_detail_fragment_menu, menu);
			return true;
		}
		else return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.notif_manager:
		case R.id.notif_manager1:
			startActivity(NotifManagerActivity.createIntent(this));
			break;
		case R.id.notif_turn_off_regular:
		case R.id.notif_turn_off_simple:
			// Blocked while a register or deregister task is running; otherwise a toast tells the
			// user that the action can't be done now.
			if (variant != null && !getTaskHandler().containsTask(TASK_REGISTER_JOURNEY) && !getTaskHandler().containsTask(TASK_DEREGISTER_JOURNEY))
			{
				boolean isRegularNotif = (variant.result.flags & 4) != 0;
				gct.getAnalytics().sendEvent("notification", isRegularNotif ? "regconnection" : "connection", generateTrainIdsForGa(), 0);
				
				ImmutableList<CmnCommon$ITrainIdDepArr> trainIds = CmnFindJourneys$FjTrain.createTrainIdDepArrs(variant.result.trains);
				IpwsNotifications$IpwsDeregisterConnectionParam inData = new IpwsNotifications$IpwsDeregisterConnectionParam(CmnCommon$TrainIdDepArr.generateIpwsConnId(trainIds));
				Bundle tag = new Bundle();
				tag.putString("journeyDesc", StringUtils.getJourneyDesc(this, trainIds));
				getTaskHandler().executeTask(TASK_DEREGISTER_JOURNEY, inData, tag, false);
				
				// The variant is marked unregistered before the task answers, keeping the regular
				// bit, so that a failure in onTaskCompleted can restore the same kind of
				// notification.
				variant = new FjdViewsCache.FjdVariant(this, variant.result.cloneWithNotifRegistered(gct, false, isRegularNotif), activityParam.dontShowTicketButtons, activityParam.isChangeReservation());
				supportInvalidateOptionsMenu();
			}
			else ToastUtils.showToastCantPerformActionNow(this);
			break;
		case R.id.notif_turn_on_simple:
			if (variant != null && !getTaskHandler().containsTask(TASK_REGISTER_JOURNEY) && !getTaskHandler().containsTask(TASK_DEREGISTER_JOURNEY))
			{
				gct.getAnalytics().sendEvent("notification", "connection", generateTrainIdsForGa(), 1);
				
				ImmutableList<CmnCommon$ITrainIdDepArr> trainIds = CmnFindJourneys$FjTrain.createTrainIdDepArrs(variant.result.trains);
				IpwsNotifications$IpwsRegisterConnectionParam inData = new IpwsNotifications$IpwsRegisterConnectionParam(CmnCommon$TrainIdDepArr.generateIpwsConnId(trainIds));
				Bundle tag = new Bundle();
				tag.putString("journeyDesc", StringUtils.getJourneyDesc(this, trainIds));
				getTaskHandler().executeTask(TASK_REGISTER_JOURNEY, inData, tag, false);
				
				// Updated before the server answers as well; a failed register reverts the flag in
				// onTaskCompleted.
				variant = new FjdViewsCache.FjdVariant(this, variant.result.cloneWithNotifRegistered(gct, true, false), activityParam.dontShowTicketButtons, activityParam.isChangeReservation());
				supportInvalidateOptionsMenu();
			}
			else ToastUtils.showToastCantPerformActionNow(this);
			break;
		case R.id.notif_turn_on_regular:
			if (variant != null && !getTaskHandler().containsTask(TASK_REGISTER_JOURNEY) && !getTaskHandler().containsTask(TASK_DEREGISTER_JOURNEY))
			{
				ImmutableList<CmnCommon$ITrainIdDepArr> trainIds = CmnFindJourneys$FjTrain.createTrainIdDepArrs(variant.result.trains);
				// The first and last trains give the journey's end points for the
				// regular-notification form, so trains must not be empty. The outcome arrives
				// through REQUEST_ID_NOTIF_REGULAR, and no task is started here.
				CmnCommon$ITrainIdDepArr idDepArr1 = trainIds.get(0);
				CmnCommon$ITrainIdDepArr idDepArr2 = trainIds.get(trainIds.size() - 1);
				startActivityForResult(NotifRegularActivity.createIntent(this, new NotifRegularActivity.NotifRegularActivityParam(
					CmnCommon$TrainIdDepArr.generateIpwsConnId(trainIds),
					true,
					idDepArr1.getStationName1(), TimeAndDistanceUtils.getTimeToString(this, idDepArr1.getDateTimeDep1()),
					idDepArr2.getStationName2(), TimeAndDistanceUtils.getTimeToString(this, idDepArr2.getDateTimeArr2()),
					null, TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, false, 127,
					generateTrainIdsForGa())),
					REQUEST_ID_NOTIF_REGULAR);
			}
			else ToastUtils.showToastCantPerformActionNow(this);
			break;
		case R.id.share:
			if (variant != null)
			{
				// Placeholders ^from^, ^to^ and ^app_url^ are replaced in the share texts. The
				// calendar entry spans from the first train's departure to the last train's
				// arrival.
				final String transFromSt = activityParam.record.getFrom().getFullName(gct);
				final String transToSt = activityParam.record.getTo().getFullName(gct);
				final String appUrl = getString(R.string.app_url);
				final String subject = getShareJourneyDesc(variant.result);
				startActivity(ShareDialogActivity.createIntent(this, new ShareDialogActivity.ShareDialogActivityParam(subject,
					getString(R.string.fj_detail_share_social_networks).replace("^from^", transFromSt).replace("^to^", transToSt).replace("^app_url^", appUrl),
					new ShareDialogActivity.CalendarData(
						getString(R.string.fj_detail_share_cal_title).replace("^from^", transFromSt).replace("^to^", transToSt),
						subject,
						variant.result.trains.get(0).getTrainId().getId().getDateTimeDep1(),
						variant.result.trains.get(variant.result.trains.size() - 1).getTrainId().getId().getDateTimeArr2()),
						getOptTrackScreenName())));
			}
			else ToastUtils.showToastCantPerformActionNow(this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override public String getOptTrackScreenName() { return "JourneyDetail"; }
	
	/**
	 * The ViewModel outlives configuration changes, so variantsCache survives rotation while
	 * SavedState carries just the result.
	 */
	@Override public Model getModel() { return (Model)super.getModel(); }
	@Override public Model loadModel() { return (Model)ViewModelProviders.of(this).get(Model.class).attach(this); }

	/**
	 * save and the reading constructor must handle the fields in the same order; result is
	 * optional and may be null.
	 */
	private static class SavedState extends ApiBase$ApiParcelable {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override public SavedState create(ApiDataIO$ApiDataInput input) { return new SavedState(input); }
			@Override public SavedState[] newArray(int size) { return new SavedState[size]; }
		};
		
		public final CmnFindJourneys$FjGetJourneyDetailResult result;
		public final boolean lastResultSkipped;
		public final int scrolledPosition;
		public final boolean trainsAddedToHist;
		
		public SavedState(CmnFindJourneys$FjGetJourneyDetailResult result, boolean lastResultSkipped, int scrolledPosition, boolean trainsAddedToHist) {
			this.result = result;
			this.lastResultSkipped = lastResultSkipped;
			this.scrolledPosition = scrolledPosition;
			this.trainsAddedToHist = trainsAddedToHist;
		}

		@Override public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.writeOpt(result, flags);
			output.write(lastResultSkipped);
			output.write(scrolledPosition);
			output.write(trainsAddedToHist);
		}
		
		public SavedState(ApiDataIO$ApiDataInput input) {
			result = (CmnFindJourneys$FjGetJourneyDetailResult)input.readOptObject(CmnFindJourneys$FjGetJourneyDetailResult.CREATOR);
			lastResultSkipped = input.readBoolean();
			scrolledPosition = input.readInt();
			trainsAddedToHist = input.readBoolean();
		}
	}

	/**
	 * The reading constructor must match the field order of save. origHandle, origConnId,
	 * origTrainIds and origWasInfo are used only for the first load, when no variant exists.
	 */
	public static class FjDetailActivity2Param extends ApiBase$ApiParcelable {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override public FjDetailActivity2Param create(ApiDataIO$ApiDataInput input) { return new FjDetailActivity2Param(input); }
			@Override public FjDetailActivity2Param[] newArray(int size) { return new FjDetailActivity2Param[size]; }
		};
		
		public final CmnFindJourneys$FjCommonParam fjCommonParam;
		public final FavHistDb.FjRecord record;
		public final BpClasses$BpState2 optBpState;
		public final int origHandle;
		public final int origConnId;
		public final ImmutableList<CmnCommon$ITrainIdDepArr> origTrainIds;
		public final boolean dontShowTicketButtons;
		public final String origWasInfo;

		public FjDetailActivity2Param(CmnFindJourneys$FjCommonParam fjCommonParam, FavHistDb.FjRecord record,
				BpClasses$BpState2 optBpState, int origHandle, int origConnId, ImmutableList<CmnCommon$ITrainIdDepArr> origTrainIds,
				boolean dontShowTicketButtons, String origWasInfo)
		{
			this.fjCommonParam = fjCommonParam;
			this.record = record;
			this.optBpState = optBpState;
			this.origHandle = origHandle;
			this.origConnId = origConnId;
			this.origTrainIds = origTrainIds;
			this.dontShowTicketButtons = dontShowTicketButtons;
			this.origWasInfo = origWasInfo;
		}
		
		@Override public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.write(fjCommonParam, flags);
			output.write(record, flags);
			output.writeOpt(optBpState, flags);
			output.write(origHandle);
			output.write(origConnId);
			output.writeWithNames(origTrainIds, flags);
			output.write(dontShowTicketButtons);
			output.writeOpt(origWasInfo);
		}
		
		public FjDetailActivity2Param(ApiDataIO$ApiDataInput input) {
			fjCommonParam = input.readObject(CmnFindJourneys$FjCommonParam.CREATOR);
			record = input.readObject(FavHistDb.FjRecord.CREATOR);
			optBpState = input.readOptObject(BpClasses$BpState2.CREATOR);
			origHandle = input.readInt();
			origConnId = input.readInt();
			origTrainIds = input.readImmutableListWithNames();
			dontShowTicketButtons = input.readBoolean();
			// origWasInfo is stored only by app versions from 230 on
			origWasInfo = input.getDataAppVersionCode() < 230 ? null : input.readOptString();
		}
		
		/**
		 * The same test that onCreate uses to choose the button text.
		 */
		public boolean isChangeReservation() { return optBpState != null && optBpState.optChangeResResult != null; }
	}
	
	/**
	 * Filled by getVariantTo, onSwipeConfirmed and onTaskCompleted, and never cleared in this
	 * class.
	 */
	public static class Model extends BaseViewModel {
		final HashMap<FjdVariantKey, FjdVariant> variantsCache = new HashMap<>();
	}
	
	@Override public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult iResult, Bundle tag)
	{
		// The timing is sent with the load start stamp, then the stamp is cleared.
		if (taskName.equals(TASK_GET_JOURNEY_DETAIL))
		{
			CmnFindJourneys$FjGetJourneyDetailResult result = (CmnFindJourneys$FjGetJourneyDetailResult)iResult;
			gct.getAnalytics().sendTimingIfCan("JourneyDetail", result.isOfflineResult() ? "offline" : "online", loadTimeStamp);
			loadTimeStamp = 0;
			
			if (result.isValidResult())
			{
				FjdVariant variant2 = null;
				// When the result answers the placeholder now shown, checked by the same base
				// trainIds, train index, direction and first-only flag, the variant cached under
				// the placeholder's back key is fetched. That is the variant the user swiped away
				// from.
				if (result.getParam().editJourneyParams != null && variant != null
						&& variant.loadingDataInd >= 0
						&& EqualsUtils.equalsCheckNull(variant.trainIds, result.getParam().baseTrainIds))
				{
					FjdLoadingData loadingData = (FjdLoadingData)variant.dataItems.get(variant.loadingDataInd);
					if (loadingData.trainIndForSwipe == result.getParam().editJourneyParams.trainInd
							&& loadingData.swipeNext == result.getParam().editJourneyParams.next
							&& loadingData.firstTrainOnly == result.getParam().editJourneyParams.firstTrainOnly)
					{
						FjdVariantKey backKey = variant.createKey(result.getParam().editJourneyParams.trainInd, !result.getParam().editJourneyParams.next,
								result.getParam().editJourneyParams.firstTrainOnly);
						variant2 = getModel().variantsCache.get(backKey);
					}
				}
				
				variant = new FjdVariant(this, result, activityParam.dontShowTicketButtons, activityParam.isChangeReservation());
				lastResultSkipped = false;
				
				// It is re-keyed under the new variant's back key, because keys carry trainIds and
				// getVariantTo compares them with the shown variant's, so the old key would not
				// match once the loaded variant is shown.
				if (variant2 != null)
				{
					FjdVariantKey newKey = variant.createKey(result.getParam().editJourneyParams.trainInd, !result.getParam().editJourneyParams.next,
							result.getParam().editJourneyParams.firstTrainOnly);
					LogUtils.d("FjdVariantsCache", "Caching variant for key (3): " + newKey.toString() + " => " + variant2.toString());
					getModel().variantsCache.put(newKey, variant2);
				}
				
				addTrainsToHistIfNotAddedYet();
				refreshGui();
			}
			else
			{
				if (variant != null)
				{
					// After a failed swipe load the screen swipes back the opposite way if it can;
					// otherwise the placeholder is dropped by rebuilding the variant from its
					// result. It vibrates and shows the error in both cases.
					if (variant.loadingDataInd >= 0)
					{
						CmnFindJourneys$FjEditJourneyParams eje = result.getParam().editJourneyParams;
						if (eje != null && fjdViewsLayout.doSwipeIfCan(eje.trainInd, eje.firstTrainOnly, !eje.next))
						{ }
						else { variant = new FjdVariant(this, variant.result, activityParam.dontShowTicketButtons, activityParam.isChangeReservation()); refreshGui(); }
						ContextUtils.vibrate(this, 200);
						Toast.makeText(this, result.getError().getDecoratedMsg(gct), Toast.LENGTH_SHORT).show();
					}
					else { lastResultSkipped = true; setupActionBarSubtitle(false); supportInvalidateOptionsMenu(); }
				}
				else getSimpleDialogs().showErrorMsg(gct, result, true);
			}
		}
		else if (taskName.equals(TASK_REGISTER_JOURNEY)) {
			if (iResult.isValidResult()) {
				// The journey text comes from the tag set when the task was started.
				Toast.makeText(this, getString(R.string.notif_turn_on_succ_journey).replace("^d^", tag.getString("journeyDesc")), Toast.LENGTH_LONG).show();
			}
			else {
				if (variant != null) {
					// Reverts the registration set before the task ran, keeping the regular bit.
					variant = new FjdViewsCache.FjdVariant(this, variant.result.cloneWithNotifRegistered(gct, false, (variant.result.flags & 4) != 0), activityParam.dontShowTicketButtons, activityParam.isChangeReservation());
					supportInvalidateOptionsMenu();
				}
				Toast.makeText(this, getString(R.string.notif_turn_on_failed) + ":\n" + iResult.getError().getMsg(gct), Toast.LENGTH_LONG).show();
			}
		}
		else if (taskName.equals(TASK_DEREGISTER_JOURNEY)) {
			if (iResult.isValidResult()) {
				Toast.makeText(this, getString(R.string.notif_turn_off_succ_journey).replace("^d^", tag.getString("journeyDesc")), Toast.LENGTH_LONG).show();
			}
			else {
				if (variant != null) {
					// Reverts the deregistration set before the task ran, keeping the regular bit.
					variant = new FjdViewsCache.FjdVariant(this, variant.result.cloneWithNotifRegistered(gct, true, (variant.result.flags & 4) != 0), activityParam.dontShowTicketButtons, activityParam.isChangeReservation());
					supportInvalidateOptionsMenu();
				}
				Toast.makeText(this, getString(R.string.notif_turn_off_failed) + ":\n" + iResult.getError().getMsg(gct), Toast.LENGTH_LONG).show();
			}
		}
		else throw new Exceptions$NotImplementedException();
	}

	/**
	 * Each item is bound at its index, so existing child views are reused and new ones inserted.
	 * Surplus children are then removed from the end, and each one's bound data recycles its
	 * holder. For example, with 8 children and 5 items, 3 views are removed.
	 */
	private void refreshGui() {
		if (variant == null) {
			loadingView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		}
		else {
			loadingView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			setupActionBarSubtitle(getTaskHandler().containsTask(TASK_GET_JOURNEY_DETAIL));

			for (int i = 0; i < variant.dataItems.size(); i++) {
				FjdDataBase data = variant.dataItems.get(i);
				data.setupOrInsert(viewsCache, fjdViewsLayout, i);
			}

			// remove and recycle views that are left over from a longer previous variant
			while (fjdViewsLayout.getChildCount() > variant.dataItems.size()) {
				View revoveView = fjdViewsLayout.getChildAt(fjdViewsLayout.getChildCount() - 1);
				fjdViewsLayout.removeView(revoveView);
				FjdHolderBase holderBase = (FjdHolderBase)revoveView.getTag();
				((FjdDataBase) holderBase.getBoundData()).recycle(viewsCache, holderBase);
			}
		}
		// Called in both branches, because the menu depends on whether a variant exists.
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * Skipped while a load runs. Otherwise it loads when forced, when there is no variant, or when
	 * the result is at least 30000 ms old. For example, a result stamped at 100000 and a tick at
	 * 125000 gives 25000, so no load happens.
	 */
	private void refreshJourneyDetailDataIfNeeded(boolean force)
	{
		if (!getTaskHandler().containsTask(TASK_GET_JOURNEY_DETAIL) &&
				(force || variant == null || (SystemClock.elapsedRealtime() - variant.result.getTimeStampElapsedRealtime()) >= 30000/*30s*/))
		{
			getTaskHandler().cancelTask(TASK_GET_JOURNEY_DETAIL);
			// Marks the start for the timing sent in onTaskCompleted.
			loadTimeStamp = SystemClock.elapsedRealtime();
			
			CmnFindJourneys$FjGetJourneyDetailParam param;
			if (variant == null)
			{
				// The first load uses the handle and connection id from the parameter both for
				// refresh and for paging.
				param = new CmnFindJourneys$FjGetJourneyDetailParam(activityParam.origHandle, activityParam.origConnId,
						activityParam.origHandle, activityParam.origConnId, activityParam.origTrainIds,
						activityParam.fjCommonParam, true, null, activityParam.origWasInfo);
			}
			else if (variant.loadingDataInd >= 0)
			{
				CmnFindJourneys$FjGetJourneyDetailResult lastResult = variant.result;
				// A swipe load sends the train index, direction and first-only flag, plus the
				// transfer minutes from the previous train. That train is at trainIndForSwipe, or
				// one further when firstTrainOnly is set (index 1 reads train 2), and negative
				// minutes become 0.
				FjdLoadingData loadingData = (FjdLoadingData)variant.dataItems.get(variant.loadingDataInd);
				param = new CmnFindJourneys$FjGetJourneyDetailParam(lastResult.handleForRefresh, lastResult.connIdForRefresh,
						lastResult.handleForPaging, lastResult.connIdForPaging,
						variant.trainIds, lastResult.getParam().fjCommonParam, lastResult.getParam().canExecuteOffline,
						new CmnFindJourneys$FjEditJourneyParams(loadingData.trainIndForSwipe, loadingData.swipeNext, loadingData.firstTrainOnly,
								(int)Math.max(0, lastResult.trains.get(loadingData.trainIndForSwipe + (loadingData.firstTrainOnly ? 1 : 0)).getTrainId().getTransferFromPrev().getStandardMinutes())),
						lastResult.wasInfo);
			}
			else			
			{
				CmnFindJourneys$FjGetJourneyDetailResult lastResult = variant.result;
				// A plain refresh of the shown journey, with no edit parameters.
				param = new CmnFindJourneys$FjGetJourneyDetailParam(lastResult.handleForRefresh, lastResult.connIdForRefresh, lastResult.handleForPaging, lastResult.connIdForPaging,
						variant.trainIds, lastResult.getParam().fjCommonParam,
						lastResult.getParam().canExecuteOffline, null, lastResult.wasInfo);
			}
			getTaskHandler().executeTask(TASK_GET_JOURNEY_DETAIL, param, null, true);
			// The subtitle shows loading at once, without waiting for refreshGui.
			setupActionBarSubtitle(true);
		}
	}
	
	/**
	 * The text depends on the shown result, the skip flag and the loading state; nothing happens
	 * without an action bar.
	 */
	private void setupActionBarSubtitle(boolean forceLoading)
	{
		if (getSupportActionBar() != null)
			getSupportActionBar().setSubtitle(StringUtils.getTextOnlineOffline(this, variant != null ? variant.result : null, lastResultSkipped, forceLoading));
	}
	
	private void addTrainsToHistIfNotAddedYet()
	{
		// One TdRecord is made per train of the first valid result, and later results add nothing.
		if (!trainsAddedToHist && variant != null)
		{
			trainsAddedToHist = true;
			ArrayList<TdRecord> tdRecords = new ArrayList<TdRecord>();
			for (CmnFindJourneys$FjTrainDetail involvedTrain : variant.result.trains)
			{
				tdRecords.add(new TdRecord(involvedTrain.getTrainId().getId().createTrainId(), involvedTrain.getType(), involvedTrain.getName(), involvedTrain.getNumIds(), involvedTrain.getDesc()));
			}
			gct.getFavHistDb().addTdHist(tdRecords);
		}
	}
	
	/**
	 * Train blocks are separated by blank lines. A positive transfer from the previous train adds
	 * a transfer line first, followed by name, date, departure station and time, and arrival
	 * station and time. The delay line is added only when there is exactly one position and its
	 * text is non-empty. Restrictions come last.
	 */
	private String getShareJourneyDesc(CmnFindJourneys$FjGetJourneyDetailResult result)
	{
		StringBuilder sb = new StringBuilder();
		for (CmnFindJourneys$FjTrainDetail trainDetail : result.trains)
		{
			if (sb.length() > 0) sb.append("\n\n");
			if (trainDetail.getTrainId().getTransferFromPrev().getMillis() > 0)
			{
				sb.append(getString(R.string.transfer) + " " + TimeAndDistanceUtils.getDurationToStringHM(this, trainDetail.getTrainId().getTransferFromPrev(), false) + "\n\n");
			}
			sb.append(CmnUtils$CmnTripUtils.generateTrainName(trainDetail.getType(), trainDetail.getTrainId().getId().getTrainNumber(), trainDetail.getName(), trainDetail.getNumIds(), trainDetail.getCarrierAndIds()));
			sb.append("\n" + TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, trainDetail.getTrainId().getId().getDateTimeDep1().toDateMidnight()));
			sb.append("\n" + trainDetail.getTrainId().getId().getStationName1() + " " + TimeAndDistanceUtils.getTimeToString(this, trainDetail.getTrainId().getId().getDateTimeDep1()));
			sb.append("\n" + trainDetail.getTrainId().getId().getStationName2() + " " + TimeAndDistanceUtils.getTimeToString(this, trainDetail.getTrainId().getId().getDateTimeArr2()));
			if (trainDetail.getPositions().size() == 1)
			{
				String delayText = trainDetail.getPositions().get(0).generateDelayText(this);
				if (!TextUtils.isEmpty(delayText))
				{
					sb.append("\n" + delayText);
				}
			}
		}
		
		if (result.restrictions.size() > 0) 	
		{
			sb.append("\n\n" + StringUtils.getTrainRestrictionsDesc(this, result.restrictions));
		}
		return sb.toString();
	}
	
	/**
	 * Comma-joined train names used as analytics labels. It reads variant without a null check, so
	 * callers must have checked it first.
	 */
	private String generateTrainIdsForGa()
	{
		StringBuilder sb = new StringBuilder();
		for (CmnFindJourneys$FjTrain ifi : variant.result.trains)
		{
			if (sb.length() > 0) sb.append(",");
			sb.append(CmnUtils$CmnTripUtils.generateTrainName(ifi.getType(), ifi.getTrainId().getId().getTrainNumber(), ifi.getName(), ifi.getNumIds(), ifi.getCarrierAndIds()));
		}
		return sb.toString();
	}
}
