/*
 * Benefit record made of points used, a price value and a must-use flag. It can be parsed from
 * JSON, round-tripped through the binary stream, and turned back into JSON with the same three
 * keys. The stream order is int, int, boolean in both save and the stream constructor.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsBenefitData extends ApiBase$ApiParcelable {
   public final int iUsedPoints;
   public final int iPriceHal;
   public final boolean bMustUse;
   public static final ApiBase$ApiCreator CREATOR;

   public IpwsBuyProcess$IpwsBenefitData(JSONObject root) {
      // Missing keys become 0 or false through optInt and optBoolean.
      this.iUsedPoints = root.optInt("iUsedPoints");
      this.iPriceHal = root.optInt("iPriceHal");
      this.bMustUse = root.optBoolean("bMustUse");
   }

   public IpwsBuyProcess$IpwsBenefitData(ApiDataIO$ApiDataInput in) {
      this.iUsedPoints = in.readInt();
      this.iPriceHal = in.readInt();
      this.bMustUse = in.readBoolean();
   }

   /**
    * The write order matches the stream constructor; swapping the two int writes would quietly
    * exchange points and price on read.
    */
   public void save(ApiDataIO$ApiDataOutput out, int flags) {
      out.write(this.iUsedPoints);
      out.write(this.iPriceHal);
      out.write(this.bMustUse);
   }

   /**
    * Uses the same key names the JSON constructor reads, so passing this output back to that
    * constructor reproduces the same three values.
    */
   public JSONObject createJSON() throws JSONException {
      JSONObject root = new JSONObject();
      root.put("iUsedPoints", this.iUsedPoints);
      root.put("iPriceHal", this.iPriceHal);
      root.put("bMustUse", this.bMustUse);
      return root;
   }

   static {
      CREATOR = new ApiBase$ApiCreator() {
         public IpwsBuyProcess$IpwsBenefitData create(ApiDataIO$ApiDataInput in) {
           return new IpwsBuyProcess$IpwsBenefitData(in);
         }

         public IpwsBuyProcess$IpwsBenefitData[] newArray(int size) {
           return new IpwsBuyProcess$IpwsBenefitData[size];
         }
      };
   }
}
