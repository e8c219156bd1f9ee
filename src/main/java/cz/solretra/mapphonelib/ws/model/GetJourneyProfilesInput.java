/*
 * Request for journey profiles; it sends only the device ID, which the constructor sets.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Get journey profiles operation input
 */
public class GetJourneyProfilesInput {
	
	public GetJourneyProfilesInput(String deviceID) {
		this.deviceID = deviceID;
	}
	
	@SerializedName("DeviceID")
    public String deviceID;
}
