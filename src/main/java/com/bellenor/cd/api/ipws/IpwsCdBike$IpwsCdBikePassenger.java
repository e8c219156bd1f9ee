/*
 * Holds the contact details, address and date of birth of the person a rental is for. It can be
 * built from values, from a JSON object or from the binary stream. It goes out either through save
 * or through createJSON, which uses the same keys the JSON constructor reads. equals and hashCode
 * cover the same nine fields, so two passengers with equal values compare equal and hash alike.
 * isComplete tells whether every field has been filled in.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikePassenger extends ApiBase$ApiParcelable {
		public final String sName;
		public final String sSurname;
		public final String sStreet;
		public final String sCity;
		public final String sZip;
		public final String sState;
		public final String sPhone;
		public final String sEmail;
		public final DateMidnight dtDob;
		
		public IpwsCdBike$IpwsCdBikePassenger(String sName, String sSurname, String sStreet, String sCity, String sZip, String sState, String sPhone, String sEmail, DateMidnight dtDob) {
			this.sName = sName;
			this.sSurname = sSurname;
			this.sStreet = sStreet;
			this.sCity = sCity;
			this.sZip = sZip;
			this.sState = sState;
			this.sPhone = sPhone;
			this.sEmail = sEmail;
			this.dtDob = dtDob;
		}
		
		public IpwsCdBike$IpwsCdBikePassenger(JSONObject o) {
			this.sName = JSONUtils.optStringNotNull(o, "sName");
			this.sSurname = JSONUtils.optStringNotNull(o, "sSurname");
			this.sStreet = JSONUtils.optStringNotNull(o, "sStreet");
			this.sCity = JSONUtils.optStringNotNull(o, "sCity");
			this.sZip = JSONUtils.optStringNotNull(o, "sZip");
			this.sState = JSONUtils.optStringNotNull(o, "sState");
			this.sPhone = JSONUtils.optStringNotNull(o, "sPhone");
			this.sEmail = JSONUtils.optStringNotNull(o, "sEmail");
			// The date of birth is parsed as a UTC date; createJSON turns it back with
			// convertDateToJSON.
			this.dtDob = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(o, "dtDob"));
		}

		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikePassenger> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikePassenger>() {
			public IpwsCdBike$IpwsCdBikePassenger create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikePassenger(in); }
			public IpwsCdBike$IpwsCdBikePassenger[] newArray(int size) { return new IpwsCdBike$IpwsCdBikePassenger[size]; }
		};
		public IpwsCdBike$IpwsCdBikePassenger(ApiDataIO$ApiDataInput in) {
			this.sName = in.readString();
			this.sSurname = in.readString();
			this.sStreet = in.readString();
			this.sCity = in.readString();
			this.sZip = in.readString();
			this.sState = in.readString();
			this.sPhone = in.readString();
			this.sEmail = in.readString();
			this.dtDob = in.readDateMidnight();
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(sName);
			out.write(sSurname);
			out.write(sStreet);
			out.write(sCity);
			out.write(sZip);
			out.write(sState);
			out.write(sPhone);
			out.write(sEmail);
			// dtDob is written last, matching readDateMidnight as the last read in the stream
			// constructor.
			out.write(dtDob);
		}
		
		/**
		 * Builds the JSON form with the same nine keys the JSON constructor reads, so a passenger
		 * keeps every key through a JSON round trip.
		 */
		public JSONObject createJSON() throws JSONException {
			JSONObject o = new JSONObject();
			
			o.put("sName", sName);
			o.put("sSurname", sSurname);
			o.put("sStreet", sStreet);
			o.put("sCity", sCity);
			o.put("sZip", sZip);
			o.put("sState", sState);
			o.put("sPhone", sPhone);
			o.put("sEmail", sEmail);
			o.put("dtDob", IpwsUtils.convertDateToJSON(dtDob));
			
			return o;
		}
		
		@Override
		public int hashCode() {
			// Starts at 17 and, for each field in turn, multiplies by 29 and adds that field's
			// hash from hashCodeCheckNull. The field order therefore changes the result, and the
			// fields must stay the same set that equals compares.
			int iRes = 17;
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(sName);
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(sSurname);
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(sStreet);
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(sCity);
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(sZip);
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(sState);
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(sPhone);
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(sEmail);
			iRes = (29 * iRes) + EqualsUtils.hashCodeCheckNull(dtDob);
			return iRes;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Null and any object of another class are not equal.
			if (o instanceof IpwsCdBike$IpwsCdBikePassenger == false) return false;
			
			final IpwsCdBike$IpwsCdBikePassenger oIpwsCdBikePassenger = (IpwsCdBike$IpwsCdBikePassenger)o;
			
			return EqualsUtils.equalsCheckNull(sName, oIpwsCdBikePassenger.sName)
					&& EqualsUtils.equalsCheckNull(sSurname, oIpwsCdBikePassenger.sSurname)
					&& EqualsUtils.equalsCheckNull(sStreet, oIpwsCdBikePassenger.sStreet)
					&& EqualsUtils.equalsCheckNull(sCity, oIpwsCdBikePassenger.sCity)
					&& EqualsUtils.equalsCheckNull(sZip, oIpwsCdBikePassenger.sZip)
					&& EqualsUtils.equalsCheckNull(sState, oIpwsCdBikePassenger.sState)
					&& EqualsUtils.equalsCheckNull(sPhone, oIpwsCdBikePassenger.sPhone)
					&& EqualsUtils.equalsCheckNull(sEmail, oIpwsCdBikePassenger.sEmail)
					&& EqualsUtils.equalsCheckNull(dtDob, oIpwsCdBikePassenger.dtDob);
		}
		
		/**
		 * True only when each of the eight strings is neither null nor empty (TextUtils.isEmpty
		 * checks both) and the birth date differs from MIN_VALUE_DATE_MIDNIGHT_UTC, which counts
		 * here as not filled in. A single blank field, for example sZip, makes the result false.
		 */
		public boolean isComplete(IpwsCommon$IIpwsContext oCtx) {
			return !TextUtils.isEmpty(sName) 
					&& !TextUtils.isEmpty(sSurname)
					&& !TextUtils.isEmpty(sStreet)
					&& !TextUtils.isEmpty(sCity)
					&& !TextUtils.isEmpty(sZip)
					&& !TextUtils.isEmpty(sState)
					&& !TextUtils.isEmpty(sPhone)
					&& !TextUtils.isEmpty(sEmail)
					&& !dtDob.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC);
		}
	}
