/*
 * Holds three values fixed at construction and compares triples field by field in order, so it
 * works as a compound key only while its parts' equality and hashes stay unchanged.
 */
package com.bellenor.liban.base;

import com.bellenor.liban.utils.EqualsUtils;

/**
 * Immutable triple.
 */
public class CommonClasses$Tripple<A, B, C> {
	private final A first;
	private final B second;
	private final C third;

	public CommonClasses$Tripple(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() { return first; }
	public B getSecond() { return second; }
	public C getThird() { return third; }

	@Override
	public int hashCode() {
		// Each step multiplies by 29 before adding the next field; with field hashes 1, 2, 3 the
		// result is ((17*29+1)*29+2)*29+3 = 415515.
		int hash = 17;
		hash = hash * 29 + EqualsUtils.hashCodeCheckNull(first);
		hash = hash * 29 + EqualsUtils.hashCodeCheckNull(second);
		hash = hash * 29 + EqualsUtils.hashCodeCheckNull(third);
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		// Type arguments are not checked, since generics are erased at run time.
		if (!(o instanceof CommonClasses$Tripple)) return false;
		CommonClasses$Tripple<?, ?, ?> lhs = (CommonClasses$Tripple<?, ?, ?>)o;
		return EqualsUtils.equalsCheckNull(first, lhs.first) && EqualsUtils.equalsCheckNull(second, lhs.second)
				&& EqualsUtils.equalsCheckNull(third, lhs.third);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ", " + third + ")";
	}
}
