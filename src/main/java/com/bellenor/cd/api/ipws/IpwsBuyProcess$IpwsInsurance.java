/*
 * Models an insurance offer being edited: its validity window and bounds, the insured passengers,
 * an optional price, and a private flag marking that price as out of date. Instances are
 * immutable, and each cloneWt method returns a copy carrying one change. Copies that move the
 * window or replace the passenger list set the flag. A single passenger edit sets it only when the
 * birth date changes, and cloneWtPrice clears it. shouldGetPrice combines the flag with the dates
 * to decide whether a new price is needed, and createGetTckInsuranceParam builds the request from
 * the current window and birth dates.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import org.joda.time.DateMidnight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsInsurance extends ApiBase$ApiParcelable {
    public final DateMidnight dtValidFrom;
    public final DateMidnight dtValidTo;
    public final DateMidnight dtMinValidFrom;
    public final int iMaxValidFromInc;
    public final int iMaxValidDays;
    public final DateMidnight dtMaxValidTo;
    public final ImmutableList<IpwsBuyProcess$IpwsInsurancePassenger> aoPassengers;
    public final IpwsBuyProcess$IpwsInsurancePrice oPrice;
    public final int iMaxPassengers;
    /**
     * Set after an edit that may invalidate oPrice. It stays private but is persisted by save, so
     * a restored instance keeps a pending repricing.
     */
    private final boolean priceIsDirty;
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsBuyProcess$IpwsInsurance create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsInsurance(in);
        }

        @Override
        public IpwsBuyProcess$IpwsInsurance[] newArray(int size) {
            return new IpwsBuyProcess$IpwsInsurance[size];
        }
    };

    /**
     * Reads in the same order save writes, with the dirty flag last.
     */
    public IpwsBuyProcess$IpwsInsurance(ApiDataIO$ApiDataInput in) {
        this.dtValidFrom = in.readDateMidnight();
        this.dtValidTo = in.readDateMidnight();
        this.dtMinValidFrom = in.readDateMidnight();
        this.iMaxValidFromInc = in.readInt();
        this.dtMaxValidTo = in.readDateMidnight();
        this.iMaxValidDays = in.readInt();
        this.aoPassengers = in.readImmutableList(IpwsBuyProcess$IpwsInsurancePassenger.CREATOR);
        this.oPrice = (IpwsBuyProcess$IpwsInsurancePrice) in.readOptObject(IpwsBuyProcess$IpwsInsurancePrice.CREATOR);
        this.iMaxPassengers = in.readInt();
        this.priceIsDirty = in.readBoolean();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.dtValidFrom);
        out.write(this.dtValidTo);
        out.write(this.dtMinValidFrom);
        out.write(this.iMaxValidFromInc);
        out.write(this.dtMaxValidTo);
        out.write(this.iMaxValidDays);
        out.write(this.aoPassengers, flags);
        out.writeOpt(this.oPrice, flags);
        out.write(this.iMaxPassengers);
        out.write(this.priceIsDirty);
    }

    public IpwsBuyProcess$IpwsInsurance(JSONObject obj) throws JSONException {
        this.dtValidFrom = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(obj, "dtValidFrom"));
        this.dtValidTo = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(obj, "dtValidTo"));
        this.dtMinValidFrom = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(obj, "dtMinValidFrom"));
        // Defaults to -1 when the key is absent, whereas the other int fields fall back to the 0
        // that optInt gives.
        this.iMaxValidFromInc = obj.optInt("iMaxValidFromInc", -1);
        this.dtMaxValidTo = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(obj, "dtMaxValidTo"));
        this.iMaxValidDays = obj.optInt("iMaxValidDays");
        ImmutableList.Builder<IpwsBuyProcess$IpwsInsurancePassenger> aoPass = new
                ImmutableList.Builder<IpwsBuyProcess$IpwsInsurancePassenger>();
        JSONArray aoPassJson = JSONUtils.optJSONArraytNotNull(obj, "aoPassengers");

        for (int i = 0; i < aoPassJson.length(); ++i) {
            aoPass.add(new IpwsBuyProcess$IpwsInsurancePassenger(aoPassJson.getJSONObject(i)));
        }

        // oPrice stays null when the key is missing or holds JSON null.
        this.aoPassengers = aoPass.build(); this.oPrice = obj.isNull("oPrice") ? null :
                new IpwsBuyProcess$IpwsInsurancePrice(JSONUtils.optJSONObjectNotNull(obj, "oPrice"));
        this.iMaxPassengers = obj.optInt("iMaxPassengers");
        // A server-built instance starts clean, so shouldGetPrice returns false until an edit sets
        // the flag.
        this.priceIsDirty = false;
    }

    /**
     * Returns true only when all of the following hold: the flag is set, dtValidTo is not
     * MIN_VALUE_DATE_MIDNIGHT_UTC, the passenger list is non-empty, and no passenger's dtDOB
     * equals that value. For example, a dirty instance with an end date and two passengers with
     * birth dates gives true. If the second passenger's dtDOB is MIN_VALUE_DATE_MIDNIGHT_UTC, the
     * result is false.
     */
    public boolean shouldGetPrice() {
        if (priceIsDirty && !this.dtValidTo.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) &&
                !this.aoPassengers.isEmpty()) {
            Iterator<IpwsBuyProcess$IpwsInsurancePassenger> colider =
                    this.aoPassengers.iterator();

            // Yields true only after the iterator is exhausted. The while condition stops with
            // false at the first passenger whose dtDOB matches the marker.
            do {
                if (!colider.hasNext()) {
                    return true;
                }
            } while (!colider.next().dtDOB.isEqual(TimeAndDistanceUtils
                    .MIN_VALUE_DATE_MIDNIGHT_UTC));

            return false;
        }

        return false;
    }

    /**
     * Creates one request passenger per insured passenger, in list order and carrying only dtDOB,
     * then pairs them with the current validity window. It does not consult the flag or
     * shouldGetPrice.
     */
    public IpwsBuyProcess$IpwsGetTckInsuranceParam createGetTckInsuranceParam() {
        ImmutableList.Builder<IpwsBuyProcess$IpwsInsuranceRequestPassenger> passList = ImmutableList.builder();
        Iterator<IpwsBuyProcess$IpwsInsurancePassenger> colider =
                this.aoPassengers.iterator();

        while (colider.hasNext()) {
            IpwsBuyProcess$IpwsInsurancePassenger item = colider.next();
            passList.add((new IpwsBuyProcess$IpwsInsuranceRequestPassenger(item.dtDOB)));

        }

        return new IpwsBuyProcess$IpwsGetTckInsuranceParam(this.dtValidFrom, this.dtValidTo, passList.build());
    }

    /**
     * Returns this when the date is unchanged, so the flag is left as it was. Otherwise an end
     * that falls before the new start is pulled up to it. For example, with an end of day 3 and a
     * new start of day 5, both become day 5. The copy is always marked dirty.
     */
    public IpwsBuyProcess$IpwsInsurance cloneWtValidFrom(DateMidnight newValidFrom) {
        return newValidFrom.isEqual(this.dtValidFrom) ? this : new IpwsBuyProcess$IpwsInsurance(newValidFrom,
                this.dtValidTo.isBefore(newValidFrom) ? newValidFrom : this.dtValidTo,
                this.dtMinValidFrom,
                this.iMaxValidFromInc,
                this.dtMaxValidTo,
                this.iMaxValidDays,
                this.aoPassengers, this.oPrice,
                this.iMaxPassengers,
                true);
    }

    /**
     * Returns this for an equal date. Otherwise it stores the new end as given and marks the copy
     * dirty. Unlike cloneWtValidFrom, it leaves the other end of the window unchanged.
     */
    public IpwsBuyProcess$IpwsInsurance cloneWtValidTo(DateMidnight newValue) {
        return newValue.isEqual(this.dtValidTo) ? this : new IpwsBuyProcess$IpwsInsurance(this.dtValidFrom,
                newValue,
                this.dtMinValidFrom,
                this.iMaxValidFromInc,
                this.dtMaxValidTo,
                this.iMaxValidDays,
                this.aoPassengers,
                this.oPrice,
                this.iMaxPassengers, true);
    }

    /**
     * Replaces passengers and price together. A non-null price must hold exactly one passenger
     * price per passenger, or IllegalArgumentException is thrown. For example, three passengers
     * with two prices fail. A null price skips the check. The copy is marked dirty even when a
     * price is supplied.
     */
    public IpwsBuyProcess$IpwsInsurance cloneWtPassengersAndPrice(ImmutableList newValue, IpwsBuyProcess$IpwsInsurancePrice newPrice) {
        if (newPrice != null && newPrice.aoPassengerPrices.size() !=
                newValue.size()) {
            throw new IllegalArgumentException("aoPassengers and oPrice must have the same size"); } else {
            return new IpwsBuyProcess$IpwsInsurance(this.dtValidFrom,
                    this.dtValidTo,
                    this.dtMinValidFrom,
                    this.iMaxValidFromInc,
                    this.dtMaxValidTo,
                    this.iMaxValidDays,
                    newValue,
                    newPrice,
                    this.iMaxPassengers,
                    true);
        }
    }

    /**
     * Replaces the passenger at pos and keeps the order and size of the list. pos must lie between
     * 0 and size minus 1, otherwise get(pos) throws IndexOutOfBoundsException.
     */
    public IpwsBuyProcess$IpwsInsurance cloneWtPassengerAt(IpwsBuyProcess$IpwsInsurancePassenger newValue, int pos) {
        ImmutableList.Builder<IpwsBuyProcess$IpwsInsurancePassenger> list =
                ImmutableList.builder();

        for (int index = 0; index < this.aoPassengers.size(); ++index) {
            if (index < pos) {
                list.add(this.aoPassengers.get(index));
            } else if (index == pos) {
                list.add(newValue);
            } else {
                list.add(this.aoPassengers.get(index));
            }
        }

        // The flag stays set if it already was, and becomes set when the birth date differs. Edits
        // to other passenger fields leave it unchanged.
        boolean setDirty = this.priceIsDirty || !newValue.dtDOB.equals(this.aoPassengers.get(pos).dtDOB);

        return new IpwsBuyProcess$IpwsInsurance(this.dtValidFrom, this.dtValidTo, this.dtMinValidFrom, this.iMaxValidFromInc, this.dtMaxValidTo, this.iMaxValidDays, list.build(), this.oPrice, this.iMaxPassengers, setDirty);
    }

    /**
     * Stores a newly obtained price and clears the flag, so shouldGetPrice returns false until the
     * next edit that sets it again.
     */
    public IpwsBuyProcess$IpwsInsurance cloneWtPrice(IpwsBuyProcess$IpwsInsurancePrice newPrice) {
        return new IpwsBuyProcess$IpwsInsurance(this.dtValidFrom, this.dtValidTo, this.dtMinValidFrom, this.iMaxValidFromInc, this.dtMaxValidTo, this.iMaxValidDays, this.aoPassengers, newPrice, this.iMaxPassengers, false);
    }

    /**
     * Assigns every value unchanged. The dirty argument becomes priceIsDirty, and each clone
     * method chooses it.
     */
    private IpwsBuyProcess$IpwsInsurance(DateMidnight dtValidFrom,
                                         DateMidnight dtValidTo,
                                         DateMidnight dtMinValidFrom,
                                         int iMaxValidFromInc,
                                         DateMidnight dtMaxValidTo,
                                         int iMaxValidDays,
                                         ImmutableList aoPassengers,
                                         IpwsBuyProcess$IpwsInsurancePrice oPrice, int iMaxPassengers, boolean dirty) {
        this.dtValidFrom = dtValidFrom;
        this.dtValidTo = dtValidTo;
        this.dtMinValidFrom = dtMinValidFrom;
        this.iMaxValidFromInc = iMaxValidFromInc;
        this.dtMaxValidTo = dtMaxValidTo;
        this.iMaxValidDays = iMaxValidDays;
        this.aoPassengers = aoPassengers;
        this.oPrice = oPrice;
        this.iMaxPassengers = iMaxPassengers;
        this.priceIsDirty = dirty;
    }
}
