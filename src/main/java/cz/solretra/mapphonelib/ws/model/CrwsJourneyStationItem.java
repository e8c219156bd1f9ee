/*
 * Station entry with an identifier and a display name, read from "ID" and "Name".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Journey station item
 */
public class CrwsJourneyStationItem {
    @SerializedName("ID")
    public String ID;
    @SerializedName("Name")
    public String name;
}
