/*
 * Mutable int out-holder that native code fills through value, which starts at 0.
 */
package com.bellenor.tt.cg.an.wrp;

public class Utility$JniInt {
	public int value;
}
