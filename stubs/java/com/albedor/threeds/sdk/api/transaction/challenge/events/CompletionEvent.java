// Stand-in for the 3-D Secure SDK's CompletionEvent (com.albedor.threeds.sdk, no artifact anywhere).
package com.albedor.threeds.sdk.api.transaction.challenge.events;

public class CompletionEvent {
	public static final String TRANSACTION_STATUS_NOT_AUTHENTICATED = "N";

	private final String sdkTransactionID;
	private final String transactionStatus;

	public CompletionEvent(String sdkTransactionID, String transactionStatus) {
		this.sdkTransactionID = sdkTransactionID;
		this.transactionStatus = transactionStatus;
	}

	@Override
	public String toString() {
		return "CompletionEvent{sdkTransactionID=" + sdkTransactionID + ", transactionStatus=" + transactionStatus + "}";
	}
}
