/*
 * Holds a ticket's route, validity window, product, keys and an activation-protection period, and
 * answers time questions about it. Parsing passes both validity strings to convertJSONToDateTime
 * with the flag true. isNotValidYet, isInActivationProtection and isExpired each compare a given
 * current time with dtValidSince or dtValidUntil. The first two divide the time before
 * dtValidSince at the protection boundary, so at most one of them is true for a given time. The
 * stream constructor and save share one field order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsDUKTicketData extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsDUKTicketData create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsDUKTicketData(in);
        }

        @Override
        public IpwsTickets$IpwsDUKTicketData[] newArray(int size) {
            return new IpwsTickets$IpwsDUKTicketData[size];
        }
    };
    public final ImmutableList<String> asKeys;
    public final String sEtd;
    public final String sFrom;
    public final String sTo;
    public final String sZonesVia;
    public final DateTime dtValidSince;
    public final DateTime dtValidUntil;
    public final IpwsTickets$IpwsDUKProduct oProduct;
    public final int iTid;
    /**
     * Raw protection period from the data; callers go through getActivationProtection, which
     * replaces non-positive values.
     */
    private final int iActivationProtection;
    /**
     * Long.MIN_VALUE when the JSON has no usable lngKeysTimestamp, so absence can be told apart
     * from a real value.
     */
    public final long lngKeysTimestamp;

    public IpwsTickets$IpwsDUKTicketData(JSONObject o) throws JSONException {
        this.iTid = o.optInt("iTid");
        this.sFrom = JSONUtils.optStringNotNull(o, "sFrom");
        this.sTo = JSONUtils.optStringNotNull(o, "sTo");
        this.sZonesVia = JSONUtils.optStringNotNull(o, "sZonesVia");
        this.dtValidSince = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtValidSince"), true);
        this.dtValidUntil = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtValidUntil"), true);
        this.oProduct = new IpwsTickets$IpwsDUKProduct(JSONUtils.optJSONObjectNotNull(o, "oProduct"));
        this.iActivationProtection = o.optInt("iActivationProtection");
        this.sEtd = JSONUtils.optStringNotNull(o, "sEtd");
        // optLong returns the given default for an absent key or a value that is not a number.
        this.lngKeysTimestamp = o.optLong("lngKeysTimestamp", Long.MIN_VALUE);
        ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
        // A missing asKeys yields an empty list; each element goes in as the string getString
        // returns.
        JSONArray arr = JSONUtils.optJSONArraytNotNull(o, "asKeys");
        for (int i = 0; i < arr.length(); i++) {
            builder.add(arr.getString(i));
        }
        this.asKeys = builder.build();
    }

    public IpwsTickets$IpwsDUKTicketData(ApiDataIO$ApiDataInput in) {
        this.iTid = in.readInt();
        this.sFrom = in.readString();
        this.sTo = in.readString();
        this.sZonesVia = in.readString();
        this.dtValidSince = in.readDateTime();
        this.dtValidUntil = in.readDateTime();
        this.oProduct = (IpwsTickets$IpwsDUKProduct) in.readObject(IpwsTickets$IpwsDUKProduct.CREATOR);
        this.iActivationProtection = in.readInt();
        this.sEtd = in.readString();
        this.lngKeysTimestamp = in.readLong();
        this.asKeys = in.readStrings();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.iTid);
        output.write(this.sFrom);
        output.write(this.sTo);
        output.write(this.sZonesVia);
        output.write(this.dtValidSince);
        output.write(this.dtValidUntil);
        output.write(this.oProduct, dest);
        output.write(this.iActivationProtection);
        output.write(this.sEtd);
        output.write(this.lngKeysTimestamp);
        output.writeStrings(this.asKeys);
    }

    // Activation protection in seconds; defaults to 60 when not set
    public int getActivationProtection() {
        // Any non-positive stored value, including the 0 that optInt gives for a missing key,
        // falls back to the default.
        int i = this.iActivationProtection;
        if (i > 0) {
            return i;
        }
        return 60;
    }

    public boolean isNotValidYet(DateTime curTime) {
        // True when dtValidSince lies more than the protection period ahead. With 60 s protection
        // and dtValidSince 90 000 ms after curTime, 60 000 < 90 000 gives true; at 30 000 ms ahead
        // it gives false and isInActivationProtection is true instead.
        return ((long) (getActivationProtection() * 1000)) < this.dtValidSince.getMillis() - curTime.getMillis();
    }

    public boolean isExpired(DateTime curTime) {
        // Strict comparison: at exactly dtValidUntil the ticket does not yet count as expired.
        return this.dtValidUntil.isBefore(curTime);
    }

    public boolean isInActivationProtection(DateTime curTime) {
        int protectionMillis = getActivationProtection() * 1000;
        long diff = this.dtValidSince.getMillis() - curTime.getMillis();
        // True only when diff is in (0, protection]. With 60 s protection, diff 60 000 gives true,
        // diff 60 001 gives false because isNotValidYet holds there, and diff 0 or below gives
        // false.
        return diff > 0 && diff <= protectionMillis;
    }
}
