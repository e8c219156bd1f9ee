/*
 * Describes how a reservation change can be refunded. On top of the base refund setup it holds one
 * entry per travel direction, one payment setup and the text for a modal. It is parsed from JSON
 * or read from saved data. save writes the base fields first and then this class's fields,
 * matching the order the input constructor reads them. calculateOAmount uses the direction stored
 * in a refund request to pick the matching entry and returns that entry's amount.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsChangeReservationSetup extends IpwsRefunds$IpwsRefundSetup implements IpwsRefunds$IIpwsRefundSetupWtPayment {
   public static final ApiBase$ApiCreator<IpwsRefunds$IpwsChangeReservationSetup> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsChangeReservationSetup>() {
      public IpwsRefunds$IpwsChangeReservationSetup create(ApiDataIO$ApiDataInput input) {
         return new IpwsRefunds$IpwsChangeReservationSetup(input);
      }

      public IpwsRefunds$IpwsChangeReservationSetup[] newArray(int size) {
         return new IpwsRefunds$IpwsChangeReservationSetup[size];
      }
   };
   public final ImmutableList<IpwsRefunds$IpwsChangeReservationDirection> aoDirection;
   /**
    * Unlike the other fields this one is not final, so it can be replaced after construction.
    */
   public IpwsRefunds$IpwsRefundPaymentSetup oPaymentSetup;
   public final String sModalInfo;

   public IpwsRefunds$IpwsChangeReservationSetup(JSONObject object) throws JSONException {
      super(object);
      ImmutableList.Builder<IpwsRefunds$IpwsChangeReservationDirection> builder = new ImmutableList.Builder<IpwsRefunds$IpwsChangeReservationDirection>();
      JSONArray array = JSONUtils.optJSONArraytNotNull(object, "aoDirection");

      for(int i = 0; i < array.length(); ++i) {
         builder.add(new IpwsRefunds$IpwsChangeReservationDirection(array.getJSONObject(i)));
      }

      this.aoDirection = builder.build();
      this.oPaymentSetup = new IpwsRefunds$IpwsRefundPaymentSetup(JSONUtils.optJSONObjectNotNull(object, "oPaymentSetup"));
      this.sModalInfo = JSONUtils.optStringNotNull(object, "sModalInfo");
   }

   public IpwsRefunds$IpwsChangeReservationSetup(ApiDataIO$ApiDataInput input) {
      super(input);
      // super has already read the base fields before this check, so data from app version code
      // 117 or lower fails only after that base read.
      if(input.getDataAppVersionCode() <= 117) {
         throw new ApiBase$ApiIncompatibleDataVersion();
      } else {
         this.aoDirection = input.readImmutableList(IpwsRefunds$IpwsChangeReservationDirection.CREATOR);
         this.oPaymentSetup = (IpwsRefunds$IpwsRefundPaymentSetup)input.readObject(IpwsRefunds$IpwsRefundPaymentSetup.CREATOR);
         this.sModalInfo = input.readString();
      }
   }

   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      super.save(output, flags);
      output.write(this.aoDirection, flags);
      output.write(this.oPaymentSetup, flags);
      output.write(this.sModalInfo);
   }

   /**
    * refundPayment is ignored, so every payment value gets the same single setup.
    */
   public IpwsRefunds$IpwsRefundPaymentSetup getOPaymentSetup(int refundPayment) {
      return this.oPaymentSetup;
   }

   public IpwsRefunds$IpwsRefundAmount calculateOAmount(IpwsRefunds$IIpwsRefundDataWtPayment refundData) {
      // refundData must be an IpwsChangeReservationRefund, or the cast throws ClassCastException.
      // Its direction must also match an entry. For example, direction -1 from the public refund
      // constructor finds nothing, tryFindDir returns null, and reading oAmount throws
      // NullPointerException.
      return this.tryFindDir(((com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund)refundData).iDirection).oAmount;
   }

   /**
    * Does a linear search and returns the first entry whose direction equals the argument. It
    * returns null when there is no match or when the list is empty.
    */
   public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationDirection tryFindDir(int direction) {
      Iterator<IpwsRefunds$IpwsChangeReservationDirection> iterator = this.aoDirection.iterator();

      com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationDirection item;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         item = iterator.next();
      } while(item.iDirection != direction);

      return item;
   }
}
