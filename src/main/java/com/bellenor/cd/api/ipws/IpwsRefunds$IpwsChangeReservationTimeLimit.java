/*
 * Holds three optional time bounds for a reservation change: a lower and an upper bound on
 * departure and an upper bound on arrival. A bound that is absent stays null. The JSON constructor
 * parses each bound from a string with IpwsUtils.convertJSONToDateTime. Saved data stores each
 * bound with writeOpt and reads it back with readOptDateTime in the same order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsChangeReservationTimeLimit extends ApiBase$ApiParcelable {
   public static final ApiBase$ApiCreator<com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationTimeLimit> CREATOR = new ApiBase$ApiCreator<com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationTimeLimit>() {
      public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationTimeLimit create(ApiDataIO$ApiDataInput input) {
         return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationTimeLimit(input);
      }

      public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationTimeLimit[] newArray(int size) {
         return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationTimeLimit[size];
      }
   };
   public final DateTime dtFromDepartLowerBound;
   public final DateTime dtFromDepartUpperBound;
   public final DateTime dtToArriveUpperBound;

   public IpwsRefunds$IpwsChangeReservationTimeLimit(JSONObject object) throws JSONException {
      // isNull covers both a missing key and JSON null, so getString runs only when a value is
      // present and the conversion only ever sees a real string.
      this.dtFromDepartLowerBound = object.isNull("dtFromDepartLowerBound")?null:IpwsUtils.convertJSONToDateTime(object.getString("dtFromDepartLowerBound"));
      this.dtFromDepartUpperBound = object.isNull("dtFromDepartUpperBound")?null:IpwsUtils.convertJSONToDateTime(object.getString("dtFromDepartUpperBound"));
      this.dtToArriveUpperBound = object.isNull("dtToArriveUpperBound")?null:IpwsUtils.convertJSONToDateTime(object.getString("dtToArriveUpperBound"));
   }

   public IpwsRefunds$IpwsChangeReservationTimeLimit(ApiDataIO$ApiDataInput input) {
      // The read order must match save: departure lower bound, departure upper bound, then arrival
      // upper bound.
      this.dtFromDepartLowerBound = input.readOptDateTime();
      this.dtFromDepartUpperBound = input.readOptDateTime();
      this.dtToArriveUpperBound = input.readOptDateTime();
   }

   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      output.writeOpt(this.dtFromDepartLowerBound);
      output.writeOpt(this.dtFromDepartUpperBound);
      output.writeOpt(this.dtToArriveUpperBound);
   }
}
