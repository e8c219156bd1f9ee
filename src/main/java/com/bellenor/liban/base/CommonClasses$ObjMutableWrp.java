package com.bellenor.liban.base;

/**
 * Mutable reference holder, e.g. an out-parameter or a value changed inside a lambda.
 */
public class CommonClasses$ObjMutableWrp<T> {
	public T value;

	public CommonClasses$ObjMutableWrp() {
	}

	public CommonClasses$ObjMutableWrp(T value) {
		this.value = value;
	}
}
