/*
 * Response to binding an existing account: the status, the public key in XML form and the
 * account's user name.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IdsokBindExistingResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("PublicKeyXML")
    public String publicKeyXML;
    @SerializedName("UserName")
    public String userName;
}
