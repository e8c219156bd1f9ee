/*
 * Holds two fixed integer identifier constants, read by other code through their field names.
 */
package com.bellenor.cd.api;

public abstract class R$plurals {
   public static final int hour = 2131755021;
   public static final int minute = 2131755042;
}
