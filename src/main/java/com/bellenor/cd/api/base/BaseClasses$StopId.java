/*
 * Identifies a stop by a single long station key, which is both serialized and returned from
 * getId. Two instances are equal when their keys match, and the type and category are fixed for
 * every instance.
 */
package com.bellenor.cd.api.base;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class BaseClasses$StopId extends ApiBase$ApiParcelable implements BaseClasses$IStopId {
   private final long stationKey;
   public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
      @Override
      public BaseClasses$StopId create(ApiDataIO$ApiDataInput input) {
         return new BaseClasses$StopId(input);
      }

      public BaseClasses$StopId[] newArray(int size) {
         return new BaseClasses$StopId[size];
      }
   };

   public BaseClasses$StopId(long stationKey) {
      this.stationKey = stationKey;
   }

   public BaseClasses$StopId(ApiDataIO$ApiDataInput input) {
      this.stationKey = input.readLong();
   }

   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      output.write(this.stationKey);
   }

   @Override
   public long getStationKey() {
      return this.stationKey;
   }

   public int hashCode() {
      // The key's high and low 32-bit halves are folded together with XOR: key 5 hashes to 493 + 5
      // = 498.
      return 493 + (int)(this.stationKey ^ this.stationKey >>> 32);
   }

   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(!(o instanceof BaseClasses$StopId)) {
         return false;
      } else {
         BaseClasses$StopId other = (BaseClasses$StopId)o;
         return this.stationKey == other.stationKey;
      }
   }

   @Override
   public BaseClasses$PlaceIdType getType() {
      return BaseClasses$PlaceIdType.STOP_ID;
   }

   /**
    * Returns the same value as getStationKey, so the generic id and the station key never differ.
    */
   @Override
   public long getId() {
      return this.stationKey;
   }

   @Override
   public int getCategory() {
      // A fixed category shared by all stop identifiers, independent of the key.
      return 3;
   }
}
