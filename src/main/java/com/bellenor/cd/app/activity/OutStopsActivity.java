/*
 * Shows a train's stops in a list and lets the user pick one, either to return the choice to the
 * caller or to store it in an app widget's saved train data. The caller builds an
 * OutStopsActivityParam (title, stops, arrival/departure flag, widget id) and launches through
 * createIntent, and onCreate reads it back from the intent. The inner Adapter renders
 * param.trainStops in order and the click handler indexes the same list, so a list position maps
 * straight to a stop. With widget id 0 the pick returns as an OutStopsActivityResult holding the
 * stop's indInTrain; otherwise the widget's stored result is cloned with the new stop and saved.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.ActivityUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;

public class OutStopsActivity extends BaseActivityWithActionBar {
	private Adapter adapter;
	private ListView listView;
	private OutStopsActivityParam param;
	
	
	/**
	 * The extra key is the class name, the same key onCreate reads, so both must change together.
	 */
	public static Intent createIntent(Context context, OutStopsActivityParam param) {
		Intent intent = new Intent(context, OutStopsActivity.class);
		intent.putExtra(OutStopsActivity.class.getName(), param);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.out_stops_activity);
        
        // The intent must carry a param built by createIntent; setTitle and everything after
        // dereference it without a null check.
        param = getIntent().getParcelableExtra(OutStopsActivity.class.getName());
        setTitle(param.activityTitleRid);
        
        adapter = new Adapter();
		listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A widget id of 0 means no widget, so the choice goes back to the caller as an
				// activity result.
				if (param.widgetId != 0)
				{
					GlobalContext globalContext = GlobalContext.get();
					
					AppWidgetsDb.TrainAppWidgetData widgetData = globalContext.getAppWidgetsDb().getTrainAppWidgetData(param.widgetId);
					// With no stored widget data or no result in it yet, nothing is saved, a toast
					// is shown and the activity stays open for another try.
					if (widgetData != null && widgetData.getResult() != null)
					{
						OutStopsStop selectedOutStop = param.trainStops.get(position);
						
						// Loading flag and timestamp are kept; only the result is replaced by a
						// copy whose user-chosen stop is identified by the selected station key
						// and stop time.
						AppWidgetsDb.TrainAppWidgetData newResData = widgetData.clone(widgetData.getLoading(),
								widgetData.getResult()
				    			.cloneWithDiffUserOutStopId(globalContext, new CmnTrains$TrainStopArrId(
				    					selectedOutStop.stationKey, selectedOutStop.dateTime)),
								widgetData.getResultTimeStamp());
						globalContext.getAppWidgetsDb().setTrainAppWidgetData(newResData);
						
						finish();
					}
					else
					{
						ToastUtils.showToastCantPerformActionNow(view.getContext());
					}
				}
				else
				{
					OutStopsActivityResult res = new OutStopsActivityResult(
							param.trainStops.get(position).indInTrain);
					// -1 is Activity.RESULT_OK; the result carries the stop's indInTrain, not its
					// list position.
					ActivityUtils.setResultParcelable(OutStopsActivity.this, -1, res);
                    finish();
				}
			}
    	});
		
		// Defaults the result to 0 (RESULT_CANCELED) so leaving without a pick reports a cancel;
		// the non-widget click path overrides it with RESULT_OK.
		setResult(0);
	}
	
	
	
	/**
	 * Reads param on every call, so it is only usable after onCreate has assigned param, which is
	 * why it is created after that assignment.
	 */
	public class Adapter extends BaseAdapter {
		private final LayoutInflater inflater;

	
	    Adapter() {
	        inflater = getLayoutInflater();
	    }
	
	    @Override
	    public int getCount() {
	        return param.trainStops.size();
	    }
	
	    @Override
	    public OutStopsStop getItem(int position) {
	        return param.trainStops.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        // Every row reports id 0; the click handler relies on position, not id.
	        return 0;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        // A new row is inflated and its two text views cached in the tag; a recycled row
	        // reuses the cached holder instead of calling findViewById again.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.out_stops_list_item, parent, false);
	            holder = new ViewHolder(
	            		(TextView)convertView.findViewById(R.id.text1),
	            		(TextView)convertView.findViewById(R.id.text2));
	            convertView.setTag(holder);
	        }
	        else
	            holder = (ViewHolder)convertView.getTag();
	
	        OutStopsStop item = getItem(position);
	        holder.text1.setText(item.stationName);
			// The second line is the arrival or departure label chosen by param.arrivals, a colon
			// and two spaces, then the stop time formatted by TimeAndDistanceUtils.
			holder.text2.setText(new StringBuilder().append(getString(param.arrivals ? R.string.arrival :
					R.string.departure)).append(":  ").append(
							TimeAndDistanceUtils.getTimeToString(OutStopsActivity.this, item.dateTime)));
	        return convertView;
	    }
	
	    private class ViewHolder {
	        final TextView text1;
	        final TextView text2;
	        
	        public ViewHolder(TextView text1, TextView text2) {
	    		this.text1 = text1;
	    		this.text2 = text2;
	    	}
	    }
	}
	
	/**
	 * The write order in save must match the read order in the input constructor.
	 */
	public static class OutStopsActivityParam extends ApiBase$ApiParcelable {
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public OutStopsActivityParam create(ApiDataIO$ApiDataInput in) {
                return new OutStopsActivityParam(in);
            }
            public OutStopsActivityParam[] newArray(int size) {
                return new OutStopsActivityParam[size];
            }
        };

		public final int activityTitleRid;
		public final ImmutableList<OutStopsStop> trainStops;
		public final boolean arrivals;
		public final int widgetId;
		
		
		public OutStopsActivityParam(int activityTitleRid, ImmutableList<OutStopsStop> trainStops,
				boolean arrivals, int widgetId)
		{
			this.activityTitleRid = activityTitleRid;
			this.trainStops = trainStops;
			this.arrivals = arrivals;
			this.widgetId = widgetId;
		}
		
		/**
		 * Both this threshold and the one in OutStopsStop are 242, so a list and its stops are
		 * read under the same format rule.
		 */
		public OutStopsActivityParam(ApiDataIO$ApiDataInput in) {
			activityTitleRid = in.readInt();
			trainStops = in.readImmutableList(OutStopsStop.CREATOR);
			// older data versions stored an extra int here, skip it
			if (in.getDataAppVersionCode() < 242)
				in.readInt();
			arrivals = in.readBoolean();
			widgetId = in.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(activityTitleRid);
			out.write(trainStops, flags);
			out.write(arrivals);
			out.write(widgetId);
		}
	}
	
	/**
	 * One selectable stop: stationKey and dateTime identify it for the widget path, indInTrain for
	 * the caller result.
	 */
	public static class OutStopsStop extends ApiBase$ApiParcelable {
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public OutStopsStop create(ApiDataIO$ApiDataInput in) {
                return new OutStopsStop(in);
            }
            public OutStopsStop[] newArray(int size) {
                return new OutStopsStop[size];
            }
        };

		public final long stationKey;
		public final String stationName;
		public final DateTime dateTime;
		public final int indInTrain;
		
		
		public OutStopsStop(long stationKey, String stationName, DateTime dateTime,
				int indInTrain)
		{
			this.stationKey = stationKey;
			this.stationName = stationName;
			this.dateTime = dateTime;
			this.indInTrain = indInTrain;
		}
		
		/**
		 * Stops read from pre-242 data get indInTrain 0, so picking any of them returns index 0.
		 */
		public OutStopsStop(ApiDataIO$ApiDataInput in) {
			stationKey = in.readLong();
			stationName = in.readString();
			dateTime = in.readDateTime();
			// older data versions have no index stored
			indInTrain = in.getDataAppVersionCode() < 242 ? 0 : in.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(stationKey);
			out.write(stationName);
			out.write(dateTime);
			out.write(indInTrain);
		}
	}
	
	public static class OutStopsActivityResult extends ApiBase$ApiParcelable {
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public OutStopsActivityResult create(ApiDataIO$ApiDataInput in) {
                return new OutStopsActivityResult(in);
            }
            public OutStopsActivityResult[] newArray(int size) {
                return new OutStopsActivityResult[size];
            }
        };

		/**
		 * Holds the chosen stop's indInTrain.
		 */
		private final int outTripStopInd;
		
		
		public OutStopsActivityResult(int outTripStopInd)
		{
			this.outTripStopInd = outTripStopInd;
		}
		
		public OutStopsActivityResult(ApiDataIO$ApiDataInput in) {
			outTripStopInd = in.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(outTripStopInd);
		}


		public int getOutTripStopInd() { return outTripStopInd; }
	}


	@Override
	public String getOptTrackScreenName() {
		return "TrainDetailDestinationSelector";
	}
}
