package com.bellenor.liban.base;

import android.os.Parcelable;

/**
 * A Parcelable whose state is written through an ApiDataOutput. The same save() serves parcels,
 * files and byte arrays; reading is done by a constructor taking ApiDataInput, reached through the
 * class's static CREATOR (an ApiCreator).
 */
public interface ApiBase$IApiParcelable extends Parcelable {
	void save(ApiDataIO$ApiDataOutput out, int flags);
}
