/*
 * Immutable price-offer marker made of an int flag word and two warning texts. It can be parsed
 * from JSON, created locally for offline use, or round-tripped through the binary stream, and it
 * exposes a three-way type code. save and the stream constructor share the order int, string,
 * string.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsBasicPriceOffer extends ApiBase$ApiParcelable {
   public final int iFlags;
   public final String sIdsWarning;
   public final String sIdsWarningShort;
   public static final ApiBase$ApiCreator CREATOR;

   /**
    * Offline instances carry empty warnings and set only the bit of value 2. Example: true gives
    * iFlags 2 and false gives 0, and getType returns 0 for both because the bit of value 1 stays
    * clear.
    */
   public static IpwsBuyProcess$IpwsBasicPriceOffer createForOffline(boolean bAlsoZeroPriceText) {
      return new IpwsBuyProcess$IpwsBasicPriceOffer(bAlsoZeroPriceText?2:0, "", "");
   }

   /**
    * Package-private constructor, used here by createForOffline to skip JSON.
    */
   IpwsBuyProcess$IpwsBasicPriceOffer(int iFlags, String sIdsWarning, String sIdsWarningShort) {
      this.iFlags = iFlags;
      this.sIdsWarning = sIdsWarning;
      this.sIdsWarningShort = sIdsWarningShort;
   }

   public IpwsBuyProcess$IpwsBasicPriceOffer(JSONObject root) {
      this.iFlags = root.optInt("iFlags");
      this.sIdsWarning = JSONUtils.optStringNotNull(root, "sIdsWarning");
      this.sIdsWarningShort = JSONUtils.optStringNotNull(root, "sIdsWarningShort");
   }

   public IpwsBuyProcess$IpwsBasicPriceOffer(ApiDataIO$ApiDataInput in) {
      this.iFlags = in.readInt();
      this.sIdsWarning = in.readString();
      this.sIdsWarningShort = in.readString();
   }

   public void save(ApiDataIO$ApiDataOutput out, int flags) {
      out.write(this.iFlags);
      out.write(this.sIdsWarning);
      out.write(this.sIdsWarningShort);
   }

   public int getType(boolean bAllowOffline) {
      // A non-empty long warning wins and gives 1 whatever the flags are. Otherwise the result is
      // 2 when the bit of value 1 is set and 0 when it is clear. Example: iFlags 3 with no warning
      // gives 2, and iFlags 2 gives 0.
      return !TextUtils.isEmpty(this.sIdsWarning)?1:((this.iFlags & 1) == 0?0:2);
   }

   static {
      CREATOR = new ApiBase$ApiCreator() {
         public IpwsBuyProcess$IpwsBasicPriceOffer create(ApiDataIO$ApiDataInput in) {
           return new IpwsBuyProcess$IpwsBasicPriceOffer(in);
         }

         public IpwsBuyProcess$IpwsBasicPriceOffer[] newArray(int size) {
           return new IpwsBuyProcess$IpwsBasicPriceOffer[size];
         }
      };
   }
}
