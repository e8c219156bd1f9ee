/*
 * Shows and edits a recurring notification for either a connection or a train. onCreate reads a
 * NotifRegularActivityParam from the launching intent, inflates one of two headers and maps a
 * 7-bit day mask onto seven checkboxes. The done button rebuilds the mask from the checkboxes and
 * runs a register task; the remove button, shown only for an existing notification, runs a
 * deregister task. onTaskCompleted hides the progress dialog, then either finishes with a result
 * code or shows an error toast and leaves the screen open. The nested param class carries all this
 * data through the intent, writing and reading its fields in one fixed order.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterConnOrTrainParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterConnectionParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterTrainParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegisterConnOrTrainParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegisterRegularConnectionParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegisterRegularTrainParam;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.joda.time.DateMidnight;

public class NotifRegularActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener
{
	/**
	 * Kept in Monday-to-Sunday order, because the list index is also the bit position in the day
	 * mask: Monday is bit 0 and Sunday is bit 6.
	 */
	private final ArrayList<CheckBox> cbDayOfWeeks = new ArrayList<CheckBox>();
	private ViewGroup rootContent;
	private TextView txtValidUntil;
	private Button btnDone;
	private Button btnRemove;
	
	/**
	 * Intent extra key shared by createIntent, which writes it, and onCreate, which reads it back.
	 */
	private static final String PARAM_NOTIF_REGULAR_AP = "activityParam";
	private NotifRegularActivityParam activityParam;
	
	/**
	 * Task tags for the two server calls; onTaskCompleted dispatches on them and throws for any
	 * other tag.
	 */
	private static final String TASK_REGISTER = "TASK_REGISTER";
	private static final String TASK_UNREGISTER = "TASK_UNREGISTER";
	
	private GlobalContext gct;
	
	/**
	 * The caller must pass a non-null param, since onCreate dereferences it without a check.
	 */
	public static Intent createIntent(Context context, NotifRegularActivityParam straight)
	{
		Intent intent = new Intent(context, NotifRegularActivity.class);
		intent.putExtra(PARAM_NOTIF_REGULAR_AP, straight);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notif_regular_activity);
		gct = GlobalContext.get();
			
		// Read before any view setup, because the header choice, checkbox states, date text and
		// remove button all depend on it.
		activityParam = getIntent().getParcelableExtra(PARAM_NOTIF_REGULAR_AP);
		
		rootContent = this.<ViewGroup>findViewById(R.id.root_content);
		txtValidUntil = (TextView)findViewById(R.id.txt_valid_until);
		btnDone = (Button)findViewById(R.id.btn_done);
		btnRemove = (Button)findViewById(R.id.btn_remove);
		
		// Load header
		if (activityParam.isConnection())
		{
			View headerConn = getLayoutInflater().inflate(R.layout.notif_regular_header_conn, rootContent, false);
			// Index 0 puts the inflated header above the content already in the layout.
			rootContent.addView(headerConn, 0);
			
			((TextView)findViewById(R.id.txt_from)).setText(activityParam.from);
			((TextView)findViewById(R.id.txt_dep_time)).setText(getString(R.string.departure_abbrev_lower) + " " + activityParam.depTimeStr);
			((TextView)findViewById(R.id.txt_to)).setText(activityParam.to);
			((TextView)findViewById(R.id.txt_arr_time)).setText(getString(R.string.arrival_abbrev_lower) + " " + activityParam.arrTimeStr);
		}
		else
		{
			View headerTrain = getLayoutInflater().inflate(R.layout.notif_regular_header_train, rootContent, false);
			rootContent.addView(headerTrain, 0);
			
			((TextView)findViewById(R.id.txt_train_name)).setText(activityParam.optTrainName);
			((TextView)findViewById(R.id.txt_from_to)).setText(activityParam.from + " - " + activityParam.to);
		}

		// Set day of week checkboxes
		cbDayOfWeeks.add((CheckBox)findViewById(R.id.check_day_monday));
		cbDayOfWeeks.add((CheckBox)findViewById(R.id.check_day_tuesday));
		cbDayOfWeeks.add((CheckBox)findViewById(R.id.check_day_wednesday));
		cbDayOfWeeks.add((CheckBox)findViewById(R.id.check_day_thursday));
		cbDayOfWeeks.add((CheckBox)findViewById(R.id.check_day_friday));
		cbDayOfWeeks.add((CheckBox)findViewById(R.id.check_day_saturday));
		cbDayOfWeeks.add((CheckBox)findViewById(R.id.check_day_sunday));
		
		// Enable done button only while at least one day is checked
		OnCheckedChangeListener cbDayOfWeekCheckedListener = new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Any one checked box enables the button and returns at once; only when none is
				// checked is the button disabled, so an empty schedule cannot be saved.
				for (int i = 0; i < cbDayOfWeeks.size(); i++)
				{
					if (cbDayOfWeeks.get(i).isChecked())
					{
						btnDone.setEnabled(true);
						return;
					}
				}
				
				btnDone.setEnabled(false);
			}
		};
		
		// Set checked of checkboxes according to passed days of week param
		for (int i = 0; i < cbDayOfWeeks.size(); i++)
		{
			// Example: origDaysOfWeek 31 (bits 0 to 4) checks Monday through Friday, and 96 (bits
			// 5 and 6) checks Saturday and Sunday.
			cbDayOfWeeks.get(i).setChecked((activityParam.origDaysOfWeek & (1 << i)) != 0);
			// The listener is attached after setChecked, so restoring the initial state does not
			// trigger it; the done button's starting enabled state is whatever the layout sets.
			cbDayOfWeeks.get(i).setOnCheckedChangeListener(cbDayOfWeekCheckedListener);
		}
		
		// Valid until
		if (!activityParam.validUntil.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))
		{
			// Reached only when validUntil differs from MIN_VALUE_DATE_MIDNIGHT_UTC; for that
			// value the date field is hidden instead.
			String validUntilText = TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, activityParam.validUntil);
			// A notification flagged willBeDeleted shows its date wrapped in a font tag with the
			// delay_true colour.
			if (activityParam.willBeDeleted)
				txtValidUntil.setText(CustomHtml.fromHtml(CustomHtml.getFontColorTag(validUntilText, getResources().getColor(R.color.delay_true))));
			else
				txtValidUntil.setText(validUntilText);
		}
		else
			txtValidUntil.setVisibility(View.GONE);
		
		// Set done button listener
		btnDone.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Ignores taps while a register or deregister task is still running, so repeated
				// taps do not send a second request.
				if (getTaskHandler().containsAnyTask()) return;
				
				// Inverse of the setup loop: with Monday and Wednesday checked, the mask is 1 | 4
				// = 5.
				int daysOfWeek = 0;
				for (int i = 0; i < cbDayOfWeeks.size(); i++)
				{
					if (cbDayOfWeeks.get(i).isChecked())
						daysOfWeek |= 1 << i;
				}
				
				IpwsNotifications$IpwsRegisterConnOrTrainParam param;
				// isConnection decides the request type, and it is true when optTrainName is
				// empty.
				if (activityParam.isConnection())
					param = new IpwsNotifications$IpwsRegisterRegularConnectionParam(activityParam.desc, daysOfWeek);
				else
					param = new IpwsNotifications$IpwsRegisterRegularTrainParam(activityParam.desc, daysOfWeek);

				// The dialog stays up until onTaskCompleted hides it for this task's tag.
				getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
				getTaskHandler().executeTask(TASK_REGISTER, param, null, false);
				
				// Sent right after the task starts and before its result is known, so failed
				// registrations are counted too.
				gct.getAnalytics().sendEvent("notification", 
						activityParam.isConnection() ? "regconnection" : "regtrain", activityParam.gaLabel, 1L);
			}
		});
		
		// Remove btn
		if (activityParam.isNewNotif)
		{
			// For a new notification the remove button is hidden and never gets a listener.
			btnDone.setText(R.string.done);
			btnRemove.setVisibility(View.GONE);
		}
		else
		{
			btnRemove.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Same busy guard as the done button, so register and deregister never run at
					// the same time.
					if (getTaskHandler().containsAnyTask()) return;
					
					IpwsNotifications$IpwsDeregisterConnOrTrainParam param;
					if (activityParam.isConnection())
						param = new IpwsNotifications$IpwsDeregisterConnectionParam(activityParam.desc);
					else
						param = new IpwsNotifications$IpwsDeregisterTrainParam(activityParam.desc);

					getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
					getTaskHandler().executeTask(TASK_UNREGISTER, param, null, false);
				}
			});
		}
		
		// Set default activity result
		setResult(RESULT_CANCELED);
	}
	
	@Override
	public String getOptTrackScreenName() 
	{
		return "NotifDetailRegular";
	}
	
	/**
	 * Both tags hide the progress dialog first; on failure the screen stays open with an error
	 * toast, so the user can try again.
	 */
	@Override
	public void onTaskCompleted(String taskTag, TaskInterfaces$ITaskResult result, Bundle resultExtras) 
	{
		if (taskTag.equals(TASK_REGISTER))
		{
			getSimpleDialogs().hideProgressDialog();
			
			if (result.isValidResult())
			{
				setResult(RESULT_OK);
				finish();
			}
			else
				TaskErrors$TaskError.showToast(gct, result.getError());
		}
		else if (taskTag.equals(TASK_UNREGISTER))
		{
			getSimpleDialogs().hideProgressDialog();
			
			if (result.isValidResult())
			{
				// A successful removal reports RESULT_CANCELED, the same code set at the end of
				// onCreate for backing out, so the caller only sees RESULT_OK after a successful
				// registration.
				setResult(RESULT_CANCELED);
				finish();
			}
			else
				TaskErrors$TaskError.showToast(gct, result.getError());
		}
		else throw new Exceptions$NotImplementedException();
	}
	
	public static class NotifRegularActivityParam extends ApiBase$ApiParcelable
	{
		public final String desc;
		public final boolean isNewNotif;
		public final String from;
		public final String depTimeStr;
		public final String to;
		public final String arrTimeStr;
		public final String optTrainName;
		public final DateMidnight validUntil;
		public final boolean willBeDeleted;
		/**
		 * Bit i set means the checkbox at index i in cbDayOfWeeks, counting from Monday as 0.
		 */
		public final int origDaysOfWeek;
		public final String gaLabel;
		
		public NotifRegularActivityParam(String desc, boolean isNewNotif, String from, String depTimeStr, String to, String arrTimeStr, String optTrainName, 
				DateMidnight validUntil, boolean willBeDeleted, int origDaysOfWeek, String gaLabel)
		{
			this.desc = desc;
			this.isNewNotif = isNewNotif;
			this.from = from;
			this.depTimeStr = depTimeStr;
			this.to = to;
			this.arrTimeStr = arrTimeStr;
			this.optTrainName = optTrainName;
			this.validUntil = validUntil;
			this.willBeDeleted = willBeDeleted;
			this.origDaysOfWeek = origDaysOfWeek;
			this.gaLabel = gaLabel;
		}
		
		/**
		 * Fields must be read in exactly the order save writes them; optTrainName pairs
		 * readOptString with writeOpt, so it may be absent.
		 */
		public NotifRegularActivityParam(ApiDataIO$ApiDataInput in)
		{
			desc = in.readString();
			isNewNotif = in.readBoolean();
			from = in.readString();
			depTimeStr = in.readString();
			to = in.readString();
			arrTimeStr = in.readString();
			optTrainName = in.readOptString();
			validUntil = in.readDateMidnight();
			willBeDeleted = in.readBoolean();
			origDaysOfWeek = in.readInt();
			gaLabel = in.readString();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) 
		{
			out.write(desc);
			out.write(isNewNotif);
			out.write(from);
			out.write(depTimeStr);
			out.write(to);
			out.write(arrTimeStr);
			out.writeOpt(optTrainName);
			out.write(validUntil);
			out.write(willBeDeleted);
			out.write(origDaysOfWeek);
			out.write(gaLabel);
		}
		
		public boolean isConnection()
		{
			// A null or empty train name marks a connection, so a train param needs a non-empty
			// name.
			return TextUtils.isEmpty(optTrainName);
		}
		
		/**
		 * Used by the parcel machinery to rebuild the param from the intent extra through the
		 * reading constructor.
		 */
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() 
		{
			@Override
			public NotifRegularActivityParam[] newArray(int size) 
			{
				return new NotifRegularActivityParam[size];
			}
			
			@Override
			public NotifRegularActivityParam create(ApiDataIO$ApiDataInput in) 
			{
				return new NotifRegularActivityParam(in);
			}
		};
	}
}
