/*
 * Passport product whose constructor copies each argument into the inherited MapPhoneProduct
 * fields, leaving createdWhen null, and which overrides three validity checks.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.db.model.ProductType;

import java.util.Date;

public class MapPhonePassport extends MapPhoneProduct
{
    public MapPhonePassport(
            String description,
            byte[] data,
            ProductType tag,
            Date validFrom,
            Date validTo,
            Date overrunTo,
            Long productID,
            MapPhoneProductStatus status,
            Boolean isTransmitted,
            Integer warningPeriod
    ) {
        this.description = description;
        this.data = data;
        this.tag = tag;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.overrunTo = overrunTo;
        this.productID = productID;
        this.status = status;
        this.isTransmitted = isTransmitted;
        this.warningPeriod = warningPeriod;
    }

    @Override
    public boolean isValid(Date now) {
        // Both bounds are exclusive and a null bound means unbounded; at exactly validTo a
        // passport is neither valid nor, by isExpired, expired.
        return (validFrom == null || validFrom.before(now)) &&
                (validTo == null || validTo.after(now));
    }

    @Override
    public boolean isExpired(Date now) {
        return validTo != null && validTo.before(now);
    }

    @Override
    public boolean isBeforeValidity(Date now) {
        // True when validFrom is null or is already earlier than now.
        return validFrom == null || validFrom.before(now);
    }
}
