/*
 * Pairs an IpwsPassengerWithCards with a count and an age to form one passenger line of a price
 * request. A line can be converted to and from JSON and the binary stream. Equality and hashing
 * use all three fields, and unlike the enclosing request, the hash is recomputed on each call.
 * cloneWtCount produces a copy with only the count changed.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceRequestPassenger extends ApiBase$ApiParcelable {

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequestPassenger> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequestPassenger>() {
        @Override
        public IpwsBuyProcess$IpwsPriceRequestPassenger create(ApiDataIO$ApiDataInput p) {
            return new IpwsBuyProcess$IpwsPriceRequestPassenger(p);
        }

        @Override
        public IpwsBuyProcess$IpwsPriceRequestPassenger[] newArray(int n) {
            return new IpwsBuyProcess$IpwsPriceRequestPassenger[n];
        }
    };

	public final IpwsBuyProcess$IpwsPassengerWithCards oPassenger;
	public final int iCount;
    public final int iAge;

    /**
     * Age -1 is set only here. The JSON constructor yields 0 for a missing age.
     */
    public final static IpwsBuyProcess$IpwsPriceRequestPassenger DEFAULT = new IpwsBuyProcess$IpwsPriceRequestPassenger(IpwsBuyProcess$IpwsPassengerWithCards.DEFAULT, 1, -1);

	public IpwsBuyProcess$IpwsPriceRequestPassenger(IpwsBuyProcess$IpwsPassengerWithCards oPassenger, int iCount, int iAge) {
		super();
		this.oPassenger = oPassenger;
		this.iCount = iCount;
		this.iAge = iAge;
	}

	public IpwsBuyProcess$IpwsPriceRequestPassenger(JSONObject o) throws JSONException {
		oPassenger = new IpwsBuyProcess$IpwsPassengerWithCards(JSONUtils.optJSONObjectNotNull(o, "oPassenger"));
		// optInt returns 0 for a missing or non-numeric key, so a missing count or age becomes 0
		// rather than the 1 and -1 of DEFAULT.
		iCount = o.optInt("iCount");
		iAge = o.optInt("iAge");
	}

    public IpwsBuyProcess$IpwsPriceRequestPassenger(ApiDataIO$ApiDataInput p) {
    	super();
    	oPassenger = p.readObject(IpwsBuyProcess$IpwsPassengerWithCards.CREATOR);
    	iCount = p.readInt();
    	iAge = p.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput p, int flags) {
        // The order passenger, count, age must match the stream constructor.
        p.write(oPassenger, flags);
        p.write(iCount);
        p.write(iAge);
    }

	public JSONObject createJSON() throws JSONException {
		JSONObject ret = new JSONObject();
		ret.put("oPassenger", oPassenger.createJSON());
		ret.put("iCount", iCount);
		// Age is written even when it is -1, so DEFAULT keeps its age across a JSON round trip.
		ret.put("iAge", iAge);
		return ret;
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = hash * 29 + EqualsUtils.hashCodeCheckNull(oPassenger);
		hash = hash * 29 + iCount;
		hash = hash * 29 + iAge;

		return hash;
	}

	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    if (!(o instanceof IpwsBuyProcess$IpwsPriceRequestPassenger)) return false;

	    IpwsBuyProcess$IpwsPriceRequestPassenger obj = (IpwsBuyProcess$IpwsPriceRequestPassenger)o;
	    // oPassenger is compared in a null-tolerant way, which matches hashCodeCheckNull in
	    // hashCode.
	    return EqualsUtils.equalsCheckNull(oPassenger, obj.oPassenger) && iCount == obj.iCount && iAge == obj.iAge;
    }

	/**
	 * Keeps the same passenger object and age and changes only the count, so a line with count 1
	 * becomes count 3 when passed 3.
	 */
	public IpwsBuyProcess$IpwsPriceRequestPassenger cloneWtCount(int newCount) {
		return new IpwsBuyProcess$IpwsPriceRequestPassenger(oPassenger, newCount, iAge);
	}
}
