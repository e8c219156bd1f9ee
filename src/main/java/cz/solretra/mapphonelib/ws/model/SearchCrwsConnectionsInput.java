/*
 * Request body for a connection search from one list item to another at a given time, sent
 * together with the device ID.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SearchCrwsConnectionsInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("From")
    public TMapyGlobalListItemInfo from;
    @SerializedName("To")
    public TMapyGlobalListItemInfo to;
    /**
     * The time is a string that is passed through without parsing.
     */
    @SerializedName("When")
    public String  when;
    /**
     * This is a primitive boolean, so it is always present in the JSON. It tells whether When
     * names the departure time.
     */
    @SerializedName("IsTimeOfDeparture")
    public boolean isTimeOfDeparture;

    public SearchCrwsConnectionsInput(String deviceID, TMapyGlobalListItemInfo from, TMapyGlobalListItemInfo to, String when, boolean isTimeOfDeparture) {
        this.deviceID = deviceID;
        this.from = from;
        this.to = to;
        this.when = when;
        this.isTimeOfDeparture = isTimeOfDeparture;
    }
}
