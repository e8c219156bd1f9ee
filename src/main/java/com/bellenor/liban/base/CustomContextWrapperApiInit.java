/*
 * Exposes a static init() whose empty body makes calls no-ops.
 */
package com.bellenor.liban.base;

public abstract class CustomContextWrapperApiInit {

    public static void init() {
    }
}
