/*
 * Immutable bike-booking contact that pairs a passenger with an optional ticket number, an
 * ikNum/ikName pair and a hasIk flag. It is serialized through ApiDataIO: CREATOR calls the stream
 * constructor, which must read fields in the same order that save writes them. equals and hashCode
 * cover all five fields, so two contacts with equal data are interchangeable. canHaveReducedPrice
 * and cloneWithoutTicketNumber both depend on whether the ticket number is empty.
 */
package com.bellenor.cd.app.common;

import android.text.TextUtils;

import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikePassenger;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

public class CdBikeClasses$CdBikeContact extends ApiBase$ApiParcelable {
    /**
     * Rebuilds instances from an input stream by calling the stream constructor; newArray only
     * allocates an empty typed array.
     */
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public CdBikeClasses$CdBikeContact create(ApiDataIO$ApiDataInput dio) {
            return new CdBikeClasses$CdBikeContact(dio);
        }

        @Override
        public CdBikeClasses$CdBikeContact[] newArray(int size) {
            return new CdBikeClasses$CdBikeContact[size];
        }
    };

    public final IpwsCdBike$IpwsCdBikePassenger passenger;
    public final String ticketNumber;
    public final String ikNum;
    public final String ikName;
    public final boolean hasIk;

    public CdBikeClasses$CdBikeContact(IpwsCdBike$IpwsCdBikePassenger passenger, String ticketNumber,
                                       String ikNum, String ikName, boolean hasIk) {
        this.passenger = passenger;
        this.ticketNumber = ticketNumber;
        this.ikNum = ikNum;
        this.ikName = ikName;
        this.hasIk = hasIk;
    }

    /**
     * Reads passenger, ticketNumber, ikNum, ikName and hasIk in exactly the order save writes
     * them; changing the order on either side corrupts all stored data.
     */
    public CdBikeClasses$CdBikeContact(ApiDataIO$ApiDataInput dio) {
        passenger = (IpwsCdBike$IpwsCdBikePassenger) dio.readObject(IpwsCdBike$IpwsCdBikePassenger.CREATOR);
        ticketNumber = dio.readString();
        ikNum = dio.readString();
        ikName = dio.readString();
        hasIk = dio.readBoolean();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput dio, int flags) {
        dio.write(passenger, flags);
        dio.write(ticketNumber);
        dio.write(ikNum);
        dio.write(ikName);
        dio.write(hasIk);
    }

    @Override
    public int hashCode() {
        // Uses the 17/29 multiply-and-add scheme over the same five fields that equals compares,
        // with null fields handled by EqualsUtils; int overflow simply wraps around.
        int hash = 17;
        hash = hash * 29 + EqualsUtils.hashCodeCheckNull(passenger);
        hash = hash * 29 + EqualsUtils.hashCodeCheckNull(ticketNumber);
        hash = hash * 29 + EqualsUtils.hashCodeCheckNull(ikNum);
        hash = hash * 29 + EqualsUtils.hashCodeCheckNull(ikName);
        hash = hash * 29 + EqualsUtils.hashCodeCheckNull(hasIk);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CdBikeClasses$CdBikeContact)) return false;
        CdBikeClasses$CdBikeContact o = (CdBikeClasses$CdBikeContact)obj;
        return EqualsUtils.equalsCheckNull(passenger, o.passenger) &&
                EqualsUtils.equalsCheckNull(ticketNumber, o.ticketNumber) &&
                EqualsUtils.equalsCheckNull(ikNum, o.ikNum) &&
                EqualsUtils.equalsCheckNull(ikName, o.ikName) &&
                EqualsUtils.equalsCheckNull(hasIk, o.hasIk);
    }

    /**
     * True if hasIk is set or ticketNumber is neither null nor "" (TextUtils.isEmpty treats both
     * as empty).
     */
    public boolean canHaveReducedPrice() {
        return hasIk || !TextUtils.isEmpty(ticketNumber);
    }

    /**
     * A non-empty number is replaced by "" in a new instance; otherwise the same instance is
     * returned unchanged, so a null ticketNumber stays null.
     */
    public CdBikeClasses$CdBikeContact cloneWithoutTicketNumber() {
        if (!TextUtils.isEmpty(ticketNumber)) {
            return new CdBikeClasses$CdBikeContact(passenger, "", ikNum, ikName, hasIk);
        }
        else {
            return this;
        }
    }
}
