/*
 * Bike result made of a list of price entries, a total price value and an error message. The JSON
 * constructor builds each list element through its own JSON constructor. The stream constructor
 * and save move the list, the int and the string in the same order. The list is immutable once
 * built.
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

public class IpwsBuyProcess$IpwsBikes extends ApiBase$ApiParcelable {
   public final ImmutableList<IpwsBuyProcess$IpwsTrainResPrice> aoResPrice;
   public final int iPriceHal;
   public final String sErrMessage;
   public static final ApiBase$ApiCreator CREATOR;

   public IpwsBuyProcess$IpwsBikes(JSONObject root) throws JSONException {
      ImmutableList.Builder aoResPriceBuilder = new ImmutableList.Builder();
      // Elements are read by index, and getJSONObject throws JSONException for any non-object
      // element, which this constructor passes on to the caller.
      JSONArray aoResPriceJson = JSONUtils.optJSONArraytNotNull(root, "aoResPrice");

      for(int i = 0; i < aoResPriceJson.length(); ++i) {
         aoResPriceBuilder.add(new IpwsBuyProcess$IpwsTrainResPrice(aoResPriceJson.getJSONObject(i)));
      }

      this.aoResPrice = aoResPriceBuilder.build();
      this.iPriceHal = root.optInt("iPriceHal");
      this.sErrMessage = JSONUtils.optStringNotNull(root, "sErrMessage");
   }

   public IpwsBuyProcess$IpwsBikes(ApiDataIO$ApiDataInput in) {
      // readImmutableList needs the element CREATOR to rebuild each price entry; the list must
      // come first because save writes it first.
      this.aoResPrice = in.readImmutableList(IpwsBuyProcess$IpwsTrainResPrice.CREATOR);
      this.iPriceHal = in.readInt();
      this.sErrMessage = in.readString();
   }

   public void save(ApiDataIO$ApiDataOutput out, int flags) {
      // flags is forwarded so the nested elements receive the same write flags.
      out.write(this.aoResPrice, flags);
      out.write(this.iPriceHal);
      out.write(this.sErrMessage);
   }

   static {
      CREATOR = new ApiBase$ApiCreator() {
         public IpwsBuyProcess$IpwsBikes create(ApiDataIO$ApiDataInput in) {
           return new IpwsBuyProcess$IpwsBikes(in);
         }

         public IpwsBuyProcess$IpwsBikes[] newArray(int size) {
           return new IpwsBuyProcess$IpwsBikes[size];
         }
      };
   }
}
