// Stand-in for the 3-D Secure SDK's ChallengeParameters (com.albedor.threeds.sdk, no artifact anywhere).
package com.albedor.threeds.sdk.api.transaction.challenge;

public class ChallengeParameters {
	private String threeDSServerTransactionID;
	private String acsTransactionID;
	private String acsRefNumber;
	private String acsSignedContent;

	public void set3DSServerTransactionID(String threeDSServerTransactionID) {
		this.threeDSServerTransactionID = threeDSServerTransactionID;
	}

	public void setAcsTransactionID(String acsTransactionID) {
		this.acsTransactionID = acsTransactionID;
	}

	public void setAcsRefNumber(String acsRefNumber) {
		this.acsRefNumber = acsRefNumber;
	}

	public void setAcsSignedContent(String acsSignedContent) {
		this.acsSignedContent = acsSignedContent;
	}
}
