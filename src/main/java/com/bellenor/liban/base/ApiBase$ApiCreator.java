package com.bellenor.liban.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of an ApiParcelable. It doubles as the Parcelable.Creator that Android needs in the
 * CREATOR field, so a parcel is read through the same create() as a file or a byte array.
 */
public abstract class ApiBase$ApiCreator<T> implements Parcelable.Creator<T> {

	public abstract T create(ApiDataIO$ApiDataInput in);

	@Override
	public T createFromParcel(Parcel source) {
		return create(new ApiDataIO$ApiParcelInputWrp(source));
	}
}
