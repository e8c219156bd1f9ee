/*
 * Search request for stations on CRWS, sending the device ID and the search text;
 * FindCrwsJourneyStationsResult returns the matches as TMapyTimetableObjectInfo entries.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Find journey stations on CRWS operation input
 */
public class FindCrwsJourneyStationsInput {
    @SerializedName("DeviceID")
    public String deviceID;
    //Example: ["PRAHA"]
    @SerializedName("SearchInput")
    public String searchInput;

    public FindCrwsJourneyStationsInput(String deviceID, String searchInput) {
        this.deviceID = deviceID;
        this.searchInput = searchInput;
    }
}
