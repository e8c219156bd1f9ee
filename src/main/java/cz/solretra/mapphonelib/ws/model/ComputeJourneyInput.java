/*
 * Request body for computing a journey; the constructor sets all five string fields, and each is
 * sent under its annotated key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Compute journey operation input
 */
public class ComputeJourneyInput {
	
	/**
	 * Arguments are all Strings in the order deviceID, from, to, via, profileID, so a misordered
	 * call still compiles.
	 */
	public ComputeJourneyInput(String deviceID, String from, String to, String via, String profileID) {
		this.deviceID = deviceID;
		this.from = from;
		this.to = to;
		this.via = via;
		this.profileID = profileID;
	}
	
	@SerializedName("DeviceID")
    public String deviceID;
	
	//Example: ["CENTERCITY", "SMITWAY"] - ze stanice ovladaci panel nebo mapa
	@SerializedName("From")
    public String from;
	
	@SerializedName("To")
    public String to;
	
	@SerializedName("Via")
    public String via;
	
	@SerializedName("ProfileID")
	public String profileID;
}
