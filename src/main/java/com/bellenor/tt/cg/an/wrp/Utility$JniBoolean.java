package com.bellenor.tt.cg.an.wrp;

/**
 * Mutable out-holder that native code fills through value, which starts at false.
 */
public class Utility$JniBoolean {
	public boolean value;
}
