/*
 * Shows the app's about screen: a version line built from the app version, a device flag and any
 * non-default server URLs, a privacy text with clickable links, and, only in builds flagged as
 * test apps, two hidden tap sequences that open TestSetupActivity. The four tap fields are shared
 * by the two click listeners, so each sequence reads and resets the other's state. Outside
 * production mode an options menu adds file logging on or off, sending logs by email while a
 * background worker uploads them under the same id, and a saved toggle for the ticket screenshot
 * ban.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenor.cd.api.cpp.CppUtils$CppLogUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.work.ReportProblemWorker;
import com.bellenor.liban.utils.AppUtils;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class AuthorsActivity extends BaseActivityWithActionBar
{
	public static Intent createIntent(Context context)
	{
		return new Intent(context, AuthorsActivity.class);
	}
	
	/**
	 * Counts steps of the alternating caption/logo sequence: odd after a counted caption tap, even
	 * after a counted logo tap.
	 */
	private long chapsClickedTimes;
	private long cdClickedTimes;
	/**
	 * Elapsed-realtime times of the last counted tap for each sequence; they start at zero, so a
	 * first tap normally falls outside the 2000 ms window and starts a new count.
	 */
	private long chapsClickedTimestamp;
	private long cdClickedTimestamp;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.authors_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		TextView txtVersion = (TextView)findViewById(R.id.txt_version);
		// The app_version string holds a ^d^ placeholder, which is replaced by the version name
		// followed by the raw version code in parentheses.
		String versionStr = getString(R.string.app_version).replace("^d^", AppUtils.getAppVersionName() + " (" + AppUtils.getAppVersionCodeRaw() + ")");
		if (GlobalContext.get().getAnalytics().getIsCompanyDevice())
			versionStr += " (ČD)";

		CommonDb commonDb = GlobalContext.get().getCommonDb();

		// Server URLs are added only for a non-zero server type, so a zero type adds nothing to
		// the version text.
		if (commonDb.getIpwsServerType() != 0)
			versionStr += "\n\nIPWS: " + commonDb.getIpwsServerInfo().url;

		if (commonDb.getMpServerType() != 0)
			versionStr += "\n\nMP: " + commonDb.getMpServerUrl();

		txtVersion.setText(versionStr);

		((TextView)findViewById(R.id.txt_privacy_policy)).setMovementMethod(BetterLinkMovementMethod.getInstance());

		if (getResources().getBoolean(R.bool.is_test_app))
		{
			// Hidden tap sequences on the caption and the ČD logo open the test setup screen
			View viewCaption = findViewById(R.id.txt_header_caption);
			viewCaption.setSoundEffectsEnabled(false);
			viewCaption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					long timestamp = SystemClock.elapsedRealtime();
					// A caption tap continues only within 2000 ms of the last counted tap and when
					// the count is even; with the logo listener this gives caption(1), logo(2),
					// caption(3), logo(4), caption(5), and the fifth tap opens setup with true.
					if (Math.abs(timestamp - chapsClickedTimestamp) < 2000 && (chapsClickedTimes % 2) == 0)
					{
						chapsClickedTimes++;
						if (chapsClickedTimes >= 5)
						{
							chapsClickedTimes = 0;
							startActivity(TestSetupActivity.createIntent(v.getContext(), true));
						}
					}
					else
					{
						// A late or out-of-turn caption tap restarts the sequence, counting itself
						// as step 1.
						chapsClickedTimes = 1;
					}

					chapsClickedTimestamp = timestamp;
				}
			});

			View viewRootCd = findViewById(R.id.root_cd);
			viewRootCd.setSoundEffectsEnabled(false);
			viewRootCd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					long timestamp = SystemClock.elapsedRealtime();

					// A logo tap is a sequence step only if the caption was tapped more recently
					// than the last logo-only tap, within 2000 ms, and the count is odd; it moves
					// chapsClickedTimestamp so the next caption tap is timed from here, and clears
					// the logo-only count.
					if (chapsClickedTimestamp > cdClickedTimestamp && Math.abs(timestamp - chapsClickedTimestamp) < 2000 && (chapsClickedTimes % 2) == 1)
					{
						chapsClickedTimes++;
						chapsClickedTimestamp = timestamp;
						cdClickedTimes = 0;
						return;
					}
					// Otherwise the alternating sequence is broken and the tap counts toward five
					// logo taps, each within 2000 ms of the one before, which opens setup with
					// false.
					chapsClickedTimes = 0;

					if (Math.abs(timestamp - cdClickedTimestamp) < 2000)
					{
						cdClickedTimes++;
						if (cdClickedTimes >= 5)
						{
							cdClickedTimes = 0;
							startActivity(TestSetupActivity.createIntent(v.getContext(), false));
						}
					}
					else
					{
						cdClickedTimes = 1;
					}

					cdClickedTimestamp = timestamp;
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean retValue = super.onCreateOptionsMenu(menu);

		// Menu items exist only outside production mode; in production the base result is returned
		// unchanged.
		if (!GlobalContext.get().getAppIsInProductionMode())
		{
			getMenuInflater().inflate(R.menu.authors_activity_menu, menu);

			// Only one of the create/delete items is shown, chosen by whether the Java log file
			// exists; supportInvalidateOptionsMenu after either action rebuilds the menu and swaps
			// them.
			if (getFileStreamPath("LogUtilsLogs.txt").exists())
				menu.findItem(R.id.create_log_file).setVisible(false);
			else
				menu.findItem(R.id.delete_log_file).setVisible(false);

			menu.findItem(R.id.override_ticket_screenshots_ban)
					.setChecked(GlobalContext.get().getCommonDb().getOverrideTicketScreenshotsBan());

			retValue = true;
		}
		return retValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.create_log_file)
		{
			// Both the Java and the native log output go to files in app-private storage.
			LogUtils.setupLogFile(getFileStreamPath("LogUtilsLogs.txt"));
			CppUtils$CppLogUtils.openLogFile(getFileStreamPath("log_cpp.txt").getPath());
			LogUtils.d(AuthorsActivity.class.getSimpleName(), "Logging to file turned on");
			supportInvalidateOptionsMenu();
			return true;
		}
		else if (item.getItemId() == R.id.delete_log_file)
		{
			// Each logger is detached or closed before its file is deleted, so it stops writing to
			// the removed file.
			LogUtils.setupLogFile(null);
			getFileStreamPath("LogUtilsLogs.txt").delete();
			CppUtils$CppLogUtils.closeLogFile();
			getFileStreamPath("log_cpp.txt").delete();
			LogUtils.d(AuthorsActivity.class.getSimpleName(), "Logging to file turned off");
			supportInvalidateOptionsMenu();
			return true;
		}
		else if (item.getItemId() == R.id.send_logs)
		{
			// The same millisecond id goes into the email subject and into the upload worker, so a
			// report can be matched to its logs.
			String logsId = String.valueOf(System.currentTimeMillis());

			// The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
			// still carries recipient, subject and body.
			Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
			selectorIntent.setData(Uri.parse("mailto:"));

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@reports.example"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Můj vlak - logy " + logsId);
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Popište v textu emailu co nejpodrobněji daný problém. Paralelně s tímto emailem jsou na server odeslány logy a stav aplikace");

			emailIntent.setSelector(selectorIntent);

			// The upload is queued before the chooser opens, so it runs even if the user cancels
			// or no email app is available.
			ReportProblemWorker.enqueueWork(logsId);

			try
			{
				startActivity(Intent.createChooser(emailIntent, "Odeslat email..."));
			}
			catch (Exception ex)
			{
				// If the chooser cannot be started, a generic error toast is shown and the item
				// still counts as handled.
				Toast.makeText(this, getString(R.string.err_unknown_error), Toast.LENGTH_LONG).show();
			}
			return true;
		}
		else if (item.getItemId() == R.id.override_ticket_screenshots_ban)
		{
			// Checkable menu items do not toggle themselves, so the state is flipped here and then
			// saved to the common database.
			item.setChecked(!item.isChecked());
			GlobalContext.get().getCommonDb().setOverrideTicketScreenshotsBan(item.isChecked());
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public String getOptTrackScreenName()
	{
		return "Authors";
	}
}
