package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Find journey stations on CRWS operation output
 */
public class FindCrwsJourneyStationsResult {

    /**
     * Stations are TMapyTimetableObjectInfo here, not JourneyStationItem as in
     * FindJourneyStationsResult.
     */
    @SerializedName("Status")
    public MapPhoneStatus status;

    /** List of stations **/
    @SerializedName("Stations")
    public TMapyTimetableObjectInfo[] stations;
}
