/*
 * Persists three elapsed-realtime timestamps for the widget alarm to a file, so they outlive the
 * process, and judges from them whether the alarm probably needs scheduling again. Each setter
 * stamps the current time and writes the file asynchronously; public methods are synchronized on
 * the instance, which getLock also gives the file helper as its lock.
 */
package com.bellenor.cd.app.common;

import android.content.Context;
import android.os.SystemClock;

import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.FileUtils;

public class AppWidgetAlarmDb {
	long timestampSetup;
	long timestampCancel;
	long timestampOnReceive;

	/**
	 * Read and write order must match: setup, cancel, receive; a new field must be appended to all
	 * three methods.
	 */
	private final FileUtils.FileObjsStaticInfo info = new FileUtils.FileObjsStaticInfo(getLock(), "AppWidgetAlarmDb.obj") {
		@Override
		public void setDefaults() {
			timestampSetup = 0;
			timestampCancel = 0;
			timestampOnReceive = 0;
		}

		@Override
		public void readObjects(ApiDataIO$ApiDataInput input) {
			timestampSetup = input.readLong();
			timestampCancel = input.readLong();
			timestampOnReceive = input.readLong();
		}

		@Override
		public void writeObjects(ApiDataIO$ApiDataOutput output) {
			output.write(timestampSetup);
			output.write(timestampCancel);
			output.write(timestampOnReceive);
		}
	};

	/**
	 * Loads stored values at once; setDefaults zeroes all three timestamps.
	 */
	public AppWidgetAlarmDb(Context c) {
		FileUtils.readObjsFromFile(c, info);
	}

	private void flushAsync() {
		FileUtils.writeObjsToFileAsync(info);
	}

	public  synchronized boolean isAlarmProbablyNotSetYet() {
		resetTimestampsIfNeeded();

		final long timeNow = android.os.SystemClock.elapsedRealtime();
		// True when the last cancel is at or after the last setup (both zero counts) or the last
		// receive lies beyond the threshold either way. Example: setup 5000, cancel 0, receive
		// 5000, now 6000 gives false.
		final boolean alarmProbablyNotSetYet =
				timestampCancel >= timestampSetup ||
						Math.abs(timeNow - timestampOnReceive) > 1.8899999E06F;

		return alarmProbablyNotSetYet;
	}

	public synchronized void setTimestampSetup() {
		resetTimestampsIfNeeded();
		timestampSetup = android.os.SystemClock.elapsedRealtime();
		flushAsync();
	}

	public synchronized void setTimestampCancel() {
		resetTimestampsIfNeeded();
		timestampCancel = android.os.SystemClock.elapsedRealtime();
		flushAsync();
	}

	public synchronized void setTimestampOnReceive() {
		resetTimestampsIfNeeded();
		timestampOnReceive = android.os.SystemClock.elapsedRealtime();
		flushAsync();
	}

	// timestamps in the future mean the device has rebooted since they were stored
	private void resetTimestampsIfNeeded() {
		final long timeNow = android.os.SystemClock.elapsedRealtime();
		if (timestampSetup > timeNow || timestampCancel > timeNow || timestampOnReceive > timeNow) {
			timestampSetup = 0;
			timestampCancel = 0;
			timestampOnReceive = 0;
			flushAsync();
		}
	}

	/**
	 * Returning this makes the file helper lock the same monitor as the synchronized methods.
	 */
	public Object getLock() {
		return this;
	}

}
