/*
 * Product built from external values; the constructor copies each argument into a field inherited
 * from MapPhoneProduct without any checks, so null arguments stay null.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.db.model.ProductType;

import java.util.Date;

public class MapPhoneExternalProduct extends MapPhoneProduct {

	public MapPhoneExternalProduct(String description, byte[] data, ProductType tag, Date validFrom, Date validTo,
			Long productID, MapPhoneProductStatus status, Integer warningPeriod, Date createdWhen, Boolean isTransmitted) {
		this.description = description;
		this.data = data;
		this.tag = tag;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.productID = productID;
		this.status = status;
		this.warningPeriod = warningPeriod;
		this.createdWhen = createdWhen;
		this.isTransmitted = isTransmitted;
	}
}
