package com.bellenor.cd.app.common;

import android.content.Context;

import com.bellenor.cd.api.ipws.IpwsOthers$IpwsWasAppSession;
import com.bellenor.cd.api.ipws.IpwsOthers$IpwsWasScreen;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CallbackScheduler;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.FileUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * Records app sessions (app start, app end, the screens shown in between) for upload with
 * GetMobileAppInfo. A session ends when no activity has been resumed for SESSION_TIMEOUT after the
 * last one was paused; the next resume starts a new session. Finished sessions stay stored until
 * the server has accepted them (removeMatchingFinishedAppSessions).
 */
public class WasDb {
	private static final long SESSION_TIMEOUT = 30 * 60000;
	private static final int MAX_FINISHED_SESSIONS = 50;
	private static final int MAX_SCREENS_PER_SESSION = 500;

	private final GlobalContext gct;
	private final Context context;

	private final ArrayList<IpwsOthers$IpwsWasAppSession> finishedSessions = new ArrayList<>();
	// The running session; currStart == null means there is none.
	private DateTime currStart;
	private final ArrayList<IpwsOthers$IpwsWasScreen> currScreens = new ArrayList<>();
	// Last time an activity was paused or stopped (the possible end of the running session).
	private DateTime currLastActive;
	// Not persisted: a new process starts with no activity in the foreground.
	private boolean isActivityResumed;

	private final FileUtils.FileObjsStaticInfo info = new FileUtils.FileObjsStaticInfo(getLock(), "WasDb.obj") {
		@Override
		public void setDefaults() {
			finishedSessions.clear();
			currStart = null;
			currScreens.clear();
			currLastActive = null;
		}

		@Override
		public void readObjects(ApiDataIO$ApiDataInput dio) {
			finishedSessions.clear();
			finishedSessions.addAll(dio.<IpwsOthers$IpwsWasAppSession>readImmutableList(IpwsOthers$IpwsWasAppSession.CREATOR));
			currStart = dio.readOptDateTime();
			currScreens.clear();
			currScreens.addAll(dio.<IpwsOthers$IpwsWasScreen>readImmutableList(IpwsOthers$IpwsWasScreen.CREATOR));
			currLastActive = dio.readOptDateTime();
		}

		@Override
		public void writeObjects(ApiDataIO$ApiDataOutput dio) {
			dio.write(finishedSessions, 0);
			dio.writeOpt(currStart);
			dio.write(currScreens, 0);
			dio.writeOpt(currLastActive);
		}
	};

	private final CallbackScheduler flushScheduler = new CallbackScheduler() {
		@Override
		public void run() {
			flushAsync();
		}
	};

	public WasDb(GlobalContext gct) {
		this.gct = gct;
		this.context = gct.getAndroidContext();

		FileUtils.readObjsFromFile(context, info);
	}

	private void flushAsync() {
		flushScheduler.clear();
		FileUtils.writeObjsToFileAsync(info);
	}

	public synchronized void activityResumed() {
		DateTime now = DateTime.now();
		finishCurrSessionIfTimedOut(now);
		if (currStart == null) currStart = now;
		isActivityResumed = true;
		currLastActive = now;
		flushScheduler.schedule(5000, false);
	}

	public synchronized void activityPaused() {
		isActivityResumed = false;
		currLastActive = DateTime.now();
		flushScheduler.schedule(5000, false);
	}

	public synchronized void activityStopped() {
		if (!isActivityResumed) currLastActive = DateTime.now();
		// The app may be killed in the background, so the state is written now.
		flushAsync();
	}

	/**
	 * confirmationCartId may be null.
	 */
	public synchronized void addScreenStart(String screenName, String confirmationCartId) {
		DateTime now = DateTime.now();
		finishCurrSessionIfTimedOut(now);
		if (currStart == null) currStart = now;
		if (currScreens.size() < MAX_SCREENS_PER_SESSION) currScreens.add(new IpwsOthers$IpwsWasScreen(screenName, now, confirmationCartId));
		currLastActive = now;
		flushScheduler.schedule(5000, false);
	}

	/**
	 * The sessions that have ended, oldest first. A running session that has timed out is ended here.
	 */
	public synchronized ImmutableList<IpwsOthers$IpwsWasAppSession> createFinishedAppSessions() {
		if (finishCurrSessionIfTimedOut(DateTime.now())) flushAsync();
		return ImmutableList.copyOf(finishedSessions);
	}

	/**
	 * Removes the finished sessions equal to the given ones (those the server has received).
	 */
	public synchronized void removeMatchingFinishedAppSessions(ImmutableList<IpwsOthers$IpwsWasAppSession> sessions) {
		boolean changed = false;
		for (IpwsOthers$IpwsWasAppSession s : sessions) {
			for (int i = 0; i < finishedSessions.size(); i++) {
				if (isSameSession(finishedSessions.get(i), s)) {
					finishedSessions.remove(i);
					changed = true;
					break;
				}
			}
		}
		if (changed) flushAsync();
	}

	private boolean finishCurrSessionIfTimedOut(DateTime now) {
		if (currStart == null || isActivityResumed) return false;
		DateTime lastActive = currLastActive != null ? currLastActive : currStart;
		if (Math.abs(now.getMillis() - lastActive.getMillis()) < SESSION_TIMEOUT) return false;

		finishedSessions.add(new IpwsOthers$IpwsWasAppSession(currStart, lastActive, ImmutableList.copyOf(currScreens)));
		while (finishedSessions.size() > MAX_FINISHED_SESSIONS) finishedSessions.remove(0);
		currStart = null;
		currScreens.clear();
		currLastActive = null;
		return true;
	}

	private static boolean isSameSession(IpwsOthers$IpwsWasAppSession a, IpwsOthers$IpwsWasAppSession b) {
		return a == b || (EqualsUtils.equalsCheckNull(a.dtAppStart, b.dtAppStart) &&
				EqualsUtils.equalsCheckNull(a.dtAppEnd, b.dtAppEnd) &&
				EqualsUtils.equalsCheckNull(a.aoScreens, b.aoScreens));
	}

	private Object getLock() {
		return this;
	}
}
