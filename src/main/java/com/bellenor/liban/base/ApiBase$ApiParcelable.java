package com.bellenor.liban.base;

import android.os.Parcel;

import com.bellenor.liban.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Base of the parcelable data classes. A subclass writes its fields in save() and reads them back,
 * in the same order, in a constructor taking ApiDataInput that its CREATOR calls.
 */
public abstract class ApiBase$ApiParcelable implements ApiBase$IApiParcelable {

	public ApiBase$ApiParcelable() {
	}

	@Override
	public int describeContents() {
		return baseDescribeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		baseWriteToParcel(this, dest, flags);
	}

	public static int baseDescribeContents() {
		return 0;
	}

	public static void baseWriteToParcel(ApiBase$IApiParcelable obj, Parcel dest, int flags) {
		obj.save(new ApiDataIO$ApiParcelOutputWrp(dest), flags);
	}

	public static byte[] saveToByteArray(ApiBase$IApiParcelable obj) {
		return saveToByteArray(obj, false);
	}

	/**
	 * The bytes start with the app version code that wrote them, so loadFromByteArray can hand it
	 * to the reading constructors. With withName, the class name is written first and the object
	 * is read back by readParcelableWithName; otherwise by readObject with its CREATOR.
	 */
	public static byte[] saveToByteArray(ApiBase$IApiParcelable obj, boolean withName) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			int versionCode = AppUtils.getAppVersionCodeRaw();
			dos.writeInt(versionCode);
			ApiDataIO$ApiDataOutputStreamWrp out = new ApiDataIO$ApiDataOutputStreamWrp(dos, versionCode);
			if (withName)
				out.writeWithName(obj, 0);
			else
				out.write(obj, 0);
			dos.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static ApiDataIO$ApiDataInput loadFromByteArray(byte[] data) {
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			int versionCode = dis.readInt();
			return new ApiDataIO$ApiDataInputStreamWrp(dis, versionCode);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
