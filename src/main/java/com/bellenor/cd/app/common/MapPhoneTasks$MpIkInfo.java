/*
 * Immutable snapshot of information about one identifier, serialized through the API data layer.
 * save writes the six fields in a fixed order and the stream constructor reads them back in that
 * order, leaving out the two flags that older data lacks.
 */
package com.bellenor.cd.app.common;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.joda.time.DateTime;

public class MapPhoneTasks$MpIkInfo extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public MapPhoneTasks$MpIkInfo create(ApiDataIO$ApiDataInput src) {
			return new MapPhoneTasks$MpIkInfo(src);
		}

		@Override
		public MapPhoneTasks$MpIkInfo[] newArray(int size) {
			return new MapPhoneTasks$MpIkInfo[size];
		}
	};

	public final String idk;
	public final boolean transferToVIKAllowed, hasEP, hasZP, hasISIC;
	/**
	 * Time the info was fetched; MpIkGetInfoParam sets it to the current UTC time.
	 */
	public final DateTime timestampUtc;

	public MapPhoneTasks$MpIkInfo(String idk, boolean transferToVIKAllowed, boolean hasEP, boolean hasZP, boolean hasISIC, DateTime timestampUtc) {
		this.idk = idk;
		this.transferToVIKAllowed = transferToVIKAllowed;
		this.hasEP = hasEP;
		this.hasZP = hasZP;
		this.hasISIC = hasISIC;
		this.timestampUtc = timestampUtc;
	}

	public MapPhoneTasks$MpIkInfo(ApiDataIO$ApiDataInput src) {
		this.idk = src.readString();
		this.transferToVIKAllowed = src.readBoolean();
		this.hasEP = src.readBoolean();
		// data from app version 245 and older does not contain hasZP and hasISIC
		boolean hasZP = false, hasISIC = false;
		// Example: data from version 245 reads the string, two booleans, then the timestamp; data
		// from 246 reads two more booleans before the timestamp.
		if (src.getDataAppVersionCode() > 245) {
			hasZP = src.readBoolean();
			hasISIC = src.readBoolean();
		}
		this.hasZP = hasZP;
		this.hasISIC = hasISIC;
		this.timestampUtc = src.readDateTime();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int apiVersionCode) {
		dest.write(idk);
		dest.write(transferToVIKAllowed);
		dest.write(hasEP);
		dest.write(hasZP);
		dest.write(hasISIC);
		dest.write(timestampUtc);
	}

}
