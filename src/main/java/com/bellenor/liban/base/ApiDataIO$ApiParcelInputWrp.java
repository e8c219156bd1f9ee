package com.bellenor.liban.base;

import android.os.Parcel;

import com.bellenor.liban.utils.AppUtils;

/**
 * Reads ApiParcelable data from a Parcel. Parcels never outlive the process that wrote them, so the
 * data version is the running app's version code.
 */
public class ApiDataIO$ApiParcelInputWrp extends ApiDataIO$ApiDataInput {
	private final Parcel parcel;

	public ApiDataIO$ApiParcelInputWrp(Parcel parcel) {
		this.parcel = parcel;
	}

	@Override public int getDataAppVersionCode() { return AppUtils.getAppVersionCodeRaw(); }
	@Override public boolean readBoolean() { return parcel.readInt() != 0; }
	@Override public int readInt() { return parcel.readInt(); }
	@Override public long readLong() { return parcel.readLong(); }
	@Override public float readFloat() { return parcel.readFloat(); }
	@Override public String readString() { return parcel.readString(); }
	@Override public byte[] readBytes() { return parcel.createByteArray(); }
}
