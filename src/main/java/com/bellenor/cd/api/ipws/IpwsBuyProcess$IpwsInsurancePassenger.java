/*
 * Keeps one insured person as an immutable value that moves three ways: parsed from a server JSON
 * object, written back to JSON for a request, and saved to or restored from the API data stream.
 * The clone methods return a changed copy rather than mutating, so an instance shared between
 * screens or requests stays as it was.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Insured person: first name, surname and birth date (a UTC date; MIN_VALUE_DATE_MIDNIGHT_UTC
 * while not chosen).
 */
public class IpwsBuyProcess$IpwsInsurancePassenger extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsInsurancePassenger> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsInsurancePassenger>() {
		public IpwsBuyProcess$IpwsInsurancePassenger create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsInsurancePassenger(in); }
		public IpwsBuyProcess$IpwsInsurancePassenger[] newArray(int size) { return new IpwsBuyProcess$IpwsInsurancePassenger[size]; }
	};

	public final DateMidnight dtDOB;
	public final String sName;
	public final String sSurname;

	public IpwsBuyProcess$IpwsInsurancePassenger(DateMidnight dtDOB, String sName, String sSurname) {
		this.dtDOB = dtDOB;
		this.sName = sName;
		this.sSurname = sSurname;
	}

	public IpwsBuyProcess$IpwsInsurancePassenger(JSONObject jo) {
		// optStringNotNull is used for every key, so sName and sSurname come out as strings even
		// when the server leaves a key out. The date text is read through IpwsUtils, the
		// counterpart of the helper that createJSON uses to write it back.
		this.dtDOB = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(jo, "dtDOB"));
		this.sName = JSONUtils.optStringNotNull(jo, "sName");
		this.sSurname = JSONUtils.optStringNotNull(jo, "sSurname");
	}

	public IpwsBuyProcess$IpwsInsurancePassenger(ApiDataIO$ApiDataInput in) {
		// Reads in exactly the order that save writes: date, name, surname. Changing one side
		// without the other shifts every later field in the stream.
		this.dtDOB = in.readDateMidnight();
		this.sName = in.readString();
		this.sSurname = in.readString();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(dtDOB);
		out.write(sName);
		out.write(sSurname);
	}

	/**
	 * Writes the same three keys the JSON constructor reads, so an object parsed from the server
	 * can be sent back with its fields unchanged.
	 */
	public JSONObject createJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("sName", sName);
		jo.put("sSurname", sSurname);
		jo.put("dtDOB", IpwsUtils.convertDateToJSON(dtDOB));
		return jo;
	}

	/**
	 * Replaces only the birth date and keeps both names. Anyone still holding the old instance
	 * keeps seeing the old date.
	 */
	public IpwsBuyProcess$IpwsInsurancePassenger cloneWtDOB(DateMidnight dtDOB) {
		return new IpwsBuyProcess$IpwsInsurancePassenger(dtDOB, sName, sSurname);
	}

	/**
	 * Replaces both name parts together and keeps the birth date.
	 */
	public IpwsBuyProcess$IpwsInsurancePassenger cloneWtName(String sName, String sSurname) {
		return new IpwsBuyProcess$IpwsInsurancePassenger(dtDOB, sName, sSurname);
	}
}
