package com.bellenor.liban.base;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes ApiParcelable data into a DataOutputStream (files, byte arrays, zip entries). Strings and
 * byte arrays are written as a length (-1 for null) and the bytes, strings in UTF-8. I/O errors
 * are rethrown unchecked.
 */
public class ApiDataIO$ApiDataOutputStreamWrp extends ApiDataIO$ApiDataOutput {
	private final DataOutputStream stream;
	private final int dataAppVersionCode;

	/**
	 * dataAppVersionCode is the version code the data are written as; it is kept for the writer's
	 * information, the reader gets it from the file header.
	 */
	public ApiDataIO$ApiDataOutputStreamWrp(DataOutputStream stream, int dataAppVersionCode) {
		this.stream = stream;
		this.dataAppVersionCode = dataAppVersionCode;
	}

	public int getDataAppVersionCode() {
		return dataAppVersionCode;
	}

	public DataOutputStream getStream() {
		return stream;
	}

	@Override
	public boolean write(boolean value) {
		try { stream.writeBoolean(value); } catch (IOException e) { throw new UncheckedIOException(e); }
		return value;
	}

	@Override
	public void write(int value) {
		try { stream.writeInt(value); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	@Override
	public void write(long value) {
		try { stream.writeLong(value); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	@Override
	public void write(float value) {
		try { stream.writeFloat(value); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	@Override
	public void write(String value) {
		write(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void write(byte[] value) {
		try {
			if (value == null) {
				stream.writeInt(-1);
			} else {
				stream.writeInt(value.length);
				stream.write(value);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
