/*
 * Request body that sends a user name and its refresh token under the UserName and RefreshToken
 * keys, set through the constructor.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PmdpRefreshAccessTokenInput {
    @SerializedName("UserName")
    public String userName;
    @SerializedName("RefreshToken")
    public String refreshToken;

    public PmdpRefreshAccessTokenInput(String userName, String refreshToken) {
        this.userName = userName;
        this.refreshToken = refreshToken;
    }
}
