// Stand-in for the 3-D Secure SDK's AuthenticationRequestParameters (com.albedor.threeds.sdk, no
// artifact anywhere): the SDK data the app sends to its payment server.
package com.albedor.threeds.sdk.api.transaction;

public class AuthenticationRequestParameters {
	private final String sdkTransactionId;
	private final String deviceData;
	private final String sdkEphemeralPublicKey;
	private final String sdkAppId;
	private final String sdkReferenceNumber;
	private final String messageVersion;

	public AuthenticationRequestParameters(String sdkTransactionId, String deviceData, String sdkEphemeralPublicKey, String sdkAppId, String sdkReferenceNumber, String messageVersion) {
		this.sdkTransactionId = sdkTransactionId;
		this.deviceData = deviceData;
		this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
		this.sdkAppId = sdkAppId;
		this.sdkReferenceNumber = sdkReferenceNumber;
		this.messageVersion = messageVersion;
	}

	public String getSDKTransactionID() {
		return sdkTransactionId;
	}

	public String getDeviceData() {
		return deviceData;
	}

	public String getSDKEphemeralPublicKey() {
		return sdkEphemeralPublicKey;
	}

	public String getSDKAppID() {
		return sdkAppId;
	}

	public String getSDKReferenceNumber() {
		return sdkReferenceNumber;
	}
}
