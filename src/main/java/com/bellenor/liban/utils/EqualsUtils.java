package com.bellenor.liban.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Null-safe equality and hash helpers for equals/hashCode implementations. Classes that cache their
 * hash keep HASHCODE_INVALID as "not computed yet" and store HASHCODE_INVALID_REPLACEMENT when the
 * computed hash happens to equal it.
 */
public abstract class EqualsUtils {

	public static final int HASHCODE_INVALID = 0x80000000;
	public static final int HASHCODE_INVALID_REPLACEMENT = 0x80000001;

	public static boolean equalsCheckNull(Object lhs, Object rhs) {
		if (lhs == rhs) return true;
		if (lhs == null || rhs == null) return false;
		return lhs.equals(rhs);
	}

	/** Arrays compare by content. */
	public static boolean equalsCheckNull(byte[] lhs, byte[] rhs) {
		return Arrays.equals(lhs, rhs);
	}

	/** Null hashes to 0. */
	public static int hashCodeCheckNull(Object obj) {
		return obj == null ? 0 : obj.hashCode();
	}

	public static int hashCodeCheckNull(byte[] obj) {
		return Arrays.hashCode(obj);
	}

	/**
	 * Element-wise equality in iteration order; two nulls are equal, null and a collection are not.
	 */
	public static boolean itemsEqual(Collection<?> lhs, Collection<?> rhs) {
		if (lhs == rhs) return true;
		if (lhs == null || rhs == null) return false;
		if (lhs.size() != rhs.size()) return false;
		Iterator<?> itL = lhs.iterator();
		Iterator<?> itR = rhs.iterator();
		while (itL.hasNext()) {
			if (!equalsCheckNull(itL.next(), itR.next()))
				return false;
		}
		return true;
	}

	public static boolean itemsEqual(byte[] lhs, byte[] rhs) {
		return Arrays.equals(lhs, rhs);
	}

	/** A null collection hashes to 0. */
	public static int itemsHashCode(Collection<?> items) {
		if (items == null) return 0;
		int hash = 1;
		for (Object item : items)
			hash = 31 * hash + hashCodeCheckNull(item);
		return hash;
	}

	public static int itemsHashCode(byte[] items) {
		return Arrays.hashCode(items);
	}
}
