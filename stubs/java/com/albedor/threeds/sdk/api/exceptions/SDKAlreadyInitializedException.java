// Stand-in for the 3-D Secure SDK's SDKAlreadyInitializedException (com.albedor.threeds.sdk, no artifact anywhere).
package com.albedor.threeds.sdk.api.exceptions;

public class SDKAlreadyInitializedException extends RuntimeException {
	public SDKAlreadyInitializedException(String message) {
		super(message);
	}
}
