/*
 * Keeps the app's user settings from the default SharedPreferences in synchronized fields, so
 * readers get plain values without touching storage. reload() fills every field, first in the
 * constructor and then from the change listener after any preference write, whether made here or
 * elsewhere. Each setter updates its field and writes through with apply() only when the value
 * differs, so the listener's later reload reads back the same value. The stored language drives a
 * locale-wrapped context that supplies the preference keys and the displayed strings, and the
 * notification sound is kept as one encoded string.
 */
package com.bellenor.cd.app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.bellenor.cd.app.download.CheckUpdatesWorker;
import com.bellenor.liban.base.CustomContextWrapper;
import com.bellenor.liban.utils.EqualsUtils;

import cz.cd.mujvlak.an.R;

import java.util.Locale;

public class SharedPrefDb {

    /**
     * Supplies the unwrapped Android context here, and the common database and download manager
     * that the change listener acts on.
     */
    private final GlobalContext gct;
    private final SharedPreferences pref;
    /**
     * android.resource URI of the bundled default sound, built once; setOptNotifSoundUri compares
     * against it with equals, and reload hands out this same instance for the default value.
     */
    private final Uri notifSoundUriDefault;
    /**
     * Used wherever a lookup must work before the locale wrapper exists, as in the first lines of
     * reload.
     */
    private final Context appContext;

    /**
     * Language code as stored; a value equal to the default resource value means the system locale
     * is used unchanged.
     */
    private String language;
    /**
     * Locale-wrapped context, replaced (not changed in place) only when the language changes, so
     * callers holding an older wrapper keep the older locale.
     */
    private CustomContextWrapper context;

    private boolean preferOffline;
    private int ticketsOrder;
    /**
     * 0 = off, 1 = Wi-Fi only, 2 = on cellular as well; the same order as the stored string values
     * that reload maps.
     */
    private int autoUpdatesMode;
    private boolean notifSwitch;
    private boolean notifTickets;
    private boolean notifExceptions;
    private boolean notifOrdering;
    private int notifInterchange;
    private int notifInitialAdvance;
    private int notifDelay;
    private int notifGetOff;
    private String notifSoundTitle;
    /**
     * Null means the user chose no sound; getNotifSoundUriDefault stays available for the default.
     */
    private Uri notifSoundUri;
    private boolean notifSmsTicket;
    private boolean notifTicketUpdates;
    private boolean notifCustSatis;
    private boolean notifLiftago;



    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so an anonymous
     * instance passed directly could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Runs first so that the checks below, such as getNotifCustSatis, see the value just
            // written.
            reload();

            // Records the time whenever the customer-satisfaction notification becomes disabled.
            if (key.equals(context.getString(R.string.pref_notif_cust_satis_key))) {
                if (!getNotifCustSatis())
                    gct.getCommonDb().setLastTimeCustSatisNotifDisabledOrNotified(System.currentTimeMillis());
            }

            // A changed update mode drops the queued automatic downloads and enqueues the periodic
            // check again, so no download runs under the old mode.
            if (key.equals(context.getString(R.string.pref_auto_updates_key))) {
                gct.getDownloadCgManager().removeAllAutoUpdateDownloads();
                CheckUpdatesWorker.enqueuePeriodicWork();
            }
        }
    };


    /**
     * Order matters: the default sound URI must exist before reload, which may assign it, and
     * reload must run before the listener is registered, because the listener reads context.
     */
    public SharedPrefDb(GlobalContext gct) {
        this.gct = gct;
        appContext = gct.getAndroidContextNotWrapped();
        pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        notifSoundUriDefault = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(appContext.getResources().getResourcePackageName(R.raw.default_notif_sound))
                .appendPath(appContext.getResources().getResourceTypeName(R.raw.default_notif_sound))
                .appendPath(appContext.getResources().getResourceEntryName(R.raw.default_notif_sound))
                .build();

        reload();
        pref.registerOnSharedPreferenceChangeListener(listener);
    }


    public synchronized CustomContextWrapper getAppCustomContextWrapper() {
        return context;
    }

    public synchronized String getLanguage() {
        return language;
    }

    public synchronized int getTicketsOrder() {
        return ticketsOrder;
    }


    public synchronized int getAutoUpdatesMode() {
        return autoUpdatesMode;
    }

    /**
     * The entry that the settings list shows for the stored mode; the entries are in mode order.
     */
    public synchronized String getAutoUpdatesText() {
        // Indexes the entries array by mode, so mode 2 shows the third entry; a shorter array
        // would throw.
        return context.getResources().getStringArray(R.array.pref_auto_updates_entries)[autoUpdatesMode];
    }

    public synchronized boolean getPreferOffline() {
        return preferOffline;
    }

    public synchronized boolean getNotifSwitch() {
        return notifSwitch;
    }

    public synchronized boolean getNotifExceptions() {
        return notifExceptions;
    }

    public synchronized boolean getNotifOrdering() {
        return notifOrdering;
    }

    public synchronized int getNotifInterchange() {
        return notifInterchange;
    }

    public synchronized int getNotifInitialAdvance() {
        return notifInitialAdvance;
    }

    public synchronized int getNotifDelay() {
        return notifDelay;
    }

    public synchronized int getNotifGetOff() {
        return notifGetOff;
    }

    public synchronized boolean getNotifSmsTicket() {
        return notifSmsTicket;
    }

    public synchronized boolean getNotifTicketUpdates() {
        return notifTicketUpdates;
    }

    public synchronized boolean getNotifCustSatis() {
        return notifCustSatis;
    }

    public synchronized boolean getNotifLiftago() {
        return notifLiftago;
    }

    public synchronized Uri getOptNotifSoundUri() {
        return notifSoundUri;
    }

    public synchronized String getNotifSoundTitle() {
        return notifSoundTitle;
    }

    public synchronized boolean getNotifTickets() {
        return notifTickets;
    }

    /**
     * True only for the ten keys listed; other keys, such as the sound, Liftago, customer
     * satisfaction or offline settings, return false. The key must be non-null.
     */
    public synchronized boolean prefAffectsNotifReg(String key) {
        return key.equals(context.getString(R.string.pref_notif_switch_key))
                || key.equals(context.getString(R.string.pref_notif_tickets_key))
                || key.equals(context.getString(R.string.pref_notif_ticket_updates_key))
                || key.equals(context.getString(R.string.pref_notif_exceptions_key))
                || key.equals(context.getString(R.string.pref_notif_ordering_key))
                || key.equals(context.getString(R.string.pref_notif_initial_advance_key))
                || key.equals(context.getString(R.string.pref_notif_interchange_key))
                || key.equals(context.getString(R.string.pref_notif_get_off_key))
                || key.equals(context.getString(R.string.pref_notif_delay_key))
                || key.equals(context.getString(R.string.pref_notif_sms_ticket_key))
                ;
    }

    /**
     * Not synchronized because the field is final and set in the constructor.
     */
    public Uri getNotifSoundUriDefault() {
        return notifSoundUriDefault;
    }

    public synchronized CustomContextWrapper createContextWrpWithLocale(Context context) {
        return CustomContextWrapper.wrap(context, createLocale(context));
    }

    /**
     * Starts from the first system locale (null when the list is empty on API 24+, the legacy
     * configuration locale below that), then swaps in the chosen language while keeping the system
     * country. Example: system locale cs_CZ and stored language "en" give en_CZ; with the default
     * value stored, cs_CZ is returned unchanged, and it may be null.
     */
    public synchronized Locale createLocale(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Resources.getSystem() reads the device configuration, so a locale the app has
            // applied to its own contexts does not feed back into this choice.
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            locale = locales.isEmpty() ? null : locales.get(0);
        }
        else {
            locale = Resources.getSystem().getConfiguration().locale;
        }

		if(!EqualsUtils.equalsCheckNull(language, context.getString(R.string.pref_language_def_value))) {
            if (locale != null) {
                locale = new Locale(language, locale.getCountry());
            } else {
                // With no system locale, only the language is set and the country stays empty.
                locale = new Locale(language);
            }
        }

		return locale;
    }

    /**
     * Like the setters below, this sets the field, then writes the stored form with apply(), which
     * is asynchronous; the listener's reload then reads back the same value.
     */
    public synchronized void setAutoUpdatesMode(int autoUpdatesMode) {
        if(this.autoUpdatesMode != autoUpdatesMode) {
            this.autoUpdatesMode = autoUpdatesMode;
            String val;
            switch(autoUpdatesMode) {
                case 0:
                    val = context.getString(R.string.pref_auto_updates_value_off);
                    break;
                case 1:
                    val = context.getString(R.string.pref_auto_updates_value_on_wifi_only);
                    break;
                case 2:
                    val = context.getString(R.string.pref_auto_updates_value_on_cellular_for_cz);
                    break;
                default:
                    throw new RuntimeException("Not implemented");
            }
            // Stored as the string value, not the index, because reload maps these strings back to
            // 0, 1 or 2.
            pref.edit().putString(context.getString(R.string.pref_auto_updates_key), val).apply();
        }
    }

    public synchronized void setPreferOffline(boolean val) {
        if(preferOffline != val) {
            preferOffline = val;
            pref.edit().putBoolean(context.getString(R.string.pref_prefer_offline_key), val).apply();
        }
    }

    public synchronized void setNotifSwitch(boolean val) {
        if(notifSwitch != val) {
            notifSwitch = val;
            pref.edit().putBoolean(context.getString(R.string.pref_notif_switch_key), val).apply();
        }
    }

    public synchronized void setNotifTickets(boolean val) {
        if(notifTickets != val) {
            notifTickets = val;
            pref.edit().putBoolean(context.getString(R.string.pref_notif_tickets_key), val).apply();
        }
    }

    public synchronized void setNotifTicketUpdates(boolean val) {
        if (notifTicketUpdates != val) {
            notifTicketUpdates = val;
            pref.edit().putBoolean(context.getString(R.string.pref_notif_ticket_updates_key), val).apply();
        }
    }

    public synchronized void setNotifLiftago(boolean val) {
        if (notifLiftago != val) {
            notifLiftago = val;
            pref.edit().putBoolean(context.getString(R.string.pref_notif_liftago_key), val).apply();
        }
    }

    public synchronized void setNotifExceptions(boolean val) {
        if(notifExceptions != val) {
            notifExceptions = val;
            pref.edit().putBoolean(context.getString(R.string.pref_notif_exceptions_key), val).apply();
        }
    }

    public synchronized void setNotifOrdering(boolean val) {
        if(notifOrdering != val) {
            notifOrdering = val;
            pref.edit().putBoolean(context.getString(R.string.pref_notif_ordering_key), val).apply();
        }
    }

    public synchronized void setNotifInitialAdvance(int val) {
        if(notifInitialAdvance != val) {
            notifInitialAdvance = val;
            // Integer settings are stored as strings because reload reads them with getString and
            // Integer.parseInt; storing an int under this key would break that read.
            pref.edit().putString(context.getString(R.string.pref_notif_initial_advance_key), String.valueOf(val)).apply();
        }
    }

    public synchronized void setNotifInterchange(int val) {
        if(notifInterchange != val) {
            notifInterchange = val;
            pref.edit().putString(context.getString(R.string.pref_notif_interchange_key), String.valueOf(val)).apply();
        }
    }

    public synchronized void setNotifGetOff(int val) {
        if(notifGetOff != val) {
            notifGetOff = val;
            pref.edit().putString(context.getString(R.string.pref_notif_get_off_key), String.valueOf(val)).apply();
        }
    }

    public synchronized void setNotifDelay(int val) {
        if(notifDelay != val) {
            notifDelay = val;
            pref.edit().putString(context.getString(R.string.pref_notif_delay_key), String.valueOf(val)).apply();
        }
    }


    public synchronized void setNotifSmsTicket(boolean val) {
        if(notifSmsTicket != val) {
            notifSmsTicket = val;
            pref.edit().putBoolean(context.getString(R.string.pref_notif_sms_ticket_key), val).apply();
        }
    }


    public synchronized void setTicketsOrder(int val) {
        if(ticketsOrder != val) {
            ticketsOrder = val;
            // Kept as a string for the same reason; reload parses it.
            pref.edit().putString(context.getString(R.string.pref_tickets_order_key), String.valueOf(val)).apply();
        }
    }

    public synchronized void setLanguage(String val) {
        if(!EqualsUtils.equalsCheckNull(language, val)) {
            language = val;
            // The wrapper is rebuilt before the write, so the listener's reload finds the old and
            // new language equal and keeps this wrapper instead of building another.
            context = createContextWrpWithLocale(appContext);
            pref.edit().putString(context.getString(R.string.pref_language_key), val).apply();
        }
    }

    public synchronized void setNotifCustSatis(boolean val) {
        if (notifCustSatis != val) {
            notifCustSatis = val;
            pref.edit().putBoolean(context.getString(R.string.pref_notif_cust_satis_key), val).apply();
        }
    }

    /**
     * Stored in the form reload reads: the default sound and no sound (a null uri) as their fixed
     * values, any other sound as "title|^|uri".
     */
    public synchronized void setOptNotifSoundUri(Uri uri, String title) {
        String val;
        if (uri == null) {
            val = context.getString(R.string.pref_notif_sound_no_sound);
        } else if (uri.equals(notifSoundUriDefault)) {
            val = context.getString(R.string.pref_notif_sound_def_value);
        } else {
            val = (title != null ? title : "") + "|^|" + uri;
        }
        notifSoundUri = uri;
        notifSoundTitle = title;
        pref.edit().putString(context.getString(R.string.pref_notif_sound_key), val).apply();
    }



    /**
     * Rereads every setting. The language comes first because the wrapper built from it supplies
     * the later keys and strings. A non-numeric integer setting throws NumberFormatException, and
     * an unknown update-mode string throws RuntimeException.
     */
    private synchronized void reload() {
        String oldLanguage = language;
        language = pref.getString(appContext.getString(R.string.pref_language_key), appContext.getResources().getString(R.string.pref_language_def_value));

        // Context is null only on the first call; after that it is rebuilt only when the stored
        // language differs from the cached one.
        if(context == null || !EqualsUtils.equalsCheckNull(oldLanguage, language))
            context = createContextWrpWithLocale(appContext);

        Context c = context;
        Resources r = c.getResources();

        // Read through appContext, unlike the settings below, though the keys are the same.
        ticketsOrder = Integer.parseInt(pref.getString(appContext.getString(R.string.pref_tickets_order_key), appContext.getResources().getString(R.string.pref_tickets_order_def_value)));

        preferOffline = pref.getBoolean(c.getString(R.string.pref_prefer_offline_key), r.getBoolean(R.bool.pref_prefer_offline_def_value));
        notifSwitch = pref.getBoolean(c.getString(R.string.pref_notif_switch_key), r.getBoolean(R.bool.pref_notif_switch_def_value));

        notifTickets = pref.getBoolean(c.getString(R.string.pref_notif_tickets_key), r.getBoolean(R.bool.pref_notif_tickets_def_value));
        notifExceptions = pref.getBoolean(c.getString(R.string.pref_notif_exceptions_key), r.getBoolean(R.bool.pref_notif_exceptions_def_value));
        notifOrdering = pref.getBoolean(c.getString(R.string.pref_notif_ordering_key), r.getBoolean(R.bool.pref_notif_ordering_def_value));
        notifInterchange = Integer.parseInt(pref.getString(c.getString(R.string.pref_notif_interchange_key), r.getString(R.string.pref_notif_interchange_def_value)));
        notifInitialAdvance = Integer.parseInt(pref.getString(c.getString(R.string.pref_notif_initial_advance_key), r.getString(R.string.pref_notif_initial_advance_def_value)));
        notifDelay = Integer.parseInt(pref.getString(c.getString(R.string.pref_notif_delay_key), r.getString(R.string.pref_notif_delay_def_value)));
        notifGetOff = Integer.parseInt(pref.getString(c.getString(R.string.pref_notif_get_off_key), r.getString(R.string.pref_notif_get_off_def_value)));
        notifSmsTicket = pref.getBoolean(c.getString(R.string.pref_notif_sms_ticket_key), r.getBoolean(R.bool.pref_notif_sms_ticket_def_value));
        notifTicketUpdates = pref.getBoolean(c.getString(R.string.pref_notif_ticket_updates_key), r.getBoolean(R.bool.pref_notif_ticket_updates_def_value));
        notifCustSatis = pref.getBoolean(c.getString(R.string.pref_notif_cust_satis_key), r.getBoolean(R.bool.pref_notif_cust_satis_def_value));
        notifLiftago = pref.getBoolean(c.getString(R.string.pref_notif_liftago_key), r.getBoolean(R.bool.pref_notif_liftago_def_value));

        String defRingtone = r.getString(R.string.pref_notif_sound_def_value);
        String strRingtone = pref.getString(c.getString(R.string.pref_notif_sound_key), defRingtone);
        // An absent key yields defRingtone and so also selects the bundled default sound.
        if (EqualsUtils.equalsCheckNull(strRingtone, defRingtone)) {
            notifSoundUri = notifSoundUriDefault;
            notifSoundTitle = c.getString(R.string.pref_notif_sound_desc_default);
        }
        else if (EqualsUtils.equalsCheckNull(strRingtone, c.getString(R.string.pref_notif_sound_no_sound))) {
            notifSoundUri = null;
            notifSoundTitle = c.getString(R.string.pref_notif_sound_desc_no_sound);
        }
        else {
            // stored as "title|^|uri"
            int pos = strRingtone.indexOf("|^|");
            notifSoundUri = Uri.parse(strRingtone.substring(pos + 3));
            notifSoundTitle = strRingtone.substring(0, pos);
        }

        // Null as the default tells an absent key apart from any stored mode.
        String autoUpdatesStr = pref.getString(c.getString(R.string.pref_auto_updates_key), null);
        if(autoUpdatesStr == null) {
            // migrate old value
            boolean preferOfflineTTS = pref.getBoolean("pref_sync_offline_tts", true);
            autoUpdatesStr = context.getString(preferOfflineTTS ? R.string.pref_auto_updates_value_on_cellular_for_cz : R.string.pref_auto_updates_value_off);
        }
        // Maps the stored string to the mode index in the same order as setAutoUpdatesMode and the
        // entries array.
        if(autoUpdatesStr.equals(context.getString(R.string.pref_auto_updates_value_off)))
            autoUpdatesMode = 0;
        else if(autoUpdatesStr.equals(context.getString(R.string.pref_auto_updates_value_on_wifi_only)))
            autoUpdatesMode = 1;
        else if(autoUpdatesStr.equals(context.getString(R.string.pref_auto_updates_value_on_cellular_for_cz)))
            autoUpdatesMode = 2;
        else
            throw new RuntimeException("Not implemented");
    }
}
