/*
 * Holds a booking as sent to the server: the chosen item ids, the passenger, the pickup and return
 * place ids, the rental period, a note and further fields. It is built from values or from JSON,
 * written to the stream by save, and turned back into JSON by createJSON with the same keys the
 * JSON constructor reads. Date-times go through convertDateTimeToJSON, while dtIkDob goes through
 * convertDateToJSON, matching how each is parsed.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeRequest extends ApiBase$ApiParcelable {
		public final ImmutableList<Integer> aiItemIds;
		public final IpwsCdBike$IpwsCdBikePassenger oPassenger;
		public final int iRentalId;
		public final int iReturnRentalId;
		public final DateTime dtFrom;
		public final DateTime dtTo;
		public final String sNote;
		public final String sIkNumber;
		public final DateMidnight dtIkDob;
		public final String sTicketNumber;
		
		public IpwsCdBike$IpwsCdBikeRequest(ImmutableList<Integer> aiItemIds, IpwsCdBike$IpwsCdBikePassenger oPassenger, int iRentalId, int iReturnRentalId, DateTime dtFrom, DateTime dtTo, String sNote, String sIkNumber, DateMidnight dtIkDob, String sTicketNumber) {
			this.aiItemIds = aiItemIds;
			this.oPassenger = oPassenger;
			this.iRentalId = iRentalId;
			this.iReturnRentalId = iReturnRentalId;
			this.dtFrom = dtFrom;
			this.dtTo = dtTo;
			this.sNote = sNote;
			this.sIkNumber = sIkNumber;
			this.dtIkDob = dtIkDob;
			this.sTicketNumber = sTicketNumber;
		}
		
		public IpwsCdBike$IpwsCdBikeRequest(JSONObject o) throws JSONException {
			ImmutableList.Builder<Integer> lb = new ImmutableList.Builder<Integer>();
			JSONArray aiItemIds = JSONUtils.optJSONArraytNotNull(o, "aiItemIds");
			// getInt throws JSONException when an entry is not a number, so one bad id rejects the
			// whole request.
			for (int i = 0; i < aiItemIds.length(); i++) lb.add(aiItemIds.getInt(i));
			this.aiItemIds = lb.build();
			
			this.oPassenger = new IpwsCdBike$IpwsCdBikePassenger(JSONUtils.optJSONObjectNotNull(o, "oPassenger"));
			this.iRentalId = o.optInt("iRentalId");
			// iReturnRentalId is a place id separate from iRentalId;
			// IpwsCdBikeRentalSuggestion.isReturnablePlaceIdPossible takes such an id.
			this.iReturnRentalId = o.optInt("iReturnRentalId");
			this.dtFrom = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtFrom"));
			this.dtTo = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtTo"));
			this.sNote = JSONUtils.optStringNotNull(o, "sNote");
			this.sIkNumber = JSONUtils.optStringNotNull(o, "sIkNumber");
			this.dtIkDob = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(o, "dtIkDob"));
			this.sTicketNumber = JSONUtils.optStringNotNull(o, "sTicketNumber");
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRequest> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRequest>() {
			public IpwsCdBike$IpwsCdBikeRequest create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeRequest(in); }
			public IpwsCdBike$IpwsCdBikeRequest[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeRequest[size]; }
		};
		public IpwsCdBike$IpwsCdBikeRequest(ApiDataIO$ApiDataInput in) {
			// Item ids use the readIntegers and writeIntegers pair and stay first in both this
			// constructor and save.
			this.aiItemIds = in.readIntegers();
			this.oPassenger = in.readObject(IpwsCdBike$IpwsCdBikePassenger.CREATOR);
			this.iRentalId = in.readInt();
			this.iReturnRentalId = in.readInt();
			this.dtFrom = in.readDateTime();
			this.dtTo = in.readDateTime();
			this.sNote = in.readString();
			this.sIkNumber = in.readString();
			this.dtIkDob = in.readDateMidnight();
			this.sTicketNumber = in.readString();
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.writeIntegers(aiItemIds);
			// The passenger is written as a required object and read back with readObject, not the
			// optional form.
			out.write(oPassenger, iFlags);
			out.write(iRentalId);
			out.write(iReturnRentalId);
			out.write(dtFrom);
			out.write(dtTo);
			out.write(sNote);
			out.write(sIkNumber);
			out.write(dtIkDob);
			out.write(sTicketNumber);
		}
		
		public JSONObject createJSON() throws JSONException {
			JSONObject o = new JSONObject();
			
			JSONArray a = new JSONArray();
			// Ids are copied in list order into a JSON array of numbers.
			for (int i : aiItemIds) a.put(i);
			o.put("aiItemIds", a);
			
			// oPassenger must be non-null here, since its own createJSON is called.
			o.put("oPassenger", oPassenger.createJSON());
			o.put("iRentalId", iRentalId);
			o.put("iReturnRentalId", iReturnRentalId);
			o.put("dtFrom", IpwsUtils.convertDateTimeToJSON(dtFrom));
			o.put("dtTo", IpwsUtils.convertDateTimeToJSON(dtTo));
			o.put("sNote", sNote);
			o.put("sIkNumber", sIkNumber);
			o.put("dtIkDob", IpwsUtils.convertDateToJSON(dtIkDob));
			o.put("sTicketNumber", sTicketNumber);
			
			return o;
		}
	}
