package com.bellenor.liban.base;

/**
 * An object holding resources (e.g. native memory) that must be released explicitly.
 */
public interface CommonClasses$IDisposable {
	void dispose();
}
