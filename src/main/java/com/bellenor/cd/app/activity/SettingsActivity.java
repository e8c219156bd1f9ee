/*
 * Preference screen that loads its entries from R.xml.preferences and keeps their summaries in
 * step with stored values. Clicks on the two clear entries open managed dialogs 1 and 2, whose OK
 * button empties favourites or history. onSharedPreferenceChange checks the offline preference
 * against what the engine allows, recreates the screen on a language change and refreshes the
 * ticket widget on an order change. onStart and onStop pair the registration of a receiver that
 * enables the notification entry once a Firebase token is registered at IPWS.
 */
package com.bellenor.cd.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.receiver.TicketAppWidgetProvider;
import com.bellenor.cd.app.work.NotifRegisterWorker;

import cz.cd.mujvlak.an.R;

public class SettingsActivity extends SettingsActivityBase {
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    private ListPreference prefLanguage;
    private ListPreference prefAutoUpdates;
    private CheckBoxPreference prefPreferOfflineTts;
    private Preference prefNotif;
    private Preference prefClearAllFavParams;
    private Preference prefClearAllHistParams;
    private ListPreference prefTicketsOrder;
    
    /**
     * Writes current values into the summaries and runs on start and after every preference
     * change. The stored language is looked up in the values array and the entry at the same index
     * is shown; an unknown value falls back to index 0. The ticket order is used directly as an
     * index into its entries array, so it must lie within that array.
     */
    private void refreshGui() {
        // Language
        String lang = sharedPrefDb.getLanguage();
        String[] langVals = getResources().getStringArray(R.array.pref_language_values);
        int langIdx = 0;
        for (int i = 0; i < langVals.length; i++) {
            if (langVals[i].equals(lang)) {
                langIdx = i;
                break;
            }
        }
        prefLanguage.setSummary(getResources().getStringArray(R.array.pref_language_entries)[langIdx]);
        
        // Automatic updates
        prefAutoUpdates.setSummary(sharedPrefDb.getAutoUpdatesText());
        
        // Tickets order
        prefTicketsOrder.setSummary(getResources().getStringArray(R.array.pref_tickets_order_entries)[sharedPrefDb.getTicketsOrder()]);
    }
    
    @SuppressWarnings("deprecation")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // Each key must exist in R.xml.preferences with the cast type. refreshGui and the
        // listeners use these fields from here on.
        prefLanguage = (ListPreference)findPreference(getString(R.string.pref_language_key));
        prefAutoUpdates = (ListPreference)findPreference(getString(R.string.pref_auto_updates_key));
        prefPreferOfflineTts = (CheckBoxPreference)findPreference(getString(R.string.pref_prefer_offline_key));
        prefNotif = findPreference(getString(R.string.pref_notif_key));
        prefTicketsOrder = (ListPreference)findPreference(getString(R.string.pref_tickets_order_key));
        prefClearAllFavParams = findPreference(getString(R.string.pref_clear_all_fav_params_key));
        prefClearAllHistParams = findPreference(getString(R.string.pref_clear_all_hist_params_key));

        Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference pref) {
                // Dialog id 1 is for favourites, and any other preference sharing this listener
                // gets 2. Returning false reports the click as not handled here.
                showDialog(pref == prefClearAllFavParams ? 1 : 2);
                return false;
            }
        };
        prefClearAllFavParams.setOnPreferenceClickListener(preferenceClickListener);
        prefClearAllHistParams.setOnPreferenceClickListener(preferenceClickListener);
    }

    @Override protected Dialog onCreateDialog(final int id) {
        // Only ids 1 and 2 are built here; other ids go to the superclass. OK clears the chosen
        // list and confirms with a toast, while cancel only closes the dialog.
        if (id == 1 || id == 2) {
            final boolean isFav = id == 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            return builder
                    .setMessage(isFav ? R.string.pref_clear_all_fav_params_prompt : R.string.pref_clear_all_hist_params_prompt)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (isFav) {
                                gct.getFavHistDb().clearAllFavItems();
                            }
                            else {
                                gct.getFavHistDb().clearAllHistItems();
                            }
                            Toast.makeText(SettingsActivity.this, isFav ? R.string.pref_clear_all_fav_params_toast : R.string.pref_clear_all_hist_params_toast, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).create();
        }
        return super.onCreateDialog(id);
    }

    @Override protected void onResume() {
        super.onResume();
        GlobalContext.get().getAnalytics().sendScreenNameIfAny(this, "Settings");
    }

    @Override protected void onSharedPreferenceChange(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChange(sharedPreferences, key);
        if (key.equals(getString(R.string.pref_prefer_offline_key))) {
            // Turning the offline preference on is undone when the engine's isAnyTt is false or
            // the update database disallows offline use for others than Ac. The user is then
            // offered to open OfflineTtsActivity.
            if (sharedPrefDb.getPreferOffline() && (!gct.getEngine().isAnyTt() || !gct.getUpdateDb().getCanUseOfflineForOthersThanAc())) {
                sharedPrefDb.setPreferOffline(false);
                new AlertDialog.Builder(this).setMessage(R.string.pref_prefer_offline_no_tts).setCancelable(true).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
                    startActivity(OfflineTtsActivity.createIntent(SettingsActivity.this, 0));
                } }).show();
            }
        }
        // The stored value may have just been reset, so the checkbox is realigned with it and does
        // not stay shown as checked.
        if (prefPreferOfflineTts.isChecked() != sharedPrefDb.getPreferOffline()) {
            prefPreferOfflineTts.setChecked(sharedPrefDb.getPreferOffline());
        }

        if (key.equals(getString(R.string.pref_language_key))) {
            // A language change recreates the screen, and a ticket order change also refreshes the
            // ticket app widget.
            recreate();
        }
        if (key.equals(getString(R.string.pref_tickets_order_key))) {
            TicketAppWidgetProvider.refreshGui(this);
        }
        refreshGui();
    }

    @Override public void onStart() {
        super.onStart();

        // The receiver is registered here and unregistered in onStop, so the notification entry is
        // updated only while the screen is started.
        onFirebaseTokenRegisteredAtIpwsChangedReceiver.register(this, true);

        // Registration work is enqueued each time the screen starts, and refreshGui then reloads
        // summaries that may have changed while the screen was stopped.
        NotifRegisterWorker.enqueueWork(null);

        refreshGui();
    }

    @Override public void onStop() {
        super.onStop();
        onFirebaseTokenRegisteredAtIpwsChangedReceiver.unregister(this);
    }


    private final CommonDb.OnFirebaseTokenRegisteredAtIpwsChangedReceiver onFirebaseTokenRegisteredAtIpwsChangedReceiver = new CommonDb.OnFirebaseTokenRegisteredAtIpwsChangedReceiver() {
        @Override public void onFirebaseTokenRegisteredAtIpwsChanged() {
            // The notification entry stays disabled while the token registered at IPWS is null or
            // empty.
            prefNotif.setEnabled(!TextUtils.isEmpty(gct.tryGetFirebaseTokenRegisteredAtIpws()));
        }
    };
}
