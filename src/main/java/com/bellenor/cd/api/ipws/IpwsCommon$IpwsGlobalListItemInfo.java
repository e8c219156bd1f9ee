/*
 * Place from an IPWS global list, identified by a numeric list ID and a name, plus country,
 * region, place flags and tariff zone. It serves as both the place and its own place ID. It can be
 * made from JSON, from another IPlace, or from saved data, and older saved data gets defaults for
 * the fields it lacks. The display name is built lazily from the stored fields and cached.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.base.BaseClasses$IPlaceId;
import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.cd.api.base.BaseClasses$PlaceIdType;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsCommon$IpwsGlobalListItemInfo extends ApiBase$ApiParcelable implements BaseClasses$IPlaceId, BaseClasses$IPlace {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsCommon$IpwsGlobalListItemInfo create(ApiDataIO$ApiDataInput input) {
			return new IpwsCommon$IpwsGlobalListItemInfo(input);
		}
		
		public IpwsCommon$IpwsGlobalListItemInfo[] newArray(int size) {
			return new IpwsCommon$IpwsGlobalListItemInfo[size];
		}
	};
	
	
	private final int iListID;
	
	private final String sName;
	private final String country;
	private final String region;
	private final int placeFlags;
	private final int tariffZone;

	/**
	 * Lazily built full name, cached by getFullName. It is left out of save, hashCode and equals.
	 */
	private String name;


	/**
	 * Any other IPlace gets its category reused as the list ID, so that ID maps back to the same
	 * category in getCategory. For example, category 2 gives iListID 2, and 2 % 1000 returns 2
	 * again.
	 */
	public static IpwsCommon$IpwsGlobalListItemInfo createFromPlace(TaskInterfaces$ITaskContext ctx, BaseClasses$IPlace place) {
		if(place instanceof IpwsCommon$IpwsGlobalListItemInfo) {
			return (IpwsCommon$IpwsGlobalListItemInfo)place;
		} else {
			return new IpwsCommon$IpwsGlobalListItemInfo(convertPlaceIdCategoryToIpwsListId(place.getPlaceId().getCategory()),
					place.getBaseName(ctx), place.getCountry(), place.getRegion(), place.getPlaceFlags(), place.getTariffZone());
		}
	}
	
	/**
	 * Bit 1 of placeFlags is always set and bit 0 mirrors "bNeedsRegion", so the flags come out as
	 * 3 when it is true and 2 otherwise. The name and list ID come from the nested "oItem" object.
	 */
	public static IpwsCommon$IpwsGlobalListItemInfo createFromExt(final JSONObject jObj) {
		final JSONObject jItem = JSONUtils.optJSONObjectNotNull(jObj, "oItem");
		
		return new IpwsCommon$IpwsGlobalListItemInfo(jItem, JSONUtils.optStringNotNull(jObj, "sCountry"),
				JSONUtils.optStringNotNull(jObj, "sRegion"), (jObj.optBoolean("bNeedsRegion") ? 1 : 0) | 2,
				jObj.optInt("iTariffZone", 0));
	}
	
	public IpwsCommon$IpwsGlobalListItemInfo(int iListID, String sName, String country, String region, int placeFlags, int tariffZone) {
		this.iListID = iListID;
		this.sName = sName;
		this.country = country;
		this.region = region;
		this.placeFlags = placeFlags;
		this.tariffZone = tariffZone;
	}
	
	public IpwsCommon$IpwsGlobalListItemInfo(JSONObject jObj) {
		// An item made from bare JSON has empty country and region and zero flags and tariff zone.
		this(jObj, "", "", 0, 0);
	}
	
	public IpwsCommon$IpwsGlobalListItemInfo(JSONObject jObj, String country, String region, int placeFlags, int tariffZone) {
		this.iListID = jObj.optInt("iListID");
		this.sName = JSONUtils.optStringNotNull(jObj, "sName");
		this.country = country;
		this.region = region;
		this.placeFlags = placeFlags;
		this.tariffZone = tariffZone;
	}
	
	/**
	 * Fields are gated by the version of the app that wrote the data. Versions up to 165 lack
	 * country, region and flags, and only versions above 300 include the tariff zone. For example,
	 * data from version 200 reads the first three but sets tariffZone to 0.
	 */
	public IpwsCommon$IpwsGlobalListItemInfo(ApiDataIO$ApiDataInput input) {
		this.iListID = input.readInt();
		this.sName = input.readString();
		
		if(input.getDataAppVersionCode() <= 165) {
			this.country = "";
			this.region = "";
			this.placeFlags = 0;
		} else {
			this.country = input.readString();
			this.region = input.readString();
			this.placeFlags = input.readInt();
		}
		
		this.tariffZone = input.getDataAppVersionCode() > 300 ? input.readInt() : 0;
	}

	/**
	 * This always writes the newest layout, which the version checks in the input constructor
	 * expect.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags) {
		output.write(iListID);
		output.write(sName);
		output.write(country);
		output.write(region);
		output.write(placeFlags);
		output.write(tariffZone);
	}
	
	/**
	 * The JSON sent back carries the full generated name, not the base sName.
	 */
	public JSONObject createJSON() throws JSONException {
		JSONObject info = new JSONObject();
		info.put("iListID", iListID);
		info.put("sName", getFullName());
		return info;
	}

	/**
	 * The cached name is derived from the other fields, so it is left out here, and equals
	 * compares exactly the same six fields.
	 */
	@Override
	public int hashCode() {
		int hash = 17;
		hash = 29 * hash + iListID;
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(sName);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(country);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(region);
		hash = 29 * hash + placeFlags;
		hash = 29 * hash + tariffZone;
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IpwsCommon$IpwsGlobalListItemInfo)) return false;
		IpwsCommon$IpwsGlobalListItemInfo otherItem = (IpwsCommon$IpwsGlobalListItemInfo)o;
		
		return iListID == otherItem.iListID
				&& EqualsUtils.equalsCheckNull(sName, otherItem.sName) 
				&& EqualsUtils.equalsCheckNull(country, otherItem.country)
				&& EqualsUtils.equalsCheckNull(region, otherItem.region)
				&& placeFlags == otherItem.placeFlags
				&& tariffZone == otherItem.tariffZone;
	}

	
	public BaseClasses$PlaceIdType getType() {
		return BaseClasses$PlaceIdType.GLOBAL_LIST_ITEM;
	}
	
	/**
	 * For example, iListID 5009 leaves a remainder of 9 and gives category 3, while 12001 gives 1.
	 * A negative ID leaves a negative remainder and so falls to category 0.
	 */
	@Override
	public int getCategory() {
		// the last three digits of the list ID tell the kind of place
		switch(iListID % 1000) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
		case 9:
			return 3;
		default:
			return 0;
		}
	}
	
	
	@Override
	public String getBaseName(TaskInterfaces$ITaskContext ctx) {
		return sName;
	}

	@Override
	public String getFullName(TaskInterfaces$ITaskContext ctx) {
		return getFullName();
	}

	/**
	 * Global list items carry no coordinates, so callers always get the invalid point whatever the
	 * current location.
	 */
	@Override
	public LocPoint getLocPoint(final LocPoint currentLoc) {
		return LocPoint.INVALID;
	}

	/**
	 * Names starting with "#" count as not displayable, the same as empty ones.
	 */
	@Override
	public boolean canDisplayName() {
		return !TextUtils.isEmpty(sName) && !sName.startsWith("#");
	}

	
	public String getCountry() {
		return country;
	}
	
	public String getRegion() {
		return region;
	}
	
	public int getPlaceFlags() {
		return placeFlags;
	}
	
	public int getTariffZone() {
		return tariffZone;
	}
	
	public int getListId() {
		return iListID;
	}	

	public String getBaseName() {
		return sName;
	}

	/**
	 * The name is built on the first call and then reused. The fields it depends on are final, so
	 * the cache cannot go stale.
	 */
	public String getFullName() {
		if(name == null) {
			name = BaseClasses$Place.generatePlaceFullName(sName, country, region, placeFlags);
		}
		return name;
	}

	/**
	 * The item acts as its own place ID, since the class implements IPlaceId.
	 */
	@Override
	public BaseClasses$IPlaceId getPlaceId() {
		return this;
	}
	
	/**
	 * Only categories 1, 2 and 3 are kept, and every other category becomes 0.
	 */
	private static int convertPlaceIdCategoryToIpwsListId(int category) {
		switch(category) {
		case 3:
			return 3;
		case 2:
			return 2;
		case 1:
			return 1;
		default:
			return 0;
		}
	}
}
