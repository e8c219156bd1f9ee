/*
 * Wraps the tariff list with a MapPhoneStatus, while the nested GetIDPTariffsResult carries its
 * own String status.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IdpGetTariffsResult {
	
	@SerializedName("Status")
	public MapPhoneStatus status;
	
	@SerializedName("Result")
	public GetIDPTariffsResult result;
	
}
