/*
 * Implements the "More" settings screen: it binds each row of an inflated layout to a setting held
 * in the app's shared-preference store, opens choice and confirm dialogs, and writes the user's
 * answers back. Dialogs are tagged with the constants below, and results come back through
 * onSingleChoiceDialogDone and onPromptDialogDone, which dispatch on that tag. Between onResume
 * and onPause the screen listens for preference changes, app-info updates,
 * notification-registration errors and push-token changes. Those callbacks refresh the widgets
 * through refreshGui and the badge logic, and notification registration is re-queued whenever a
 * relevant setting changes and on every pause.
 */
package com.bellenor.cd.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.base.FirebaseUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.SharedPrefDb;
import com.bellenor.cd.app.common.UpdateDb;
import com.bellenor.cd.app.dialog.SingleChoiceDialog;
import com.bellenor.cd.app.drawable.BadgeDrawable;
import com.bellenor.cd.app.receiver.TicketAppWidgetProvider;
import com.bellenor.cd.app.utils.IntentUtils;
import com.bellenor.cd.app.view.ProfilePanel;
import com.bellenor.cd.app.work.NotifRegisterWorker;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.utils.AppUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.MainMenuActivityBinding;

public class MainMenuActivity extends BaseActivityWithActionBar
	implements SingleChoiceDialog.OnSingleChoiceDialogDone, PromptDialog.OnPromptDialogDone
{
	private static final String TAG = MainMenuActivity.class.getName();
	/**
	 * Each tag is used both as the fragment tag when the dialog is added and as the key the result
	 * callbacks compare against, so a new dialog needs a new constant and a matching branch in the
	 * right callback.
	 */
	private static final String DIALOG_AUTO_UPDATES = "DIALOG_AUTO_UPDATES";
	private static final String DIALOG_TICKET_ORDER = "DIALOG_TICKET_ORDER";
	private static final String DIALOG_LANGUAGE = "DIALOG_LANGUAGE";
	private static final String DIALOG_NO_OFFLINE_TTS = "DIALOG_NO_OFFLINE_TTS";
	private static final String DIALOG_CLEAR_FAV = "DIALOG_CLEAR_FAV";
	private static final String DIALOG_CLEAR_HIST = "DIALOG_CLEAR_HIST";
	private static final String DIALOG_NOTIF_INITIAL_ADVANCE = "DIALOG_NOTIF_INITIAL_ADVANCE";
	private static final String DIALOG_NOTIF_INTERCHANGE = "DIALOG_NOTIF_INTERCHANGE";
	private static final String DIALOG_NOTIF_GET_OFF = "DIALOG_NOTIF_GET_OFF";
	private static final String DIALOG_NOTIF_DELAY_CHANGE = "DIALOG_NOTIF_DELAY_CHANGE";


	private MainMenuActivityBinding views;

	/**
	 * Fetched in onCreate, so the listeners declared as fields below may only run after onCreate,
	 * which holds because they are registered in onResume.
	 */
	private GlobalContext gct;
	protected Handler handler;

	
	
	public static Intent createIntent(Context ctx) {
		return new Intent(ctx, MainMenuActivity.class);
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		views = MainMenuActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());

		gct = GlobalContext.get();

		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so posted work touches views safely.
		handler = new Handler();

		views.profilePanel.getRoot().setCallbacks(new ProfilePanel.IProfilePanelCallbacks() {
			@Override
			public void onLoginBtnClick(View view) {
				startActivity(LoginActivity.createIntent(view.getContext(), null));
			}

			@Override
			public void onRootLoggedInClick(View view) {
				startActivity(ProfileActivity.createIntent(view.getContext(), 0));
			}
		});

		views.rootNewAppVersion.setOnClickListener(v ->
				IntentUtils.showMujVlakInGooglePlay(MainMenuActivity.this));
		views.rootAlerts.setOnClickListener(v -> startActivity(AlertActivity.createIntent(this)));
		views.rootOfflineTts.setOnClickListener(v -> startActivity(OfflineTtsActivity.createIntent(this, 0)));
		// The current mode is passed straight through as the selected index, with no lookup in a
		// values array; the result is stored back as an index too.
		views.btnAutoUpdates.setOnClickListener(v -> {
			getFragmentManagerForDialogs().beginTransaction()
					.add(SingleChoiceDialog.newInstance(
							DIALOG_AUTO_UPDATES,
							getString(R.string.pref_auto_updates_title),
							getResources().getTextArray(R.array.pref_auto_updates_entries),
							gct.getSharedPrefDb().getAutoUpdatesMode()), DIALOG_AUTO_UPDATES)
					.commitNow();
		});
		// Turning the option on is refused when no timetable is present or offline use is not
		// allowed beyond the limited case, so the checkbox is reverted and a yes/no prompt is
		// shown instead. A "yes" opens the offline timetables screen via onPromptDialogDone.
		// Turning it off, or on when allowed, is saved directly.
		views.btnPreferOffline.setOnCheckedChangeListener((b, i) -> {
			if (i && (!gct.getEngine().isAnyTt() || !gct.getUpdateDb().getCanUseOfflineForOthersThanAc())) {
				views.btnPreferOffline.setChecked(false, true);
				PromptDialog.show(getFragmentManagerForDialogs(), null, DIALOG_NO_OFFLINE_TTS, DIALOG_NO_OFFLINE_TTS,
						"", getString(R.string.pref_prefer_offline_no_tts),
						true, true, true, null, getString(R.string.yes), getString(R.string.no), false);
			} else {
				gct.getSharedPrefDb().setPreferOffline(i);
			}
		});

		// Tapping anywhere on the row flips the switch, which then persists the new value through
		// the switch's own listener.
		views.rootNotifsBase.setOnClickListener(v -> views.switchNotifs.toggle());
		views.switchNotifs.setOnCheckedChangeListener((b, i) ->
				gct.getSharedPrefDb().setNotifSwitch(i));
		views.btnNotifsOnNewTicket.setOnCheckedChangeListener((b, i) ->
				gct.getSharedPrefDb().setNotifTickets(i));
		views.btnNotifsOnTicketUpdates.setOnCheckedChangeListener((b, i) ->
				gct.getSharedPrefDb().setNotifTicketUpdates(i));
		views.btnNotifsOnExceptions.setOnCheckedChangeListener((b, i) ->
				gct.getSharedPrefDb().setNotifExceptions(i));
		views.btnNotifsOnTrainOrderChange.setOnCheckedChangeListener((b, i) ->
				gct.getSharedPrefDb().setNotifOrdering(i));
		// The stored number is turned into a position in the values array, so the dialog
		// preselects the matching entry; see getPreferenceListInd.
		views.btnNotifsInitialAdvance.setOnClickListener(v -> {
			getFragmentManagerForDialogs().beginTransaction()
					.add(SingleChoiceDialog.newInstance(
							DIALOG_NOTIF_INITIAL_ADVANCE,
							getString(R.string.pref_notif_initial_advance_title),
							getResources().getTextArray(R.array.pref_notif_initial_advance_entries),
							getPreferenceListInd(gct.getSharedPrefDb().getNotifInitialAdvance(), R.array.pref_notif_initial_advance_values)), DIALOG_NOTIF_INITIAL_ADVANCE)
					.commitNow();
		});
		views.btnNotifsInterchange.setOnClickListener(v -> {
			getFragmentManagerForDialogs().beginTransaction()
					.add(SingleChoiceDialog.newInstance(
							DIALOG_NOTIF_INTERCHANGE,
							getString(R.string.pref_notif_interchange_title),
							getResources().getTextArray(R.array.pref_notif_interchange_entries),
							getPreferenceListInd(gct.getSharedPrefDb().getNotifInterchange(), R.array.pref_notif_interchange_values)), DIALOG_NOTIF_INTERCHANGE)
					.commitNow();
		});
		// Reuses the interchange entries and values arrays, so both settings share one set of
		// choices.
		views.btnNotifsGetOff.setOnClickListener(v -> {
			getFragmentManagerForDialogs().beginTransaction()
					.add(SingleChoiceDialog.newInstance(
							DIALOG_NOTIF_GET_OFF,
							getString(R.string.pref_notif_get_off_title),
							getResources().getTextArray(R.array.pref_notif_interchange_entries),
							getPreferenceListInd(gct.getSharedPrefDb().getNotifGetOff(), R.array.pref_notif_interchange_values)), DIALOG_NOTIF_GET_OFF)
					.commitNow();
		});
		views.btnNotifsOnDelayChange.setOnClickListener(v -> {
			getFragmentManagerForDialogs().beginTransaction()
					.add(SingleChoiceDialog.newInstance(
							DIALOG_NOTIF_DELAY_CHANGE,
							getString(R.string.main_menu_notifs_on_delay_change),
							getResources().getTextArray(R.array.pref_notif_delay_entries),
							getPreferenceListInd(gct.getSharedPrefDb().getNotifDelay(), R.array.pref_notif_delay_values)), DIALOG_NOTIF_DELAY_CHANGE)
					.commitNow();
		});
		views.btnNotifsSmsTicket.setOnCheckedChangeListener((b, i) ->
				gct.getSharedPrefDb().setNotifSmsTicket(i));
		views.btnNotifsLiftago.setOnCheckedChangeListener((b, i) ->
				gct.getSharedPrefDb().setNotifLiftago(i));
		views.btnNotifsCustSatis.setOnCheckedChangeListener((b, i) ->
				gct.getSharedPrefDb().setNotifCustSatis(i));
		views.btnNotifManager.setOnClickListener(v -> startActivity(NotifManagerActivity.createIntent(this)));
		// App notification settings can only be opened from API level 26, so the button is hidden
		// on older devices.
		if(Build.VERSION.SDK_INT < 26) {
			views.btnChannelsSettings.setVisibility(View.GONE);
		} else {
			views.btnChannelsSettings.setVisibility(View.VISIBLE);
			views.btnChannelsSettings.setOnClickListener(v -> {
				// The launch is wrapped because a device may have no activity for this action; the
				// failure is logged and a generic error toast shown instead of crashing.
				try {
					startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
							.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
				} catch (Exception ex) {
					LogUtils.e(TAG, "Exception thrown trying to open notification channel settings", ex);
					Toast.makeText(MainMenuActivity.this, R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
				}
			});
		}

		views.btnTicketsOrder.setOnClickListener(v -> {
			getFragmentManagerForDialogs().beginTransaction()
					.add(SingleChoiceDialog.newInstance(
							DIALOG_TICKET_ORDER,
							getString(R.string.pref_tickets_order_title),
							getResources().getTextArray(R.array.pref_tickets_order_entries),
							getPreferenceListInd(gct.getSharedPrefDb().getTicketsOrder(), R.array.pref_tickets_order_values)), DIALOG_TICKET_ORDER)
					.commitNow();
		});

		// Both clear buttons only ask for confirmation here; the data is cleared in
		// onPromptDialogDone when the prompt is not canceled.
		views.btnClearAllFavParams.setOnClickListener(v -> {
			PromptDialog.show(getFragmentManagerForDialogs(), null, DIALOG_CLEAR_FAV, DIALOG_CLEAR_FAV,
					"", getString(R.string.pref_clear_all_fav_params_prompt),
					true, true, true, null);
		});

		views.btnClearAllHistParams.setOnClickListener(v -> {
			PromptDialog.show(getFragmentManagerForDialogs(), null, DIALOG_CLEAR_HIST, DIALOG_CLEAR_HIST,
					"", getString(R.string.pref_clear_all_hist_params_prompt),
					true, true, true, null);
		});

		views.btnLanguage.setOnClickListener(v -> {
			getFragmentManagerForDialogs().beginTransaction()
					.add(SingleChoiceDialog.newInstance(
							DIALOG_LANGUAGE,
							getString(R.string.pref_language_title),
							getResources().getTextArray(R.array.pref_language_entries),
							getPreferenceListInd(gct.getSharedPrefDb().getLanguage(), R.array.pref_language_values)), DIALOG_LANGUAGE)
					.commitNow();
		});

		views.btnAuthors.setOnClickListener(v -> startActivity(AuthorsActivity.createIntent(this)));
		views.btnFeedbackOpinion.setOnClickListener(v -> startActivity(FeedbackActivity.FeedbackOpinionActivity.createIntent(this)));
		views.btnFeedbackProblem.setOnClickListener(v -> startActivity(FeedbackActivity.FeedbackProblemActivity.createIntent(this)));
		views.btnContactUs.setOnClickListener(v -> IntentUtils.openUrlInExternalBrowser(this, getString(R.string.main_menu_contact_us_url)));
	}

	/**
	 * Registrations here are undone one for one in onPause, so listeners exist only while the
	 * screen is in the foreground. refreshGui runs last so the widgets reflect any change made
	 * while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mobileAppInfoChangedReceiver.register(this, true);
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		onNotifRegisterServiceErrorReceiver.register(this);
		onFirebaseTokenRegisteredAtIpwsChangedReceiver.register(this, true);

		refreshGui();
	}

	/**
	 * Each pause queues a notification registration job, so settings changed on this screen are
	 * sent even if no preference event triggered one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mobileAppInfoChangedReceiver.unregister(this);
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		onNotifRegisterServiceErrorReceiver.unregister(this);
		onFirebaseTokenRegisteredAtIpwsChangedReceiver.unregister(this);

		// force notification registration
		NotifRegisterWorker.enqueueWork(null);
	}


	@Override
	public String getOptTrackScreenName() { return "More"; }

	/**
	 * Every branch returns early when canceled, so nothing is saved. List-based choices map the
	 * chosen index back to its numeric value via getPreferenceListValue before saving. Any unknown
	 * tag throws, which surfaces a dialog added without a matching branch.
	 */
	@Override
	public void onSingleChoiceDialogDone(String tag, boolean isCanceled, int selectedInd) {
		if (DIALOG_AUTO_UPDATES.equals(tag))
		{
			if(isCanceled) return;
			gct.getSharedPrefDb().setAutoUpdatesMode(selectedInd);
		}
		else if (DIALOG_NOTIF_INITIAL_ADVANCE.equals(tag))
		{
			if(isCanceled) return;
			gct.getSharedPrefDb().setNotifInitialAdvance(getPreferenceListValue(selectedInd, R.array.pref_notif_initial_advance_values));
		}
		else if (DIALOG_NOTIF_INTERCHANGE.equals(tag))
		{
			if(isCanceled) return;
			gct.getSharedPrefDb().setNotifInterchange(getPreferenceListValue(selectedInd, R.array.pref_notif_interchange_values));
		}
		else if (DIALOG_NOTIF_GET_OFF.equals(tag))
		{
			if(isCanceled) return;
			gct.getSharedPrefDb().setNotifGetOff(getPreferenceListValue(selectedInd, R.array.pref_notif_interchange_values));
		}
		else if (DIALOG_NOTIF_DELAY_CHANGE.equals(tag))
		{
			if(isCanceled) return;
			gct.getSharedPrefDb().setNotifDelay(getPreferenceListValue(selectedInd, R.array.pref_notif_delay_values));
		}
		else if (DIALOG_TICKET_ORDER.equals(tag))
		{
			if(isCanceled) return;
			gct.getSharedPrefDb().setTicketsOrder(getPreferenceListValue(selectedInd, R.array.pref_tickets_order_values));

			// force widget refresh
			TicketAppWidgetProvider.refreshGui(this);
		}
		else if (DIALOG_LANGUAGE.equals(tag))
		{
			if(isCanceled) return;
			// Language values are strings, so the entry at the chosen index is stored as is rather
			// than parsed.
			gct.getSharedPrefDb().setLanguage(getResources().getStringArray(R.array.pref_language_values)[selectedInd]);
			// The recreate is posted so it runs after this dialog callback has returned, letting
			// the dialog's own dispatch finish before the activity is torn down and rebuilt in the
			// new language.
			handler.post(this::recreate);
		}
		else
			throw new Exceptions$NotImplementedException();
	}

	/**
	 * Uses tag.equals rather than constant.equals, so a null tag would throw here before reaching
	 * the final branch.
	 */
	@Override
	public void onPromptDialogDone(String tag, boolean isCanceled, Bundle extras) {
		if (tag.equals(DIALOG_NO_OFFLINE_TTS))
		{
			if(isCanceled) return;
			startActivity(OfflineTtsActivity.createIntent(this, 0));
		}
		else if (tag.equals(DIALOG_CLEAR_FAV))
		{
			if(isCanceled) return;
			gct.getFavHistDb().clearAllFavItems();
			Toast.makeText(this, R.string.pref_clear_all_fav_params_toast, Toast.LENGTH_SHORT).show();
		}
		else if (tag.equals(DIALOG_CLEAR_HIST))
		{
			if(isCanceled) return;
			gct.getFavHistDb().clearAllHistItems();
			Toast.makeText(this, R.string.pref_clear_all_hist_params_toast, Toast.LENGTH_SHORT).show();
		}
		else
			throw new Exceptions$NotImplementedException();
	}
	
	
	
	/**
	 * Updates three badges. The new-version row appears only when the server's version code is
	 * higher than the installed one. The alerts badge shows new alerts plus unconfirmed expiry
	 * notices. The offline-timetable badge counts pending updates.
	 */
	private final UpdateDb.MobileAppInfoChangedReceiver mobileAppInfoChangedReceiver =
			new UpdateDb.MobileAppInfoChangedReceiver()
	{
		@Override
		public void onPendingUpdateIdentsChanged() {
			Context ctx = MainMenuActivity.this;

			if (gct.getUpdateDb().getVersionCodeOnServer() > AppUtils.getAppVersionCodeRaw())
			{
				views.rootNewAppVersion.setVisibility(View.VISIBLE);
				views.imgBadgeNewAppVersion.setImageDrawable(new BadgeDrawable(MainMenuActivity.this, "!",
						ContextCompat.getColor(ctx, R.color.delay_true), Integer.MIN_VALUE));
			}
			else
				views.rootNewAppVersion.setVisibility(View.GONE);


			// For example, 2 new alerts and 1 unconfirmed expiry notice give a count of 3, drawn
			// as "3" on the alerts badge; a sum of 0 hides it.
			int notifBadgeCount = gct.getUpdateDb().getNewAlertsCount() + gct.getCommonDb().getUnconfirmedMpExpireNotifCount();
			if(notifBadgeCount > 0)
			{
				views.imgBadgeAlerts.setVisibility(View.VISIBLE);
				views.imgBadgeAlerts.setImageDrawable(new BadgeDrawable(MainMenuActivity.this, String.valueOf(notifBadgeCount),
						ContextCompat.getColor(ctx, R.color.delay_true), Integer.MIN_VALUE));
			}
			else
				views.imgBadgeAlerts.setVisibility(View.GONE);


			// The variable is reused for a separate count, the number of pending timetable update
			// idents.
			notifBadgeCount = gct.getUpdateDb().getPendingUpdateIdents().size();
			// pending timetable updates may be hidden from the badge when offline data is not preferred
			if (notifBadgeCount > 0 && !gct.getSharedPrefDb().getPreferOffline() && gct.getUpdateDb().canSuppressTtUpdatesBadge())
				notifBadgeCount = 0;
			// E.g. with 4 pending updates, offline not preferred and suppression allowed, the
			// count is forced to 0 and the badge hidden; with offline preferred, "4" is shown.
			if(notifBadgeCount > 0)
			{
				views.imgBadgeOfflineTts.setVisibility(View.VISIBLE);
				views.imgBadgeOfflineTts.setImageDrawable(new BadgeDrawable(MainMenuActivity.this, String.valueOf(notifBadgeCount),
						ContextCompat.getColor(ctx, R.color.delay_true), Integer.MIN_VALUE));
			}
			else
				views.imgBadgeOfflineTts.setVisibility(View.GONE);
		}
	};
	
	
	
	/**
	 * Pushes every stored setting into its widget and shows list settings as their readable entry
	 * text. Child notification options are enabled only while the master switch is on, and this
	 * method is the only place that does so, so they follow the switch on the next resume or
	 * preference change.
	 */
	private void refreshGui() {
		views.profilePanel.getRoot().setupGui(false, false);

		SharedPrefDb pref = gct.getSharedPrefDb();
		views.btnPreferOffline.setChecked(pref.getPreferOffline(), true);
		views.switchNotifs.setChecked(pref.getNotifSwitch());
		views.btnNotifsOnNewTicket.setChecked(pref.getNotifTickets(), true);
		views.btnNotifsOnTicketUpdates.setChecked(pref.getNotifTicketUpdates(), true);
		views.btnNotifsOnExceptions.setChecked(pref.getNotifExceptions(), true);
		views.btnNotifsOnTrainOrderChange.setChecked(pref.getNotifOrdering(), true);
		views.btnNotifsInitialAdvance.setValue(getPreferenceListEntry(pref.getNotifInitialAdvance(), R.array.pref_notif_initial_advance_entries, R.array.pref_notif_initial_advance_values));
		views.btnNotifsInterchange.setValue(getPreferenceListEntry(pref.getNotifInterchange(), R.array.pref_notif_interchange_entries, R.array.pref_notif_interchange_values));
		views.btnNotifsGetOff.setValue(getPreferenceListEntry(pref.getNotifGetOff(), R.array.pref_notif_interchange_entries, R.array.pref_notif_interchange_values));
		views.btnNotifsOnDelayChange.setValue(getPreferenceListEntry(pref.getNotifDelay(), R.array.pref_notif_delay_entries, R.array.pref_notif_delay_values));
		views.btnNotifsSmsTicket.setChecked(pref.getNotifSmsTicket(), true);
		views.btnNotifsLiftago.setChecked(pref.getNotifLiftago(), true);
		views.btnNotifsCustSatis.setChecked(pref.getNotifCustSatis(), true);

		// Reads the switch just set above rather than the preference, so the enabled state matches
		// what is on screen.
		views.btnNotifsOnNewTicket.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsOnTicketUpdates.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsOnExceptions.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsOnTrainOrderChange.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsInitialAdvance.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsInterchange.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsGetOff.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsOnDelayChange.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsSmsTicket.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsLiftago.setEnabled(views.switchNotifs.isChecked());
		views.btnNotifsCustSatis.setEnabled(views.switchNotifs.isChecked());

		views.btnTicketsOrder.setValue(getPreferenceListEntry(pref.getTicketsOrder(), R.array.pref_tickets_order_entries, R.array.pref_tickets_order_values));

		views.btnLanguage.setValue(getPreferenceListEntry(pref.getLanguage(), R.array.pref_language_entries, R.array.pref_language_values));
	}

	/**
	 * Preference callbacks are posted to the main-thread handler before touching views. Only keys
	 * that the store reports as affecting notification registration queue a new registration job;
	 * every change refreshes the screen.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = (p, key) -> handler.post(new Runnable() {
		@Override
		public void run() {
			if(gct.getSharedPrefDb().prefAffectsNotifReg(key))
				NotifRegisterWorker.enqueueWork(null);
			refreshGui();
		}
	});

	/**
	 * Push-registration errors from the Google Play services side get a dialog; if Play services
	 * reports a user-recoverable problem, its own fix-it dialog is used, otherwise a plain dialog
	 * with the error text. Any other error becomes a long toast prefixed with a sync-failed
	 * message.
	 */
	private final NotifRegisterWorker.OnNotifRegisterServiceErrorReceiver onNotifRegisterServiceErrorReceiver =
			new NotifRegisterWorker.OnNotifRegisterServiceErrorReceiver()
	{
		@Override
		public void onNotifRegisterServiceError(TaskErrors$ITaskError error) {
			if(FirebaseUtils.FirebaseRegError.isGcmError(error)) {
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainMenuActivity.this);
				Dialog errorDialog = errorCode != ConnectionResult.SUCCESS &&
						GooglePlayServicesUtil.isUserRecoverableError(errorCode) ?
						GooglePlayServicesUtil.getErrorDialog(errorCode, MainMenuActivity.this, /*requestCode*/0) : null;

				if(errorDialog == null) {
					errorDialog = (new AlertDialog.Builder(MainMenuActivity.this))
							.setMessage(error.getMsg(gct))
							.setCancelable(true)
							.setPositiveButton(android.R.string.ok, null)
							.create();
				}

				errorDialog.show();
			} else {
				Toast.makeText(MainMenuActivity.this, getString(R.string.notif_register_service_sync_failed) + ":\n" + error.getMsg(gct), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The master notification switch can only be used once a push token is known to be registered
	 * at the server; an empty or null token disables it.
	 */
	private final CommonDb.OnFirebaseTokenRegisteredAtIpwsChangedReceiver onFirebaseTokenRegisteredAtIpwsChangedReceiver =
			new CommonDb.OnFirebaseTokenRegisteredAtIpwsChangedReceiver() {
		@Override
		public void onFirebaseTokenRegisteredAtIpwsChanged() {
			String token = gct.tryGetFirebaseTokenRegisteredAtIpws();
			views.switchNotifs.setEnabled(!TextUtils.isEmpty(token));
		}
	};

	/**
	 * Int settings are compared as strings because resource value arrays hold strings, e.g. a
	 * stored 15 is matched as "15".
	 */
	private String getPreferenceListEntry(int value, int entriesId, int valuesId) { return getPreferenceListEntry(String.valueOf(value), entriesId, valuesId); }
	private String getPreferenceListEntry(String value, int entriesId, int valuesId)
	{
		int ind = getPreferenceListInd(value, valuesId);
		// A value not found in the values array gives "???" instead of throwing. For a
		// hypothetical values array {"5","15","30"} with entries {"5 min","15 min","30 min"},
		// value 15 finds index 1 and returns "15 min".
		return ind != -1 ? getResources().getStringArray(entriesId)[ind] : "???";
	}
	private int getPreferenceListInd(int value, int valuesId) { return getPreferenceListInd(String.valueOf(value), valuesId); }
	/**
	 * A linear scan for the first exact string match; it returns -1 when nothing matches, and with
	 * duplicate values the earliest one wins.
	 */
	private int getPreferenceListInd(String value, int valuesId)
	{
		String[] values = getResources().getStringArray(valuesId);
		for (int i = 0; i < values.length; i++)
			if (values[i].equals(value)) return i;
		return -1;
	}
	/**
	 * The inverse of getPreferenceListInd. With the same hypothetical array, index 2 parses "30"
	 * and returns 30. The index must be within the array, and the value must be an integer string.
	 */
	private int getPreferenceListValue(int ind, int valuesId)
	{
		String[] values = getResources().getStringArray(valuesId);
		return Integer.parseInt(values[ind]);
	}
}
