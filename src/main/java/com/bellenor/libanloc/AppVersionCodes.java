/*
 * Passes a version code straight through: extractAppSourceVersion returns its argument unchanged,
 * so 42 gives 42.
 */
package com.bellenor.libanloc;

public abstract class AppVersionCodes {
    public static int extractAppSourceVersion(int versionCode) {
        return versionCode;
    }

}
