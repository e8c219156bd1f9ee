/*
 * Pairs a status with payment method names, kept as plain strings rather than enum constants.
 */
package cz.solretra.mapphonelib.api;

public class MapPhonePaymentMethods {

    public MapPhoneStatus status;
    public String[] methods;

    public MapPhonePaymentMethods(MapPhoneStatus status, String[] methods) {
        this.status = status;
        this.methods = methods;
    }
}
