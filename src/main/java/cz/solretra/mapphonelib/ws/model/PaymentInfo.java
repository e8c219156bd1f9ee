/*
 * Request body that carries the chosen payment method, a return URL and return method, and a save
 * flag. Gson writes each field under the capitalised JSON key named in its annotation.
 */
package cz.solretra.mapphonelib.ws.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PaymentInfo {
    @SerializedName("PaymentMethod")
    public String paymentMethod;
    @SerializedName("ReturnURL")
    public String returnUrl;
    @SerializedName("ReturnMethod")
    public String returnMethod;
    /**
     * This is a boxed Boolean, so it can be null, which a primitive boolean cannot be.
     */
    @SerializedName("Save")
    public Boolean save;

    public PaymentInfo(String paymentMethod, String returnUrl, String returnMethod, Boolean save) {
        this.paymentMethod = paymentMethod;
        this.returnUrl = returnUrl;
        this.returnMethod = returnMethod;
        this.save = save;
    }
}
