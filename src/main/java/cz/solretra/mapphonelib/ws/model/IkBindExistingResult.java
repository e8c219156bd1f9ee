/*
 * Response to the IDK bind: the status, the account email, an end-of-validity value and the public
 * key as XML. EndOfValidity is kept as a raw string.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IkBindExistingResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Email")
    public String email;
    @SerializedName("EndOfValidity")
    public String endOfValidity;
    @SerializedName("PublicKeyXML")
    public String publicKeyXML;
}
