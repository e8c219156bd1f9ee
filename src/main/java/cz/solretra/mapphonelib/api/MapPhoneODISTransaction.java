/*
 * Pairs a status with a payment result info object from the ws model.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.PaymentResultInfo;

public class MapPhoneODISTransaction {

    public MapPhoneStatus status;
    public PaymentResultInfo paymentResultInfo;
}
