/*
 * A vertical panel shown when data cannot be downloaded, with an optional icon, two texts and one
 * action button. The button either resets a short-timeout timestamp and broadcasts a retry to
 * OnNoConnectionViewActionReceiver subclasses, or opens MainMenuActivity when GlobalContext
 * forbids online tasks. refreshAction re-reads that permission and relabels the button. It also
 * updates the second text unless a caller chose its own.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.app.activity.MainMenuActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiver;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;

import cz.cd.mujvlak.an.R;

public class NoConnectionView extends LinearLayout {
	private final ImageView icon;
	private final TextView text1;
	private final TextView text2;	
	private final Button btnAction;
	/**
	 * This starts false, and refreshAction acts only on change, so while online tasks are allowed
	 * the labels stay as the layout defines them.
	 */
	private  boolean isActionGotoSettings;
	/**
	 * Set by setText2 even for empty text and cleared by setText2Default; while it is set,
	 * refreshAction leaves text2 alone.
	 */
	private boolean isText2NotDefault;
	
	public NoConnectionView(Context context) {		
		this(context, null);
	}

	public NoConnectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.no_connection_view, this);
		
		icon = (ImageView)findViewById(R.id.icon);
		text1 = (TextView)findViewById(R.id.text1);
		text2 = (TextView)findViewById(R.id.text2);
		btnAction = (Button)findViewById(R.id.btn_action);
		
		setOrientation(LinearLayout.VERTICAL);
		int p1 = getResources().getDimensionPixelOffset(R.dimen.form_padding_hor);
		int p2 = getResources().getDimensionPixelOffset(R.dimen.form_padding_vert);
		setPadding(p1, p2, p1, p2);
		
		btnAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag reflects the last refreshAction call, not the state at click time.
				if (!isActionGotoSettings) {
					IpwsCommon$IpwsParam.resetShortConnTimeoutsTimeStamp();
					OnNoConnectionViewActionReceiver.sendBroadcast(v.getContext());
				}
				else {
					getContext().startActivity(MainMenuActivity.createIntent(getContext()));
				}
			}
		});

		// Skipped in the layout editor preview, so GlobalContext is not consulted there.
		if (!isInEditMode())
			refreshAction();
	}
	
	public void setIconVisible(boolean isVisible) { 
		icon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Null or empty text hides the view instead of showing a blank line.
	 */
	public void setText1(CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			text1.setVisibility(View.VISIBLE);
			text1.setText(text);
		}
		else {
			text1.setVisibility(View.GONE);
		}
	}

	public void setText2(CharSequence text) {
		isText2NotDefault = true;
		if (!TextUtils.isEmpty(text)) {
			text2.setVisibility(View.VISIBLE);
			text2.setText(text);
		}
		else {
			text2.setVisibility(View.GONE);
		}
	}	

	/**
	 * Only the text is set, so a view hidden by setText1 stays hidden.
	 */
	public void setText1Default() {
		text1.setText(R.string.no_connection_cannot_download_info);
	}
	
	public void setText2Default() {
		isText2NotDefault = false;
		text2.setText(isActionGotoSettings ? R.string.no_connection_online_forbidden : R.string.no_connection_probably_offline);
	}

	public void setText1Color(int color) { 
		text1.setTextColor(color);
	}
	
	public void setText1ColorDefault() {
		text1.setTextColor(getContext().getResources().getColor(R.color.offline_tt_valid_false));
	}

	public void setBtnActionVisible(boolean isVisible) { 
		btnAction.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	public void refreshAction() {
		final boolean newIsActionGotoSettings = !GlobalContext.get().canExecuteOnlineTasks();

		// For example, when online tasks become forbidden the flag flips to true, which gives the
		// open-settings button label and the online-forbidden text.
		if (isActionGotoSettings != newIsActionGotoSettings) {
			isActionGotoSettings = newIsActionGotoSettings;
			if (!isText2NotDefault) {
				text2.setText(newIsActionGotoSettings ? R.string.no_connection_online_forbidden : R.string.no_connection_probably_offline);
			}
			btnAction.setText(newIsActionGotoSettings ? R.string.no_connection_open_settings : R.string.no_connection_try_again);
		}
	}

	public static abstract class OnNoConnectionViewActionReceiver extends BaseBroadcastReceivers$BaseLocalReceiver {
		/**
		 * The action string is built from this class's name, so only receivers registered for it
		 * get the retry.
		 */
		private static final String ACTION = OnNoConnectionViewActionReceiver.class.getName() + ".ACTION";
		public OnNoConnectionViewActionReceiver() { super(ACTION); }
		public static void sendBroadcast(Context context) { BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, new Intent(ACTION)); }
		
		@Override
		public void onReceiveRegistered(Context context, Intent intent) {
			onTryConnectAgain();
		}
		
		public abstract void onTryConnectAgain();
	}
}
