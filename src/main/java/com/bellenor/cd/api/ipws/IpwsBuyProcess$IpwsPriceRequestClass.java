/*
 * Describes the class of a price request as a class number plus a business flag. It can be built
 * directly, from JSON or from the binary stream, and it is written back in both forms. Equality
 * and hashing are based on the two values.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceRequestClass extends ApiBase$ApiParcelable {

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequestClass> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequestClass>() {
        @Override
        public IpwsBuyProcess$IpwsPriceRequestClass create(ApiDataIO$ApiDataInput p) {
            return new IpwsBuyProcess$IpwsPriceRequestClass(p);
        }

        @Override
        public IpwsBuyProcess$IpwsPriceRequestClass[] newArray(int n) {
            return new IpwsBuyProcess$IpwsPriceRequestClass[n];
        }
    };

	/**
	 * Class 2 without business is the default, and it is the same class number the JSON and stream
	 * readers fall back to.
	 */
	public final static IpwsBuyProcess$IpwsPriceRequestClass DEFAULT = new IpwsBuyProcess$IpwsPriceRequestClass(2, false);

	public final int iClass;
    public final boolean bBusiness;

	/**
	 * Unlike the JSON and stream constructors, this one takes iClass as given, so a zero or
	 * negative class stays as passed.
	 */
	public IpwsBuyProcess$IpwsPriceRequestClass(int iClass, boolean bBusiness) {
		super();
		this.iClass = iClass;
		this.bBusiness = bBusiness;
	}

	public IpwsBuyProcess$IpwsPriceRequestClass(JSONObject o) {
		int iClass = o.optInt("iClass");
		this.iClass = (iClass > 0) ? iClass : 2; // missing or invalid class falls back to 2
		// optBoolean yields false when the key is missing.
		bBusiness = o.optBoolean("bBusiness");
	}

    public IpwsBuyProcess$IpwsPriceRequestClass(ApiDataIO$ApiDataInput p) {
    	super();
    	int iClass = p.readInt();
		this.iClass = (iClass > 0) ? iClass : 2; // missing or invalid class falls back to 2
    	bBusiness = p.readBoolean();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput p, int flags) {
        // The write order must match the stream constructor: class number first, then the flag.
        p.write(iClass);
        p.write(bBusiness);
    }

	public JSONObject createJSON() throws JSONException {
		JSONObject ret = new JSONObject();

		ret.put("iClass", iClass);
		ret.put("bBusiness", bBusiness);

		return ret;
	}

	@Override
	public int hashCode() {
		// For DEFAULT (2, false), the hash is 17*29 + 2 = 495, then 495*29 + 0 = 14355.
		int hash = 17;
		hash = hash * 29 + iClass;
		hash = hash * 29 + (bBusiness ? 1 : 0);

		return hash;
	}

	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    if (!(o instanceof IpwsBuyProcess$IpwsPriceRequestClass)) return false;

	    IpwsBuyProcess$IpwsPriceRequestClass obj = (IpwsBuyProcess$IpwsPriceRequestClass)o;
	    return iClass == obj.iClass && bBusiness == obj.bBusiness;
    }
}
