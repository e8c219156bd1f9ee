/*
 * Keeps a key and a changeable value outside any map, and follows the Map.Entry rules for equality
 * and hashing, so it compares equal to an entry of a standard map with the same key and value.
 */
package com.bellenor.liban.base;

import com.bellenor.liban.utils.EqualsUtils;

import java.util.Map;

/**
 * Map entry detached from any map; setValue changes only this entry.
 */
public class CommonClasses$EntryImpl<K, V> implements Map.Entry<K, V> {
	private final K key;
	private V value;

	public CommonClasses$EntryImpl(K key, V value) {
		this.key = key;
		this.value = value;
	}

	@Override public K getKey() { return key; }
	@Override public V getValue() { return value; }

	/**
	 * Returns the previous value; since hashCode depends on the value, changing it while the entry
	 * sits in a hash set breaks lookup.
	 */
	@Override
	public V setValue(V value) {
		V old = this.value;
		this.value = value;
		return old;
	}

	/** Same contract as Map.Entry.hashCode. */
	@Override
	public int hashCode() {
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		// Any Map.Entry may be equal, not only this class.
		if (!(o instanceof Map.Entry)) return false;
		Map.Entry<?, ?> lhs = (Map.Entry<?, ?>)o;
		return EqualsUtils.equalsCheckNull(key, lhs.getKey()) && EqualsUtils.equalsCheckNull(value, lhs.getValue());
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
