/*
 * Response of the forgotten PIN call, carrying only the status read from "Status".
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

/**
 * Forgoten PIN operation output
 */
public class ForgottenPINResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
}
