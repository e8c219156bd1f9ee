/*
 * Shows the detail of a train as a set of swipeable pages. It loads the detail through the task
 * handler under "TASK_GET_TRAIN_DETAIL" and keeps the newest valid answer in result. It exposes
 * that answer through the getters of the interface it implements, and sends
 * OnTrainDetailChangedReceiver broadcasts whenever it changes. While resumed, a minute or
 * connectivity receiver moves the next stop forward and reloads once the answer is at least 30
 * seconds old. The options menu registers or deregisters notifications and toggles favorites. The
 * notification state is updated before the task finishes and is reverted in onTaskCompleted if the
 * task fails. SavedState carries the answer, the chosen detail index, the skipped flag and the
 * page across recreation.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParam;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailResult;
import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$TrainHeader;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStop;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterConnOrTrainParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterConnectionParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterTrainParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegisterConnOrTrainParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegisterConnectionParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegisterTrainParam;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.CommonClasses$ITdActivity;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.TdOperInfoFragment;
import com.bellenor.cd.app.fragment.TdOrderingFragment;
import com.bellenor.cd.app.fragment.TdPathFragment;
import com.bellenor.cd.app.fragment.TdPortalFragment;
import com.bellenor.cd.app.fragment.TdServicesFragment;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.cd.app.view.NoConnectionView;
import com.bellenor.liban.adapter.FragmentStatePagerAdapterWtTags;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.base.BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;
import com.viewpagerindicator.CirclePageIndicator;

import cz.cd.mujvlak.an.R;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Pages are identified by page ids 0 to 4, which the inner Adapter maps to pager positions. Every
 * method that needs the current train goes through getCurrTrainDetail and treats null as "nothing
 * loaded yet".
 */
public class TdActivity extends BaseActivityWithDrawer implements TaskInterfaces$ITaskResultListener, CommonClasses$ITdActivity {
	private GlobalContext gct;
	/**
	 * Comes from the intent, either as a parcelable or as serialized bytes. Later reloads build
	 * their parameters from result.getParam() instead.
	 */
	private CmnTrains$GetTrainDetailParam activityParam;
	/**
	 * Passed through from the intent unchanged, returned by getOptFjRecord and put back into the
	 * intent when the activity restarts itself.
	 */
	private FavHistDb.FjRecord optFjRecord;
	
	private LoadingView loadingView;
	private View contentView;
	private CirclePageIndicator pageIndicator;
	private ViewPager viewPager;
	private Adapter adapter;
	
	/**
	 * A page id, not a pager position. The value -1 means the first valid answer picks the page.
	 */
	private int initPageInd;
	/**
	 * Null until the first valid answer arrives. Every later change assigns the value returned by
	 * a clone call or by a new task result.
	 */
	private CmnTrains$GetTrainDetailResult result;
	/**
	 * Index into result.getDetails(). It is reset to 0 when a new answer has fewer details.
	 */
	private int currTrainDetailInd = 0;
	/**
	 * True when the newest load failed but an older answer is still shown. The subtitle text
	 * depends on it.
	 */
	private boolean lastResultSkipped;
	/**
	 * The elapsedRealtime at which the current load started, or 0 when none is being timed.
	 * onTaskCompleted reports it for timing and clears it.
	 */
	private long loadTimeStamp = 0;
	
	
	/**
	 * Active only between onResume and onPause. A non-null current detail implies result is
	 * non-null, so result can be dereferenced inside the check.
	 */
	private BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver onMinuteChangeOrConnectedReceiver = new BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver() {		
		@Override
		public void onMinuteChangeOrConnected(boolean connectedChanged) {
			CmnTrains$TrainDetail currTrainDetail = getCurrTrainDetail();

            if(currTrainDetail != null) {
                // Replaces the answer with one whose next stop index is recomputed, then tells
                // listeners so they can redraw.
                if (currTrainDetail.nextStopNeedsChange()) {
                    result = result.cloneWithUpdatedNextStopInd(gct);

                    OnTrainDetailChangedReceiver.sendBroadcast(TdActivity.this);
                }

                // Both sides use the elapsedRealtime clock, so wall-clock changes do not matter.
                // Example: the answer is stamped at 100000 and it is now 131000, so 31000 >= 30000
                // and a reload starts.
                if (SystemClock.elapsedRealtime() - result.getTimeStampElapsedRealtime() >= 30000) {
                    refreshTrainDetailData();
                }
            }
		}
	};
	
	/**
	 * Rebuilding the menu lets the favorite add and remove items swap after any change to the
	 * favorites or history store.
	 */
	private FavHistDb.OnFavHistDbChangedReceiver onFavHistDbChangedReceiver = new FavHistDb.OnFavHistDbChangedReceiver() {
		@Override
		public void onFavHistDbChanged(boolean histOnly) {
			supportInvalidateOptionsMenu();
		}
	};
	
	
	/**
	 * Restarts the activity with the same parameters. When no adapter is set yet, the content was
	 * never shown, so the requested initial page is reused instead of the visible one.
	 */
	private final NoConnectionView.OnNoConnectionViewActionReceiver onNoConnectionViewActionReceiver = new NoConnectionView.OnNoConnectionViewActionReceiver() {
        @Override
        public void onTryConnectAgain() {
            Intent thisAct = createIntent(TdActivity.this, activityParam, getBottomNavFuncType(), optFjRecord, viewPager.getAdapter() != null ? adapter.getPage(viewPager.getCurrentItem()) : initPageInd);
            finish();
            startActivity(thisAct);
        }
    };
	
	
	/**
	 * Uses page -1, so the first answer chooses the initial page.
	 */
	public static Intent createIntent(Context context, CmnTrains$GetTrainDetailParam param, int bottomNavFuncType, FavHistDb.FjRecord optFjRecord) {
		return createIntent(context, param, bottomNavFuncType, optFjRecord, -1);
	}
	/**
	 * The parameter is stored under the class's simple name, which is the same key onCreate reads
	 * back.
	 */
	public static Intent createIntent(Context context, CmnTrains$GetTrainDetailParam param, int bottomNavFuncType, FavHistDb.FjRecord optFjRecord, int pageInd) {
		final Intent intent = new Intent(context, TdActivity.class);
        intent.putExtra(CmnTrains$GetTrainDetailParam.class.getSimpleName(), param);
		intent.putExtra("BUNDLE_FJ_RECORD", optFjRecord);
        intent.putExtra("BUNDLE_PAGE_IND", pageInd);
		return setupIntentBase(intent, bottomNavFuncType);
	}
    /**
     * Carries only the target component. onCreate throws unless extras such as those from
     * createWidgetFillInIntent are added to it.
     */
    public static Intent createWidgetTemplateIntent(Context context) {
        return new Intent(context, TdActivity.class);
    }
    /**
     * Stores the parameter as serialized bytes instead of as a parcelable. onCreate falls back to
     * these bytes when the parcelable extra is absent, and when canShowDetail is false it shows an
     * error instead of loading.
     */
    public static Intent createWidgetFillInIntent(CmnTrains$GetTrainDetailParam param, int bottomNavFuncType, boolean canShowDetail) {
        final Intent intent = new Intent();
        intent.putExtra("BUNDLE_PARAM_BYTES", ApiBase$ApiParcelable.saveToByteArray(param, true));
        intent.putExtra("BUNDLE_CAN_SHOW_DETAIL", canShowDetail);
        return setupIntentBase(intent, bottomNavFuncType);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.td_activity);
		
		// ziskani container views
		loadingView = (LoadingView)findViewById(R.id.loading_view);
		contentView = findViewById(R.id.content_view);
		pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		
		gct = GlobalContext.get();

		activityParam = getIntent().getParcelableExtra(CmnTrains$GetTrainDetailParam.class.getSimpleName());
		optFjRecord = getIntent().getParcelableExtra("BUNDLE_FJ_RECORD");
        // Only the byte-array path reads this flag, and there it defaults to false when missing.
        boolean canShowDetail = true;
        if(activityParam == null) {
            byte[] params = getIntent().getByteArrayExtra("BUNDLE_PARAM_BYTES");
            if(params == null) {
                throw new IllegalStateException("TdActivity: no param!");
            }
            activityParam = ApiBase$ApiParcelable.loadFromByteArray(params).readParcelableWithName();

            canShowDetail = getIntent().getBooleanExtra("BUNDLE_CAN_SHOW_DETAIL", false);
        }

        // A missing extra gives -1, so the page is chosen automatically.
        initPageInd = getIntent().getIntExtra("BUNDLE_PAGE_IND", -1);
        adapter = new Adapter();
		
		// Selections made before the activity is resumed are not reported here. onResume reports
		// the visible page instead.
		pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogUtils.d("TdActivity", "onPageSelected(" + position + ")");
				if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
					gct.getAnalytics().sendScreenNameIfAny(TdActivity.this, adapter.getTrackScreenName(position));
				}
			}			
		});
		
		result = null;
		currTrainDetailInd = 0;
		lastResultSkipped = false;
		
		// save instance state ?
		if(savedInstanceState != null) {
			SavedState savedState = savedInstanceState.getParcelable(TdActivity.class.getSimpleName()); 
			result = savedState.getResult();
			currTrainDetailInd = savedState.getCurrTrainDetailInd();
			lastResultSkipped = savedState.getLastResultSkipped();
			if (result != null) {
				getSupportActionBar().setSubtitle(StringUtils.getTextOnlineOffline(TdActivity.this, result, lastResultSkipped, false));
				showContent(savedState.getSelectedPage());
			}
		}
				
		loadTimeStamp = 0;
		if(result == null) {
			// Does not start a second load while the handler already holds a task under this name.
			if(!getTaskHandler().containsTask("TASK_GET_TRAIN_DETAIL")) {
			    if(canShowDetail) {
                    loadTimeStamp = SystemClock.elapsedRealtime();
                    getTaskHandler().executeTask(
                            "TASK_GET_TRAIN_DETAIL",
                            activityParam,
                            null,
                            true);
                } else {
			        // The detail may not be shown, so the activity displays an error and exits
			        // instead of loading.
			        getSimpleDialogs().showErrorMsgAndExit(getString(R.string.sd_cant_get_train_detail));
                }
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes 502, 507 and 519 match the startActivityForResult calls in
		// showOutStopsActivity, the regular notification menu item and
		// showOutStopsOrderingActivity.
		switch(requestCode) {
			case 502: {
				// This local variable shadows the field, which is why the field is written as
				// this.result below.
				OutStopsActivity.OutStopsActivityResult result = (OutStopsActivity.OutStopsActivityResult)ActivityUtils.getResultParcelable(data);
				CmnTrains$TrainDetail currDetail = getCurrTrainDetail();
					
				// Acts only on a different out stop whose index lies within the stop list.
				if (result != null && currDetail != null && currDetail.getOutStopInd() != result.getOutTripStopInd() && result.getOutTripStopInd() < currDetail.getStops().size()) {
					// Cancels any running load first, so an answer requested with the old out stop
					// cannot overwrite the one built here.
					getTaskHandler().cancelTask("TASK_GET_TRAIN_DETAIL");
					
					this.result = this.result.cloneWithDiffUserOutStopId(gct, currDetail.getStops().get(result.getOutTripStopInd()).createArrId());				
					OnTrainDetailChangedReceiver.sendBroadcast(TdActivity.this);
				}				
				
				// Returns early, so super.onActivityResult is not called for this request code.
				return;
			} case 507: {
				if (resultCode == Activity.RESULT_OK && result != null) {
					// Marks the train as registered. The second flag is true here and false for
					// the simple registration in onOptionsItemSelected. The case then falls
					// through into 519, which only acts if the same data also carries an out-stop
					// result with a new ordering index.
					result = result.cloneWithTrainRegisteredForNotif(gct, true, true);
					supportInvalidateOptionsMenu();
				}
				
				// pokracuje dal jako u 519
			} case 519: {
				if (resultCode == Activity.RESULT_OK && this.result != null) {
					OutStopsActivity.OutStopsActivityResult result = (OutStopsActivity.OutStopsActivityResult)ActivityUtils.getResultParcelable(data);
					CmnTrains$TrainDetail currDetail = getCurrTrainDetail();
						
					if (result != null && currDetail != null && currDetail.getOrderingStationIndex() != result.getOutTripStopInd() && result.getOutTripStopInd() < currDetail.getStops().size()) {
						getTaskHandler().cancelTask("TASK_GET_TRAIN_DETAIL");
						
						// Reloads with the chosen ordering station while keeping the current
						// plan-ordering flag. Because the index changed, refreshTrainDetailData
						// shows a progress dialog.
						refreshTrainDetailData(result.getOutTripStopInd(), this.result.getParam().getGetPlanOrdering());
					}
				}
				
				break;
			}
		}
				
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// These registrations are paired with the unregistrations in onStop.
		onFavHistDbChangedReceiver.register(this, false);
		onNoConnectionViewActionReceiver.register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		
		if (viewPager.getAdapter() != null) { // jinak nemame adapter...
			gct.getAnalytics().sendScreenNameIfAny(TdActivity.this, adapter.getTrackScreenName(viewPager.getCurrentItem()));
		}

		onMinuteChangeOrConnectedReceiver.register(this, result != null);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Paired with the registration in onResume, so minute updates and periodic reloads happen
		// only while the activity is resumed.
		onMinuteChangeOrConnectedReceiver.unregister(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		onFavHistDbChangedReceiver.unregister(this);
		onNoConnectionViewActionReceiver.unregister(this);
		
		// A load that finishes after the activity has stopped therefore passes 0 to
		// sendTimingIfCan.
		loadTimeStamp = 0;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// save instance state
		outState.putParcelable(TdActivity.class.getSimpleName(), new SavedState(result, currTrainDetailInd, lastResultSkipped, adapter.getPage(viewPager.getCurrentItem())));
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		LogUtils.d("onCreateOptionsMenu", "TdActivity");
        super.onCreateOptionsMenu(menu);
        
        // Inflate the menu; this adds items to the action bar if it is present.
        FavHistDb.TdRecord tdRecord = createRecordIfCan();
        CmnTrains$TrainDetail currTrainDetail = getCurrTrainDetail();
        // Adds no items at all until a current detail exists and its transport detail is default.
        if (tdRecord != null && currTrainDetail != null && currTrainDetail.getHeader().getTrainId().getTransportDetail().isDefault()) {
        	// The notification items appear only while notifications are registered on the global
        	// context.
        	if (gct.areNotificationsRegistered()) {
        		if (!currTrainDetail.isRegisteredForSimpleNotif() && !currTrainDetail.isRegisteredForRegularNotif()) {
        			getMenuInflater().inflate(R.menu.notif_turn_on_menu, menu);
        		} else {
        			getMenuInflater().inflate(R.menu.notif_turn_off_menu, menu);
        			// Hides the turn-off item for the type that is not active. A regular
        			// registration hides the simple item, and a simple one hides the regular item.
        			menu.findItem(currTrainDetail.isRegisteredForRegularNotif() ? R.id.notif_turn_off_simple : R.id.notif_turn_off_regular).setVisible(false);
        		}
            }
            
            getMenuInflater().inflate(R.menu.td_activity_menu, menu);
            
            boolean isTdInFav = gct.getFavHistDb().isTdInFav(tdRecord);
            // Shows exactly one of the two favorite items, based on whether the current record is
            // already stored.
            menu.findItem(isTdInFav ? R.id.favorites_add : R.id.favorites_remove).setVisible(false);
            menu.findItem(isTdInFav ? R.id.favorites_remove : R.id.favorites_add).setVisible(true);
        }
                
        // Returns true even when nothing was inflated, so the menu is still created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.notif_manager:
		case R.id.notif_manager1: {
        	startActivity(NotifManagerActivity.createIntent(this));
            return true;
        } case R.id.notif_turn_on_simple: {
        	// Refuses while a register or deregister task is running, so only one notification
        	// change is in flight at a time.
        	if(result != null && !getTaskHandler().containsTask("TASK_REGISTER_TRAIN_OR_JOURNEY") && !getTaskHandler().containsTask("TASK_DEREGISTER_TRAIN_OR_JOURNEY")) {
        		gct.getAnalytics().sendEvent("notification", "train", generateTrainIdsForGa(), 1);
        		
        		IpwsNotifications$IpwsRegisterConnOrTrainParam param;
        		try {
	        		// Answers that came from a connection register the whole connection; others
	        		// register only the train.
	        		if(result.getParam().isTrainFromConnection()) {
	        			param = new IpwsNotifications$IpwsRegisterConnectionParam(result.getParam().generateDescForNotifs(result));
	        		} else {
	        			param = new IpwsNotifications$IpwsRegisterTrainParam(result.getParam().generateDescForNotifs(result));
	        		}
        		} catch (TaskErrors$TaskException e) {
        			TaskErrors$TaskError.showToast(gct, e.getTaskError());
        			
        			param = null;
        		}
        		
        		if(param != null) {
	        		getTaskHandler().executeTask(
	        				"TASK_REGISTER_TRAIN_OR_JOURNEY",
	        				param, 
	        				null,
	        				false);
	        		
	        		// The menu shows the train as registered before the task ends. A failed task
	        		// reverts this in onTaskCompleted.
	        		result = result.cloneWithTrainRegisteredForNotif(gct, true, false);
	        		supportInvalidateOptionsMenu();
        		}
        	} else {
        		ToastUtils.showToastCantPerformActionNow(this);
        	}
        	
            return true;
        } case R.id.notif_turn_on_regular: {
        	if(result != null && !getTaskHandler().containsTask("TASK_REGISTER_TRAIN_OR_JOURNEY") && !getTaskHandler().containsTask("TASK_DEREGISTER_TRAIN_OR_JOURNEY")) {
        		NotifRegularActivity.NotifRegularActivityParam notifAdParam = null;
        		try {
		        	String fromStationName;
		        	DateTime fromStationDateTime;
		        	String toStationName;
		        	DateTime toStationDateTime;
		        	String optTrainName;
		        	// For a connection, the range runs from the first train's departure to the
		        	// last train's arrival. Otherwise it runs from the first to the last stop of
		        	// the current detail, and only in that case is a train name passed.
		        	if(result.getParam().isTrainFromConnection()) {
		        		List<CmnCommon$ITrainIdDepArr> trainIdsList = result.getParam().getTrainIdsDepArrIfFromFj(result);
		        		fromStationName = trainIdsList.get(0).getStationName1();
	        			fromStationDateTime = trainIdsList.get(0).getDateTimeDep1();
	        			toStationName = trainIdsList.get(trainIdsList.size() - 1).getStationName2();
	        			toStationDateTime = trainIdsList.get(trainIdsList.size() - 1).getDateTimeArr2();
	        			optTrainName = null;
		        	} else {
		        		CmnTrains$TrainDetail currTrainDetail = getCurrTrainDetail();
		        		fromStationName = currTrainDetail.getStops().get(0).getName();
	        			fromStationDateTime = currTrainDetail.getStops().get(0).getDateTime1Valid();
	        			toStationName = currTrainDetail.getStops().get(currTrainDetail.getStops().size() - 1).getName();
	        			toStationDateTime = currTrainDetail.getStops().get(currTrainDetail.getStops().size() - 1).getDateTime1Valid();
	        			optTrainName = CmnUtils$CmnTripUtils.generateTrainName(currTrainDetail.getHeader());
		        	}
		        	
		        	notifAdParam = new NotifRegularActivity.NotifRegularActivityParam(
			                result.getParam().generateDescForNotifs(result),
			                true,
			                fromStationName,
			                TimeAndDistanceUtils.getTimeToString(this, fromStationDateTime),
			                toStationName,
			                TimeAndDistanceUtils.getTimeToString(this, toStationDateTime),
			                optTrainName,
			                TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC,
			                false,
			                127,
			                generateTrainIdsForGa());
			    } catch (TaskErrors$TaskException e) {
			    	TaskErrors$TaskError.showToast(gct, e.getTaskError());
			    }
        		
			    if(notifAdParam != null) {
			    	// Registration happens inside the started activity. Its RESULT_OK is handled
			    	// under request code 507 in onActivityResult.
			    	startActivityForResult(NotifRegularActivity.createIntent(this, notifAdParam), 507);
			    }
        	} else {
        		ToastUtils.showToastCantPerformActionNow(this);
        	}
        	
        	return true;
        } case R.id.notif_turn_off_simple:
          case R.id.notif_turn_off_regular: {
        	if(result != null && !getTaskHandler().containsTask("TASK_REGISTER_TRAIN_OR_JOURNEY") && !getTaskHandler().containsTask("TASK_DEREGISTER_TRAIN_OR_JOURNEY")) {
        		// Read before the state changes, so it can choose the analytics label and restore
        		// the correct registration type if the task fails.
        		boolean wasRegularNotif = getCurrTrainDetail().isRegisteredForRegularNotif();
        		
        		gct.getAnalytics().sendEvent("notification", wasRegularNotif ? "regtrain" : "train", generateTrainIdsForGa(), 0);
        		
        		IpwsNotifications$IpwsDeregisterConnOrTrainParam param;
        		try {
	        		if(result.getParam().isTrainFromConnection()) {
	        			param = new IpwsNotifications$IpwsDeregisterConnectionParam(result.getParam().generateDescForNotifs(result));
	        		} else {
	        			param = new IpwsNotifications$IpwsDeregisterTrainParam(result.getParam().generateDescForNotifs(result));
	        		}
        		} catch (TaskErrors$TaskException e) {
        			TaskErrors$TaskError.showToast(gct, e.getTaskError());
        			
        			param = null;
        		}
        		
        		if(param != null) {
	        		getTaskHandler().executeTask(
	        				"TASK_DEREGISTER_TRAIN_OR_JOURNEY",
	        				param, 
	        				null,
	        				false);
	        		
	        		// Shows the train as not registered right away, keeping the type that was
	        		// active before.
	        		result = result.cloneWithTrainRegisteredForNotif(gct, false, wasRegularNotif);
	        		supportInvalidateOptionsMenu();
        		}
			} else {
				ToastUtils.showToastCantPerformActionNow(this);
			}

        	return true;
        } case R.id.favorites_add: {
        	FavHistDb.TdRecord record = createRecordIfCan();
        	
        	if(record != null) {
        		// The store change reaches onFavHistDbChangedReceiver, which rebuilds the menu so
        		// the add item turns into remove.
        		gct.getFavHistDb().addTdFav(ImmutableList.of(record));
        	} else {
				ToastUtils.showToastCantPerformActionNow(this);
			}
        	
        	return true;
        } case R.id.favorites_remove: {
        	FavHistDb.TdRecord record = createRecordIfCan();
        	
        	if(record != null) {
        		gct.getFavHistDb().removeTdFav(record);
        	} else {
				ToastUtils.showToastCantPerformActionNow(this);
			}
        	
        	return true;
        } default:
        	return super.onOptionsItemSelected(item);
        }
    }


	@Override
	public void onTaskCompleted(String action, TaskInterfaces$ITaskResult result, Bundle optData) {
		if (action.equals("TASK_GET_TRAIN_DETAIL")) {
			// Hides the progress dialog that refreshTrainDetailData shows when the ordering
			// station or plan flag changes.
			getSimpleDialogs().hideProgressDialog();
			
			CmnTrains$GetTrainDetailResult trainDetailResult = (CmnTrains$GetTrainDetailResult)result;
			
	        gct.getAnalytics().sendTimingIfCan("TrainDetail", trainDetailResult.isOfflineResult() ? "offline" : "online", loadTimeStamp);
			loadTimeStamp = 0;
			
			if (trainDetailResult.isValidResult()) {
				// Turns the answer's elapsedRealtime stamp into wall-clock time. Example:
				// currentTimeMillis 1000000, elapsedRealtime 50000 and stamp 45000 give 1000000 -
				// (50000 - 45000) = 995000.
				gct.getAppWidgetsDb().setCurrentTrain(
						trainDetailResult,
						System.currentTimeMillis() - (SystemClock.elapsedRealtime() - trainDetailResult.getTimeStampElapsedRealtime()));
			
				// Only the first valid answer is counted as a search and added to the history
				// below.
				boolean isFirstResult = false;
                if (this.result == null) {
					isFirstResult = true;
					gct.getAnalytics().sendEvent("search", "train", CmnUtils$CmnTripUtils.generateTrainName(trainDetailResult.getFirstDetail().getHeader()), 0);
				}
				this.result = trainDetailResult;

                if(currTrainDetailInd < 0 || currTrainDetailInd >= trainDetailResult.getDetails().size()) {
				    currTrainDetailInd = 0;
                }
				lastResultSkipped = false;

				getSupportActionBar().setSubtitle(StringUtils.getTextOnlineOffline(TdActivity.this, trainDetailResult, lastResultSkipped, false));
				
				OnTrainDetailChangedReceiver.sendBroadcast(this);
				
				// A visible loading view means the content has not been shown yet. Example: with
				// initPageInd -1, an answer from IPWS whose first detail has next stop index 3
				// opens page 0. If that answer does not come from IPWS, page 1 opens.
				if (loadingView.getVisibility() == View.VISIBLE) {
					int newInitPageInd = initPageInd != -1 ? initPageInd : (trainDetailResult.isFromIpws() && trainDetailResult.getFirstDetail().getNextStopInd() >= 0 ? 0 : 1);
					showContent(newInitPageInd);
				}
				
				if (isFirstResult) {
					gct.getFavHistDb().addTdHist(ImmutableList.of(createRecordIfCan()));
				}
				
				supportInvalidateOptionsMenu();
			} else {
				// The older answer, if there is one, stays on screen and is marked as skipped.
				lastResultSkipped = true;
				
				if (this.result == null) {
					// zobrazime dialog s chybou (+finish)
					getSimpleDialogs().showErrorMsg(gct, trainDetailResult, true);
				} else {
					getSupportActionBar().setSubtitle(StringUtils.getTextOnlineOffline(TdActivity.this, this.result, lastResultSkipped, false));
					
					// skontroluje ci sa side poslal iny TrainParam ako ten co je v this.result
					if (!EqualsUtils.equalsCheckNull(this.result.getParam(), trainDetailResult.getParam())) {
						// zobrazime ze sa nepodarilo updatnut trainDetail
						Toast.makeText(this, trainDetailResult.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG).show();
						
						OnTrainDetailChangedReceiver.sendBroadcast(this);
					}
				}
			}
		} else if (action.equals("TASK_REGISTER_TRAIN_OR_JOURNEY")) {
			IpwsNotifications$IpwsRegisterConnOrTrainParam param = (IpwsNotifications$IpwsRegisterConnOrTrainParam)result.getParam();
			
			if (!result.isValidResult()) {
				if (this.result != null) {
					// Reverts the optimistic registration and keeps the regular flag as the
					// current detail reports it.
					this.result = this.result.cloneWithTrainRegisteredForNotif(gct, false, getCurrTrainDetail().isRegisteredForRegularNotif());
					supportInvalidateOptionsMenu();
				}
				
				// The error message is appended after a line break to the generic failure text.
				Toast.makeText(this, getString(R.string.notif_turn_on_failed) + ":\n" + result.getError().getMsg(gct), Toast.LENGTH_LONG).show();
			} else if (this.result != null) {
				String msg;
				// For a connection, the message describes the whole journey when train ids are
				// available. Otherwise it names the current train, and "^d^" in the string
				// resource is replaced with that description.
				if (param.isRegisterConnection()) {
					ImmutableList<CmnCommon$ITrainIdDepArr> trainIds = activityParam.getTrainIdsDepArrIfFromFj(this.result);
					msg = trainIds != null && !trainIds.isEmpty()
						? getString(R.string.notif_turn_on_succ_journey).replace("^d^", StringUtils.getJourneyDesc(this, trainIds))
						: getString(R.string.notif_turn_on_succ_train).replace("^d^", CmnUtils$CmnTripUtils.generateTrainName(getCurrTrainDetail().getHeader()));
				} else {
					msg = getString(R.string.notif_turn_on_succ_train).replace("^d^", CmnUtils$CmnTripUtils.generateTrainName(getCurrTrainDetail().getHeader()));
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else if (action.equals("TASK_DEREGISTER_TRAIN_OR_JOURNEY")) {
			IpwsNotifications$IpwsDeregisterConnOrTrainParam param = (IpwsNotifications$IpwsDeregisterConnOrTrainParam)result.getParam();
			
			if (!result.isValidResult()) {
				if (this.result != null) {
					// Reverts the optimistic deregistration by marking the train registered again.
					this.result = this.result.cloneWithTrainRegisteredForNotif(gct, true, getCurrTrainDetail().isRegisteredForRegularNotif());
					supportInvalidateOptionsMenu();
				}
				
				Toast.makeText(this, getString(R.string.notif_turn_off_failed) + ":\n" + result.getError().getMsg(gct), Toast.LENGTH_LONG).show();
			} else if (this.result != null) {
				String msg;
				if (param.isDeregisterConnection()) {
					ImmutableList<CmnCommon$ITrainIdDepArr> trainIds = activityParam.getTrainIdsDepArrIfFromFj(this.result);
					msg = trainIds != null && !trainIds.isEmpty()
						? getString(R.string.notif_turn_off_succ_journey).replace("^d^", StringUtils.getJourneyDesc(this, trainIds))
						: getString(R.string.notif_turn_off_succ_train).replace("^d^", CmnUtils$CmnTripUtils.generateTrainName(getCurrTrainDetail().getHeader()));
				} else {
					msg = getString(R.string.notif_turn_off_succ_train).replace("^d^", CmnUtils$CmnTripUtils.generateTrainName(getCurrTrainDetail().getHeader()));
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	@Override
	public FavHistDb.FjRecord getOptFjRecord() {
		return optFjRecord;
	}
	
	@Override
	public CmnTrains$GetTrainDetailResult getTdResult() {
		return result;
	}
	
	@Override
	public int getCurrTrainDetailInd() {
		return currTrainDetailInd;
	}
	
	@Override
	public CmnTrains$TrainDetail getCurrTrainDetail() {		
		// Returns null when there is no answer or the index is outside the detail list. Callers
		// rely on null to mean "nothing to show".
		return currTrainDetailInd >= 0 && result != null && result.getDetails().size() > currTrainDetailInd
				? result.getDetails().get(currTrainDetailInd)
				: null;
	}
	
	@Override
	public void showOutStopsActivity() {
		if (result != null) {
			CmnTrains$TrainDetail currTrainDetail = getCurrTrainDetail();
			// Never offers the first stop. Example: a next stop index of -1 starts the list at 1,
			// and an index of 4 starts it at 4.
			int startStopInd = Math.max(1, currTrainDetail.getNextStopInd());
			ImmutableList.Builder<OutStopsActivity.OutStopsStop> outStops = ImmutableList.builder();
			for (int i = startStopInd; i < currTrainDetail.getStops().size(); i++) {
				CmnTrains$TrainStop stop = currTrainDetail.getStops().get(i);
				// Passes the stop's index in the full stop list, which onActivityResult uses to
				// find the stop again.
				outStops.add(new OutStopsActivity.OutStopsStop(stop.getKey(), stop.getName(), stop.getDateTime1Valid(), i));
			}
									
			startActivityForResult(
					OutStopsActivity.createIntent(this, new OutStopsActivity.OutStopsActivityParam(R.string.out_stops_label, outStops.build(), true, 0)),
					502);
		}
	}
	
	public void refreshTrainDetailData() {
		// refreshneme podla posledneho setnuteho params
		if(result != null) {
			// Repeats the last request with the same ordering station and plan flag, so no
			// progress dialog appears.
			refreshTrainDetailData(result.getParam().getOrderingStationIndex(), result.getParam().getGetPlanOrdering());
		}
	}
	
	@Override
	public void refreshTrainDetailData(boolean getPlanOrdering) {
		// refreshneme podla posledneho setnuteho stationIndex
		// refresh nikdy nemeni stationIndex
		if(result != null) {
			refreshTrainDetailData(result.getParam().getOrderingStationIndex(), getPlanOrdering);
		}
	}
	
	/**
	 * Does nothing until a current detail exists. The running load is cancelled first, so only the
	 * newest request can complete.
	 */
	public void refreshTrainDetailData(int orderingStationIndex, boolean getPlanOrdering) {
		if (getCurrTrainDetail() != null) {
			getSupportActionBar().setSubtitle(StringUtils.getTextOnlineOffline(TdActivity.this, result, lastResultSkipped, true));
			
			// The boolean plan flag is passed to clone as 1 or 0.
			CmnTrains$GetTrainDetailParam newParam = result.getParam().clone(result, false, orderingStationIndex, getPlanOrdering ? 1 : 0);
			getTaskHandler().cancelTask("TASK_GET_TRAIN_DETAIL");

			loadTimeStamp = SystemClock.elapsedRealtime();
			// Periodic reloads with unchanged parameters run silently. Only a changed station or
			// plan flag blocks the screen with a progress dialog.
			if(orderingStationIndex != result.getParam().getOrderingStationIndex() || getPlanOrdering != result.getParam().getGetPlanOrdering()) {
				getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
			}
			
			getTaskHandler().executeTask(
					"TASK_GET_TRAIN_DETAIL",
					newParam, 
					null,
					true);
		}
	}
	
	@Override
	public void setCurrTrainDetailInt(int newTrainDetailInt) {
		// Ignores requests without a valid answer or with an index outside the detail list.
		// Listeners are notified only on a real change.
		if (result != null && result.isValidResult() && newTrainDetailInt >= 0 && newTrainDetailInt < result.getDetails().size()) {
			if (newTrainDetailInt != currTrainDetailInd) {
				currTrainDetailInd = newTrainDetailInt;
				OnTrainDetailChangedReceiver.sendBroadcast(this);
			}
		}
	}
	
	@Override
	public void showOperInfoPage() {
		// Position 2 is page 2 only when the transport detail is default. Otherwise getPage maps
		// position 2 to page 4.
		viewPager.setCurrentItem(2, true);
	}
	
	@Override
	public void showOutStopsOrderingActivity() {
		if (result != null) {
			CmnTrains$TrainDetail currTrainDetail = getCurrTrainDetail();
			ImmutableList.Builder<OutStopsActivity.OutStopsStop> outStops = ImmutableList.builder();
			for (int i = 0; i < currTrainDetail.getStops().size(); i++) {
				CmnTrains$TrainStop stop = currTrainDetail.getStops().get(i);
				// Only stops that support ordering are listed, but each keeps its index in the
				// full stop list.
				if (stop.getHasOrdering()) {
					outStops.add(new OutStopsActivity.OutStopsStop(
							stop.getKey(),
							stop.getName(),
							i + 1 < currTrainDetail.getStops().size() ? stop.getDateTime2Valid() : stop.getDateTime1Valid(),
							i));
				}
			}
			
			startActivityForResult(
					OutStopsActivity.createIntent(this, new OutStopsActivity.OutStopsActivityParam(R.string.out_stops_activity_ordering_title, outStops.build(), false, 0)),
					519);
		}
	}
	
	// nastavi adapter a ukaze content
	private void showContent(int page) {
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		viewPager.setAdapter(adapter);
		pageIndicator.setViewPager(viewPager, adapter.getPosition(page));
		
		gct.getAnalytics().sendScreenNameIfAny(TdActivity.this, adapter.getTrackScreenName(adapter.getPosition(page)));
	}

	@Override
	public String getOptTrackScreenName() {
		return null; // bude nastavene v adapteru
	}

	/**
	 * Builds a favorites and history record from the current detail's header, or returns null when
	 * there is no current detail.
	 */
	private FavHistDb.TdRecord createRecordIfCan() {
		CmnTrains$TrainDetail currDetail = getCurrTrainDetail();
		if (currDetail != null) {
			CmnTrains$TrainHeader header = currDetail.getHeader();
			return new FavHistDb.TdRecord(header.getTrainId().createTrainId(), header.getType(), header.getName(), header.getNumIds(), currDetail.getTrainDesc());
		}
		return null;
	}
	
	/**
	 * Joins the names of every detail's train with commas, for example "A,B" for two details.
	 * Callers check that result is non-null before calling it.
	 */
	private String generateTrainIdsForGa() {
		StringBuilder builder = new StringBuilder();
	
		for (CmnTrains$TrainDetail td : result.getDetails()) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			final String trainName = CmnUtils$CmnTripUtils.generateTrainName(td.getHeader());
			builder.append(trainName);
		}
		
		return builder.toString();
	}
	
	/**
	 * Maps pager positions to page ids 0 to 4. A default transport detail shows all five pages one
	 * to one. Otherwise only timetable (1), notes (3) and services (4) are shown, at positions 0,
	 * 1 and 2.
	 */
	private class Adapter extends FragmentStatePagerAdapterWtTags {
		public Adapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment createFragmentAt(int position) {
			switch (getPage(position)) {
			case 0: return TdPortalFragment.newInstance();
			case 1: return TdPathFragment.newInstance();
			case 2: return TdOperInfoFragment.newInstance();
			case 3: return TdOrderingFragment.newInstance();
			case 4: return TdServicesFragment.newInstance();
			default: throw new Exceptions$NotImplementedException();
			}
		}
		
		@Override
		public String getFragmentTagAt(int position) {
			switch (getPage(position)) {
			case 0: return TdPortalFragment.FRAGMENT_TAG;
			case 1: return TdPathFragment.FRAGMENT_TAG;
			case 2: return TdOperInfoFragment.FRAGMENT_TAG;
			case 3: return TdOrderingFragment.FRAGMENT_TAG;
			case 4: return TdServicesFragment.FRAGMENT_TAG;
			default: throw new Exceptions$NotImplementedException();
			}
		}

		@Override
		public int getCount() {
			CmnTrains$TrainDetail currDetail = getCurrTrainDetail();
			if (currDetail == null) {
				return 0;
			} else {
				return currDetail.getHeader().getTrainId().getTransportDetail().isDefault() ? 5 : 3;
			}
		}
		
		public String getTrackScreenName(int position) {
			switch (getPage(position)) {
			case 0: return "TrainDetailPortal";
			case 1: return "TrainDetailTimetable";
			case 2: return "TrainDetailOperationalInfo";
			case 3: return "TrainDetailNotes";
			case 4: return "TrainDetailServices";
			default:
				// Only negative positions are logged and given an empty name. Any other unknown
				// page throws.
				if (position < 0) {
					LogUtils.e("TdActivity", "position < 0!");
					return "";
				} else {
					throw new Exceptions$NotImplementedException();
				}
			}
		}
		
		/**
		 * Without a current detail every position maps to the timetable page. For a non-default
		 * transport detail, any position other than 1 and 2 also falls back to it.
		 */
		private int getPage(int position) {
			CmnTrains$TrainDetail currDetail = getCurrTrainDetail();
			if (currDetail == null) {
				return 1;
			} else {
				if (currDetail.getHeader().getTrainId().getTransportDetail().isDefault()) {
					return position;
				} else {
					switch (position) {
					case 1: return 3; // notes
					case 2: return 4; // services
					default: return 1; // timetable
					}
				}
			}
		}
		/**
		 * The inverse of getPage. Example: for a non-default train, page 4 maps to position 2, and
		 * pages 0, 1 and 2 all map to position 0.
		 */
		public int getPosition(int page) {
			CmnTrains$TrainDetail currDetail = getCurrTrainDetail();
			if (currDetail == null) {
				return 0;
			} else {
				if (currDetail.getHeader().getTrainId().getTransportDetail().isDefault()) {
					return page;
				} else {
					switch (page) {
					case 3: return 1; // notes
					case 4: return 2; // services
					default: return 0; // timetable
					}
				}
			}
		}
	}
	
	/**
	 * Holds the state that onSaveInstanceState writes and onCreate restores.
	 */
	public static class SavedState extends ApiBase$ApiParcelable {
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {			
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}			
			@Override
			public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
		};
		
		
		private final CmnTrains$GetTrainDetailResult result;
		private final int currTrainDetailInd;
		private final boolean lastResultSkipped;
		private final int selectedPage;
		
		public SavedState(CmnTrains$GetTrainDetailResult result, int currTrainDetailInd, boolean lastResultSkipped, int selectedPage) {
			this.result = result;
			this.currTrainDetailInd = currTrainDetailInd;
			this.lastResultSkipped = lastResultSkipped;
			this.selectedPage = selectedPage;
		}
		
		public SavedState(ApiDataIO$ApiDataInput in) {
			// Reads fields in the same order save writes them; changing one order without the
			// other corrupts restored state.
			result = in.readOptObject(CmnTrains$GetTrainDetailResult.CREATOR);
			currTrainDetailInd = in.readInt();
			lastResultSkipped = in.readBoolean();
			selectedPage = in.readInt();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			// The answer is written as optional, so a null result is saved before the first load
			// completes.
			out.writeOpt(result, flags);
			out.write(currTrainDetailInd);
			out.write(lastResultSkipped);
			out.write(selectedPage);
		}

		public CmnTrains$GetTrainDetailResult getResult() { return result; }
		public int getCurrTrainDetailInd() { return currTrainDetailInd; }
		public boolean getLastResultSkipped() { return lastResultSkipped; }
		public int getSelectedPage() { return selectedPage; }
	}
	
	/**
	 * Lets other components react when the shown answer or the chosen detail changes.
	 */
	public static abstract class OnTrainDetailChangedReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt
	{
		/**
		 * Built from the class name, so the action string is unique to this receiver.
		 */
		private static final String ACTION = OnTrainDetailChangedReceiver.class.getName() + ".ACTION";
		
		public OnTrainDetailChangedReceiver() {
			super(ACTION);
		}
		
		@Override
	    public boolean register(Context context) {
	    	// A successful registration immediately calls onTrainDetailChanged, so a new listener
	    	// sees the current state without waiting for the next broadcast.
	    	if (super.register(context)) {
	    		onTrainDetailChanged();
	    		
	    		return true;
	    	}
	    	
	    	return false;
	    }
		
		public abstract void onTrainDetailChanged();
		
		
		public static void sendBroadcast(Context context) {
			// Called after every change to result or currTrainDetailInd, and after a failed reload
			// that was requested with different parameters.
			BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, new Intent(ACTION));
		}

		@Override
		public void onReceiveRegistered(Context context, Intent intent) {
			onTrainDetailChanged();
		}
	}
}
