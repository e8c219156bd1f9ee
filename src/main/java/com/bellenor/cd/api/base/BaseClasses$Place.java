/*
 * Stores a place's identifier, base name, location, country, region, flags and tariff zone, and
 * serializes them through ApiDataIO. The reading constructor fills in defaults for fields that
 * older data versions lack. getFullName joins base name, country and region into one display
 * string, computing it on first use and caching it per instance.
 */
package com.bellenor.cd.api.base;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

public class BaseClasses$Place extends ApiBase$ApiParcelable implements BaseClasses$IPlace {
   private final BaseClasses$IPlaceId placeId;
   private final String baseName;
   private final LocPoint locPoint;
   private final String country;
   private final String region;
   private final int tariffZone;
   private final int placeFlags;
   /**
    * Lazily filled cache for getFullName. It is not serialized, so a place read from input
    * rebuilds it on first call.
    */
   private String nameFull;
   public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
      @Override
      public BaseClasses$Place create(ApiDataIO$ApiDataInput input) {
         return new BaseClasses$Place(input);
      }

      public BaseClasses$Place[] newArray(int size) {
         return new BaseClasses$Place[size];
      }
   };

   public BaseClasses$Place(BaseClasses$IPlaceId placeId, String baseName, LocPoint locPoint, String country, String region, int placeFlags, int tariffZone) {
      this.placeId = placeId;
      this.baseName = baseName;
      this.locPoint = locPoint;
      this.country = country;
      this.region = region;
      this.placeFlags = placeFlags;
      this.tariffZone = tariffZone;
   }

   public BaseClasses$Place(ApiDataIO$ApiDataInput input) {
      // The identifier is read along with its type name, because the field can hold any
      // BaseClasses$IPlaceId implementation.
      this.placeId = (BaseClasses$IPlaceId)input.readParcelableWithName();
      this.baseName = input.readString();
      this.locPoint = (LocPoint)input.readObject(LocPoint.CREATOR);
      // Data at version 165 or earlier has no country, region or flags. These default to empty
      // strings and 0, which gives a full name equal to the base name.
      if(input.getDataAppVersionCode() <= 165) {
         this.country = "";
         this.region = "";
         this.placeFlags = 0;
      } else {
         this.country = input.readString();
         this.region = input.readString();
         this.placeFlags = input.readInt();
      }

      // The tariff zone is read only for data versions above 300 and is 0 otherwise. save always
      // writes every field, which matches this read path only for versions above 300.
      this.tariffZone = input.getDataAppVersionCode() > 300?input.readInt():0;
   }

   public void save(ApiDataIO$ApiDataOutput output, int flags) {
      output.writeWithName(this.placeId, flags);
      output.write(this.baseName);
      output.write(this.locPoint, flags);
      output.write(this.country);
      output.write(this.region);
      output.write(this.placeFlags);
      output.write(this.tariffZone);
   }

   @Override
   public BaseClasses$IPlaceId getPlaceId() {
      return this.placeId;
   }

   @Override
   public String getBaseName(TaskInterfaces$ITaskContext context) {
      return this.baseName;
   }

   @Override
   public LocPoint getLocPoint(LocPoint point) {
      return this.locPoint;
   }

   @Override
   public boolean canDisplayName() {
      return !TextUtils.isEmpty(this.baseName);
   }

   @Override
   public String getCountry() {
      return this.country;
   }

   @Override
   public String getRegion() {
      return this.region;
   }

   @Override
   public int getPlaceFlags() {
      return this.placeFlags;
   }

   @Override
   public int getTariffZone() {
      return this.tariffZone;
   }

   @Override
   public String getFullName(TaskInterfaces$ITaskContext context) {
      // Computed once. Because every input field is final, the cached value cannot go stale.
      if(this.nameFull == null) {
         this.nameFull = generatePlaceFullName(this.baseName, this.country, this.region, this.placeFlags);
      }

      return this.nameFull;
   }

   /**
    * Examples: ("Brno", "CZ", "JM", 1) gives "Brno; CZ, JM"; ("Brno", "", "JM", 1) gives "Brno;
    * JM"; ("Brno", "CZ", "JM", 0) gives "Brno; CZ". The separator before the region is a comma
    * only when a country is already present.
    */
   public static String generatePlaceFullName(String baseName, String country, String region, int placeFlags) {
      String nameWithCountry;
      String result;
      boolean hasCountry;
      if(!TextUtils.isEmpty(country)) {
         nameWithCountry = baseName + "; " + country;
         hasCountry = true;
      } else {
         hasCountry = false;
         nameWithCountry = baseName;
      }

      // region is appended only when flag bit 0 is set
      if(TextUtils.isEmpty(region) || (placeFlags & 1) == 0) {
         result = nameWithCountry;
      } else {
         result = nameWithCountry + (hasCountry?", ":"; ") + region;
      }

      return result;
   }
}
