/*
 * Request for IDP tariffs, sending a type code, the device ID and a TP value; the boxed Integer
 * fields can be null.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class IdpGetTariffsInput {
	
	public IdpGetTariffsInput(Integer typ, String deviceID, Integer tp) {
		this.typ = typ;
		this.deviceID = deviceID;
		this.tp = tp;
	}

	@SerializedName("Typ")
	public Integer typ;
	
	@SerializedName("DeviceID")
	public String deviceID;
	
	@SerializedName("TP")
	public Integer tp;
	
}
