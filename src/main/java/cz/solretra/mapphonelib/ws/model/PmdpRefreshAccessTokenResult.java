/*
 * Response of the token refresh, carrying an access token, a refresh token and the status, each
 * mapped by Gson from its annotated key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class PmdpRefreshAccessTokenResult {
    @SerializedName("AccessToken")
    public String accessToken;
    @SerializedName("RefreshToken")
    public String refreshToken;
    @SerializedName("Status")
    public MapPhoneStatus status;
}
