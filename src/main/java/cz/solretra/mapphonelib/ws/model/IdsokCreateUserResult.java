/*
 * Response to user creation, which carries nothing but the call status.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

public class IdsokCreateUserResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
