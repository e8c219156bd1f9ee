// Stand-in for Google Wallet's PayClient (play-services-pay, not served): the Pay API is not available
// here, so every availability query answers a non-zero (unavailable) status.
package com.google.android.gms.pay;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PayClient {
	/** Availability status meaning the device or account cannot use the requested Pay API (0 would be available). */
	private static final int NOT_ELIGIBLE = 2;

	private final Context context;

	PayClient(Context context) {
		this.context = context;
	}

	public Task<Integer> getPayApiAvailabilityStatus(int requestType) {
		return Tasks.forResult(NOT_ELIGIBLE);
	}
}
