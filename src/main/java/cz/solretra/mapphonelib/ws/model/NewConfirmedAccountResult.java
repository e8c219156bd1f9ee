/*
 * Response to confirmed account creation: the status, user name, email, end of validity and public
 * key as XML, all read from JSON.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class NewConfirmedAccountResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("UserName")
    public String userName;
    @SerializedName("Email")
    public String email;
    @SerializedName("EndOfValidity")
    public String endOfValidity;
    @SerializedName("PublicKeyXML")
    public String publicKeyXML;
}
