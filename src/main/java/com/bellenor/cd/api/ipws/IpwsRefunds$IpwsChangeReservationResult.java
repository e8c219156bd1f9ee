/*
 * Holds the server's answer to a reservation-change request: a direction, the passengers, the
 * class and, optionally, the connection parameters and connections for the outward and return
 * trips. IpwsProcessChangeReservationParam builds it from the "d" object of the JSON response. It
 * can also be read back from saved data. save writes the fields in exactly the order the input
 * constructor reads them. The four optional objects go through writeOpt and readOptObject, so a
 * null value survives the round trip.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsChangeReservationResult extends ApiBase$ApiParcelable {
   public static final ApiBase$ApiCreator<com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult> CREATOR = new ApiBase$ApiCreator<com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult>() {
      public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult create(ApiDataIO$ApiDataInput input) {
         return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult(input);
      }

      public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult[] newArray(int size) {
         return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult[size];
      }
   };
   public final int iDirection;
   public final ImmutableList<com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassengers;
   public final com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestClass oClass;
   public final com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams oThereConnectionParams;
   public final com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams oBackConnectionParams;
   public final IpwsBuyProcess$IpwsRepeatConnection oThereConnection;
   public final IpwsBuyProcess$IpwsRepeatConnection oBackConnection;

   public IpwsRefunds$IpwsChangeReservationResult(JSONObject object) throws JSONException {
      // optInt returns 0 when the key is missing, so a response with no direction yields direction
      // 0.
      this.iDirection = object.optInt("iDirection");
      ImmutableList.Builder<com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger> builder = new ImmutableList.Builder<com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger>();
      // Each element must be a JSON object, because getJSONObject throws JSONException for any
      // other element and that aborts the whole parse.
      JSONArray array = JSONUtils.optJSONArraytNotNull(object, "aoPassengers");

      for(int i = 0; i < array.length(); ++i) {
         builder.add(new IpwsBuyProcess$IpwsPriceRequestPassenger(array.getJSONObject(i)));
      }

      this.aoPassengers = builder.build();
      // The class is always built and never null, unlike the four trip fields that follow it. save
      // relies on this by writing it with write and not writeOpt.
      this.oClass = new IpwsBuyProcess$IpwsPriceRequestClass(JSONUtils.optJSONObjectNotNull(object, "oClass"));
      // isNull is true both for a missing key and for an explicit JSON null, so either case leaves
      // the field null. Only a present, non-null value is parsed.
      this.oThereConnectionParams = object.isNull("oThereConnectionParams")?null:new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams(JSONUtils.optJSONObjectNotNull(object, "oThereConnectionParams"));
      this.oBackConnectionParams = object.isNull("oBackConnectionParams")?null:new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams(JSONUtils.optJSONObjectNotNull(object, "oBackConnectionParams"));
      this.oThereConnection = object.isNull("oThereConnection")?null:new IpwsBuyProcess$IpwsRepeatConnection(JSONUtils.optJSONObjectNotNull(object, "oThereConnection"));
      this.oBackConnection = object.isNull("oBackConnection")?null:new IpwsBuyProcess$IpwsRepeatConnection(JSONUtils.optJSONObjectNotNull(object, "oBackConnection"));
   }

   /**
    * The read order must match save exactly: direction, passengers, class, then the four optional
    * objects.
    */
   public IpwsRefunds$IpwsChangeReservationResult(ApiDataIO$ApiDataInput input) {
      this.iDirection = input.readInt();
      this.aoPassengers = input.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
      this.oClass = (IpwsBuyProcess$IpwsPriceRequestClass)input.readObject(IpwsBuyProcess$IpwsPriceRequestClass.CREATOR);
      this.oThereConnectionParams = (com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams)input.readOptObject(com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams.CREATOR);
      this.oBackConnectionParams = (com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams)input.readOptObject(com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams.CREATOR);
      this.oThereConnection = (IpwsBuyProcess$IpwsRepeatConnection)input.readOptObject(IpwsBuyProcess$IpwsRepeatConnection.CREATOR);
      this.oBackConnection = (IpwsBuyProcess$IpwsRepeatConnection)input.readOptObject(IpwsBuyProcess$IpwsRepeatConnection.CREATOR);
   }

   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      output.write(this.iDirection);
      output.write(this.aoPassengers, flags);
      output.write(this.oClass, flags);
      output.writeOpt(this.oThereConnectionParams, flags);
      output.writeOpt(this.oBackConnectionParams, flags);
      output.writeOpt(this.oThereConnection, flags);
      output.writeOpt(this.oBackConnection, flags);
   }
}
