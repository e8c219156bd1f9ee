package com.bellenor.liban.base;

/**
 * Thrown by a reading constructor when the stored data were written by an app version whose
 * format it no longer reads. Readers of stored data treat it like a damaged file.
 */
public class ApiBase$ApiIncompatibleDataVersion extends RuntimeException {

	public ApiBase$ApiIncompatibleDataVersion() {
		super("Incompatible data version");
	}
}
