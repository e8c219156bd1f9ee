package com.bellenor.liban.base;

/**
 * Mutable int holder, e.g. an out-parameter or a counter changed inside a lambda.
 */
public class CommonClasses$IntMutableWrp {
	public int value;

	public CommonClasses$IntMutableWrp() {
	}

	public CommonClasses$IntMutableWrp(int value) {
		this.value = value;
	}
}
