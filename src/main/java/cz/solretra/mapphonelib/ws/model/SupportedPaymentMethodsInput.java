/*
 * Request body that sends a device ID and user name to ask for the supported payment methods.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SupportedPaymentMethodsInput {
    @SerializedName("DeviceID")
    public String deviceID;
    @SerializedName("Username")
    public String userName;

    /**
     * The parameters come in the order user name, then device ID, which is the reverse of the
     * field order.
     */
    public SupportedPaymentMethodsInput(String userName, String deviceID) {
        this.deviceID = deviceID;
        this.userName = userName;
    }
}
