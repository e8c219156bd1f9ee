/*
 * A ticket is a MapPhoneProduct whose constructor copies all eleven arguments straight into fields
 * declared higher in the class chain; it adds no fields or logic of its own.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.db.model.ProductType;

import java.util.Date;

/**
 * Ticket in map phone.
 */
public class MapPhoneTicket extends MapPhoneProduct {

  public MapPhoneTicket(String description, byte[] data, ProductType tag, Date validFrom, Date validTo,
                        Date overrunTo, Long productID, MapPhoneProductStatus status, Integer warningPeriod,
                        Date createdWhen, Boolean isTransmitted) {
    // The parent's no-argument constructor runs first, and the assignments below then overwrite
    // whatever it set; data keeps the caller's array reference.
    super();
    this.description = description;
    this.data = data;
    this.tag = tag;
    this.validFrom = validFrom;
    this.validTo = validTo;
    this.overrunTo = overrunTo;
    this.productID = productID;
    this.status = status;
    this.warningPeriod = warningPeriod;
    this.createdWhen = createdWhen;
    this.isTransmitted = isTransmitted;
  }
}
