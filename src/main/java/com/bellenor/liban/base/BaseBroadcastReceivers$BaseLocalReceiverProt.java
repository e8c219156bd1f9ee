package com.bellenor.liban.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receiver of one in-app (local) broadcast action. Registering twice or unregistering when not
 * registered does nothing, and intents arriving after unregister are ignored. Subclasses usually
 * add a static sendBroadcast for their action and turn the intent into a typed callback.
 */
public abstract class BaseBroadcastReceivers$BaseLocalReceiverProt extends BroadcastReceiver {
	private final String action;
	private boolean registered = false;

	/** A null action receives nothing. */
	public BaseBroadcastReceivers$BaseLocalReceiverProt(String action) {
		this.action = action;
	}

	public static void sendBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/** Returns false when it was registered already. */
	public boolean register(Context context) {
		if (registered)
			return false;
		IntentFilter filter = new IntentFilter();
		if (action != null)
			filter.addAction(action);
		LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
		registered = true;
		return true;
	}

	/** Returns false when it was not registered. */
	public boolean unregister(Context context) {
		if (!registered)
			return false;
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		registered = false;
		return true;
	}

	public String getAction() {
		return action;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (registered)
			onReceiveRegistered(context, intent);
	}

	public abstract void onReceiveRegistered(Context context, Intent intent);
}
