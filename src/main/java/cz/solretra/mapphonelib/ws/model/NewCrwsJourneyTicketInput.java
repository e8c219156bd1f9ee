/*
 * Request to buy a journey ticket for a chosen connection, carrying the user, device, handle ID,
 * CombID, the TMapyConnectionInfo and a TMapyDiscountClaim.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

public class NewCrwsJourneyTicketInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("DeviceID")
    public String deviceID;
    /**
     * handleId is a primitive int, so it is always present and is 0 unless the caller sets it.
     */
    @SerializedName("HandleID")
    public int handleId;
    @SerializedName("CombID")
    public String combId;
    @SerializedName("Connection")
    public TMapyConnectionInfo connection;
    /**
     * Unlike the other keys this one is lowercase discountClaim, so changing the annotation to
     * match them would change the JSON the server receives.
     */
    @SerializedName("discountClaim")
    public TMapyDiscountClaim discountClaim;

    public NewCrwsJourneyTicketInput(String userName, String deviceID, int handleId, String combId, TMapyConnectionInfo connection, TMapyDiscountClaim discountClaim) {
        this.userName = userName;
        this.deviceID = deviceID;
        this.handleId = handleId;
        this.combId = combId;
        this.connection = connection;
        this.discountClaim = discountClaim;
    }
}
