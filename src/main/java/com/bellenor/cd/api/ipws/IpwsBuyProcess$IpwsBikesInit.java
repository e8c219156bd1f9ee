/*
 * Initial bike data made of two lists of per-train entries (there and back), a bike count, a
 * maximum and a price value. The data is built directly, from JSON, or from the binary stream, and
 * save writes it back. The JSON path fills both lists with the same loop shape. The stream layout
 * is both lists (there first), then three ints, and the stream constructor and save must keep that
 * order.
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

public class IpwsBuyProcess$IpwsBikesInit extends ApiBase$ApiParcelable {
   public final ImmutableList<IpwsBuyProcess$IpwsTrainBikeResInitInfo> aoThere;
   public final ImmutableList<IpwsBuyProcess$IpwsTrainBikeResInitInfo> aoBack;
   public final int iNumBikes;
   public final int iMaxBikes;
   public final int iPriceHal;
   public static final ApiBase$ApiCreator CREATOR;

   /**
    * The lists are stored as passed, with no copy made here.
    */
   public IpwsBuyProcess$IpwsBikesInit(ImmutableList aoThere, ImmutableList aoBack, int iNumBikes, int iMaxBikes, int iPriceHal) {
      this.aoThere = aoThere;
      this.aoBack = aoBack;
      this.iNumBikes = iNumBikes;
      this.iMaxBikes = iMaxBikes;
      this.iPriceHal = iPriceHal;
   }

   public IpwsBuyProcess$IpwsBikesInit(JSONObject root) throws JSONException {
      ImmutableList.Builder trainsBuilder = new ImmutableList.Builder();
      JSONArray trainsJson = JSONUtils.optJSONArraytNotNull(root, "aoThere");

      // One index variable serves both loops, and each loop resets it to 0.
      int i;
      for(i = 0; i < trainsJson.length(); ++i) {
         trainsBuilder.add(new IpwsBuyProcess$IpwsTrainBikeResInitInfo(trainsJson.getJSONObject(i)));
      }

      this.aoThere = trainsBuilder.build();
      // A fresh builder is required: a Guava builder keeps its elements after build, so reusing
      // the first one would copy every outbound entry into aoBack.
      trainsBuilder = new ImmutableList.Builder();
      trainsJson = JSONUtils.optJSONArraytNotNull(root, "aoBack");

      for(i = 0; i < trainsJson.length(); ++i) {
         trainsBuilder.add(new IpwsBuyProcess$IpwsTrainBikeResInitInfo(trainsJson.getJSONObject(i)));
      }

      this.aoBack = trainsBuilder.build();
      // These ints default to 0 when their keys are absent.
      this.iNumBikes = root.optInt("iNumBikes");
      this.iMaxBikes = root.optInt("iMaxBikes");
      this.iPriceHal = root.optInt("iPriceHal");
   }

   public IpwsBuyProcess$IpwsBikesInit(ApiDataIO$ApiDataInput in) {
      // Both lists share the element type, so one creator reads both, and they are read in the
      // same order save writes them.
      ApiBase$ApiCreator cr = IpwsBuyProcess$IpwsTrainBikeResInitInfo.CREATOR;
      this.aoThere = in.readImmutableList(cr);
      this.aoBack = in.readImmutableList(cr);
      this.iNumBikes = in.readInt();
      this.iMaxBikes = in.readInt();
      this.iPriceHal = in.readInt();
   }

   /**
    * The list writes must precede the int writes to match the stream constructor.
    */
   public void save(ApiDataIO$ApiDataOutput out, int flags) {
      out.write(this.aoThere, flags);
      out.write(this.aoBack, flags);
      out.write(this.iNumBikes);
      out.write(this.iMaxBikes);
      out.write(this.iPriceHal);
   }

   static {
      CREATOR = new ApiBase$ApiCreator() {
         public IpwsBuyProcess$IpwsBikesInit create(ApiDataIO$ApiDataInput in) {
           return new IpwsBuyProcess$IpwsBikesInit(in);
         }

         public IpwsBuyProcess$IpwsBikesInit[] newArray(int size) {
           return new IpwsBuyProcess$IpwsBikesInit[size];
         }
      };
   }
}
