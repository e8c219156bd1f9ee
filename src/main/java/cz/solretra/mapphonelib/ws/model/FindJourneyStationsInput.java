/*
 * Station search request carrying the device ID and the search text; unlike the CRWS variant,
 * FindJourneyStationsResult returns the matches as JourneyStationItem entries.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Find journey stations operation input
 */
public class FindJourneyStationsInput {
    @SerializedName("DeviceID")
    public String deviceID;
    //Example: ["CENTERCITY"]
    @SerializedName("SearchInput")
    public String searchInput;

    public FindJourneyStationsInput(String deviceID, String searchInput) {
        this.deviceID = deviceID;
        this.searchInput = searchInput;
    }
}
