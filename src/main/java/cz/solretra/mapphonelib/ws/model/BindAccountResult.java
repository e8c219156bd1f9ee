package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Bind account operation output
 */
public class BindAccountResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("PublicKeyXML")
    public String publicKeyXML; //SC RSA public key
    @SerializedName("Email")
    public String email; //SC Email used for confirmation e-mail
    /**
     * Kept as raw text; Gson does no date parsing here, so callers parse the UTC value themselves.
     */
    @SerializedName("EndOfValidity")
    public String endOfValidity; //account validity expiration time (UTC)
}
