package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.db.model.ProductType;

import java.util.Calendar;
import java.util.Date;

public abstract class MapPhoneProduct
{
    public Date createdWhen;
    public String description;
    public byte[] data;
    public ProductType tag;
    public Date validFrom;
    public Date validTo;
    public Date overrunTo;
    public Long productID;
    public MapPhoneProductStatus status;
    public Boolean isTransmitted;
    public Integer warningPeriod;

    /**
     * Returns true if the product is currently valid.
     * @param now - reference time
     */
    public boolean isValid(Date now) {
        // Bounds are strict: at exactly validFrom or validTo the product is not valid.
        boolean validFromBeforeNow = validFrom == null || validFrom.before(now);
        boolean validToAfterNow = validTo == null || validTo.after(now);

        return validFromBeforeNow && validToAfterNow;
    }

    /**
     * Returns true if the product has validity date set in the past.
     * @param now - reference time
     */
    public boolean isExpired(Date now) {
        return validTo != null && validTo.before(now);
    }

    /**
     * Returns true if the product has validity date set in the future.
     * The product will be valid later.
     * @param now - reference time
     */
    public boolean isBeforeValidity(Date now) {
        return validFrom == null || now.before(validFrom);
    }

    /**
     * Returns true if the product is going to expire within the given period.
     * @param now - reference time
     * @param period - period for the expiration warning in minutes
     */
    public boolean isGoingToExpire(Date now, int period) {
        // Already-expired products also return true, since any validTo before now + period counts.
        // Example: period 60 at 10:00 flags validTo up to 10:59:59.999; a negative period moves
        // the cutoff earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.MINUTE, period);

        return validTo != null && validTo.before(calendar.getTime());
    }
}
