/*
 * Writes each value straight into the wrapped Parcel in call order, so the reader must read the
 * same types in the same order.
 */
package com.bellenor.liban.base;

import android.os.Parcel;

/**
 * Writes ApiParcelable data into a Parcel.
 */
public class ApiDataIO$ApiParcelOutputWrp extends ApiDataIO$ApiDataOutput {
	private final Parcel parcel;

	public ApiDataIO$ApiParcelOutputWrp(Parcel parcel) {
		this.parcel = parcel;
	}

	/**
	 * Stored as int 1 or 0, which ApiParcelInputWrp.readBoolean reads back as nonzero; the value
	 * is returned so a caller can test the flag it just saved.
	 */
	@Override public boolean write(boolean value) { parcel.writeInt(value ? 1 : 0); return value; }
	@Override public void write(int value) { parcel.writeInt(value); }
	@Override public void write(long value) { parcel.writeLong(value); }
	@Override public void write(float value) { parcel.writeFloat(value); }
	@Override public void write(String value) { parcel.writeString(value); }
	@Override public void write(byte[] value) { parcel.writeByteArray(value); }
}
