/*
 * Price record made of an int price and optional discount info. It can be built directly, from
 * JSON, or from the binary stream, and save writes it back. The discount info may be null on every
 * path, and the stream uses an optional slot so that null survives a round trip.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsCAPriceData extends ApiBase$ApiParcelable {
   public final int iPriceHal;
   public final IpwsBuyProcess$IpwsDiscountsInfo oDiscountsInfo;
   public static final ApiBase$ApiCreator CREATOR;

   public IpwsBuyProcess$IpwsCAPriceData(int iPriceHal, IpwsBuyProcess$IpwsDiscountsInfo oDiscountsInfo) {
      this.iPriceHal = iPriceHal;
      this.oDiscountsInfo = oDiscountsInfo;
   }

   public IpwsBuyProcess$IpwsCAPriceData(JSONObject root) throws JSONException {
      this.iPriceHal = root.optInt("iPriceHal");
      // org.json isNull is true both for a missing key and for an explicit JSON null, and either
      // case leaves oDiscountsInfo null. Only a present, non-null value is parsed into the nested
      // object.
      this.oDiscountsInfo = root.isNull("oDiscountsInfo")?null:new IpwsBuyProcess$IpwsDiscountsInfo(JSONUtils.optJSONObjectNotNull(root, "oDiscountsInfo"));
   }

   public IpwsBuyProcess$IpwsCAPriceData(ApiDataIO$ApiDataInput in) {
      this.iPriceHal = in.readInt();
      // Reads the optional slot that save writes with writeOpt, so a null written there reads back
      // as null.
      this.oDiscountsInfo = (IpwsBuyProcess$IpwsDiscountsInfo)in.readOptObject(IpwsBuyProcess$IpwsDiscountsInfo.CREATOR);
   }

   public void save(ApiDataIO$ApiDataOutput out, int flags) {
      out.write(this.iPriceHal);
      // writeOpt is used because oDiscountsInfo may be null, and it must stay after the price
      // write to match the read order.
      out.writeOpt(this.oDiscountsInfo, flags);
   }

   static {
      CREATOR = new ApiBase$ApiCreator() {
         public IpwsBuyProcess$IpwsCAPriceData create(ApiDataIO$ApiDataInput in) {
           return new IpwsBuyProcess$IpwsCAPriceData(in);
         }

         public IpwsBuyProcess$IpwsCAPriceData[] newArray(int size) {
           return new IpwsBuyProcess$IpwsCAPriceData[size];
         }
      };
   }
}
