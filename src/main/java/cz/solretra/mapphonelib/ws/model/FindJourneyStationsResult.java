package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Find journey stations operation output
 */
public class FindJourneyStationsResult {

    /**
     * The stations array is null when the key is absent; check it before iterating.
     */
    @SerializedName("Status")
    public MapPhoneStatus status;

    /** List of stations **/
    @SerializedName("Stations")
    public JourneyStationItem[] stations;
}
