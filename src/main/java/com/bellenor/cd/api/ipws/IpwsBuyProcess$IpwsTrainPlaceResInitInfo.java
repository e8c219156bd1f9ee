/*
 * Holds the setup data for one train place reservation step: a nested place-reservation info
 * object, two int fields, six lists of key-and-text entries, passenger count bounds and two long
 * keys, all final. Instances come from the field-by-field constructor, from parsing a JSONObject,
 * or from the binary stream through CREATOR. save writes the same fields back in the exact order
 * the stream constructor reads them, so the two must change together. Stream data from app version
 * 180 or below is refused rather than read.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsBuyProcess$IpwsTrainPlaceResInitInfo extends ApiBase$ApiParcelable {
		public final IpwsBuyProcess$IpwsTrainPlaceResInfo oPlaceResInfo;
		public final int iFlags;
		public final int iResTypes;
		/**
		 * Each list holds IpwsKeyAndText entries in source order; on the JSON path an empty JSON
		 * array yields an empty ImmutableList rather than null.
		 */
		public final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoSjtResTypes;
		public final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoCompartments;
		public final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoPlaceTypes;
		public final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoCouchetteCompartmentTypes;
		public final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoBerthCompartmentTypes;
		public final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoBerthDeluxeCompartmentTypes;
		/**
		 * Neither constructor checks that iMinPassengersCount is at most iMaxPassengersCount, and
		 * a missing JSON key leaves either one at 0.
		 */
		public final int iMinPassengersCount;
		public final int iMaxPassengersCount;
		public final long iFromKey;
		public final long iToKey;
		
		/**
		 * Stores the arguments as given with no null or range checks; keeping the lists by
		 * reference is harmless because an ImmutableList cannot be modified.
		 */
		public IpwsBuyProcess$IpwsTrainPlaceResInitInfo(IpwsBuyProcess$IpwsTrainPlaceResInfo oPlaceResInfo, int iFlags, int iResTypes, ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoSjtResTypes, ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoCompartments, ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoPlaceTypes, ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoCouchetteCompartmentTypes, ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoBerthCompartmentTypes, ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoBerthDeluxeCompartmentTypes, int iMinPassengersCount, int iMaxPassengersCount, long iFromKey, long iToKey) {
			this.oPlaceResInfo = oPlaceResInfo;
			this.iFlags = iFlags;
			this.iResTypes = iResTypes;
			this.aoSjtResTypes = aoSjtResTypes;
			this.aoCompartments = aoCompartments;
			this.aoPlaceTypes = aoPlaceTypes;
			this.aoCouchetteCompartmentTypes = aoCouchetteCompartmentTypes;
			this.aoBerthCompartmentTypes = aoBerthCompartmentTypes;
			this.aoBerthDeluxeCompartmentTypes = aoBerthDeluxeCompartmentTypes;
			this.iMinPassengersCount = iMinPassengersCount;
			this.iMaxPassengersCount = iMaxPassengersCount;
			this.iFromKey = iFromKey;
			this.iToKey = iToKey;
		}

		public IpwsBuyProcess$IpwsTrainPlaceResInitInfo(final JSONObject jo) throws JSONException {
			// The nested info object is constructed unconditionally here, unlike optional fields
			// elsewhere in this package that are tested with isNull first.
			this.oPlaceResInfo = new IpwsBuyProcess$IpwsTrainPlaceResInfo(JSONUtils.optJSONObjectNotNull(jo, "oPlaceResInfo"));
			// optInt returns 0 when the key is absent or not numeric, so a missing flags value
			// reads as 0.
			this.iFlags = jo.optInt("iFlags");
			this.iResTypes = jo.optInt("iResTypes");
			// Each of the six lists below is built the same way: fetch the array, convert every
			// element with IpwsKeyAndText's JSON constructor in array order, then freeze the
			// builder. getJSONObject throws JSONException if an element is not an object, which
			// aborts the whole parse.
			final ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText> b1 = new ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText>();
			final JSONArray ja1 = JSONUtils.optJSONArraytNotNull(jo, "aoSjtResTypes");
			for (int i = 0; i < ja1.length(); i++) b1.add(new IpwsBuyProcess$IpwsKeyAndText(ja1.getJSONObject(i)));
			this.aoSjtResTypes = b1.build();
			final ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText> b2 = new ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText>();
			final JSONArray ja2 = JSONUtils.optJSONArraytNotNull(jo, "aoCompartments");
			for (int i = 0; i < ja2.length(); i++) b2.add(new IpwsBuyProcess$IpwsKeyAndText(ja2.getJSONObject(i)));
			this.aoCompartments = b2.build();
			final ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText> b3 = new ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText>();
			final JSONArray ja3 = JSONUtils.optJSONArraytNotNull(jo, "aoPlaceTypes");
			for (int i = 0; i < ja3.length(); i++) b3.add(new IpwsBuyProcess$IpwsKeyAndText(ja3.getJSONObject(i)));
			this.aoPlaceTypes = b3.build();
			final ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText> b4 = new ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText>();
			final JSONArray ja4 = JSONUtils.optJSONArraytNotNull(jo, "aoCouchetteCompartmentTypes");
			for (int i = 0; i < ja4.length(); i++) b4.add(new IpwsBuyProcess$IpwsKeyAndText(ja4.getJSONObject(i)));
			this.aoCouchetteCompartmentTypes = b4.build();
			final ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText> b5 = new ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText>();
			final JSONArray ja5 = JSONUtils.optJSONArraytNotNull(jo, "aoBerthCompartmentTypes");
			for (int i = 0; i < ja5.length(); i++) b5.add(new IpwsBuyProcess$IpwsKeyAndText(ja5.getJSONObject(i)));
			this.aoBerthCompartmentTypes = b5.build();
			final ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText> b6 = new ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText>();
			final JSONArray ja6 = JSONUtils.optJSONArraytNotNull(jo, "aoBerthDeluxeCompartmentTypes");
			for (int i = 0; i < ja6.length(); i++) b6.add(new IpwsBuyProcess$IpwsKeyAndText(ja6.getJSONObject(i)));
			this.aoBerthDeluxeCompartmentTypes = b6.build();
			this.iMinPassengersCount = jo.optInt("iMinPassengersCount");
			this.iMaxPassengersCount = jo.optInt("iMaxPassengersCount");
			// optLong likewise yields 0 for a missing or non-numeric key, for both iFromKey and
			// iToKey.
			this.iFromKey = jo.optLong("iFromKey");
			this.iToKey = jo.optLong("iToKey");
		}
		
		/**
		 * create delegates to the stream constructor below, so the version check also applies to
		 * objects restored through CREATOR; newArray only allocates an array of nulls of the
		 * requested size.
		 */
		public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainPlaceResInitInfo>() {
    		public IpwsBuyProcess$IpwsTrainPlaceResInitInfo create(final ApiDataIO$ApiDataInput source) { return new IpwsBuyProcess$IpwsTrainPlaceResInitInfo(source); }
			public IpwsBuyProcess$IpwsTrainPlaceResInitInfo[] newArray(int size) { return new IpwsBuyProcess$IpwsTrainPlaceResInitInfo[size]; }
    	};

	    public IpwsBuyProcess$IpwsTrainPlaceResInitInfo(final ApiDataIO$ApiDataInput source) {
	    	// The version check runs before any field is read: a data version code of 180 throws
	    	// ApiIncompatibleDataVersion, while 181 goes on to read the fields.
	    	if (source.getDataAppVersionCode() <= 180) throw new ApiBase$ApiIncompatibleDataVersion();
	    	// Reads must follow exactly the order used in save; a mismatch shifts every later
	    	// field and misreads the rest of the stream.
	    	this.oPlaceResInfo = source.readObject(IpwsBuyProcess$IpwsTrainPlaceResInfo.CREATOR);
	    	this.iFlags = source.readInt();
	    	this.iResTypes = source.readInt();
	    	this.aoSjtResTypes = source.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
	    	this.aoCompartments = source.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
	    	this.aoPlaceTypes = source.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
	    	this.aoCouchetteCompartmentTypes = source.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
	    	this.aoBerthCompartmentTypes = source.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
	    	this.aoBerthDeluxeCompartmentTypes = source.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
	    	this.iMinPassengersCount = source.readInt();
	    	this.iMaxPassengersCount = source.readInt();
	    	this.iFromKey = source.readLong();
	    	this.iToKey = source.readLong();
	    }

	    /**
	     * Writes the fields in the same order the stream constructor reads them, so any new field
	     * must be added at the same position in both. flags is passed on only to the nested object
	     * and list writes.
	     */
	    public void save(final ApiDataIO$ApiDataOutput source, final int flags) {
			source.write(this.oPlaceResInfo, flags);
			source.write(this.iFlags);
			source.write(this.iResTypes);
			source.write(this.aoSjtResTypes, flags);
			source.write(this.aoCompartments, flags);
			source.write(this.aoPlaceTypes, flags);
			source.write(this.aoCouchetteCompartmentTypes, flags);
			source.write(this.aoBerthCompartmentTypes, flags);
			source.write(this.aoBerthDeluxeCompartmentTypes, flags);
			source.write(this.iMinPassengersCount);
			source.write(this.iMaxPassengersCount);
			source.write(this.iFromKey);
			source.write(this.iToKey);
		};
	}
