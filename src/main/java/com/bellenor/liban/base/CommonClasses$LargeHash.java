package com.bellenor.liban.base;

import java.util.Arrays;

/**
 * A hash value of any length (e.g. a timetable file hash). Its text form is lower-case hex, and
 * the text constructor reads it back.
 */
public class CommonClasses$LargeHash {
	private static final char[] HEX = "0123456789abcdef".toCharArray();
	private final byte[] bytes;

	public CommonClasses$LargeHash(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	/**
	 * Reads hex digits of either case; an odd length or another character throws
	 * IllegalArgumentException.
	 */
	public CommonClasses$LargeHash(String hex) {
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("Odd hex length: " + hex);
		bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("Not a hex string: " + hex);
			bytes[i] = (byte)((hi << 4) | lo);
		}
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		return sb.toString();
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof CommonClasses$LargeHash)) return false;
		return Arrays.equals(bytes, ((CommonClasses$LargeHash)o).bytes);
	}
}
