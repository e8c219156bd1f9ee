/*
 * Request for an IDP fare computation, pairing the device ID with an IdpJIJTicketPurchaseInfo that
 * Gson writes as a nested JSON object under "PurchaseInfo".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * IDP compute journey fare operation input
 */
public class IdpComputeJIJFareInput {

	public IdpComputeJIJFareInput(String deviceID, IdpJIJTicketPurchaseInfo purchaseInfo) {
		this.deviceID = deviceID;
		this.purchaseInfo = purchaseInfo;
	}
	
	@SerializedName("DeviceID")
    public String deviceID;

	/**
	 * Example: var req={name:"ComputeTicketPrice", ProviderID:1,NetworkID:1,Locale:"",PurchaseInfo:""}
	 */
	@SerializedName("PurchaseInfo")
    public IdpJIJTicketPurchaseInfo purchaseInfo;
}
