/*
 * Holds the result of a payment transaction: a status, payment result details and a transaction
 * ID, kept in public mutable fields.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.ws.model.PaymentResultInfo;

/**
 * MapPhone class representing a MapPhone transaction.
 */
public class MapPhoneTransaction {

  public MapPhoneStatus status;
  public PaymentResultInfo paymentResultInfo;
  public String transactionID;


  public MapPhoneTransaction(MapPhoneStatus status, PaymentResultInfo paymentResultInfo, String transactionID) {
    this.status = status;
    this.paymentResultInfo = paymentResultInfo;
    this.transactionID = transactionID;
  }

  /**
   * Leaves all three fields null, so callers must fill them directly.
   */
  public MapPhoneTransaction() {
    super();
  }
}
