/*
 * Holds two values fixed at construction and compares couples field by field, so a couple works as
 * a compound map key only while its parts' own equality and hashes stay unchanged.
 */
package com.bellenor.liban.base;

import com.bellenor.liban.utils.EqualsUtils;

/**
 * Immutable pair.
 */
public class CommonClasses$Couple<A, B> {
	private final A first;
	private final B second;

	public CommonClasses$Couple(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() { return first; }
	public B getSecond() { return second; }

	@Override
	public int hashCode() {
		// Multiplying by 29 before each field makes order matter, so (a, b) and (b, a) usually
		// hash differently.
		int hash = 17;
		hash = hash * 29 + EqualsUtils.hashCodeCheckNull(first);
		hash = hash * 29 + EqualsUtils.hashCodeCheckNull(second);
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		// Any Couple passes regardless of type arguments, since generics are erased at run time.
		if (!(o instanceof CommonClasses$Couple)) return false;
		CommonClasses$Couple<?, ?> lhs = (CommonClasses$Couple<?, ?>)o;
		return EqualsUtils.equalsCheckNull(first, lhs.first) && EqualsUtils.equalsCheckNull(second, lhs.second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
