/*
 * Response of the bind call: a status, a user name, a public key as XML text, and the AccessToken,
 * RefreshToken and Token strings, each mapped by Gson from its annotated key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class PmdpBindExistingResult {
    @SerializedName("AccessToken")
    public String accessToken;
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("UserName")
    public String userName;
    @SerializedName("PublicKeyXML")
    public String publicKeyXML;
    @SerializedName("RefreshToken")
    public String refreshToken;
    @SerializedName("Token")
    public String token;
}
