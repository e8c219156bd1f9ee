/*
 * Carries one product's signed data, signature and validity dates, and turns them into a database
 * ProductNew record. toProduct builds a fresh record tied to an account and a creation time.
 * updateProduct instead overwrites the content fields of an existing record but leaves its
 * account, productID and createdWhen alone, so a change can be applied to a stored product without
 * altering its identity or owner. Byte arrays and Date objects are assigned by reference in every
 * method here, never copied.
 */
package cz.solretra.mapphonelib.ws;

import cz.solretra.mapphonelib.db.model.Account;
import cz.solretra.mapphonelib.db.model.ProductNew;
import cz.solretra.mapphonelib.db.model.ProductStatus;
import cz.solretra.mapphonelib.db.model.ProductType;

import java.util.Date;

public class ProductChange {
    public byte[] signature;
    public byte[] data;
    public String description;
    public ProductType type;
    public Date validFrom;
    public Date validTo;
    public Date overrunTo;
    public Long productID;
    public ProductStatus status;
    public Integer warningPeriod;
    public Boolean isTransmitted;

    /**
     * The parameter order puts data before signature, the reverse of the field order, so callers
     * must match it. productID arrives as a primitive long and is boxed, so this constructor never
     * leaves the Long field null.
     */
    public ProductChange(byte[] data, byte[] signature, String description, ProductType type, Date validFrom, Date validTo,
                         Date overrunTo, long productID, ProductStatus status, Integer warningPeriod, Boolean isTransmitted) {
        this.signature = signature;
        this.data = data;
        this.description = description;
        this.type = type;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.overrunTo = overrunTo;
        this.productID = productID;
        this.status = status;
        this.warningPeriod = warningPeriod;
        this.isTransmitted = isTransmitted;
    }

    /**
     * Field names differ on the record side: data goes to signedData and isTransmitted goes to
     * istransmitted. account and createdWhen come from the caller, not from this object.
     */
    public ProductNew toProduct(Account account, Date createdWhen) {
        ProductNew pn = new ProductNew();
        pn.signature = signature;
        pn.signedData = data;
        pn.description = description;
        pn.type = type;
        pn.validTo = validTo;
        pn.validFrom = validFrom;
        pn.overrunTo = overrunTo;
        pn.account = account;
        pn.productID = productID;
        pn.status = status;
        pn.warningPeriod = warningPeriod;
        pn.createdWhen = createdWhen;
        pn.istransmitted = isTransmitted;

        return pn;
    }

    /**
     * Copies the same content fields as toProduct, except that account, productID and createdWhen
     * are not written, so the record keeps whatever values the caller loaded.
     */
    public void updateProduct(ProductNew pn) {
        pn.status = status;
        pn.description = description;
        pn.signature = signature;
        pn.signedData = data;
        pn.type = type;
        pn.validFrom = validFrom;
        pn.validTo = validTo;
        pn.overrunTo = overrunTo;
        pn.warningPeriod = warningPeriod;
        pn.istransmitted = isTransmitted;
    }
}
