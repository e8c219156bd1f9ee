/*
 * Wraps ContextCompat.checkSelfPermission as a static helper that returns its permission result
 * for the given context and permission name.
 */
package com.bellenor.libanloc;

import android.content.Context;

import androidx.core.content.ContextCompat;

public abstract class LocalUtils {
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
