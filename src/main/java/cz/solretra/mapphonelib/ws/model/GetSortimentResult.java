/*
 * Response of the sortiment call: a status and the SortimentGroup array read from "Groups".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Get sortiment operation output
 */
public class GetSortimentResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Groups")
    public SortimentGroup[] groups;
}
