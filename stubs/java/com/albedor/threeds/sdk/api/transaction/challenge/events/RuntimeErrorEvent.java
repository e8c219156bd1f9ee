// Stand-in for the 3-D Secure SDK's RuntimeErrorEvent (com.albedor.threeds.sdk, no artifact anywhere).
package com.albedor.threeds.sdk.api.transaction.challenge.events;

public class RuntimeErrorEvent {
	private final String errorCode;
	private final String errorMessage;

	public RuntimeErrorEvent(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "RuntimeErrorEvent{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
	}
}
