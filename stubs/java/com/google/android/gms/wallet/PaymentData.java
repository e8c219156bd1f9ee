// Stand-in for Google Pay's PaymentData (play-services-wallet, not served): the JSON a payment sheet
// returns in its result intent (the stand-in never returns one, so getFromIntent gives null then).
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
	static final String EXTRA_PAYMENT_DATA_JSON = "com.google.android.gms.wallet.PaymentData.json";

	private final String json;

	PaymentData(String json) {
		this.json = json;
	}

	public static PaymentData getFromIntent(Intent data) {
		String json = data != null ? data.getStringExtra(EXTRA_PAYMENT_DATA_JSON) : null;
		return json != null ? new PaymentData(json) : null;
	}

	public String toJson() {
		return json;
	}
}
