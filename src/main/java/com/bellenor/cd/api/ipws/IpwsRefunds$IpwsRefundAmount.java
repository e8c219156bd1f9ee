/*
 * Holds a refund's amounts in two units, Hal and LP. For each unit it keeps the actual refund, the
 * possible refund and the deduction, along with two flags: the ticket was free, and part of the
 * ticket gets no refund. An amount is built directly, from JSON or from saved data. save always
 * writes all eight values, while the input constructor reads the last four only from data newer
 * than app version code 191. createJSON leaves out the part-ticket flag, so that flag does not
 * survive a JSON round trip.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsRefundAmount extends ApiBase$ApiParcelable {
   public static final ApiBase$ApiCreator<IpwsRefunds$IpwsRefundAmount> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsRefundAmount>() {
      public IpwsRefunds$IpwsRefundAmount create(ApiDataIO$ApiDataInput input) {
         return new IpwsRefunds$IpwsRefundAmount(input);
      }

      public IpwsRefunds$IpwsRefundAmount[] newArray(int size) {
         return new IpwsRefunds$IpwsRefundAmount[size];
      }
   };
   /**
    * A shared all-zero amount, for which anyHal and anyLP both return false.
    */
   public static final IpwsRefunds$IpwsRefundAmount DEFAULT = new IpwsRefunds$IpwsRefundAmount(0, 0, false, false, 0, 0, 0, 0);
   public final int iRefundHal;
   public final int iRefundLP;
   public final boolean bWasFree;
   public final boolean bPartTicketNoRefund;
   public final int iPossibleRefundHal;
   public final int iDeductionHal;
   public final int iPossibleRefundLP;
   public final int iDeductionLP;

   public IpwsRefunds$IpwsRefundAmount(int refundHal, int refundLP, boolean wasFree, boolean partTicketNoRefund, int possibleRefundHal, int deductionHal, int possibleRefundLP, int deductionLP) {
      this.iRefundHal = refundHal;
      this.iRefundLP = refundLP;
      this.bWasFree = wasFree;
      this.bPartTicketNoRefund = partTicketNoRefund;
      this.iPossibleRefundHal = possibleRefundHal;
      this.iDeductionHal = deductionHal;
      this.iPossibleRefundLP = possibleRefundLP;
      this.iDeductionLP = deductionLP;
   }

   /**
    * optInt and optBoolean give 0 and false for missing keys, so a partial JSON object yields
    * zeros and not an exception.
    */
   public IpwsRefunds$IpwsRefundAmount(JSONObject object) {
      this.iRefundHal = object.optInt("iRefundHal");
      this.iRefundLP = object.optInt("iRefundLP");
      this.bWasFree = object.optBoolean("bWasFree");
      // This flag is never read from JSON, so it can be true only when set through the direct
      // constructor or read back from saved data.
      this.bPartTicketNoRefund = false;
      this.iPossibleRefundHal = object.optInt("iPossibleRefundHal");
      this.iDeductionHal = object.optInt("iDeductionHal");
      this.iPossibleRefundLP = object.optInt("iPossibleRefundLP");
      this.iDeductionLP = object.optInt("iDeductionLP");
   }

   public IpwsRefunds$IpwsRefundAmount(ApiDataIO$ApiDataInput input) {
      this.iRefundHal = input.readInt();
      this.iRefundLP = input.readInt();
      this.bWasFree = input.readBoolean();
      this.bPartTicketNoRefund = input.readBoolean();
      // older saved data has no possible-refund / deduction values
      if (input.getDataAppVersionCode() <= 191) {
         this.iPossibleRefundHal = 0;
         this.iDeductionHal = 0;
         this.iPossibleRefundLP = 0;
         this.iDeductionLP = 0;
      } else {
         this.iPossibleRefundHal = input.readInt();
         this.iDeductionHal = input.readInt();
         this.iPossibleRefundLP = input.readInt();
         this.iDeductionLP = input.readInt();
      }
   }

   /**
    * The write order must match the read order of the input constructor, and all eight values are
    * always written.
    */
   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      output.write(this.iRefundHal);
      output.write(this.iRefundLP);
      output.write(this.bWasFree);
      output.write(this.bPartTicketNoRefund);
      output.write(this.iPossibleRefundHal);
      output.write(this.iDeductionHal);
      output.write(this.iPossibleRefundLP);
      output.write(this.iDeductionLP);
   }

   /**
    * bPartTicketNoRefund is left out, so parsing this JSON back yields false for that flag.
    */
   public JSONObject createJSON() throws JSONException {
      JSONObject object = new JSONObject();
      object.put("iRefundHal", this.iRefundHal);
      object.put("iRefundLP", this.iRefundLP);
      object.put("bWasFree", this.bWasFree);
      object.put("iPossibleRefundHal", this.iPossibleRefundHal);
      object.put("iDeductionHal", this.iDeductionHal);
      object.put("iPossibleRefundLP", this.iPossibleRefundLP);
      object.put("iDeductionLP", this.iDeductionLP);
      return object;
   }

   /**
    * The test is strictly greater than zero, so a zero or negative refund counts as none. For
    * example, DEFAULT returns false.
    */
   public boolean anyHal() {
      return this.iRefundHal > 0;
   }

   public boolean anyLP() {
      return this.iRefundLP > 0;
   }

}
