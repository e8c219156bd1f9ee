package com.bellenor.liban.base;

import android.graphics.Bitmap;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Duration;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

/**
 * Sink of ApiParcelable data: a parcel, a file or a byte array. The wrappers supply the primitive
 * writes; everything else is built from them here, and ApiDataInput reads it back the same way.
 * "Opt" variants write a presence flag first and accept null. "WithName" variants write the class
 * name first, so the reader needs no creator.
 */
public abstract class ApiDataIO$ApiDataOutput {

	/** Returns the value written, so a presence flag can guard the optional part that follows. */
	public abstract boolean write(boolean value);
	public abstract void write(int value);
	public abstract void write(long value);
	public abstract void write(float value);
	/** Null is allowed and reads back as null. */
	public abstract void write(String value);
	/** Null is allowed and reads back as null. */
	public abstract void write(byte[] value);

	public void write(double value) {
		write(Double.doubleToLongBits(value));
	}

	public void write(DateTime value) {
		write(value.getMillis());
		write(value.getZone().getID());
	}

	public void write(DateMidnight value) {
		write(value.getMillis());
		write(value.getZone().getID());
	}

	public void write(Duration value) {
		write(value.getMillis());
	}

	public void write(Bitmap value) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		value.compress(Bitmap.CompressFormat.PNG, 100, bos);
		write(bos.toByteArray());
	}

	public void write(ApiBase$IApiParcelable value, int flags) {
		value.save(this, flags);
	}

	public void write(Collection<? extends ApiBase$IApiParcelable> values, int flags) {
		write(values.size());
		for (ApiBase$IApiParcelable value : values)
			value.save(this, flags);
	}

	public void writeOpt(String value) {
		write(value != null);
		if (value != null) write(value);
	}

	public void writeOpt(byte[] value) {
		write(value != null);
		if (value != null) write(value);
	}

	public void writeOpt(DateTime value) {
		write(value != null);
		if (value != null) write(value);
	}

	public void writeOpt(DateMidnight value) {
		write(value != null);
		if (value != null) write(value);
	}

	public void writeOpt(Bitmap value) {
		write(value != null);
		if (value != null) write(value);
	}

	public void writeOpt(ApiBase$IApiParcelable value, int flags) {
		write(value != null);
		if (value != null) write(value, flags);
	}

	public void writeOpt(Collection<? extends ApiBase$IApiParcelable> values, int flags) {
		write(values != null);
		if (values != null) write(values, flags);
	}

	public void writeStrings(Collection<String> values) {
		write(values.size());
		for (String value : values)
			write(value);
	}

	public void writeIntegers(Collection<Integer> values) {
		write(values.size());
		for (Integer value : values)
			write(value.intValue());
	}

	public void writeOptIntegers(Collection<Integer> values) {
		write(values != null);
		if (values != null) writeIntegers(values);
	}

	public void writeBooleans(Collection<Boolean> values) {
		write(values.size());
		for (Boolean value : values)
			write(value.booleanValue());
	}

	public void writeWithName(ApiBase$IApiParcelable value, int flags) {
		write(value.getClass().getName());
		value.save(this, flags);
	}

	public void writeOptWithName(ApiBase$IApiParcelable value, int flags) {
		write(value != null);
		if (value != null) writeWithName(value, flags);
	}

	public void writeWithNames(Collection<? extends ApiBase$IApiParcelable> values, int flags) {
		write(values.size());
		for (ApiBase$IApiParcelable value : values)
			writeWithName(value, flags);
	}
}
