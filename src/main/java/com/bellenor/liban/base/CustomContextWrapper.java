package com.bellenor.liban.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Context wrapper whose configuration uses a given locale.
 */
@SuppressWarnings("unused")
public class CustomContextWrapper extends ContextWrapper {

    public CustomContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wraps the base context (unwrapping an existing CustomContextWrapper first)
     * in a configuration context that uses the given locale. On N+ the locale is
     * also set as the default LocaleList.
     *
     * @param context the current context
     * @param locale the locale to apply
     * @return the wrapped context
     */
    public static CustomContextWrapper wrap(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CustomContextWrapperApiInit.init();

            LocaleList localeList = CustomContextWrapperLocaleListFactory.create(new Locale[] { locale });
            // This sets the process-wide default locale list, not only this context's.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(locale);
        }

        // Unwrapping first keeps repeated wraps from nesting one wrapper inside another.
        context = context instanceof CustomContextWrapper ? ((CustomContextWrapper) context).getBaseContext() : context;
        return new CustomContextWrapper(context.createConfigurationContext(config));
    }
}
