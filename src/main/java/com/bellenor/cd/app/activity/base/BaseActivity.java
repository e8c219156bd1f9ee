/*
 * Base activity that applies the stored locale before resources load, wraps each content view in a
 * shared root layout, and runs app-wide background checks. Static timestamps throttle those checks
 * across all activities in the process. onCreate and onStart enqueue update, ticket, account and
 * notification work; onStart may also attach a map-phone fragment or show the agreement dialog.
 * readyToCommitFragments is true only from onResume until onPause or onSaveInstanceState; work
 * that needs it while false is queued in pendingTasks and drained in onResume. Subclasses supply
 * the tracked screen name and can turn checks off through the can* hooks.
 */
package com.bellenor.cd.app.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountAgreementInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.AgreementDialog;
import com.bellenor.cd.app.download.CheckUpdatesWorker;
import com.bellenor.cd.app.fragment.MapPhoneFragment;
import com.bellenor.cd.app.receiver.AppWidgetAlarmReceiver;
import com.bellenor.cd.app.work.AccountSyncWorker;
import com.bellenor.cd.app.work.LocalNotificationsWorker;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiver;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.base.CommonClasses$FragmentHideableHelper;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.location.LocationHandler;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity implements CommonClasses$ILifecycleOwnerExt, SimpleDialogs.ISimpleDialogsOwner, MapPhoneFragment.IMapPhoneFragmentOwner {

	/**
	 * Static, so the throttle is shared by every activity instance in the process; the initial
	 * value makes the first interval check after process start pass.
	 */
	private static long staticCgAutoUpdatesTimestamp = Long.MIN_VALUE;
	private static long staticMpExpireNotificationsTimestamp = Long.MIN_VALUE;
	/**
	 * Set once per process so the widget alarm is reset only on the first activity creation.
	 */
	private static boolean staticAppWidgetAlarmReset = false;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Read only after super.attachBaseContext, because getResources needs the base context to
		// be attached.
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		Locale locale = GlobalContext.get().getSharedPrefDb().createLocale(this);
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());

		
		// The application's resources get the same locale, so strings looked up through the
		// application context match the activity's language.
		Resources appRes = getApplicationContext().getResources();
		Configuration appConfig = appRes.getConfiguration();
		appConfig.setLocale(locale);
		appRes.updateConfiguration(appConfig, appRes.getDisplayMetrics());
	}
	
	private FrameLayout activityContentFrame;
	private GlobalContext gct;	
	private BaseViewModel model;
	/**
	 * Runnables deferred until the next onResume, because fragment transactions are not allowed
	 * while the activity is not resumed.
	 */
	private final List<Runnable> pendingTasks = new ArrayList<Runnable>();
	private boolean readyToCommitFragments = false;
	/**
	 * Language captured at creation; onResume compares it with the stored value and recreates the
	 * activity when they differ.
	 */
	private String language;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gct = GlobalContext.get();
		// Loaded before anything else uses it, because getTaskHandler, getSimpleDialogs and
		// getLocationHandler all delegate to this model.
		model = loadModel();
		language = gct.getSharedPrefDb().getLanguage();
		
		// Check if auto-updates are prepared - at most every n minutes
		if (canCheckTtVersionsOnCreate() && Math.abs(SystemClock.elapsedRealtime() - staticCgAutoUpdatesTimestamp) >= (gct.getUpdateDb().getCanUseOfflineForOthersThanAc() ? 30 : 3 * 60) * 60000) {
			// n is 30 minutes (30 * 60000 = 1,800,000 ms) when getCanUseOfflineForOthersThanAc()
			// is true, otherwise 180 minutes (10,800,000 ms); elapsedRealtime is unaffected by
			// wall-clock changes.
			staticCgAutoUpdatesTimestamp = SystemClock.elapsedRealtime();
			CheckUpdatesWorker.enqueuePeriodicWork();
		}

		if (canSyncTicketsIfNeeded()) {
			// The ticket sync is enqueued only when ticket history checking is enabled in the
			// common db.
			if (gct.getCommonDb().getCheckTicketHistory())
				TicketsSyncWorker.enqueueWorkIfCan(false, false, false, false, false);
		}
		
		// Once per app start-up
		if (!staticAppWidgetAlarmReset) {
			// The flag is set before the reset, so later activity creations in the same process
			// skip it.
			staticAppWidgetAlarmReset = true;
			AppWidgetAlarmReceiver.resetAlarm(this, false, true, true);
		}
	}	



	/**
	 * Each setContentView variant inflates a fresh root and places the content in its content
	 * frame; this one inflates with the frame as parent but without attaching, so the layout's
	 * params are resolved for a FrameLayout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		ViewGroup parent = inflateRootLayout();
		super.setContentView(setupContentView(parent, getLayoutInflater().inflate(layoutResID, findContentFrame(parent), false), null));
	}
	
	@Override
	public void setContentView(View view) {
		ViewGroup parent = inflateRootLayout();
		super.setContentView(setupContentView(parent, view, null));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ViewGroup parent = inflateRootLayout();
		super.setContentView(setupContentView(parent, view, params));
	}
	
    @Override
	protected void onStart() {
		super.onStart();

		boolean syncStarted = false;
		if (canSyncAccountAndIk() && gct.getCommonDb().getLoginInfo() != null) {
			IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
			// When the stored IK list yields a result from tryFindVikOrOik and both sync flags are
			// set, the sync goes through MapPhoneFragment rather than AccountSyncWorker.
			if (ikList != null && ikList.tryFindVikOrOik() != null && gct.getCommonDb().getIkSyncStateInAnyActivity() && gct.getCommonDb().getIkMustSyncState()) {
				MapPhoneFragment mapPhoneFragment = (MapPhoneFragment) getSupportFragmentManager().findFragmentByTag(MapPhoneFragment.FRAGMENT_TAG);
				// The fragment is headless and found by tag, so a repeated onStart reuses it
				// instead of adding a second instance.
				if (mapPhoneFragment == null) {
					mapPhoneFragment = MapPhoneFragment.newInstance();
					getSupportFragmentManager().beginTransaction().add(mapPhoneFragment, MapPhoneFragment.FRAGMENT_TAG).commit();
				}
				
				// The fragment has its own readiness gate; a freshly added one is not ready yet,
				// so the refresh is queued on it.
				if (mapPhoneFragment.isReadyToCommitFragments())
					mapPhoneFragment.refreshDataIfCanNow();
				else {
					final MapPhoneFragment mapPhoneFragmentFinal = mapPhoneFragment;
					mapPhoneFragment.addPendingTask(new Runnable() {
						@Override
						public void run() { mapPhoneFragmentFinal.refreshDataIfCanNow(); }
					});
				}
				syncStarted = true;
			}
			else if (Math.abs(System.currentTimeMillis() - gct.getCommonDb().getLastTimeAccountAndIkSyncStarted()) >= 10 * 60000) {
				AccountSyncWorker.enqueueWork();
				syncStarted = true;
			}
		}
		
		// The agreement dialog is not shown when a sync has just been started
		if (!syncStarted && !getClass().getSimpleName().startsWith("Bp"))
		{
			IpwsSessionAndLogin$IpwsUserAccountAgreementInfo agreementInfo = gct.getCommonDb().getAgreementInfo();
			// Activities whose simple class name starts with "Bp" never get here; the dialog also
			// needs non-empty agreement text and a non-invalidated agreement.
			if (!TextUtils.isEmpty(agreementInfo.sText) && !gct.getCommonDb().getAgreementInfoInvalidated()) {
				// iNextCheck is in minutes: with 60 the dialog reappears no sooner than 3,600,000
				// ms after the last showing.
				if (Math.abs(System.currentTimeMillis() - gct.getCommonDb().getLastTimeAgreementDialogShown()) >= agreementInfo.iNextCheck * 60000) {
					// The timestamp is stored before showing, so another onStart within the
					// interval does not show the dialog again.
					gct.getCommonDb().setLastTimeAgreementDialogShown(System.currentTimeMillis());
					AgreementDialog.newInstance(agreementInfo.sText).show(getSupportFragmentManager(), AgreementDialog.class.getName());
				}
			}
		}
		
		// Download state is requested only while some download is unfinished.
		if (gct.getDownloadCgManager().getDownloadCgState().hasAnyUnfinishedDownloads())
			gct.getDownloadCgManager().requestSyncState(null);


		// The notification worker is enqueued at most every 10 minutes per process, using
		// elapsedRealtime.
		if (Math.abs(SystemClock.elapsedRealtime() - staticMpExpireNotificationsTimestamp) >= 10 * 60000) {
			staticMpExpireNotificationsTimestamp = SystemClock.elapsedRealtime();
			LocalNotificationsWorker.enqueuePeriodicWork();
		}
	}		

	@Override
	protected void onResume() {
		super.onResume();
		
       	// The flag is flipped before sending, so the "FirstOpen" screen name is sent only once for
       	// as long as the common db keeps the flag.
       	if (!gct.getCommonDb().getFirstOpen()) {
			gct.getCommonDb().setFirstOpen(true);
			gct.getAnalytics().sendScreenNameIfAny(this, "FirstOpen");
		}
       	// The confirmation cart id is popped, and so consumed, only when the subclass opts in
       	// through shouldSendConfirmationCartId.
       	gct.getAnalytics().sendScreenNameIfAny(this, getOptTrackScreenName(), shouldSendConfirmationCartId() ? gct.getCommonDb().popConfirmationCartId() : null);
       	gct.getWasDb().activityResumed();
       	
   		String language2 = gct.getSharedPrefDb().getLanguage();
   		// If the language changed while this activity was away, it is recreated and the method
   		// returns early, so readyToCommitFragments stays false and this instance's queue is not
   		// drained.
   		if (!EqualsUtils.equalsCheckNull(language, language2)) {
			language = language2;
			recreate();
			return;
		}
       	
  		readyToCommitFragments = true;
		
		if (pendingTasks.size() > 0) {
			// The queue is copied and cleared before running, so tasks that add new tasks do not
			// modify the list being iterated.
			List<Runnable> tasks = new ArrayList<>(pendingTasks);
			pendingTasks.clear();
			for (Runnable task : tasks)
				task.run();
		}
	}
	
	@Override
	protected void onPause() {
		// Cleared before super.onPause so no new fragment work starts while the activity is
		// pausing.
		readyToCommitFragments = false;
		gct.getWasDb().activityPaused();
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Once state is saved, fragment commits throw IllegalStateException, so callers must queue
		// work from here on.
		readyToCommitFragments = false;
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		gct.getWasDb().activityStopped();
	}

	/**
	 * Relays permission results as a local broadcast: sendBroadcast packs the requestCode,
	 * permissions and grantResults extras, and onReceiveRegistered unpacks them for the abstract
	 * callback, with requestCode defaulting to 0.
	 */
	public static abstract class OnRequestPermissionsResultReceiver extends BaseBroadcastReceivers$BaseLocalReceiver {
		private static final String ACTION = OnRequestPermissionsResultReceiver.class.getName() + ".ACTION";
		
		public OnRequestPermissionsResultReceiver() { super(ACTION); }
		
		public static void sendBroadcast(Context context, int requestCode, String[] permissions, int[] grantResults) {
			BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, new Intent(ACTION).putExtra("requestCode", requestCode).putExtra("permissions", permissions).putExtra("grantResults", grantResults));
		}

		@Override
		public void onReceiveRegistered(Context context, Intent intent) {
			onRequestPermissionsResultReceived(context,
					intent.getIntExtra("requestCode", 0),
					intent.getStringArrayExtra("permissions"),
					intent.getIntArrayExtra("grantResults"));
		}
		
		public abstract void onRequestPermissionsResultReceived(Context context, int requestCode, String[] permissions, int[] grantResults);
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Receivers may react by committing fragments, so the broadcast is deferred to the next
		// onResume when the activity is not ready; the parameters are final so the Runnable can
		// capture them.
		if (isReadyToCommitFragments()) OnRequestPermissionsResultReceiver.sendBroadcast(BaseActivity.this, requestCode, permissions, grantResults);
		else addPendingTask(new Runnable() {
			@Override
			public void run() {
				OnRequestPermissionsResultReceiver.sendBroadcast(BaseActivity.this, requestCode, permissions, grantResults);
			}
		});
	}
	
	/**
	 * Subclasses override this to supply a different root layout; it must contain the view with
	 * getActivityContentFrameId().
	 */
	protected ViewGroup inflateRootLayout() {
		return (ViewGroup)getLayoutInflater().inflate(R.layout.base_activity, null, false);
	}
	
	private ViewGroup findContentFrame(View view) {
		return (ViewGroup)view.findViewById(getActivityContentFrameId()); 
	}
	
	protected View setupContentView(ViewGroup rootView, View view, ViewGroup.LayoutParams params) {
		// The frame is cached for getActivityContentFrame; removeAllViews makes a repeated
		// setContentView replace the earlier content, and a null view leaves the frame empty.
		activityContentFrame = (FrameLayout)findContentFrame(rootView);
		activityContentFrame.removeAllViews();
		
		if (view != null) {
			if (params != null) activityContentFrame.addView(view, params);
			else activityContentFrame.addView(view);
		}
		// The root, not the content view, is what super.setContentView installs.
		return rootView;
	}
	
	/**
	 * Null until the first setContentView call.
	 */
	public FrameLayout getActivityContentFrame() { return activityContentFrame; }

	@Override
	public FragmentManager getFragmentManagerForDialogs() { return getSupportFragmentManager(); }
	
	public BaseViewModel loadModel() { return BaseViewModel.loadFor(this); }
	
	public BaseViewModel getModel() { return model; }
	public TaskHandler getTaskHandler() { return model.getTaskHandler(); }
	public SimpleDialogs getSimpleDialogs() { return model.getSimpleDialogs(); }
	public LocationHandler getLocationHandler() { return model.getLocationHandler(); }

	public boolean isReadyToCommitFragments() { return readyToCommitFragments; }
	public void addPendingTask(Runnable task) { pendingTasks.add(task); }
	
	@Override public void finishFromErrorDialog() { finish(); }

	@Override public void onMapPhoneShouldRefreshGui() {}

	/**
	 * All three sync hooks default to true; subclasses return false to skip the matching check in
	 * onCreate or onStart.
	 */
	public boolean canCheckTtVersionsOnCreate() { return true; }
	public boolean canSyncAccountAndIk() { return true; }
	public boolean canSyncTicketsIfNeeded() { return true; }
	public int getActivityContentFrameId() { return R.id.base_activity_content_frame; }
	
	@Override
	public CommonClasses$FragmentHideableHelper getHideableHelperIfIsFragment() { return null; }
	
	/**
	 * Passed to analytics on every onResume.
	 */
	public abstract String getOptTrackScreenName();
	public boolean shouldSendConfirmationCartId() { return false; }
}
