package com.bellenor.liban.base;

import com.bellenor.liban.utils.EqualsUtils;

/**
 * Immutable holder of an optional value, so that lists (e.g. ImmutableList, which takes no
 * nulls) can carry "no value" items.
 */
public class CommonClasses$ObjImmutableWrp<T> {
	public final T value;

	public CommonClasses$ObjImmutableWrp(T value) {
		this.value = value;
	}

	public static <T> CommonClasses$ObjImmutableWrp<T> wrap(T value) {
		return new CommonClasses$ObjImmutableWrp<>(value);
	}

	@Override
	public int hashCode() {
		return EqualsUtils.hashCodeCheckNull(value);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof CommonClasses$ObjImmutableWrp)) return false;
		return EqualsUtils.equalsCheckNull(value, ((CommonClasses$ObjImmutableWrp<?>)o).value);
	}
}
