package com.bellenor.liban.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Calls onMinuteChangeOrConnected(false) when the clock minute changes (or the time or time zone
 * is changed), and onMinuteChangeOrConnected(true) when the device gets a network connection it
 * did not have. Screens use it to refresh data that depend on the time or came from offline data.
 */
public abstract class BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (registeredContext == null)
				return;
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				boolean connectedNow = isConnected(context);
				boolean wasConnected = connected;
				connected = connectedNow;
				if (connectedNow && !wasConnected)
					notifyListener(true);
			} else {
				notifyListener(false);
			}
		}
	};
	private Context registeredContext;
	private boolean connected;
	private long lastMinute = -1;

	/** connected: called because a connection came up, not because of the clock. */
	public abstract void onMinuteChangeOrConnected(boolean connected);

	/**
	 * With callIfMinuteChanged, onMinuteChangeOrConnected(false) is called at once when the minute
	 * changed since it was last called, or when it was never called (a screen that loads its data
	 * from this call, as the journey detail does, gets its first load). Registering again does
	 * nothing.
	 */
	public void register(Context context, boolean callIfMinuteChanged) {
		if (registeredContext != null)
			return;
		registeredContext = context;
		connected = isConnected(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
		if (callIfMinuteChanged && lastMinute != currentMinute())
			notifyListener(false);
		else if (lastMinute == -1)
			lastMinute = currentMinute();
	}

	public void unregister(Context context) {
		if (registeredContext == null)
			return;
		registeredContext.unregisterReceiver(receiver);
		registeredContext = null;
	}

	private void notifyListener(boolean byConnection) {
		lastMinute = currentMinute();
		onMinuteChangeOrConnected(byConnection);
	}

	@SuppressWarnings("deprecation")
	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	private static long currentMinute() {
		return System.currentTimeMillis() / 60000;
	}
}
