/*
 * Adapts a DataInputStream to ApiDataInput, turning each IOException, including EOFException when
 * the data end early, into an UncheckedIOException.
 */
package com.bellenor.liban.base;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads what ApiDataOutputStreamWrp wrote. dataAppVersionCode is the version code of the app that
 * wrote the data (taken from the file or byte-array header by the caller).
 */
public class ApiDataIO$ApiDataInputStreamWrp extends ApiDataIO$ApiDataInput {
	private final DataInputStream stream;
	/**
	 * Supplied by the caller, for example loadFromByteArray takes it from the first int of the
	 * bytes; this class never reads it from the stream.
	 */
	private final int dataAppVersionCode;

	public ApiDataIO$ApiDataInputStreamWrp(DataInputStream stream, int dataAppVersionCode) {
		this.stream = stream;
		this.dataAppVersionCode = dataAppVersionCode;
	}

	@Override
	public int getDataAppVersionCode() {
		return dataAppVersionCode;
	}

	@Override
	public boolean readBoolean() {
		try { return stream.readBoolean(); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	@Override
	public int readInt() {
		try { return stream.readInt(); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	@Override
	public long readLong() {
		try { return stream.readLong(); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	@Override
	public float readFloat() {
		try { return stream.readFloat(); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	@Override
	public String readString() {
		byte[] bytes = readBytes();
		// A null from readBytes, written for a null string, stays null; otherwise the bytes are
		// decoded as UTF-8, as the writer encoded them.
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public byte[] readBytes() {
		try {
			int length = stream.readInt();
			// Any negative length means null, matching the -1 the writer puts for a null array.
			if (length < 0)
				return null;
			byte[] bytes = new byte[length];
			// readFully waits for all length bytes and throws EOFException if fewer remain, for
			// example a length of 10 with only 4 bytes left.
			stream.readFully(bytes);
			return bytes;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
