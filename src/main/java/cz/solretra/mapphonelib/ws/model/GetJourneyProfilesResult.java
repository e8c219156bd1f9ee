/*
 * Response listing the journey profiles as JourneyProfileItem entries from "Profiles", together
 * with the call status.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Get journey profiles operation output
 */
public class GetJourneyProfilesResult {
	@SerializedName("Status")
    public MapPhoneStatus status;
	
	@SerializedName("Profiles")
    public JourneyProfileItem[] profiles;
}
