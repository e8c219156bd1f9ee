/*
 * Holds a request to refund a changed reservation: a transaction code, the chosen refund payment,
 * the direction and the text for a modal. It is written to saved data by save and read back by the
 * input constructor, both using the same field order. createJSON builds the request body that
 * IpwsProcessChangeReservationParam posts to the "ChangeReservation" subpath. The fields cannot be
 * set after construction, so a payment or a direction is applied by copying the object with
 * cloneWtPayment or cloneWtDirection.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsChangeReservationRefund extends ApiBase$ApiParcelable implements com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundDataWtPayment {
   public static final ApiBase$ApiCreator<com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund> CREATOR = new ApiBase$ApiCreator<com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund>() {
      public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund create(ApiDataIO$ApiDataInput input) {
         return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund(input);
      }

      public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund[] newArray(int size) {
         return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund[size];
      }
   };
   private String sTransCode;
   private int iRefundPayment;
   /**
    * Package-private so that IpwsChangeReservationSetup.calculateOAmount can read it and look up
    * the amount for this direction.
    */
   int iDirection;
   public final String sModalInfo;

   /**
    * Payment and direction both start at -1 and are filled in later through the clone methods.
    */
   public IpwsRefunds$IpwsChangeReservationRefund(String sTransCode, String sModalInfo) {
      this(sTransCode, -1, -1, sModalInfo);
   }

   private IpwsRefunds$IpwsChangeReservationRefund(String sTransCode, int iRefundPayment, int iDirection, String sModalInfo) {
      this.sTransCode = sTransCode;
      this.iRefundPayment = iRefundPayment;
      this.iDirection = iDirection;
      this.sModalInfo = sModalInfo;
   }

   public IpwsRefunds$IpwsChangeReservationRefund(ApiDataIO$ApiDataInput input) {
      // Saved data from app version code 117 or lower is rejected with ApiIncompatibleDataVersion
      // and not read. Newer data is read in the same order that save writes it.
      if(input.getDataAppVersionCode() <= 117) {
         throw new ApiBase$ApiIncompatibleDataVersion();
      } else {
         this.sTransCode = input.readString();
         this.iRefundPayment = input.readInt();
         this.iDirection = input.readInt();
         this.sModalInfo = input.readString();
      }
   }

   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      output.write(this.sTransCode);
      output.write(this.iRefundPayment);
      output.write(this.iDirection);
      output.write(this.sModalInfo);
   }

   /**
    * sModalInfo is not sent, so the body holds only the transaction code, the payment and the
    * direction.
    */
   public JSONObject createJSON() throws JSONException {
      JSONObject object = new JSONObject();
      object.put("sTransCode", this.sTransCode);
      object.put("iRefundPayment", this.iRefundPayment);
      object.put("iDirection", this.iDirection);
      return object;
   }

   /**
    * Refund type 2, the type IpwsRefundSetup.tryCreateFromJson maps to IpwsChangeReservationSetup.
    */
   public int getIRefundType() {
      return 2;
   }

   public String getUrlSubpath() {
      return "ChangeReservation";
   }

   public String getJsonPropName() {
      return "oChangeReservationRefund";
   }

   public int getIRefundReason() {
      return -1;
   }

   public String getSModalInfo() {
      return this.sModalInfo;
   }

   /**
    * Builds a new instance with only the payment changed, so the original stays as it was and can
    * still be used.
    */
   public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund cloneWtPayment(int refundPayment) {
      return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund(this.sTransCode, refundPayment, this.iDirection, this.sModalInfo);
   }

   public com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund cloneWtDirection(int direction) {
      return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund(this.sTransCode, this.iRefundPayment, direction, this.sModalInfo);
   }
}
