/*
 * Response to a payment request: a gateway pay ID and URL, an error message, the IsOK flag and a
 * transaction ID, each read by Gson from its annotated key.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PaymentResultInfo {
    @SerializedName("CSOBGatewayPayID")
    public String CSOBGatewayPayID;
    @SerializedName("CSOBGatewayURL")
    public String CSOBGatewayURL;
    @SerializedName("ErrorMessage")
    public String errorMessage;
    /**
     * This is boxed, so it stays null when the response has no IsOK key.
     */
    @SerializedName("IsOK")
    public Boolean isOK;
    @SerializedName("MPTransactionID")
    public String MPTransactionID;
}
