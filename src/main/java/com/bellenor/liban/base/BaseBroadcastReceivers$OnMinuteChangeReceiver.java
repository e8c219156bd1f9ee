package com.bellenor.liban.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Calls onMinuteChange when the clock minute changes (system time tick) and when the time or time
 * zone is changed. Register it while the screen shows times, e.g. between onResume and onPause.
 */
public abstract class BaseBroadcastReceivers$OnMinuteChangeReceiver {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (registeredContext != null)
				notifyMinuteChange();
		}
	};
	private Context registeredContext;
	private long lastMinute = -1;

	public abstract void onMinuteChange();

	/**
	 * With callIfMinuteChanged, onMinuteChange is called at once when the minute changed since it
	 * was last called (or since the last unregister), so a screen brought back shows current
	 * times. Registering again does nothing.
	 */
	public void register(Context context, boolean callIfMinuteChanged) {
		if (registeredContext != null)
			return;
		registeredContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		context.registerReceiver(receiver, filter);
		if (callIfMinuteChanged && lastMinute != -1 && lastMinute != currentMinute())
			notifyMinuteChange();
		else if (lastMinute == -1)
			lastMinute = currentMinute();
	}

	public void unregister(Context context) {
		if (registeredContext == null)
			return;
		registeredContext.unregisterReceiver(receiver);
		registeredContext = null;
	}

	private void notifyMinuteChange() {
		lastMinute = currentMinute();
		onMinuteChange();
	}

	private static long currentMinute() {
		return System.currentTimeMillis() / 60000;
	}
}
