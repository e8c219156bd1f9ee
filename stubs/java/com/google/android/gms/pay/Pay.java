// Stand-in for Google Wallet's Pay entry point (play-services-pay, not served): hands out a PayClient
// that reports the Pay API as unavailable (see PayClient).
package com.google.android.gms.pay;

import android.content.Context;

public final class Pay {
	private Pay() {
	}

	public static PayClient getClient(Context context) {
		return new PayClient(context);
	}
}
