/*
 * Builds the notification settings screen from preferences_notif and keeps the summaries of its
 * list preferences in sync with the stored integer values. refreshGui runs on resume and after
 * each preference change. Below API 26 the screen offers an in-app sound picker; from API 26 it
 * instead links to the system notification channel settings, and the other preference is removed.
 * The sound picker is managed dialog 1. It is opened only after the audio-read permission is
 * granted (request 102) and is backed by NotifSoundPickerAdapter. Choosing "other" hands off to
 * the system ringtone picker (request 505), whose result is stored in onActivityResult.
 */
package com.bellenor.cd.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.PermissionUtils;

import cz.cd.mujvlak.an.R;

public class SettingsNotifActivity extends SettingsActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = "SettingsNotifActivity";

	private ListPreference notifInitialAdvance, notifInterchange, notifGetOff, notifDelay;
	private Preference optNotifSound, optNotifChannelsSettings;

	private NotifSoundPickerAdapter notifSoundPickerAdapter;


	/**
	 * Looks up value in the values array and returns the entry at the same index, so both arrays
	 * must be parallel and every value must parse as an int. For example, values {"5","10"} with
	 * value 10 returns entries[1]. If nothing matches, the result is "???".
	 */
	private String getPreferenceListEntry(int value, int entriesResId, int valuesResId) {
		String[] entries = getResources().getStringArray(entriesResId);
		String[] values = getResources().getStringArray(valuesResId);

		for (int i = 0; i < values.length; i++) {
			int iValue = Integer.parseInt(values[i]);

			if (iValue == value) {
				return entries[i];
			}
		}
		return "???";
	}

	/**
	 * optNotifSound is null from API 26, so its summary is skipped there. notifGetOff uses the
	 * interchange entries and values arrays.
	 */
	private void refreshGui() {
		if(optNotifSound != null) optNotifSound.setSummary(sharedPrefDb.getNotifSoundTitle());
		setListPreferenceDesc(notifInitialAdvance, sharedPrefDb.getNotifInitialAdvance(), R.string.pref_notif_initial_advance_desc_off, R.string.pref_notif_initial_advance_desc_on, R.array.pref_notif_initial_advance_entries, R.array.pref_notif_initial_advance_values);
		setListPreferenceDesc(notifInterchange, sharedPrefDb.getNotifInterchange(), R.string.pref_notif_interchange_desc_off, R.string.pref_notif_interchange_desc_on, R.array.pref_notif_interchange_entries, R.array.pref_notif_interchange_values);
		setListPreferenceDesc(notifGetOff, sharedPrefDb.getNotifGetOff(), R.string.pref_notif_get_off_desc_off, R.string.pref_notif_get_off_desc_on, R.array.pref_notif_interchange_entries, R.array.pref_notif_interchange_values);
		setListPreferenceDesc(notifDelay, sharedPrefDb.getNotifDelay(), R.string.pref_notif_delay_desc_off, R.string.pref_notif_delay_desc_on, R.array.pref_notif_delay_entries, R.array.pref_notif_delay_values);
	}

	/**
	 * A negative stored value selects the off text. Otherwise the on text's "^d^" placeholder is
	 * replaced by the matching entry. For example, a stored 10 inserts the entry paired with "10".
	 */
	private void setListPreferenceDesc(ListPreference pref, int prefVal, int resIdDescOff, int resIdDescOn, int resIdEntries, int resIdValues) {
		String desc;
		if (prefVal < 0) {
			desc = getString(resIdDescOff);
		} else {
			desc = getString(resIdDescOn);
			desc = desc.replace("^d^", getPreferenceListEntry(prefVal, resIdEntries, resIdValues));
		}
		pref.setSummary(desc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 505 is the system ringtone picker launched from the "other" row. A cancelled or
		// empty result leaves the stored sound unchanged. An OK result with no URI stores null,
		// and the name stays null whenever the ringtone cannot be resolved.
		if (requestCode == 505) {
			Uri uri = null;
			String uriName = null;
			if (resultCode == RESULT_OK && data != null) {
				uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				Ringtone tone = uri != null ? RingtoneManager.getRingtone(this, uri) : null;
				if (tone != null) {
					uriName = tone.getTitle(this);
				}
				sharedPrefDb.setOptNotifSoundUri(uri, uriName);
			}
		} else super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int primColor = getResources().getColor(R.color.action_bar_primary);
		actionBar.setTitle(CustomHtml.fromHtml(CustomHtml.getFontColorTag(getString(R.string.pref_notif_title), primColor)));

		addPreferencesFromResource(R.xml.preferences_notif);

		notifInitialAdvance = (ListPreference) findPreference(getString(R.string.pref_notif_initial_advance_key));
		notifInterchange = (ListPreference) findPreference(getString(R.string.pref_notif_interchange_key));
		notifGetOff = (ListPreference) findPreference(getString(R.string.pref_notif_get_off_key));
		notifDelay = (ListPreference) findPreference(getString(R.string.pref_notif_delay_key));
		optNotifSound = findPreference(getString(R.string.pref_notif_sound_key));
		optNotifChannelsSettings = findPreference(getString(R.string.pref_notif_channels_settings_key));

		// Notification channels exist from API 26, so each branch removes the preference that does
		// not apply and nulls its field; refreshGui relies on that null.
		if (Build.VERSION.SDK_INT < 26) {
			getPreferenceScreen().removePreference(optNotifChannelsSettings);
			optNotifChannelsSettings = null;
			optNotifSound.setOnPreferenceClickListener(clickedPreference -> {
				// The permission is checked on every click. If it is missing, the request (code
				// 102) reopens the dialog from onRequestPermissionsResult once it is granted.
				if (ContextCompat.checkSelfPermission(this, PermissionUtils.getPermissionForReadingAudio()) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(SettingsNotifActivity.this, new String[]{PermissionUtils.getPermissionForReadingAudio()}, 102);
				} else {
					// showDialog builds dialog 1 through onCreateDialog only the first time, but
					// runs onPrepareDialog before every showing.
					showDialog(1);
				}
				return true;
			});
		} else {
			getPreferenceScreen().removePreference(optNotifSound);
			optNotifSound = null;
			optNotifChannelsSettings.setOnPreferenceClickListener(clickedPreference -> {
				// A broad catch covers cases such as no activity handling the settings intent; the
				// user gets a generic error toast instead of a crash.
				try {
					startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
							.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
				} catch (Exception e) {
					LogUtils.e(TAG, "Exception thrown trying to open notification channel settings", e);
					Toast.makeText(SettingsNotifActivity.this, R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
				}
				return true;
			});
		}

		findPreference(getString(R.string.pref_notif_manager_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(NotifManagerActivity.createIntent(SettingsNotifActivity.this));
				return true;
			}
		});

		// The XML switch is replaced by one built in code under the same key, with its checked
		// state taken from SharedPrefDb. Order -1 sorts it ahead of the preferences loaded from
		// XML.
		final String notifSwitchKey = getString(R.string.pref_notif_switch_key);
		final SwitchPreference pref = new SwitchPreference(this);
		pref.setTitle(R.string.pref_notif_switch_title);
		pref.setSummary(R.string.pref_notif_switch_desc);
		pref.setChecked(sharedPrefDb.getNotifSwitch());
		pref.setKey(notifSwitchKey);
		pref.setOrder(-1);

		getPreferenceScreen().removePreference(findPreference(notifSwitchKey));
		getPreferenceScreen().addPreference(pref);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				// The adapter is kept in a field so the click handlers, onResume and onDestroy can
				// reach it.
				notifSoundPickerAdapter = new NotifSoundPickerAdapter();
				return new AlertDialog.Builder(this)
						.setTitle(CustomHtml.fromHtml(CustomHtml.getTextSizeTag(getString(R.string.pref_notif_sound_title), getResources().getDimensionPixelSize(R.dimen.text_medium))))
						.setSingleChoiceItems(notifSoundPickerAdapter, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								notifSoundPickerAdapter.onClick(which);
							}
						})
						.setCancelable(true)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming uses the list's checked row, not the last row
								// clicked, so it saves whatever is checked when OK is pressed.
								notifSoundPickerAdapter.onConfirm(((AlertDialog) dialog).getListView().getCheckedItemPosition());
							}
						}).setNegativeButton(android.R.string.cancel, null).create();
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 1:
				AlertDialog alertDialog = ((AlertDialog) dialog);
				// Maps the stored URI to its row, then checks that row and scrolls to it. A
				// missing URI maps to "no sound"; a URI not among the system ringtones maps to the
				// last, "other", row.
				int index = ((NotifSoundPickerAdapter) alertDialog.getListView().getAdapter()).getPositionBySoundUri(sharedPrefDb.getOptNotifSoundUri());
				alertDialog.getListView().setItemChecked(index, true);
				alertDialog.getListView().setSelection(index);
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 102) {
			// Only a single granted result reopens the picker; a denial does nothing.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showDialog(1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		gct.getAnalytics().sendScreenNameIfAny(this, "SettingsNotif");

		refreshGui();
		// Re-querying on resume picks up ringtones that changed while the screen was away, for
		// example after returning from the system picker.
		if (notifSoundPickerAdapter != null) notifSoundPickerAdapter.refreshCursor();
	}

	@Override
	protected void onSharedPreferenceChange(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChange(sharedPreferences, key);
		refreshGui();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// changeCursor(null) closes the ringtone cursor the adapter still holds.
		if (notifSoundPickerAdapter != null) notifSoundPickerAdapter.cursorAdapter.changeCursor(null);
		super.onDestroy();
	}


	/**
	 * Row layout: 0 is the default sound, 1 is no sound, the last row is "other", and the rows in
	 * between are system notification ringtones at cursor position minus 2. With 5 ringtones,
	 * getCount is 8, rows 2 to 6 are ringtones and row 7 is "other".
	 */
	private class NotifSoundPickerAdapter extends BaseAdapter {

		private SettingsNotifActivity activity;
		private final LayoutInflater inflater;
		private RingtoneManager ringtoneManager;
		private CursorAdapter cursorAdapter;
		/**
		 * These four constants must stay within 0..3 to match getViewTypeCount.
		 */
		private final int VIEW_TYPE_DEFAULT_SOUND = 0;
		private final int VIEW_TYPE_NO_SOUND = 1;
		private final int VIEW_TYPE_SYSTEM_SOUND = 2;
		private final int VIEW_TYPE_OTHER_SOUND = 3;

		/**
		 * Holds the tone being previewed so that the next click can stop it first.
		 */
		private Ringtone previousTone = null;

		public NotifSoundPickerAdapter() {
			this.activity = SettingsNotifActivity.this;
			this.inflater = SettingsNotifActivity.this.getLayoutInflater();
			refreshCursor();
		}

		@Override
		public int getCount() {
			// VIEW_TYPE_DEFAULT_SOUND + VIEW_TYPE_NO_SOUND + VIEW_TYPE_OTHER_SOUND
			return cursorAdapter.getCount() + 3;
		}

		@Override
		public Object getItem(int i) {
			final int vt = getItemViewType(i);
			switch (vt) {
				case VIEW_TYPE_DEFAULT_SOUND:
				case VIEW_TYPE_NO_SOUND:
				case VIEW_TYPE_OTHER_SOUND:
					return null;
				case VIEW_TYPE_SYSTEM_SOUND:
					return cursorAdapter.getItem(i - 2);
				default:
					throw new Exceptions$NotImplementedException();
			}
		}

		@Override
		public long getItemId(int i) {
			final int vt = getItemViewType(i);
			switch (vt) {
				case VIEW_TYPE_DEFAULT_SOUND:
				case VIEW_TYPE_NO_SOUND:
				case VIEW_TYPE_OTHER_SOUND:
					// negative ids so they cannot collide with ringtone cursor ids
					return vt - 4;
				case VIEW_TYPE_SYSTEM_SOUND:
					return cursorAdapter.getItemId(i - 2);
				default:
					throw new Exceptions$NotImplementedException();
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Rows 0 and 1 are tested before the last-row check. With an empty cursor, getCount is
			// 3 and row 2 becomes "other".
			return (position == 0) ? VIEW_TYPE_DEFAULT_SOUND : (position == 1) ? VIEW_TYPE_NO_SOUND : (position + 1 == getCount()) ? VIEW_TYPE_OTHER_SOUND : VIEW_TYPE_SYSTEM_SOUND;
		}

		public int getPositionBySoundUri(Uri soundUri) {
			if (soundUri == null) {
				return 1;
			} else if (EqualsUtils.equalsCheckNull(soundUri, sharedPrefDb.getNotifSoundUriDefault())) {
				return 0;
			} else {
				int index = ringtoneManager.getRingtonePosition(soundUri);
				// A found ringtone at cursor index 0 maps to row 2; an unknown URI falls to the
				// "other" row.
				return index < 0 ? getCount() - 1 : index + 2;
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			final int itemViewType = getItemViewType(position);
			final View v;
			switch (itemViewType) {
				case VIEW_TYPE_DEFAULT_SOUND:
				case VIEW_TYPE_NO_SOUND:
				case VIEW_TYPE_OTHER_SOUND:
					// The ListView only recycles a view of the same type, so a reused view here is
					// already a single-choice text row.
					v = view != null ? view : inflater.inflate(R.layout.simple_list_item_single_choice, viewGroup, false);
					((TextView) v).setText(itemViewType == VIEW_TYPE_DEFAULT_SOUND ? R.string.pref_notif_sound_desc_default : itemViewType == VIEW_TYPE_NO_SOUND ? R.string.pref_notif_sound_desc_no_sound : itemViewType == VIEW_TYPE_OTHER_SOUND ? R.string.pref_notif_sound_desc_other_sound : 0);
					return v;
				case VIEW_TYPE_SYSTEM_SOUND:
					// Ringtone rows are delegated to the cursor adapter with the position shifted
					// past the two fixed leading rows.
					return cursorAdapter.getView(position - 2, view, viewGroup);
				default:
					throw new Exceptions$NotImplementedException();
			}
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		/**
		 * Stops any running preview, then plays the chosen default or system tone. "No sound" only
		 * stops the preview. "Other" dismisses the dialog and launches the system picker with the
		 * current URI preselected.
		 */
		public void onClick(int position) {
			if (previousTone != null) previousTone.stop();

			final int itemViewType = getItemViewType(position);
			switch (itemViewType) {
				case VIEW_TYPE_DEFAULT_SOUND:
					previousTone = RingtoneManager.getRingtone(activity, sharedPrefDb.getNotifSoundUriDefault());
					if (previousTone == null) return;
					break;
				case VIEW_TYPE_NO_SOUND:
					return;
				case VIEW_TYPE_OTHER_SOUND:
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.pref_notif_sound_title));
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, sharedPrefDb.getOptNotifSoundUri());
					startActivityForResult(intent, 505);

					activity.dismissDialog(1);
					return;
				case VIEW_TYPE_SYSTEM_SOUND:
					previousTone = ringtoneManager.getRingtone(position - 2);
					if (previousTone == null) return;
					break;
				default:
					throw new Exceptions$NotImplementedException();
			}
			previousTone.play();
		}

		/**
		 * Stores the choice and dismisses the dialog. "Other" stores nothing here, because its
		 * result arrives through onActivityResult.
		 */
		public void onConfirm(int position) {
			final int itemViewType = getItemViewType(position);
			switch (itemViewType) {
				case VIEW_TYPE_DEFAULT_SOUND:
					sharedPrefDb.setOptNotifSoundUri(sharedPrefDb.getNotifSoundUriDefault(), getString(R.string.pref_notif_sound_desc_default));
					break;
				case VIEW_TYPE_NO_SOUND:
					sharedPrefDb.setOptNotifSoundUri(null, getString(R.string.pref_notif_sound_desc_no_sound));
					break;
				case VIEW_TYPE_OTHER_SOUND:
					break;
				case VIEW_TYPE_SYSTEM_SOUND:
					Uri uri = ringtoneManager.getRingtoneUri(position - 2);
					String uriName = null;
					Ringtone tone = ringtoneManager.getRingtone(position - 2);
					if (tone != null) {
						uriName = tone.getTitle(activity);
					}
					// If the ringtone URI or tone cannot be resolved, it returns early, so nothing
					// is saved and the dialog stays open.
					if (uri == null || tone == null) return;

					sharedPrefDb.setOptNotifSoundUri(uri, uriName);
					break;
				default:
					throw new Exceptions$NotImplementedException();
			}
			activity.dismissDialog(1);
		}

		/**
		 * The old cursor is closed before a fresh RingtoneManager and cursor replace it.
		 * notifyDataSetChanged then makes the list recount its rows. The constructor calls this
		 * method, so cursorAdapter is set before getCount is first used.
		 */
		public void refreshCursor() {
			if (cursorAdapter != null) cursorAdapter.changeCursor(null);
			ringtoneManager = new RingtoneManager(activity);
			ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
			cursorAdapter = new CursorAdapter(activity, ringtoneManager.getCursor(), true) {
				@Override
				public void bindView(View view, Context ctx, Cursor cursor) {
					((TextView) view).setText(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				}

				@Override
				public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
					return NotifSoundPickerAdapter.this.inflater.inflate(R.layout.simple_list_item_single_choice, parent, false);
				}
			};
			notifyDataSetChanged();
		}
	}
}
