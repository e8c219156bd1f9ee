package com.bellenor.liban.base;

/**
 * Local receiver for public use; see BaseLocalReceiverProt.
 */
public abstract class BaseBroadcastReceivers$BaseLocalReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt {

	public BaseBroadcastReceivers$BaseLocalReceiver(String action) {
		super(action);
	}
}
