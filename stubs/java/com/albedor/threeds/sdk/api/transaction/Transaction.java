// Stand-in for the 3-D Secure SDK's Transaction (com.albedor.threeds.sdk, no artifact anywhere): it
// collects no device data and shows no ACS screens, so every challenge completes with transaction
// status "N" (not authenticated), reported on the main thread.
package com.albedor.threeds.sdk.api.transaction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeParameters;
import com.albedor.threeds.sdk.api.transaction.challenge.ChallengeStatusReceiver;
import com.albedor.threeds.sdk.api.transaction.challenge.events.CompletionEvent;

import java.util.UUID;

public class Transaction {
	/** Reference number of this stand-in; no directory server has assigned one to it. */
	public static final String SDK_REFERENCE_NUMBER = "STANDIN-3DS-SDK";

	private final String sdkAppId;
	private final String messageVersion;
	private final String sdkTransactionId = UUID.randomUUID().toString();

	public Transaction(String sdkAppId, String directoryServerId, String messageVersion) {
		this.sdkAppId = sdkAppId;
		this.messageVersion = messageVersion;
	}

	public AuthenticationRequestParameters getAuthenticationRequestParameters() {
		return new AuthenticationRequestParameters(sdkTransactionId, "", "", sdkAppId, SDK_REFERENCE_NUMBER, messageVersion);
	}

	/** Ends the transaction; this stand-in holds nothing that needs releasing. */
	public void close() {
	}

	public void doChallenge(Activity activity, ChallengeParameters challengeParameters, ChallengeStatusReceiver receiver, int timeoutMinutes) {
		if (receiver == null)
			throw new IllegalArgumentException("receiver is required");
		if (timeoutMinutes < 5)
			throw new IllegalArgumentException("timeout must be at least 5 minutes");
		new Handler(Looper.getMainLooper()).post(() -> {
			receiver.completed(new CompletionEvent(sdkTransactionId, CompletionEvent.TRANSACTION_STATUS_NOT_AUTHENTICATED));
		});
	}
}
