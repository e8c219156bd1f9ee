/*
 * Lists the stored notification records and keeps the list in step with the notifications
 * database. The adapter reads the records field, which starts empty and is replaced with a fresh
 * snapshot each time the database-change receiver fires. That receiver is registered in onStart
 * and unregistered in onStop, so updates only arrive while the activity is started. Tapping a row
 * opens the record's own intent and marks that record old in the database. The selected list
 * position survives recreation through a small SavedState parcel.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.NotificationsDb.NotifRecord;
import com.bellenor.cd.app.common.NotificationsDb.OnNotificationsDbChangedReceiver;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class NotificationsActivity extends BaseActivityWithActionBar
{
	private ListView listView;
	
	private GlobalContext gct;
	private Adapter adapter;
	/**
	 * Starts as an empty list so the adapter works before the first change callback; it is
	 * replaced as a whole, never changed in place.
	 */
	private ImmutableList<NotifRecord> records = ImmutableList.of();
	
	/**
	 * Holds only the list's selected position across recreation.
	 */
	private static class SavedState extends ApiBase$ApiParcelable
	{
		private final int selectedItem;

		public SavedState(int selectedItem) 
		{
			super();
			this.selectedItem = selectedItem;
		}
		
		public SavedState(ApiDataIO$ApiDataInput in) 
		{
			super();
			this.selectedItem = in.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) 
		{
			out.write(selectedItem);
		}

		public int getSelectedItem() 
		{
			return selectedItem;
		}
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() 
		{
			@Override
			public SavedState[] newArray(int size) 
			{
				return new SavedState[size];
			}
			
			@Override
			public SavedState create(ApiDataIO$ApiDataInput in) 
			{
				return new SavedState(in);
			}
		};
	}
	
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, NotificationsActivity.class);
		// NEW_TASK together with CLEAR_TASK starts this activity as the root of a fresh task and
		// clears the task's earlier activities.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_activity);

		listView = (ListView)findViewById(R.id.list_view);
		gct = GlobalContext.get();

		if (savedInstanceState != null)
		{
			// Expects the SavedState that onSaveInstanceState stored under the same simple-name
			// key.
			SavedState savedState = savedInstanceState.getParcelable(NotificationsActivity.class.getSimpleName());
			final int selectedItem = savedState.getSelectedItem();
			// Posted so the selection runs on a later pass of the view's message queue, not before
			// the adapter is set below.
			listView.post(new Runnable() 
			{	
				@Override
				public void run() 
				{
					listView.setSelection(selectedItem);
				}
			});
		}
		
		adapter = new Adapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Header rows are subtracted so the position indexes into records.
				NotifRecord r = adapter.getItem(position - listView.getHeaderViewsCount());
				startActivity(r.createIntent(NotificationsActivity.this));
				
				// Unregistered before the record is marked old, so this list does not react to
				// that change while the detail screen opens; onStart registers again on return.
				onNotificationsDbChangedReceiver.unregister(NotificationsActivity.this);
				gct.getNotificationsDb().setOldByTargetId(r.getTargetId());
			}
		});
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		onNotificationsDbChangedReceiver.register(this, true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable(NotificationsActivity.class.getSimpleName(), new SavedState(listView.getSelectedItemPosition()));
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		onNotificationsDbChangedReceiver.unregister(this);
	}
	
	@Override
	public String getOptTrackScreenName() 
	{
		return "NotificationsList";
	}
	
	private class Adapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return records.size();
		}

		@Override
		public NotifRecord getItem(int position) 
		{
			return records.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0, so the click handler relies on the position instead.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Recycles row views: a new row is inflated once with its ViewHolder stored in the
			// tag, and reused rows take the holder back instead of looking up their views again.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.notification_record, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			NotifRecord rec = getItem(position);
			// New records show title, text and time in bold and put the notif_new string before
			// the spoken title; old records use plain text.
			if (rec.getIsNew())
			{
				holder.title.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag(rec.getTitle())));
				holder.title.setContentDescription(getString(R.string.notif_new) + " " + rec.getTitle());
				holder.text.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag(rec.getText())));
				holder.when.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag(TimeAndDistanceUtils.getTimeToString(NotificationsActivity.this, rec.getWhen()))));
			}
			else
			{
				holder.title.setText(rec.getTitle());
				holder.title.setContentDescription(rec.getTitle());
				holder.text.setText(rec.getText());
				holder.when.setText(TimeAndDistanceUtils.getTimeToString(NotificationsActivity.this, rec.getWhen()));
			}
			
			return convertView;
		}
		
		private class ViewHolder
		{
			public final TextView title, text, when;
			
			public ViewHolder(View childView)
			{
				title = (TextView)childView.findViewById(R.id.title);
				text = (TextView)childView.findViewById(R.id.text);
				when = (TextView)childView.findViewById(R.id.when);
			}
		}
	}
	
	private final OnNotificationsDbChangedReceiver onNotificationsDbChangedReceiver = new OnNotificationsDbChangedReceiver() 
	{	
		@Override
		public void onNotificationsDbChanged() 
		{
			// Takes a fresh snapshot and redraws the list on every database change received while
			// registered.
			records = gct.getNotificationsDb().getNotifRecords();
			adapter.notifyDataSetChanged();
		}
	};
}
