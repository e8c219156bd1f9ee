package com.bellenor.liban.base;

/**
 * Mutable boolean holder, e.g. an out-parameter or a flag changed inside a lambda.
 */
public class CommonClasses$BoolMutableWrp {
	public boolean value;

	public CommonClasses$BoolMutableWrp() {
	}

	public CommonClasses$BoolMutableWrp(boolean value) {
		this.value = value;
	}
}
