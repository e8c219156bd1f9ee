// Stand-in for the 3-D Secure SDK's ThreeDS2Service (com.albedor.threeds.sdk, no artifact anywhere):
// initialized once per process, then opens transactions whose challenges end not authenticated.
package com.albedor.threeds.sdk.api;

import android.content.Context;

import com.albedor.threeds.sdk.api.configparameters.ConfigParameters;
import com.albedor.threeds.sdk.api.exceptions.SDKAlreadyInitializedException;
import com.albedor.threeds.sdk.api.transaction.Transaction;

import java.util.Map;
import java.util.UUID;

public class ThreeDS2Service {
	private Context appContext;
	private ConfigParameters configParameters;
	private String locale;
	private final String sdkAppId = UUID.randomUUID().toString();

	public synchronized void initialize(Context context, ConfigParameters configParameters, String locale, Map uiCustomization) {
		if (context == null || configParameters == null)
			throw new IllegalArgumentException("context and configParameters are required");
		if (appContext != null)
			throw new SDKAlreadyInitializedException("The 3DS SDK is already initialized");
		this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.configParameters = configParameters;
		this.locale = locale;
	}

	public synchronized Transaction createTransaction(String directoryServerId, String messageVersion) {
		if (appContext == null)
			throw new IllegalStateException("The 3DS SDK is not initialized");
		return new Transaction(sdkAppId, directoryServerId, messageVersion);
	}
}
