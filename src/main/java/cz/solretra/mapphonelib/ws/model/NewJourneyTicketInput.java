/*
 * Request for a journey ticket given by from, to and via places plus a profile ID, along with user
 * name and device ID. All six values are Strings, so swapped constructor arguments compile without
 * any error.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class NewJourneyTicketInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("From")
    public String from;
    @SerializedName("To")
    public String to;
    @SerializedName("Via")
    public String via;
    @SerializedName("ProfileID")
    public String profileID;

    public NewJourneyTicketInput(String userName, String deviceID, String from, String to, String via, String profileID) {
        this.userName = userName;
        this.deviceID = deviceID;
        this.from = from;
        this.to = to;
        this.via = via;
        this.profileID = profileID;
    }
}
