/*
 * Holds one immutable price request: the passenger lines, the class, a document type, an action id
 * and the iConnHandleThere/iConnIDThere pair. The binary constructor and save must keep the same
 * field order. createJSON builds a JSON object that nests the passenger and class objects' own
 * JSON. Equality and hashing cover all six fields, and the hash is computed once and cached, which
 * works because every field is final. The cloneWith methods build copies with one or two fields
 * replaced.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceRequest extends ApiBase$ApiParcelable {

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequest> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequest>() {
        @Override
        public IpwsBuyProcess$IpwsPriceRequest create(ApiDataIO$ApiDataInput p) {
            return new IpwsBuyProcess$IpwsPriceRequest(p);
        }

        @Override
        public IpwsBuyProcess$IpwsPriceRequest[] newArray(int n) {
            return new IpwsBuyProcess$IpwsPriceRequest[n];
        }
    };

	/**
	 * Cached hash value. HASHCODE_INVALID marks it as not yet computed, so hashCode fills it in on
	 * the first call.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;

	public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers;
	public final int iConnHandleThere;
	public final int iConnIDThere;
    public final IpwsBuyProcess$IpwsPriceRequestClass oClass;
    public final int iDocType;
    public final int iVlakPlusActionId;

    /**
     * The default request goes through the four-argument constructor, so its connection handle and
     * ID are zero and its document type is 1.
     */
    public final static IpwsBuyProcess$IpwsPriceRequest DEFAULT = new IpwsBuyProcess$IpwsPriceRequest(ImmutableList.of(IpwsBuyProcess$IpwsPriceRequestPassenger.DEFAULT), IpwsBuyProcess$IpwsPriceRequestClass.DEFAULT, 1, 0);

	public IpwsBuyProcess$IpwsPriceRequest(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers, IpwsBuyProcess$IpwsPriceRequestClass oClass, int iDocType, int iVlakPlusActionId) {
		// Leaves the connection handle and ID at zero. Every cloneWith method builds through this
		// constructor.
		this(aoPassengers, 0, 0, oClass, iDocType, iVlakPlusActionId);
	}

	public IpwsBuyProcess$IpwsPriceRequest(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers, int iConnHandleThere, int iConnIDThere, IpwsBuyProcess$IpwsPriceRequestClass oClass, int iDocType, int iVlakPlusActionId) {
		super();
		this.aoPassengers = aoPassengers;
		this.iConnHandleThere = iConnHandleThere;
		this.iConnIDThere = iConnIDThere;
		this.oClass = oClass;
		this.iDocType = iDocType;
		this.iVlakPlusActionId = iVlakPlusActionId;
	}

    public IpwsBuyProcess$IpwsPriceRequest(ApiDataIO$ApiDataInput p) {
    	super();
        // Fields are read in the same order that save writes them. Changing one side without the
        // other misreads every value that follows.
        aoPassengers = p.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
    	iConnHandleThere = p.readInt();
        iConnIDThere = p.readInt();
        oClass = p.readObject(IpwsBuyProcess$IpwsPriceRequestClass.CREATOR);
        iDocType = p.readInt();
        // older data versions do not contain this field
        iVlakPlusActionId = (p.getDataAppVersionCode() > 230) ? p.readInt() : 0;
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput p, int flags) {
        p.write(aoPassengers, flags);
        p.write(iConnHandleThere);
        p.write(iConnIDThere);
        p.write(oClass, flags);
        p.write(iDocType);
        // Always written, so data saved by this code carries the field even though the reader
        // skips it for version codes of 230 or lower.
        p.write(iVlakPlusActionId);
    }

	public JSONObject createJSON() throws JSONException {
		JSONObject ret = new JSONObject();

		JSONArray oaPassengers = new JSONArray();
		for (IpwsBuyProcess$IpwsPriceRequestPassenger oPassenger : aoPassengers)
			oaPassengers.put(oPassenger.createJSON());

		ret.put("aoPassengers", oaPassengers);
		ret.put("iConnHandleThere", iConnHandleThere);
		ret.put("iConnIDThere", iConnIDThere);
	    ret.put("oClass", oClass.createJSON());
	    ret.put("iDocType", iDocType);
	    // A zero action id is left out of the JSON rather than sent as 0.
	    if (iVlakPlusActionId != 0) ret.put("iVlakPlusActionId", iVlakPlusActionId);
		return ret;
	}

	@Override
	public int hashCode() {
        if (_hash == EqualsUtils.HASHCODE_INVALID) {
            int hash = 17;
            hash = hash * 29 + EqualsUtils.itemsHashCode(aoPassengers);
            hash = hash * 29 + iConnHandleThere;
            hash = hash * 29 + iConnIDThere;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(oClass);
            hash = hash * 29 + iDocType;
            hash = hash * 29 + iVlakPlusActionId;

            // A computed hash that happens to equal the marker is swapped for the replacement
            // value. Otherwise it would look like "not computed" and be recomputed on every call.
            _hash = (hash != EqualsUtils.HASHCODE_INVALID) ? hash : EqualsUtils.HASHCODE_INVALID_REPLACEMENT;
        }
        return _hash;
    }

	public boolean isAddedServicesOnly() {
		// True only for document type 2, so the DEFAULT request, with type 1, returns false.
		return iDocType == 2;
	}

	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    if (!(o instanceof IpwsBuyProcess$IpwsPriceRequest)) return false;

	    IpwsBuyProcess$IpwsPriceRequest obj = (IpwsBuyProcess$IpwsPriceRequest)o;
	    // Compares the same six fields that hashCode mixes, using null-tolerant checks for the
	    // passenger list and the class, so equal requests hash alike.
	    return EqualsUtils.itemsEqual(aoPassengers, obj.aoPassengers) && iConnHandleThere == obj.iConnHandleThere && iConnIDThere == obj.iConnIDThere && EqualsUtils.equalsCheckNull(oClass, obj.oClass) && iDocType == obj.iDocType && iVlakPlusActionId == obj.iVlakPlusActionId;
    }

	/**
	 * The copy keeps oClass, iDocType and iVlakPlusActionId unless a parameter replaces them.
	 * Because it goes through the four-argument constructor, its iConnHandleThere and iConnIDThere
	 * are zero whatever this instance holds.
	 */
	public IpwsBuyProcess$IpwsPriceRequest cloneWith(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers) {
		return new IpwsBuyProcess$IpwsPriceRequest(aoPassengers, oClass, iDocType, iVlakPlusActionId);
	}

	/**
	 * The iDocType parameter shadows the field, so the copy takes the document type that is passed
	 * in.
	 */
	public IpwsBuyProcess$IpwsPriceRequest cloneWith(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers, int iDocType) {
		return new IpwsBuyProcess$IpwsPriceRequest(aoPassengers, oClass, iDocType, iVlakPlusActionId);
	}

	public IpwsBuyProcess$IpwsPriceRequest cloneWith(IpwsBuyProcess$IpwsPriceRequestClass oClass) {
		return new IpwsBuyProcess$IpwsPriceRequest(aoPassengers, oClass, iDocType, iVlakPlusActionId);
	}

	public IpwsBuyProcess$IpwsPriceRequest cloneWith(int iDocType) {
		return new IpwsBuyProcess$IpwsPriceRequest(aoPassengers, oClass, iDocType, iVlakPlusActionId);
	}

}
