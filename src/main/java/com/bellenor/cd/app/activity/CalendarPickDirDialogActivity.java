/*
 * Shows a small dialog with two buttons, each starting an Intent the caller supplied, plus a
 * cancel button that closes it. Starting either Intent leaves this dialog open.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.bellenor.cd.app.activity.base.BaseActivity;

import cz.cd.mujvlak.an.R;

public class CalendarPickDirDialogActivity extends BaseActivity {
	/**
	 * Both Intents travel as Parcelable extras and are read back from the launch Intent on each
	 * click.
	 */
	public static Intent createIntent(Context context, Intent intentDirThere, Intent intentDirBack) {
		return new Intent(context, CalendarPickDirDialogActivity.class)
					.putExtra("intentDirThere", intentDirThere)
					.putExtra("intentDirBack", intentDirBack);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_pick_dir_dialog_activity);
		
		findViewById(R.id.btn_dir_there).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The dialog is not finished here, so it stays in the back stack beneath the
				// started screen.
				startActivity(getIntent().<Intent>getParcelableExtra("intentDirThere"));
			}
		});
		findViewById(R.id.btn_dir_back).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				startActivity(getIntent().<Intent>getParcelableExtra("intentDirBack"));
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Cancel closes the dialog without starting either Intent.
				finish();
			}
		});
	}
	
	@Override
	public String getOptTrackScreenName() {
		return null;
	}
}
