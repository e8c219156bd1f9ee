/*
 * Acts as the application-wide access point for persistent stores, the native engine and app-level
 * callbacks. The constructor wires server-time callbacks, turns debug logging and native log
 * output on or off by production mode, loads the native library and registers store file names.
 * Every store, the engine and analytics (but not the download manager) are built lazily on first
 * request under the instance lock and then reused. Most overrides just delegate to one store, so
 * callers reach login, session, tickets, files and notification settings only through this object.
 * It also builds the journey station summary and packs notification preferences into a bit mask.
 */
package com.bellenor.cd.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.TextUtils;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjJourney;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjStationText;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrain;
import com.bellenor.cd.api.common.GlobalContextApi;
import com.bellenor.cd.api.cpp.CppEngine;
import com.bellenor.cd.api.cpp.CppUtils$CppLogUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsServerInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsLoginInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsSynchronizeTicketsParam;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.MainMenuActivity;
import com.bellenor.cd.app.activity.OfflineTtsActivity;
import com.bellenor.cd.app.common.CommonDb.LoginInfo;
import com.bellenor.cd.app.download.DownloadCgManager;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.utils.LogUtils;
import com.getkeepsafe.relinker.ReLinker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.miletec.dukapka.mobile.utils.ServerTime;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneCallbacks;

import java.io.File;

public class GlobalContext extends GlobalContextApi implements MapPhoneCallbacks {
	private static final String TAG = GlobalContext.class.getSimpleName();
	
	/**
	 * Built once in the constructor and never replaced, so its getter needs no lock, unlike the
	 * lazily created fields below.
	 */
	private final DownloadCgManager downloadCgManager;
	/**
	 * Stays null until the first getEngine call; the native library is loaded in the constructor,
	 * before any engine can be created.
	 */
	private CppEngine engine;
	private CommonDb commonDb;
	private TicketsDb ticketsDb;
	private FavHistDb favHistDb;
	private UpdateDb updateDb;
	private SharedPrefDb sharedPrefDb;
	private NotificationsDb notificationsDb;
	private AppWidgetsDb appWidgetsDb;
	private AppWidgetAlarmDb appWidgetAlarmDb;
	private BpSchemaDb bpSchemaDb;
	private FilesDb filesDb;
	private FreqChangedDb freqChangedDb;
	private WasDb wasDb;
	private Analytics analytics;

    protected GlobalContext(Context c) {
        super(c);

        // The callbacks reach FreqChangedDb only when ServerTime queries them, so registering them
        // does not create that store during construction.
        ServerTime.init(new ServerTime.IServerTimeCallback() {
            @Override
            public long getIpwsTime() {
                return getFreqChangedDb().getIpwsTime();
            }

            @Override
            public boolean isIpwsTimeSynced() {
                return getFreqChangedDb().isIpwsTimeSynced();
            }
        });
		downloadCgManager = new DownloadCgManager(this);

		// In production all debug logging is off, no log files are opened and task error debug
		// info is disabled.
		boolean isProd = getAppIsInProductionMode();
		LogUtils.setLoggingEnabled(!isProd);
		if (!isProd) {
			// File logging is enabled only if the log file already exists in the app's files
			// directory; its presence acts as the switch, and it is never created here.
			File logFile = c.getFileStreamPath("LogUtilsLogs.txt");
			if (logFile.exists()) {
				LogUtils.setupLogFile(logFile);
			}
		}
		TaskErrors$TaskErrorDebugInfo.setup(!isProd, !isProd);

		LogUtils.d(TAG, "Before calling ReLinker.loadLibrary(context, (\"cg-transit\")");
		// The native library must be loaded before the native log file is opened below and before
		// CppEngine is constructed.
		ReLinker.loadLibrary(c, "cg-transit");
		LogUtils.d(TAG, "After calling ReLinker.loadLibrary(context, (\"cg-transit\")");
		// native logging only outside production and only if the log file already exists
		if (!isProd) {
			File logFile = c.getFileStreamPath("log_cpp.txt");
			if (logFile.exists()) {
				CppUtils$CppLogUtils.openLogFile(logFile.getPath());
			}
		}

		// Each name is handed to the base class list; the native log file is included alongside
		// the store files.
		addDbFileNameToList("AppWidgetsDb.obj");
		addDbFileNameToList("CommonDb.obj");
		addDbFileNameToList("FavHistDb.obj");
		addDbFileNameToList("NotificationsDb.obj");
		addDbFileNameToList("Tickets.obj");
		addDbFileNameToList("UpdateDb.obj");
		addDbFileNameToList("log_cpp.txt");
		addDbFileNameToList("FreqChangedDb.obj");
		addDbFileNameToList("WasDb.obj");
    }

	/**
	 * Must run before either get() overload, since both cast whatever GlobalContextLib currently
	 * holds.
	 */
	static void init(GlobalContext context) { GlobalContextLib.init(context); }
	
	/**
	 * The Context argument is ignored; the result is the same instance as get().
	 */
	public static GlobalContext get(Context c) { return (GlobalContext)GlobalContextLib.get(); }

	public static GlobalContext get() { return (GlobalContext)GlobalContextLib.get(); }

	/**
	 * Null check and assignment share this object's lock, so concurrent callers get one instance.
	 * Every lazy getter uses the same lock, so creating one store briefly blocks the others.
	 */
	@Override
	public synchronized CppEngine getEngine() {
		if (engine == null) {
			LogUtils.d(TAG, "Before creating CppEngine");
			engine = new CppEngine(this);
			LogUtils.d(TAG, "After creating CppEngine");
		}
		return engine;
	}
	public synchronized CommonDb getCommonDb() {
		if (commonDb == null) {
			LogUtils.d(TAG, "Before creating CommonDb");
			commonDb = new CommonDb(this);
			LogUtils.d(TAG, "After creating CommonDb");
		}
		return commonDb;
	}
	public synchronized TicketsDb getTicketsDb() {
		if (ticketsDb == null) {
			LogUtils.d(TAG, "Before creating TicketsDb");
			ticketsDb = new TicketsDb(this);
			LogUtils.d(TAG, "After creating TicketsDb");
		}
		return ticketsDb;
	}
	public synchronized FavHistDb getFavHistDb() {
		if (favHistDb == null) {
			LogUtils.d(TAG, "Before creating FavHistDb");
			favHistDb = new FavHistDb(this);
			LogUtils.d(TAG, "After creating FavHistDb");
		}
		return favHistDb;
	}
	public synchronized UpdateDb getUpdateDb() {
		if (updateDb == null) {
			LogUtils.d(TAG, "Before creating UpdateDb");
			updateDb = new UpdateDb(this);
			LogUtils.d(TAG, "After creating UpdateDb");
		}
		return updateDb;
	}
	public DownloadCgManager getDownloadCgManager() { return downloadCgManager; }
	public synchronized SharedPrefDb getSharedPrefDb() {
		if (sharedPrefDb == null) {
			LogUtils.d(TAG, "Before creating SharedPrefDb");
			sharedPrefDb = new SharedPrefDb(this);
			LogUtils.d(TAG, "After creating SharedPrefDb");
		}
		return sharedPrefDb;
	}
	public synchronized NotificationsDb getNotificationsDb() {
		if (notificationsDb == null) {
			LogUtils.d(TAG, "Before creating NotificationsDb");
			notificationsDb = new NotificationsDb(this);
			LogUtils.d(TAG, "After creating NotificationsDb");
		}
		return notificationsDb;
	}
	public synchronized AppWidgetsDb getAppWidgetsDb() {
		if (appWidgetsDb == null) {
			LogUtils.d(TAG, "Before creating AppWidgetsDb");
			appWidgetsDb = new AppWidgetsDb(this);
			LogUtils.d(TAG, "After creating AppWidgetsDb");
		}
		return appWidgetsDb;
	}
	public synchronized AppWidgetAlarmDb getAppWidgetAlarmDb() {
		if (appWidgetAlarmDb == null) {
			LogUtils.d(TAG, "Before creating AppWidgetAlarmDb");
			// Unlike its siblings, this store gets the wrapped Android context rather than this
			// object; getAndroidContext takes the lock again, which Java allows from the same
			// thread.
			appWidgetAlarmDb = new AppWidgetAlarmDb(getAndroidContext());
			LogUtils.d(TAG, "After creating AppWidgetAlarmDb");
		}
		return appWidgetAlarmDb;
	}
	public synchronized BpSchemaDb getBpSchemaDb() {
		if (bpSchemaDb == null) {
			LogUtils.d(TAG, "Before creating BpSchemaDb");
			bpSchemaDb = new BpSchemaDb(this);
			LogUtils.d(TAG, "After creating BpSchemaDb");
		}
		return bpSchemaDb;
	}
	public synchronized FilesDb getFilesDb() {
		if (filesDb == null) {
			LogUtils.d(TAG, "Before creating FilesDb");
			filesDb = new FilesDb(this);
			LogUtils.d(TAG, "After creating FilesDb");
		}
		return filesDb;
	}
	public synchronized FreqChangedDb getFreqChangedDb() {
		if (freqChangedDb == null) {
			LogUtils.d(TAG, "Before creating FreqChangedDb");
			freqChangedDb = new FreqChangedDb(this);
			LogUtils.d(TAG, "After creating FreqChangedDb");
		}
		return freqChangedDb;
	}
	public synchronized WasDb getWasDb() {
		if (wasDb == null) {
			LogUtils.d(TAG, "Before creating WasDb");
			wasDb = new WasDb(this);
			LogUtils.d(TAG, "After creating WasDb");
		}
		return wasDb;
	}
	public synchronized Analytics getAnalytics() {
		if (analytics == null) {
			LogUtils.d(TAG, "Before creating Analytics");
			analytics = new Analytics(this);
			LogUtils.d(TAG, "After creating Analytics");
		}
		return analytics;
	}

	@Override
	public synchronized boolean isOnline() { return true; }

	@Override
	public synchronized boolean canExecuteOnlineTasks() { return !getSharedPrefDb().getPreferOffline(); }

	@Override
	public boolean canExecuteOfflineTasks(boolean requestHasAT) {
		// Both conditions are needed: the engine must report isAnyTt, and either the request has
		// AT or UpdateDb allows offline use for other requests. Example: requestHasAT false with
		// that flag false gives false even with timetables present.
		return getEngine().isAnyTt() && (requestHasAT || getUpdateDb().getCanUseOfflineForOthersThanAc());
	}

	@Override
	public synchronized boolean canApplyShortTimeoutsToWsTasks() { return canExecuteOfflineTasks(false); }

	@Override
	public synchronized IpwsTickets$IpwsTicketRecord tryFindTicketInDb(String fileName) {
		return getTicketsDb().tryFindTicket(fileName);
	}
	@Override
	public IpwsTickets$IpwsSynchronizeTicketsParam createSynchronizeTicketParam() {
		return getTicketsDb().createSynchronizeTicketsParam();
	}
	@Override
	public CmnCommon$FileIdent saveFile(byte[] data, int defaultWidth) { return getFilesDb().saveFile(data, defaultWidth); }
	@Override
	public void startSettingsActivity(Context c) {
		c.startActivity(MainMenuActivity.createIntent(c));
	}
	@Override
	public void startOfflineTtsActivity(Context c) {
		c.startActivity(OfflineTtsActivity.createIntent(c, 0));
	}
	@Override
	public CmnFindJourneys$FjStationText getFjResultJourneyStationText(CmnFindJourneys$FjJourney journey, boolean fromFilter) {
		// Builds an HTML version and a plain-text version side by side. With fromFilter true it
		// describes the departure from the first train; otherwise it describes the arrival at the
		// last train. Expects a non-empty train list, since get(0) and size() - 1 fail on an empty
		// one.
		Context c = getAndroidContext();

		StringBuilder htmlSb;
		StringBuilder plainTextSb;
		if (fromFilter) {
			htmlSb = new StringBuilder(CustomHtml.getBoldTag(journey.getTrains().get(0).getTrainId().getId().getStationName1()));
			plainTextSb = new StringBuilder(journey.getTrains().get(0).getTrainId().getId().getStationName1());

			// The fixed-code and operational-icon helpers also receive plainTextSb.
			htmlSb.append(CustomHtml.getFixedCodesHtml(c, journey.getTrains().get(0).getFixedCodesFrom(), true, 2, true, plainTextSb));

			String platformFrom = journey.getTrains().get(0).getPlatformFrom();
			// Platform and delay are added only when non-empty: two hard spaces before the HTML
			// tag, ", " in plain text. Example: station "A", platform "3", delay "5 min" gives
			// plain "A, 3, 5 min" when the helpers add nothing.
			if (!TextUtils.isEmpty(platformFrom)) {
				htmlSb.append(CustomHtml.getHardSpaces2(2));
				htmlSb.append(CustomHtml.getPlatformTag(c, platformFrom));
				plainTextSb.append(", ").append(platformFrom);
			}

			String delayText = journey.getDelayText();
			if (!TextUtils.isEmpty(delayText)) {
				htmlSb.append(CustomHtml.getHardSpaces2(2));
				// The last argument is true only when the delay color enum equals 1.
				htmlSb.append(CustomHtml.getJourneySimpleDelayTag(c, delayText, journey.getDelayColorEnum() == 1));
				plainTextSb.append(", ").append(delayText);
			}

			htmlSb.append(CustomHtml.getOperationalIconsHtml(c, journey.getOperationalFlags(), 2, true, plainTextSb));
			htmlSb.append(CustomHtml.getOccupancyLevelHtml(c, journey.getOccupancyLevel(), true));
		} else {
			// Arrival side uses the last train's second station name, its fixed-to codes and its
			// platform; delay, icons and occupancy are not shown here.
			CmnFindJourneys$FjTrain lastTrain = journey.getTrains().get(journey.getTrains().size() - 1);
			htmlSb = new StringBuilder(CustomHtml.getBoldTag(lastTrain.getTrainId().getId().getStationName2()));
			plainTextSb = new StringBuilder(lastTrain.getTrainId().getId().getStationName2());

			htmlSb.append(CustomHtml.getFixedCodesHtml(c, lastTrain.getFixedCodesTo(), true, 2, true, plainTextSb));

			String platformTo = lastTrain.getPlatformTo();
			if (!TextUtils.isEmpty(platformTo)) {
				htmlSb.append(CustomHtml.getHardSpaces2(2));
				htmlSb.append(CustomHtml.getPlatformTag(c, platformTo));
				plainTextSb.append(", ").append(platformTo);
			}
		}

		// The accumulated HTML is parsed once into a Spanned; the plain string is returned next to
		// it unchanged.
		Spanned html = CustomHtml.fromHtml(htmlSb.toString());

		return new CmnFindJourneys$FjStationText(html, plainTextSb.toString());
	}
	@Override
	public synchronized IpwsBuyProcess$IpwsPriceRequest getPriceRequestFromDb() { return getCommonDb().getPriceRequest(); }
	@Override
	public synchronized int getFjExtParamCarrier() {
		return getCommonDb().getFjExtParamsCarrier();
	}
	@Override
	public synchronized IpwsCommon$IpwsServerInfo getIpwsServerInfo() {
		return getCommonDb().getIpwsServerInfo();
	}
	@Override
	public synchronized String getSessionId() {
		return getCommonDb().getSessionId();
	}
	@Override
	public synchronized void setSessionId(String sessionId) {
		getCommonDb().setSessionId(sessionId);
	}
	@Override
	public synchronized String getInstallId() { return getCommonDb().getInstallId(); }
	@Override
	public synchronized CommonClasses$Couple<String, String> tryGetLoginEmailPassword() {
		// Returns null when no login is stored; otherwise email and password come from the same
		// stored record.
		LoginInfo loginInfo = getCommonDb().getLoginInfo();
		return loginInfo != null ? new CommonClasses$Couple<>(loginInfo.getEmail(), loginInfo.getPassword()) : null;
	}
	@Override
	public synchronized boolean updateLoginInfoIfCan(String email, String password, IpwsSessionAndLogin$IpwsLoginInfo ws) {
		// A missing email, password or server login info passes null to CommonDb instead of a new
		// record; the boolean result comes from CommonDb either way.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || ws == null) return getCommonDb().updateLoginInfoIfCan(null);
		return getCommonDb().updateLoginInfoIfCan(new LoginInfo(email, password, ws));
	}
	@Override
	public synchronized void logoutUser() {
		// Logout only clears the stored login record.
		getCommonDb().setNewLoginInfo(null);
	}
	@Override
	public synchronized String tryGetFirebaseTokenRegisteredAtIpws() {
		return getCommonDb().getFirebaseTokenRegisteredAtIpws();
	}
	@Override
	public synchronized void setFirebaseTokenRegisteredAtIpws(String v) {
		getCommonDb().setFirebaseTokenRegisteredAtIpws(v);
	}
	@Override
	public synchronized int getNotificationMask() {
		SharedPrefDb pref = getSharedPrefDb();
		// The master switch off yields 0 whatever the other preferences are. Numeric preferences
		// count as enabled when they are 0 or more, so a negative value means off.
		if (!pref.getNotifSwitch()) return 0;

		// Bits: delay 1, interchange 2, exceptions 4 and 16 together, initial advance 8, tickets
		// 32, get-off 64, ordering 128, SMS ticket 256, ticket updates 512, last flag 1024.
		// Example: switch on, delay 0, interchange -1, exceptions true, others off gives 1 | 4 |
		// 16 = 21.
		return (pref.getNotifDelay() >= 0 ? 1 : 0) |
			(pref.getNotifInterchange() >= 0 ? 2 : 0) |
			(pref.getNotifExceptions() ? 1 << 2 | 1 << 4: 0) |
			(pref.getNotifOrdering() ? 1 << 7 : 0) |
			(pref.getNotifInitialAdvance() >= 0 ? 1 << 3 : 0) |
			(pref.getNotifTickets() ? 1 << 5 : 0) |
			(pref.getNotifGetOff() >= 0 ? 1 << 6 : 0) |
			(pref.getNotifSmsTicket() ? 1 << 8 : 0) |
			(pref.getNotifTicketUpdates() ? 1 << 9 : 0) |
			(pref.getNotifLiftago() ? 1 << 10 : 0);
	}
	@Override
	public int getNotifInitialAdvance() {
		return getSharedPrefDb().getNotifInitialAdvance();
	}
	@Override
	public int getNotifInterchange() {
		return getSharedPrefDb().getNotifInterchange();
	}
	@Override
	public int getNotifDelay() {
		return getSharedPrefDb().getNotifDelay();
	}
	@Override
	public int getNotifGetOff() {
		return getSharedPrefDb().getNotifGetOff();
	}
	public synchronized boolean areNotificationsRegistered() {
		// True only when the master switch is on and a non-empty token is stored as registered
		// with the server.
		return getSharedPrefDb().getNotifSwitch() && !TextUtils.isEmpty(getCommonDb().getFirebaseTokenRegisteredAtIpws());
	}
	@Override
	public void logExceptionToCrashlytics(Exception e) {
		FirebaseCrashlytics.getInstance().recordException(e);
	}
	@Override
	public void setIpwsTime(long ipwsTime, long localTime) {
		// Both times are stored together, so later reads through the ServerTime callback see a
		// consistent pair.
		getFreqChangedDb().setIpwsTime(ipwsTime, localTime);
	}

	@Override
	public void requestGoogleBackupIfNeeded(String s) {
	}

	@Override
	public Context getAndroidContext() { return getSharedPrefDb().getAppCustomContextWrapper(); }

	@Override
	public byte[] getAdditionalDataForNFC(String accountId) {
		// An unknown account yields an empty array, never null.
		MapPhoneAccountInfo accountInfo = MP.tryFindAccount(accountId);
		if (accountInfo != null) {
			return getTicketsDb().createMapPhoneAdditionalData(accountInfo);
		}
		return new byte[0];
	}

	@Override
	public String getSelectedAccountUserName() {
		// Null when there is no account list or tryFindVikOrOik finds no match; otherwise the card
		// number of the found account.
		IpwsSessionAndLogin$IpwsUserAccountIKList accList = getCommonDb().getIkList();
		IpwsSessionAndLogin$IpwsUserAccountIK result = accList != null ? accList.tryFindVikOrOik() : null;
		return result != null ? result.sCardNum : null;
	}

	@Override
	public String getPriceText(Context c, int priceHal) {
		// The amount is passed unchanged to StringUtils for formatting.
		return StringUtils.getPriceText(c, priceHal);
	}

	@Override
	public Bitmap loadBitmap(CmnCommon$FileIdent fileIdent) {
		// Counterpart of saveFile: the FileIdent returned there is what FilesDb expects here.
		return getFilesDb().loadBitmap(fileIdent);
	}
}
