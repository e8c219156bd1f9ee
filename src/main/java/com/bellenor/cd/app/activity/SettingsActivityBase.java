/*
 * Hosts the app's settings screens inside a shared toolbar layout, with a tinted back arrow that
 * finishes the activity. While the activity is started, it listens for changes to the default
 * shared preferences and for errors from notification registration. Both are registered in onStart
 * and removed in onStop, so neither fires while the screen is stopped. Each preference change is
 * posted to the handler. There it may re-enqueue NotifRegisterWorker before the subclass hook
 * onSharedPreferenceChange runs.
 */
package com.bellenor.cd.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bellenor.cd.api.base.FirebaseUtils;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.SharedPrefDb;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.work.NotifRegisterWorker;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import cz.cd.mujvlak.an.R;

public abstract class SettingsActivityBase extends PreferenceActivity {

	protected Toolbar actionBar;
	protected GlobalContext gct;
	protected SharedPrefDb sharedPrefDb;

	protected Handler handler;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The context is wrapped here, before any resources are resolved, so that titles and
		// strings loaded later follow the locale stored in SharedPrefDb.
		super.attachBaseContext(GlobalContext.get().getSharedPrefDb().createContextWrpWithLocale(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.gct = GlobalContext.get();
		this.sharedPrefDb = gct.getSharedPrefDb();

		this.handler = new Handler();

		// The base layout is inflated without a parent, and the settings layout is then attached
		// as a child of its content frame before the whole tree becomes the content view.
		final View view = getLayoutInflater().inflate(R.layout.base_activity_with_action_bar, null);

		final ViewGroup root = view.findViewById(R.id.base_activity_content_frame);
		getLayoutInflater().inflate(R.layout.settings_activity, root);

		setContentView(view);

		this.actionBar = view.findViewById(R.id.action_bar);
		int color = getResources().getColor(R.color.action_bar_primary);
		// The title is built as an HTML font tag so that it takes the action_bar_primary color.
		actionBar.setTitle(CustomHtml.fromHtml(CustomHtml.getFontColorTag(getString(R.string.settings_activity_title), color)));
		// Wrapping first lets setTint apply through DrawableCompat on every API level.
		Drawable backIc = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_back_white));
		DrawableCompat.setTint(backIc, getResources().getColor(R.color.action_bar_back_ic_color));
		actionBar.setNavigationIcon(backIc);
		actionBar.setNavigationContentDescription(R.string.task_go_up);
		actionBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Empty by default. Subclasses override it to react to a changed key; it runs on the handler's
	 * thread after any notification re-registration has been queued.
	 */
	protected void onSharedPreferenceChange(SharedPreferences sharedPreferences, String key) {
	}

	private final SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			// Posting defers the work to the handler, which was created in onCreate and so uses
			// that thread's looper, instead of running it inside the SharedPreferences callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sharedPrefDb.prefAffectsNotifReg(key)) {
						NotifRegisterWorker.enqueueWork(null);
					}
					onSharedPreferenceChange(sharedPreferences, key);
				}
			});
		}
	};

	private final NotifRegisterWorker.OnNotifRegisterServiceErrorReceiver onNotifRegisterServiceErrorReceiver = new NotifRegisterWorker.OnNotifRegisterServiceErrorReceiver() {
		@Override
		public void onNotifRegisterServiceError(TaskErrors$ITaskError err) {
			// For GCM errors, a user-recoverable Play Services problem gets Google's own error
			// dialog. Any other GCM error falls back to a plain dismissible dialog showing the
			// error message.
			if (FirebaseUtils.FirebaseRegError.isGcmError(err)) {
				final Dialog dialog;
				final int fcmAvail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SettingsActivityBase.this);
				if (fcmAvail != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(fcmAvail)) {
					dialog = GooglePlayServicesUtil.getErrorDialog(fcmAvail, SettingsActivityBase.this, 0);
				} else dialog = null;
				((dialog != null ? dialog : new AlertDialog.Builder(SettingsActivityBase.this).setMessage(err.getMsg(gct)).setCancelable(true).setPositiveButton(android.R.string.ok, null).create())).show();
			} else {
				// Non-GCM errors are shown as a long toast: the sync-failed text, a newline, then
				// the error message.
				Toast.makeText(SettingsActivityBase.this, getString(R.string.notif_register_service_sync_failed) + ":\n" + err.getMsg(gct), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		onNotifRegisterServiceErrorReceiver.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		onNotifRegisterServiceErrorReceiver.unregister(this);
	}
}
