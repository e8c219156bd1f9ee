/*
 * Lets the user type a train name and pick a matching train. The pick either opens that train's
 * detail or, when launched for an app widget, binds the train to that widget. Empty text shows
 * default suggestions generated from the favourites and history database for the given date. Every
 * text change cancels and restarts a single suggestions task. A result whose parameters cannot run
 * online is handled as the offline pass: if it has fewer than ten trains and online tasks are
 * allowed, the same query is rerun online. The online trains not already listed are then appended.
 * The Adapter keeps the query behind the shown list so the merge can check the text is still
 * current.
 */
package com.bellenor.cd.app.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromVa;
import com.bellenor.cd.api.cmn.CmnTrains$TrainSuggestion;
import com.bellenor.cd.api.cmn.CmnTrains$VaAlgId;
import com.bellenor.cd.api.cmn.CmnTrains$VaGetSuggestionsParam;
import com.bellenor.cd.api.cmn.CmnTrains$VaGetSuggestionsResult;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.common.AppWidgetsDb.TrainAppWidgetData;
import com.bellenor.cd.app.common.FavHistDb.TdRecord;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.cd.app.work.TrainAppWidgetWorker;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateMidnight;

public class VaActivity extends BaseActivity implements TaskInterfaces$ITaskResultListener
{
	private final static String TAG = VaActivity.class.getSimpleName();
	
	private static final String TASK_ID_GET_SUGGESTIONS = "TASK_ID_GET_SUGGESTIONS";
	
	/**
	 * Holds the date and the widget flag from the launching intent. It is set first in onCreate,
	 * and every later use depends on it.
	 */
	private VaActivityParam activityParam;
	
	private EditText editText;
	private ListView listView;
	private View btnRemove;
	private Adapter adapter;
	
	private GlobalContext gct;
	/**
	 * Created once per activity and passed with every suggestions query.
	 */
	private CmnTrains$VaAlgId vaAlgId;
	/**
	 * Computed once in onCreate for the parameter's date and shown whenever the text is empty.
	 */
	private ImmutableList defSuggs;
	
	/**
	 * The key must match the one read in onCreate. For a widget launch the widget id is read
	 * separately from the intent extras under EXTRA_APPWIDGET_ID by getAppWidgetId.
	 */
	public static Intent createIntent(Context ctx, VaActivityParam param) {
		return new Intent(ctx, VaActivity.class)
			.putExtra("BUNDLE_ACTIVITY_PARAM", param);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.va_activity);
		
		gct = GlobalContext.get();
		activityParam = getIntent().getParcelableExtra("BUNDLE_ACTIVITY_PARAM");
		vaAlgId = new CmnTrains$VaAlgId();

		defSuggs = gct.getFavHistDb().generateTrainSuggestions(activityParam.date);
		
		adapter = new Adapter();
		editText = (EditText) findViewById(R.id.edit_text);
		editText.setText("");
		btnRemove = findViewById(R.id.btn_remove);
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText.setText("");
			}
		});
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Subtracts any header views so that the position indexes the adapter items. No
                // headers are added in this activity, so the offset is normally zero.
                CmnTrains$TrainSuggestion sugg = adapter.getItem(pos - listView.getHeaderViewsCount());
                
    			CmnTrains$GetTrainDetailParamFromVa loadParam = new CmnTrains$GetTrainDetailParamFromVa(
    					sugg.getHeader().getId(), sugg.getHeader().getTrainId(), false, true);
    			// Normal launch: opens the train detail and finishes, so Back does not return to
    			// the search.
    			if(!activityParam.getIsForAppWidget()) {
    				startActivity(TdActivity.createIntent(VaActivity.this, loadParam, 2, null));
    				finish();
    			} else {
    				
    				// 0 is AppWidgetManager.INVALID_APPWIDGET_ID, returned when the intent has no
    				// widget id. In that case only a toast is shown and the activity stays open.
    				final int widgetId = getAppWidgetId();
    		        if(widgetId == 0) 
    		        	ToastUtils.showToastCantPerformActionNow(VaActivity.this);
    		        else {
    					TrainAppWidgetData awdata = new TrainAppWidgetData(
    							widgetId, 
    							loadParam,
    							sugg.getHeader().getType(),
    							sugg.getHeader().getTrainId().getTrainNumber(),
			    				sugg.getHeader().getName(),
			    				sugg.getHeader().getNumIds(),
			    				sugg.getDesc(),			    				
    							false, 
    							null,
    							0);    					
    					
    					// The widget data is saved and the train is added to the detail history
    					// before the worker for this widget is enqueued.
    					gct.getAppWidgetsDb().setTrainAppWidgetData(awdata);
    					gct.getFavHistDb().addTdHist(ImmutableList.of(new TdRecord(
    							sugg.getHeader().getTrainId().createTrainId(),
    							sugg.getHeader().getType(),
    							sugg.getHeader().getName(),
    							sugg.getHeader().getNumIds(),
    							sugg.getDesc())));
    					TrainAppWidgetWorker.enqueueWork(widgetId, false);
    		            
	    		        // A widget configuration activity reports success by returning RESULT_OK
	    		        // with the widget id. Without this result the host does not keep the
	    		        // widget.
	    		        Intent resultValue = new Intent();
	    		        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    		        setResult(RESULT_OK, resultValue);
	    		        finish();
    		        }
    			}
			}
		});
		
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// The running query is cancelled and the defaults are set with a null param.
				// getOptParamIfAnyText then returns null, so a late online result fails the curPar
				// check and is not merged.
				if(s.length() == 0) {
					getTaskHandler().cancelTask(TASK_ID_GET_SUGGESTIONS);
					adapter.setItems(null, defSuggs);
					btnRemove.setVisibility(View.GONE);
				} else {
					CmnTrains$VaGetSuggestionsParam task = new CmnTrains$VaGetSuggestionsParam(
							vaAlgId, 
							s.toString(), 
							activityParam.getDate(), 
							false, 
							true
					);
					// Each change cancels the previous query under the same task id before
					// starting the new one.
					getTaskHandler().cancelTask(TASK_ID_GET_SUGGESTIONS);
					getTaskHandler().executeTask(TASK_ID_GET_SUGGESTIONS, task, null, true);
					
					btnRemove.setVisibility(View.VISIBLE);
				}
			}
		};
  
		editText.addTextChangedListener(textWatcher);
  	  	// Adding a listener does not fire for text already present, so the watcher is run once by
  	  	// hand. With the empty text this shows the defaults and hides the remove button.
  	  	textWatcher.afterTextChanged(editText.getText());
		editText.requestFocus();		
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "TrainsAutocomplete";
	}
	
	@Override
	public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult taskResult, Bundle outState)
	{
		if(taskId.equals(TASK_ID_GET_SUGGESTIONS)) 
		{
			CmnTrains$VaGetSuggestionsResult result = (CmnTrains$VaGetSuggestionsResult) taskResult;

			// An invalid offline result becomes an empty list, so it still triggers the online
			// rerun when online tasks are allowed. Example: offline returns 4 trains for the typed
			// text; 4 < 10, so a clone marked for online runs while those 4 are shown.
			if(!result.getParam().canExecuteOnline()) 
			{
				// offline result - if it gives too few trains, query online as well
				ImmutableList<CmnTrains$TrainSuggestion> suggs = result.isValidResult() ? result.getSuggestions() : ImmutableList.<CmnTrains$TrainSuggestion>of();
				if(suggs.size() < 10 && gct.canExecuteOnlineTasks()) {
					LogUtils.d(TAG, "not enough trains (" + suggs.size() + ") - executing oline for text '" + result.getParam().getText() + "'");
					CmnTrains$VaGetSuggestionsParam param = result.getParam().clone(true, false);				
					getTaskHandler().cancelTask(TASK_ID_GET_SUGGESTIONS);
					getTaskHandler().executeTask(TASK_ID_GET_SUGGESTIONS, param, null, true);					
				}
				// Replaces the list and records this result's param. A later online result is
				// compared against that param.
				adapter.setItems(result.getParam(), suggs);
			} 
			else 
			{
				if(result.isValidResult()) 
				{
					// The param of the list currently shown, or null after the text was cleared.
					CmnTrains$VaGetSuggestionsParam curPar = adapter.getOptParamIfAnyText();
					ImmutableList<CmnTrains$TrainSuggestion> suggs = result.getSuggestions();
					
					// online result - append only trains not already shown for the same text
					if(suggs.size() > 0 && curPar != null && curPar.equalsIgnoringOfflineOnline(result.getParam())) {
						// Shown trains are keyed by their generated display name. Example: shown
						// "R 456", online "R 456" and "Ex 123", so only "Ex 123" is appended.
						HashMap<String, CmnTrains$TrainSuggestion> suggsMap = new HashMap<String, CmnTrains$TrainSuggestion>();
						for(int i = 0; i < adapter.getCount(); i++) {
							CmnTrains$TrainSuggestion sugg = adapter.getItem(i);
							suggsMap.put(CmnUtils$CmnTripUtils.generateTrainName(sugg.getHeader()), sugg);
						}
						
						ArrayList<CmnTrains$TrainSuggestion> newSuggs = new ArrayList<CmnTrains$TrainSuggestion>();
						for(CmnTrains$TrainSuggestion sugg : result.getSuggestions())
							if(!suggsMap.containsKey(CmnUtils$CmnTripUtils.generateTrainName(sugg.getHeader())))
								newSuggs.add(sugg);
										
						if(newSuggs.size() > 0)
							adapter.appendItems(newSuggs);
					}
				} 
				else {
					// Only failures of the online pass show an error toast. An offline failure
					// just falls back to an empty list above.
					TaskErrors$TaskError.showToast(gct, taskResult.getError());
				}
			}		
		}
		else
			throw new Exceptions$NotImplementedException();
	}
	
	
	/**
	 * Keeps an immutable list of suggestions and the query that produced it. setItems replaces
	 * both, while appendItems extends the list and keeps the query.
	 */
	private class Adapter extends BaseAdapter
	{
		private final LayoutInflater inflater;
		private ImmutableList<CmnTrains$TrainSuggestion> items;
		private CmnTrains$VaGetSuggestionsParam optParamIfAnyText;
		
	    public Adapter()
	    {
	      inflater = VaActivity.this.getLayoutInflater();
	      // Starts with an empty list rather than null, so getCount and getItem work before the
	      // first result arrives.
	      setItems(null, null);
	    }

	    
	    public CmnTrains$VaGetSuggestionsParam getOptParamIfAnyText() { return optParamIfAnyText; }
	    
	    
		public void setItems(CmnTrains$VaGetSuggestionsParam optParamIfAnyText, ImmutableList<CmnTrains$TrainSuggestion> items) {
			this.optParamIfAnyText = optParamIfAnyText;
			this.items = items == null ? ImmutableList.<CmnTrains$TrainSuggestion>of() : items;
			this.notifyDataSetChanged();
		}
		
		/**
		 * Builds a new immutable list of the old items followed by the new ones. The stored query
		 * is kept, so the merge check in onTaskCompleted still matches the same text.
		 */
		public void appendItems(List<CmnTrains$TrainSuggestion> newItems) {
			ImmutableList.Builder<CmnTrains$TrainSuggestion> itemsBuilder = ImmutableList.builder();
			itemsBuilder.addAll(items);
			itemsBuilder.addAll(newItems);
			items = itemsBuilder.build();
			this.notifyDataSetChanged();
		}

		
	    public int getCount() {
	      return items.size();
	    }

	    public CmnTrains$TrainSuggestion getItem(int position) {
	      return items.get(position);
	    }

	    /**
	     * Every row reports id 0. The click listener works from the position only.
	     */
	    public long getItemId(int position) {
	      return 0;
	    }

	    /**
	     * Recycles row views, reusing the two text views kept in the tag so findViewById runs only
	     * when a row is first inflated.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	      ViewHolder holder;
	      if (convertView == null) {
	        convertView = inflater.inflate(R.layout.va_list_item, parent, false);
	        holder = new ViewHolder(
	            (TextView) convertView.findViewById(R.id.text1),
	            (TextView) convertView.findViewById(R.id.text2));
	        convertView.setTag(holder);
	      } else {
	        holder = (ViewHolder) convertView.getTag();
	      }

	      CmnTrains$TrainSuggestion traSugg = items.get(position);
	      // Sets a medium-size icon for the train's transport type as the left drawable only; the
	      // other three positions get 0.
	      holder.text1.setCompoundDrawablesWithIntrinsicBounds(IconUtils.getDetailTrTypeIconResId(IconUtils.DetailTrTypeSize.MEDIUM, traSugg.getHeader().getTrainId().getTransportDetail().iType), 0, 0, 0);
	      holder.text1.setText(CmnUtils$CmnTripUtils.generateTrainName(traSugg.getHeader()));
	      holder.text2.setText(traSugg.getDesc());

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
	 * Returns INVALID_APPWIDGET_ID when the intent has no extras or lacks the widget id key.
	 */
	protected int getAppWidgetId() {
	    Bundle extras = getIntent().getExtras();
	    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	    if (extras != null) {
	    	appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    }
	    return appWidgetId;
	}	
	
	/**
	 * Carries the date and the widget flag through the intent. save writes the date and then the
	 * flag, and the reading constructor reads them in that same order. Changing the order in one
	 * place without the other corrupts the values.
	 */
	public static class VaActivityParam extends ApiBase$ApiParcelable
	{		
		private final DateMidnight date;
		private final boolean isForAppWidget;
		
		public VaActivityParam(DateMidnight date, boolean isForAppWidget)
		{
			this.date = date;
			this.isForAppWidget = isForAppWidget;
		}
		
		public VaActivityParam(ApiDataIO$ApiDataInput in) 
		{
			date = in.readDateMidnight();
			isForAppWidget = in.readBoolean();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput out, int parcelableFlags) 
		{
			out.write(date);
			out.write(isForAppWidget);
		}
		
		public DateMidnight getDate() { return date; }
		public boolean getIsForAppWidget() { return isForAppWidget; }
		
		
		/**
		 * Android looks up a static field named CREATOR to rebuild the object from a parcel. Here
		 * it delegates to the reading constructor.
		 */
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public VaActivityParam create(ApiDataIO$ApiDataInput in) { return new VaActivityParam(in); }
			public VaActivityParam[] newArray(int size) { return new VaActivityParam[size]; }
		};
		
	}	
}
