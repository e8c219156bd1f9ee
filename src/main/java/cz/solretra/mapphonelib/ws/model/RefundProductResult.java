/*
 * Response of a refund request, holding a status, an error message and a method string, each taken
 * from its annotated JSON key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class RefundProductResult {
    @SerializedName("ErrorMessage")
    public String errorMessage;
    @SerializedName("Method")
    public String method;
    @SerializedName("Status")
    public MapPhoneStatus status;
}
