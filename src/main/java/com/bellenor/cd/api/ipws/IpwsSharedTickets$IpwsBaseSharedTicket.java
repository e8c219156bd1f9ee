/*
 * Holds one shared-ticket entry: its type, flags, transaction code, validity end date and owner.
 * It is parsed from JSON or read from stored data, and save writes the fields in the same order
 * that the input constructor reads them. equals and hashCode both cover all five fields, so two
 * entries with the same values count as the same ticket.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateMidnight;
import org.json.JSONObject;

public class IpwsSharedTickets$IpwsBaseSharedTicket extends ApiBase$ApiParcelable
{
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsSharedTickets$IpwsBaseSharedTicket create(ApiDataIO$ApiDataInput input) {
            return new IpwsSharedTickets$IpwsBaseSharedTicket(input);
        }

        @Override
        public IpwsSharedTickets$IpwsBaseSharedTicket[] newArray(int size) {
            return new IpwsSharedTickets$IpwsBaseSharedTicket[size];
        }
    };
	
	public final int iType;
	public final int iFlags;
	public final String sTransCode;
	public final DateMidnight dtValidTo;
	public final String sOwner;
	
	public IpwsSharedTickets$IpwsBaseSharedTicket(JSONObject json) {
		// optInt yields 0 when iType or iFlags is missing or not numeric.
		this.iType = json.optInt("iType");
		this.iFlags = json.optInt("iFlags");
		this.sTransCode = JSONUtils.optStringNotNull(json, "sTransCode");
		this.dtValidTo = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(json, "dtValidTo"));
		this.sOwner = JSONUtils.optStringNotNull(json, "sOwner");
	}

	public IpwsSharedTickets$IpwsBaseSharedTicket(ApiDataIO$ApiDataInput input) {
		this.iType = input.readInt();
		// Data from version 266 or lower has no flags field, so nothing is read and 0 is used.
		// Reading it anyway would shift sTransCode and the fields after it.
		this.iFlags = input.getDataAppVersionCode() <= 266 ? 0 : input.readInt();
		this.sTransCode = input.readString();
		this.dtValidTo = input.readDateMidnight();
		this.sOwner = input.readString();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags) {
		// iFlags is always written, so saved data matches the newest layout read by the input
		// constructor.
		output.write(iType);
		output.write(iFlags);
        output.write(sTransCode);
        output.write(dtValidTo);
        output.write(sOwner);
	}
	
	@Override
	public int hashCode() {
		// Starts at 17 and folds in each field by multiplying the running value by 29. It uses the
		// same five fields as equals, so equal objects get equal hashes.
		int hashCode = 17;
		hashCode = 29 * hashCode + iType;
		hashCode = 29 * hashCode + iFlags;
		hashCode = 29 * hashCode + EqualsUtils.hashCodeCheckNull(sTransCode);
		hashCode = 29 * hashCode + EqualsUtils.hashCodeCheckNull(dtValidTo);
		hashCode = 29 * hashCode + EqualsUtils.hashCodeCheckNull(sOwner);
		return hashCode;
	}
	
    @Override
    public boolean equals(Object obj) {
    	if (this == obj) { return true; }
		// The check uses instanceof, so an instance of a subclass can compare equal to a base
		// instance with the same five fields.
		if (!(obj instanceof IpwsSharedTickets$IpwsBaseSharedTicket)) { return false; }

        IpwsSharedTickets$IpwsBaseSharedTicket other = (IpwsSharedTickets$IpwsBaseSharedTicket)obj;
        return this.iType == other.iType
        		&& this.iFlags == other.iFlags
        		&& EqualsUtils.equalsCheckNull(this.sTransCode, other.sTransCode)
        		&& EqualsUtils.equalsCheckNull(this.dtValidTo, other.dtValidTo)
        		&& EqualsUtils.equalsCheckNull(this.sOwner, other.sOwner);
    }
}
