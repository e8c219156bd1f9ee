/*
 * Refund outcome made of a status, error message text and payment method name; the constructor
 * stores paymentMethod in the field method.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneRefund {

    public MapPhoneRefund(MapPhoneStatus status, String errorMessage, String paymentMethod) {
        this.status = status;
        this.errorMessage = errorMessage;
        this.method = paymentMethod;
    }

    public MapPhoneStatus status;

    public String errorMessage;

    public String method;
}
