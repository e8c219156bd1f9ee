/*
 * Response that lists the supported payment methods as plain strings, next to a status.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

import cz.solretra.mapphonelib.api.MapPhoneStatus;

@SuppressWarnings("unused")
public class SupportedPaymentMethodsResult {
    @SerializedName("Status")
    public MapPhoneStatus status;
    @SerializedName("Methods")
    public String[] methods;
}
