/*
 * Builds a LocaleList from an array of locales; the constructor needs API 24, hence the
 * annotation.
 */
package com.bellenor.liban.base;

import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.RequiresApi;

import java.util.Locale;

public abstract class CustomContextWrapperLocaleListFactory {
    @RequiresApi(Build.VERSION_CODES.N)
    public static LocaleList create(Locale[] locales) {
        return new LocaleList(locales);
    }
}
