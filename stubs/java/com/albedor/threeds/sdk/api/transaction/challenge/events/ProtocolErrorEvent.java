// Stand-in for the 3-D Secure SDK's ProtocolErrorEvent (com.albedor.threeds.sdk, no artifact anywhere).
package com.albedor.threeds.sdk.api.transaction.challenge.events;

public class ProtocolErrorEvent {
	private final String sdkTransactionID;
	private final String errorCode;
	private final String errorDescription;

	public ProtocolErrorEvent(String sdkTransactionID, String errorCode, String errorDescription) {
		this.sdkTransactionID = sdkTransactionID;
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	@Override
	public String toString() {
		return "ProtocolErrorEvent{sdkTransactionID=" + sdkTransactionID + ", errorCode=" + errorCode + ", errorDescription=" + errorDescription + "}";
	}
}
