/*
 * A journey station read from JSON, holding just its ID and name.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class JourneyStationItem {
    @SerializedName("ID")
    public String ID;
    @SerializedName("Name")
    public String name;
}
