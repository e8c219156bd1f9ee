/*
 * Lets the user pick a place by typing into an autocomplete box, then hands the chosen place to
 * whatever the launch mode asks for: a result for the caller, a home-screen widget setup, or
 * SdActivity. With an empty box it shows recommended places from the favourites/history store.
 * When a location fix or a recent cached one is available, these are first refined with nearby
 * places, then resolved through a two-phase offline-then-online lookup. Typed text runs a
 * suggestion task that also runs offline first and then, when results are few, online, appending
 * the online results to the offline ones. The gettingPermission flag, the task handler and the
 * location handler together gate each step, and executeGetSuggestions cancels every pending task
 * and location request, so any text change restarts the flow.
 */
package com.bellenor.cd.app.activity;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.base.BaseClasses$IPlaceIdWithId;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcAlgId;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcGetNearbyPlacesParam;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcGetNearbyPlacesResult;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcGetSuggestionsParam;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcGetSuggestionsResult;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcTryFindPlacesExtParam;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcTryFindPlacesExtResult;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.common.AppWidgetsDb;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.cd.app.work.FjAppWidgetWorker;
import com.bellenor.cd.app.work.StationAppWidgetWorker;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$ObjImmutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.location.LocPointEx;
import com.bellenor.liban.location.LocationHandler;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives finished background tasks through onTaskCompleted and location progress through
 * onGetLocationEvent; both are routed by string id, and an unknown id throws.
 */
public class AcActivity extends BaseActivity implements TaskInterfaces$ITaskResultListener, LocationHandler.LocationHandlerListener
{
	private static final String TAG = "AcActivity";
	
	/**
	 * Ids under which tasks run on the inherited task handler; onTaskCompleted uses them to pick
	 * the result branch, and cancelTask uses the same id to replace an earlier run.
	 */
	private final String TASK_ID_GET_SUGGESTIONS = "TASK_ID_GET_SUGGESTIONS";
	private final String TASK_ID_GET_SUGGESTIONS_NEARBY = "TASK_ID_GET_SUGGESTIONS_NEARBY";
	private final String TASK_ID_TRY_FIND_PLACES_EXT = "TASK_ID_TRY_FIND_PLACES_EXT";
	
	/**
	 * Whether a station widget (modes 3 and 4) shows arrivals rather than departures; stored in
	 * the widget data on selection and kept across recreation by SavedState.
	 */
	private boolean arrivals = false;
	/**
	 * True while the arrivals popup is open, so that it can be shown again after recreation.
	 */
	private boolean arrivalsPopupShown = false;
	/**
	 * True between a location permission request and its answer; while set, executeGetSuggestions,
	 * executeGetLocation and executeGetNearbyStations do nothing, so no list loads until the
	 * answer arrives.
	 */
	private boolean gettingPermission = false;
	/**
	 * Places offered while the box is empty, built from the favourites/history store and, once the
	 * nearby task succeeds, from its places too.
	 */
	private ImmutableList<BaseClasses$IPlace> recommendedPlaces = ImmutableList.of();
	/**
	 * Cached outcome of resolving recommendedPlaces through the try-find task. Null means not yet
	 * resolved, so the next empty-text refresh starts that lookup again; it is reset to null
	 * whenever recommendedPlaces changes.
	 */
	private ImmutableList<BaseClasses$IPlace> recommendedPlacesWtExtInfoLoaded;
	
	/**
	 * Holds the start time of a suggestion request and, after the online phase, the elapsed
	 * milliseconds that get logged.
	 */
	private long testTime = 0;

	private GlobalContext gct;
    private EditText editText;
    private View btnRemove;
    private Button btnDepartures;
    private Adapter adapter;
    private TextView txtEmpty;
    private ListView listView;
    /**
     * Algorithm selector for typed-text suggestions, chosen once in onCreate by isStationAc;
     * executeGetNearbyStations builds its own selector instead.
     */
    private CmnAutocomplete$AcAlgId acAlgId;
    
    private AcActivityParam activityParam;
    /**
     * True for modes 2 to 6 and for side-buy mode 9. It selects station-only search, the one-line
     * row layout, list dividers, and showing recommendations without the try-find lookup.
     */
    private boolean isStationAc;
	
	/**
	 * The param travels as a parcelable extra under the key onCreate reads back; callers must
	 * supply one, as onCreate reads its mode immediately.
	 */
	public static Intent createIntent(Context context, AcActivityParam activityParam)
	{
		Intent intent = new Intent(context, AcActivity.class); 
		intent.putExtra("BUNDLE_ACTIVITY_PARAM", activityParam);
		return intent;
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_activity);
		
		gct = GlobalContext.get();
		
		// Params come only from the extra set by createIntent; everything below reads
		// activityParam.
		activityParam = getIntent().getParcelableExtra("BUNDLE_ACTIVITY_PARAM");
		isStationAc = activityParam.getMode() == 2 ||
				activityParam.getMode() == 3 ||
				activityParam.getMode() == 4 ||
				activityParam.getMode() == 5 ||
				activityParam.getMode() == 6 ||
				activityParam.isForSideBuy(); 
		// The two numbers passed to the algorithm id depend only on isStationAc and are used for
		// every typed query.
		acAlgId = new CmnAutocomplete$AcAlgId(isStationAc ? 11 : -5,
				isStationAc ? 16 : 12);
		// Side-buy mode starts with no recommendations; they arrive only from the nearby-places
		// task, whose places are shown as they are for that mode.
		recommendedPlaces = activityParam.isForSideBuy()
				? ImmutableList.of()
				: gct.getFavHistDb().generateAcRecommendedPlaces(ImmutableList.of(), isStationAc);
		// Null forces the first empty-text refresh to resolve the recommendations.
		recommendedPlacesWtExtInfoLoaded = null;
		
		adapter = new Adapter();
    	
		btnDepartures = (Button)findViewById(R.id.btn_departures);
        this.editText = (EditText)findViewById(R.id.edit_text);
        
        this.btnRemove = findViewById(R.id.btn_remove);
        btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText.setText("");
			}
		});
        this.txtEmpty = (TextView)findViewById(R.id.txt_empty);
        
        this.listView = (ListView)findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts header views so the tapped row maps to the adapter index; the selected
				// place is then routed by mode.
				BaseClasses$IPlace selectedPlace = adapter.getItem(position - listView.getHeaderViewsCount());
				switch(activityParam.getMode())
				{
				// These modes return the place to the caller as an AcActivityResult, which also
				// carries the original param so the caller can tell which request was answered.
				case 0:
				case 1:
				case 9:
				case 5:
				case 6:
					AcActivityResult result = new AcActivityResult(activityParam, selectedPlace);
					ActivityUtils.setResultParcelable(AcActivity.this, RESULT_OK, result);
					finish();
					break;
				// Mode 7 passes the place to the journey widget's next configuration screen;
				// without a widget id in the intent a toast is shown and this screen stays open.
				case 7:
					{
						int appWidgetId = getAppWidgetId();
						if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
						{							
							startActivity(FjAppWidgetConfigActivityTo.createIntent(AcActivity.this, appWidgetId, selectedPlace));
							finish();
						}
						else
						{
							ToastUtils.showToastCantPerformActionNow(AcActivity.this);
						}
					}
					break;
				// Mode 8 completes a journey widget. The start place must already be in optData as
				// a place, and the tapped place becomes the destination. The record is stored for
				// the widget and added to history, and a widget refresh is queued, before the
				// widget id is returned with RESULT_OK as an Android widget configuration screen
				// must do.
				case 8:
					{
						int appWidgetId = getAppWidgetId();
						if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
						{
                            FavHistDb.FjRecord fjRecord;
                            {
                                BaseClasses$IPlace from = (BaseClasses$IPlace) activityParam.getOptData();
                                BaseClasses$IPlace to = selectedPlace;
                                fjRecord = new FavHistDb.FjRecord(from, to, ImmutableList.of(), CmnFindJourneys$FjExtParam.createDefault());
                            }
							AppWidgetsDb.FjAppWidgetData data = new AppWidgetsDb.FjAppWidgetData(appWidgetId, fjRecord, true);
							gct.getAppWidgetsDb().setFjAppWidgetData(data);
							gct.getFavHistDb().addFjHist(ImmutableList.of(fjRecord));
							FjAppWidgetWorker.enqueueWork(appWidgetId, 0, false);
							Intent resultValue = new Intent();
							resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							setResult(RESULT_OK, resultValue);
							finish();
						}
						else
						{
							ToastUtils.showToastCantPerformActionNow(AcActivity.this);
						}						
					}
					break;
				// Mode 2 opens SdActivity for the place's numeric id; a place whose id carries no
				// number is ignored and the screen stays open.
				case 2:
					if (selectedPlace.getPlaceId() instanceof BaseClasses$IPlaceIdWithId)
					{
						long sdId = ((BaseClasses$IPlaceIdWithId)selectedPlace.getPlaceId()).getId();
						SdActivity.SdActivityParam activityParam = new SdActivity.SdActivityParam(sdId, new FavHistDb.SdRecord(sdId, selectedPlace.getFullName(gct)), 0, false);
						startActivity(SdActivity.createIntent(AcActivity.this, activityParam, 3));
						finish();
					}
					break;
				// Modes 3 and 4 configure a station widget. Mode 4 sets the second widget-data
				// flag, the current arrivals choice is stored with it, and the selected place's id
				// is expected to carry a numeric id.
				case 3:
				case 4:
                    {
                        int appWidgetId = getAppWidgetId();
						if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
						{
							long stationId = ((BaseClasses$IPlaceIdWithId) selectedPlace.getPlaceId()).getId();
							AppWidgetsDb.StationAppWidgetData data = new AppWidgetsDb.StationAppWidgetData(appWidgetId, activityParam.getMode() == 4,
									stationId, selectedPlace.getFullName(gct), arrivals, true, null, 0L);
							gct.getAppWidgetsDb().setStationAppWidgetData(data);
							gct.getFavHistDb().addSdHist(ImmutableList.of(new FavHistDb.SdRecord(stationId, selectedPlace.getFullName(gct))));
							StationAppWidgetWorker.enqueueWork(appWidgetId, false);
							Intent resultValue = new Intent();
							resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							setResult(RESULT_OK, resultValue);
							finish();
						}
						else
						{
							ToastUtils.showToastCantPerformActionNow(AcActivity.this);
						}						
					}
					break;
				// Any other mode throws on selection.
				default:
					throw new Exceptions$NotImplementedException();
				}
			}
		});
        // Non-station lists use two-line rows and draw no dividers.
        if (!isStationAc)
        {
			listView.setDivider(ContextCompat.getDrawable(this, R.color.transparent));
			listView.setDividerHeight(0);
        }
        
        // Only afterTextChanged acts, so every edit, including clearing through the remove button,
        // reruns executeGetSuggestions.
        final TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				executeGetSuggestions();
			}
		};
        
        this.editText.setHint(activityParam.getHint());
		// Station widget modes swap the clear button for the departures/arrivals button and
		// restyle the edit box to sit beside it; the empty text shrinks to its content.
		if (activityParam.getMode() == 3 ||
				activityParam.getMode() == 4)
		{
			ViewUtils.setBackgroundResourceKeepPadding(editText, R.drawable.btn_white_right_normal);
			editText.setCompoundDrawables(null, null, null, null);
			btnDepartures.setVisibility(View.VISIBLE);
			btnDepartures.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showArrivalsPopupMenu();
				}
			});
			btnRemove.setVisibility(View.GONE);
			editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), getResources().getDimensionPixelOffset(R.dimen.box_padding_hor), editText.getPaddingBottom());
			txtEmpty.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
        
		// Restores the typed text before the watcher is attached at the end of onCreate, so this
		// setText does not start a query by itself.
		if (savedInstanceState != null)
		{
			SavedState savedState = savedInstanceState.getParcelable(AcActivity.class.getSimpleName());
			
			editText.setText(savedState.text);
			
			arrivals = savedState.arrivals;
			gettingPermission = savedState.gettingPermission;
			setupArrivalsCaptions(arrivals);
			
			// The popup is reopened only after the button has been laid out, via post.
			if (savedState.arrivalsPopupShown)
				btnDepartures.post(new Runnable() {
					@Override
					public void run() {
						if (btnDepartures.getWindowToken() != null) // edge case: pokud dojde otoceni behem tohoto okamziku
							showArrivalsPopupMenu();	
					}
				});
		}
		else
		{
			// Fresh start: arrivals begins false, so setArrivals changes the caption only when the
			// param asks for arrivals.
			this.editText.setText("");
			gettingPermission = false;
			if (activityParam.getArrivals())
				setArrivals(activityParam.getArrivals());
		}
		
		// While a permission request is pending, including one restored from saved state, nothing
		// loads; the permission receiver resumes the flow.
		if (!gettingPermission)
		{
			// Location-based recommendations apply only to an empty box in modes 0, 2, 3, 4, 5 and
			// 9; other modes, or restored text, go straight to the suggestion path.
			if (this.editText.getText().length() == 0 &&
					(activityParam.getMode() == 0 ||
					activityParam.getMode() == 2 ||
					activityParam.getMode() == 3 ||
					activityParam.getMode() == 4 ||
					activityParam.getMode() == 5 ||
					activityParam.getMode() == 9))
			{
				// Asks only when neither location permission is granted and no earlier refusal is
				// stored; otherwise executeGetLocation is called, including after a stored
				// refusal.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						!gct.getCommonDb().getAcUserForbidLocation())
				{
					gettingPermission = true;
					ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 100);
				}
				else
				{
					executeGetLocation();
				}
			}				
			else
			{
				// Calls the watcher directly to run the first query, since the watcher is not
				// attached yet.
				textWatcher.afterTextChanged(editText.getText());
			}
		}			        
        
        // Default result, so leaving without choosing reports cancellation; the selection branches
        // override it.
        setResult(RESULT_CANCELED);
        
        // Attached last so that the setText calls above trigger no extra queries.
        editText.addTextChangedListener(textWatcher);        
        editText.requestFocus();
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		// The permission receiver is active only between onStart and onStop.
		onRequestPermissionsResultReceiver.register(this);
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		onRequestPermissionsResultReceiver.unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the class's simple name, the same key onCreate reads.
		outState.putParcelable(AcActivity.class.getSimpleName(),
				new SavedState(editText.getText().toString(),
						arrivals,
						arrivalsPopupShown,
						gettingPermission));		
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "PlacesAutocomplete";		
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onTaskCompleted(String taskId, final TaskInterfaces$ITaskResult result, Bundle extras)
	{
		// Suggestion results come in two phases, told apart by whether the param could execute
		// online.
		if (taskId.equals(TASK_ID_GET_SUGGESTIONS))
		{			
			CmnAutocomplete$AcGetSuggestionsResult cresult = (CmnAutocomplete$AcGetSuggestionsResult)result;
			
			boolean isCheapen = false;
			// First phase: its suggestions replace the list.
			if (!((CmnAutocomplete$AcGetSuggestionsParam)cresult.getParam()).canExecuteOnline())
			{
			List<BaseClasses$IPlace> places = cresult.isValidResult()
					? cresult.getSuggestions()
					: ImmutableList.of();

			// Goes online only outside modes 5 and 6, with fewer than 20 hits, when getOnlyStopsCZ
			// is false or nothing was found, and when online tasks are allowed. For example, 7
			// hits in mode 0 with that flag false and online tasks allowed start the online phase.
			if (activityParam.getMode() != 5 &&
					activityParam.getMode() != 6 &&
					places.size() < 20 &&
					(!((CmnAutocomplete$AcGetSuggestionsParam)cresult.getParam()).getOnlyStopsCZ() || places.size() == 0) &&
					gct.canExecuteOnlineTasks())
			{
				// The online run reuses the same query through clone and replaces any running
				// suggestion task under the same id.
				CmnAutocomplete$AcGetSuggestionsParam wsAcParam = ((CmnAutocomplete$AcGetSuggestionsParam)cresult.getParam()).clone(true, false);
				getTaskHandler().cancelTask(TASK_ID_GET_SUGGESTIONS);
				getTaskHandler().executeTask(TASK_ID_GET_SUGGESTIONS, wsAcParam, null, true);
				isCheapen = true;
			}
			else
			{
				isCheapen = false;
			}
			
			// isCheapen marks the online phase as pending, so an empty list reads as loading and
			// its empty text stays hidden until the online result arrives.
			txtEmpty.setText(isCheapen ? R.string.loading : R.string.appwidget_no_data);
			
			// Storing the param lets the online phase check that its result still belongs to the
			// query on screen.
			adapter.setItems((CmnAutocomplete$AcGetSuggestionsParam)cresult.getParam(), places, !isCheapen);
			}
			else
			{
				// Online phase: results are appended only while the adapter still shows the same
				// query, compared ignoring the offline/online setting, so a result for older text
				// is not added.
				txtEmpty.setText(R.string.appwidget_no_data);
				
				if (cresult.isValidResult())
				{
					CmnAutocomplete$AcGetSuggestionsParam acParam = adapter.getOptParamIfAnyText();
					if (cresult.getSuggestions().size() > 0 && acParam != null &&
							acParam.equalsIgnoringOfflineOnline((CmnAutocomplete$AcGetSuggestionsParam)cresult.getParam()))
					{
						// Names already listed, keyed by full name; online places whose full name
						// is already shown are skipped, and appendItems also drops duplicates by
						// encoded key.
						Map<String, BaseClasses$IPlace> prevItems = new HashMap<>();
						{
							for (int i = 0; i < adapter.getCount(); i++)
							{
								BaseClasses$IPlace place = adapter.getItem(i);
								prevItems.put(place.getFullName(gct), place);
							}
						}
						
						List<BaseClasses$IPlace> itemsToAppend = new ArrayList<>();
						for (BaseClasses$IPlace place : (List<BaseClasses$IPlace>) cresult.getSuggestions())
						{
							if (!prevItems.containsKey(place.getFullName(gct)))
								itemsToAppend.add(place);
						}
						if (itemsToAppend.size() > 0)
						{
							adapter.appendItems(itemsToAppend);
						}
						else
						{
							adapter.refreshState(true);
						}
					}
					else
					{
						adapter.refreshState(true);
					}
				}
				else
				{
					TaskErrors$TaskError.showToast(gct, result.getError());
					adapter.refreshState(true);
				}
				
				// Turns the start time stored by executeGetSuggestions into elapsed milliseconds
				// for the log.
				testTime = SystemClock.elapsedRealtime() - testTime;
				
				LogUtils.d("WsParam", "AcActivity: time: " + testTime);
			}
		}
		else if (taskId.equals(TASK_ID_GET_SUGGESTIONS_NEARBY))
		{
			// Either way the flow continues to executeGetSuggestions, so a failed nearby lookup
			// leaves the earlier recommendations in place.
			if (result.isValidResult())
			{
				CmnAutocomplete$AcGetNearbyPlacesResult cresult = (CmnAutocomplete$AcGetNearbyPlacesResult)result;
				// Side-buy shows the nearby places directly; other modes merge them with
				// favourites and history.
				recommendedPlaces = activityParam.isForSideBuy()
						? ImmutableList.copyOf(cresult.getPlaces().stream().map(p -> p.getPlace()).toList())
						: gct.getFavHistDb().generateAcRecommendedPlaces(cresult.getPlaces(), isStationAc);
				// Clears the resolved cache so that the new recommendations are resolved again.
				recommendedPlacesWtExtInfoLoaded = null;
				executeGetSuggestions();
			}
			else
			{
				LogUtils.e(TAG, "onTaskCompleted: " + TASK_ID_GET_SUGGESTIONS_NEARBY + ": result is not valid - skipping to normal static suggestions...\n" + result.getError().getMsg(gct).toString());
				executeGetSuggestions();
			}
		}
		else if (taskId.equals(TASK_ID_TRY_FIND_PLACES_EXT))
		{
			// Try-find results map recommended places to replacements; as with suggestions, an
			// offline phase may be followed by an online one. linesMapping collects each original
			// place id with its replacement for the favourites store.
			CmnAutocomplete$AcTryFindPlacesExtResult cresult = (CmnAutocomplete$AcTryFindPlacesExtResult)result;
			boolean isCheapen = false;
			HashMap linesMapping = new HashMap<>();

			if (!((CmnAutocomplete$AcTryFindPlacesExtParam)cresult.getParam()).canExecuteOnline)
			{
				List<BaseClasses$IPlace> itemsOnline = new ArrayList<>();
				List<BaseClasses$IPlace> itemsOffline = new ArrayList<>();				
				// Sorts each recommendation. Flag-2 places and those the offline lookup resolved
				// are shown now, in their original order, while the rest wait for the online
				// phase. For example, A (flag 2), B (resolved to B2) and C (unresolved) show A and
				// B2 at once, and C's replacement is appended later.
				for (BaseClasses$IPlace place : recommendedPlaces)
				{
					// places with flag 2 are kept without looking them up
					if ((place.getPlaceFlags() & 2) != 0)
					{
						itemsOffline.add(place);
					}
					else
					{
						if (cresult.isValidResult())
						{
							// indexOf finds the place's slot in the request; the placesOpt entry
							// at the same index holds the optional replacement.
							int index = ((CmnAutocomplete$AcTryFindPlacesExtParam)cresult.getParam()).places.indexOf(place); 
							if (index >= 0 && ((CommonClasses$ObjImmutableWrp)cresult.placesOpt.get(index)).value != null)
							{
								itemsOffline.add((BaseClasses$IPlace)((CommonClasses$ObjImmutableWrp)cresult.placesOpt.get(index)).value);
								linesMapping.put(place.getPlaceId(), (BaseClasses$IPlace)((CommonClasses$ObjImmutableWrp)cresult.placesOpt.get(index)).value);
							}
							else
							{
								itemsOnline.add(place);
							}
						}
						else
						{
							itemsOnline.add(place);
						}
					}
				}
				
				// Unresolved places go online only when online tasks are allowed; otherwise they
				// are left out of the list.
				if (itemsOnline.size() > 0 && gct.canExecuteOnlineTasks())
				{
					CmnAutocomplete$AcTryFindPlacesExtParam param = new CmnAutocomplete$AcTryFindPlacesExtParam(ImmutableList.copyOf(itemsOnline), true, false);
					getTaskHandler().cancelTask(TASK_ID_TRY_FIND_PLACES_EXT);
					getTaskHandler().executeTask(TASK_ID_TRY_FIND_PLACES_EXT, param, null, true);
					isCheapen = true;
				}
				
				// Caches what is shown now; the online phase extends it.
				recommendedPlacesWtExtInfoLoaded = ImmutableList.copyOf(itemsOffline);
				txtEmpty.setText(isCheapen ? R.string.loading : R.string.appwidget_no_data);
				
				adapter.setItems(null, recommendedPlacesWtExtInfoLoaded, !isCheapen);
			}
			else
			{
				// Online phase: each non-null replacement is appended and added to the cache;
				// places the online lookup leaves unresolved are not shown.
				txtEmpty.setText(R.string.appwidget_no_data);
				
				if (cresult.isValidResult())
				{
					List<BaseClasses$IPlace> itemsToAppend = new ArrayList<>();
					for (int i = 0; i < ((CmnAutocomplete$AcTryFindPlacesExtParam)cresult.getParam()).places.size(); i++)
					{
						CommonClasses$ObjImmutableWrp place = (CommonClasses$ObjImmutableWrp)cresult.placesOpt.get(i);
						if (place.value != null)
						{
							itemsToAppend.add((BaseClasses$IPlace)place.value);
							linesMapping.put(((CmnAutocomplete$AcTryFindPlacesExtParam)cresult.getParam()).places.get(i).getPlaceId(), (BaseClasses$IPlace)place.value);
						}
					}
					
					// The cache keeps the offline part and gains the appended places, so a later
					// empty-text refresh shows the same list without a new lookup.
					if (itemsToAppend.size() > 0)
					{
						ImmutableList.Builder<BaseClasses$IPlace> builder = ImmutableList.builder();
						if (recommendedPlacesWtExtInfoLoaded != null)
						{
							builder.addAll(recommendedPlacesWtExtInfoLoaded);							
						}
						builder.addAll(itemsToAppend);
						
						recommendedPlacesWtExtInfoLoaded = builder.build();
						
						adapter.appendItems(ImmutableList.copyOf(itemsToAppend));
					}
				}
				else
				{
					TaskErrors$TaskError.showToast(gct, result.getError());
				}
				
				adapter.refreshState(false);
			}
			
			// Runs after either phase with the replacements found in that phase, which may be
			// none.
			gct.getFavHistDb().replacePlacesForTwoLinesAcSupport(linesMapping);
		}
		else
		{
			throw new Exceptions$NotImplementedException();
		}
	}

	@Override
	public int onGetLocationEvent(LocationHandler.ILocationTask locationTask, int eventId)
	{
		// Only the location request started by executeGetLocation is handled; any other id throws.
		if (locationTask.getId().equals("GET_LOCATION_TASK"))
		{
			// Once the user has typed or a task is running, the fix is no longer wanted and 0 is
			// returned without using it.
			if (editText.getText().length() <= 0 && !getTaskHandler().containsAnyTask())
			{
				boolean completed = false;
				// Event 1 with provider state 1 or 2, and event 2, end the search; the logs
				// describe these as a disabled or out-of-service provider and a timeout.
				if (eventId == 1 &&
						(locationTask.getProviderState() == 1 ||
						locationTask.getProviderState() == 2))
				{
					completed = true;
					LogUtils.d(TAG, "onGetLocationEvent: provider state is either disabled or out of service (" + locationTask.getProviderState() + ") - finishing");
				}
				if (eventId == 2)
				{
					completed = true;
					LogUtils.d(TAG, "onGetLocationEvent: timeout - finishing");
				}
				
				LocPointEx foundLocPointEx = locationTask.getCurrentBestLocPointEx();
				if (completed)
				{
					// Cancelled before continuing, because executeGetNearbyStations does nothing
					// while this location request is still registered.
					getLocationHandler().cancelLocationTask("GET_LOCATION_TASK");
					// Falls back to the last known fix. It is accepted only within the looser
					// limits of 1200000 ms (20 minutes) and 3000; failing that, the plain
					// recommendations are shown.
					if (!foundLocPointEx.isValid())
						foundLocPointEx = LocationHandler.getLastKnownLocPointEx(gct.getAndroidContext()); // pouziju posledni znamou, protoze po timeout by to ale mohlo byt jinak stare, proto test nize (mam default 20 minut, coz je ok)
					if (LocationHandler.isAcceptableLocPointEx(foundLocPointEx, 1200000L, 3000.0F))
					{
						LogUtils.d(TAG, "onGetLocationEvent: finishing with acceptable position: " + foundLocPointEx.toString());
						executeGetNearbyStations(foundLocPointEx.getLocPoint());
					}
					else
					{
						LogUtils.d(TAG, "onGetLocationEvent: finishing without acceptable position: " + foundLocPointEx.toString());
						executeGetSuggestions();
					}
					return 0;
				}
				else
				{
					// Before completion, only a fix within the stricter limits of 30000 ms and 500
					// ends the search early. Otherwise 2 is returned, where the log says the
					// search continues.
					if (LocationHandler.isAcceptableLocPointEx(foundLocPointEx,
							30000L,
							500.0F))
					{
						LogUtils.d(TAG, "onGetLocationEvent: found target position - finishing: " + foundLocPointEx.toString());
						getLocationHandler().cancelLocationTask("GET_LOCATION_TASK");
						executeGetNearbyStations(foundLocPointEx.getLocPoint());
						return 0;
					}
					else
					{
						LogUtils.d(TAG, "onGetLocationEvent: current position is not good enough - continuing: " + foundLocPointEx.toString());							
						return 2;
					} 
				}
			}
			else
			{
				return 0;
			}
		}
		else
		{
			throw new Exceptions$NotImplementedException();
		}
	}
	
	private void setArrivals(boolean arrivals)
	{
		// Updates the caption only when the value actually changes.
		if (this.arrivals != arrivals)
		{
			this.arrivals = arrivals;
			setupArrivalsCaptions(arrivals);
		}
	}
	
	private void setupArrivalsCaptions(boolean arrivals)
	{
		btnDepartures.setText(arrivals ? R.string.arrivals : R.string.departures);
	}
	
	/**
	 * The menu's two items set departures or arrivals, and any other item throws.
	 * arrivalsPopupShown is set after show and cleared on dismiss, and onSaveInstanceState stores
	 * it.
	 */
	private void showArrivalsPopupMenu()
	{
		PopupMenu popupMenu = new PopupMenu(this, btnDepartures);
		popupMenu.inflate(R.menu.sd_arrivals_popup);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				switch(item.getItemId())
				{
				case R.id.departures:
					setArrivals(false);
					return true;
				case R.id.arrivals:
					setArrivals(true);
					return true;
				}
				throw new Exceptions$NotImplementedException();
			}
		});
		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			
			@Override
			public void onDismiss(PopupMenu menu)
			{
				arrivalsPopupShown = false;
			}
		});
		popupMenu.show();
		arrivalsPopupShown = true;
	}
    
    /**
     * Reads the widget id from the launching intent; missing extras, or a missing id, yield
     * INVALID_APPWIDGET_ID, which the selection branches answer with a toast.
     */
    protected int getAppWidgetId()
    {
    	Bundle extras = getIntent().getExtras();
    	if (extras != null)
    	{
    		return extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    	}
    	return AppWidgetManager.INVALID_APPWIDGET_ID;
    }

	/**
	 * Answers request code 100 from onCreate. The pending flag is cleared first so the calls below
	 * are not blocked. If neither permission was granted, the refusal is stored so onCreate will
	 * not ask again, and plain recommendations are shown; otherwise the location lookup starts.
	 */
	private final BaseActivity.OnRequestPermissionsResultReceiver onRequestPermissionsResultReceiver = new BaseActivity.OnRequestPermissionsResultReceiver() {

		@Override
		public void onRequestPermissionsResultReceived(Context context, int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode == 100) {
				gettingPermission = false;
				if (!ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
						!ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
					gct.getCommonDb().setAcUserForbidLocation(true);
					executeGetSuggestions();
				}
				else {
					executeGetLocation();
				}
			}
		}
	};

	/**
	 * Screen state kept across recreation; save and the reading constructor must use the same
	 * field order: text, then the three flags.
	 */
	private static class SavedState extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public SavedState create(ApiDataIO$ApiDataInput in) { return new SavedState(in); }
			
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
		public final String text;
		public final boolean arrivals;
		public final boolean arrivalsPopupShown;
		public final boolean gettingPermission;
		
		public SavedState(String text, boolean arrivals, boolean arrivalsPopupShown, boolean gettingPermission)
		{			
			this.text = text;
			this.arrivals = arrivals;
			this.arrivalsPopupShown = arrivalsPopupShown;
			this.gettingPermission = gettingPermission;
		}
		
		public SavedState(ApiDataIO$ApiDataInput in)
		{
			text = in.readString();
			arrivals = in.readBoolean();
			arrivalsPopupShown = in.readBoolean();
			gettingPermission = in.readBoolean();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags)
		{
			out.write(text);
			out.write(arrivals);
			out.write(arrivalsPopupShown);
			out.write(gettingPermission);
		}
	}
	
	/**
	 * Launch settings: the hint for the box, optional extra data (the start place in mode 8), the
	 * mode that drives the branches above, and the initial arrivals choice. The field order in
	 * save and the reading constructor must match.
	 */
	public static class AcActivityParam extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public AcActivityParam create(ApiDataIO$ApiDataInput in) { return new AcActivityParam(in); }
			
			@Override
			public AcActivityParam[] newArray(int size) {
				return new AcActivityParam[size];
			}
		};
		
		private final String hint;
		private final ApiBase$IApiParcelable optData;
		private final int mode;
		private final boolean arrivals;
		
		public AcActivityParam(String hint, ApiBase$IApiParcelable optData, int mode, boolean arrivals)
		{
			this.hint = hint;
			this.optData = optData;
			this.mode = mode;
			this.arrivals = arrivals;
		}
		
		public AcActivityParam(ApiDataIO$ApiDataInput in)
		{
			this.hint = in.readString();
			this.optData = in.readOptParcelableWithName();
			this.mode = in.readInt();
			this.arrivals = in.readBoolean();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags)
		{
			out.write(hint);
			out.writeOptWithName(optData, flags);
			out.write(mode);
			out.write(arrivals);
		}

		public String getHint() {
			return hint;
		}

		public ApiBase$IApiParcelable getOptData() {
			return optData;
		}

		public int getMode() {
			return mode;
		}
		
		public boolean getArrivals()
		{
			return arrivals;
		}

		/**
		 * Mode 9 counts as side-buy, which also makes the screen a station search.
		 */
		public boolean isForSideBuy() {
			return mode == 9;
		}
	}
	
	/**
	 * Returned to the caller in modes 0, 1, 5, 6 and 9. It carries the launch param and the chosen
	 * place, written as an object followed by an optional named parcelable.
	 */
	public static class AcActivityResult extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public AcActivityResult create(ApiDataIO$ApiDataInput in) { return new AcActivityResult(in); }
			
			@Override
			public AcActivityResult[] newArray(int size) {
				return new AcActivityResult[size];
			}
		};
		
		private final AcActivityParam param;
		private final BaseClasses$IPlace place;
		
		public AcActivityResult(AcActivityParam param, BaseClasses$IPlace place)
		{
			this.param = param;
			this.place = place;
		}
		
		public AcActivityResult(ApiDataIO$ApiDataInput in)
		{
			this.param = (AcActivityParam) in.readObject(AcActivityParam.CREATOR);
			this.place = (BaseClasses$IPlace) in.readOptParcelableWithName();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags)
		{
			out.write(param, flags);
			out.writeOptWithName(place, flags);
		}
		
		public AcActivityParam getParam() {
			return param;
		}

		public BaseClasses$IPlace getPlace() {
			return place;
		}
	}
	
	/**
	 * List model for both recommendations and suggestions; rows are deduplicated by encodePlace,
	 * and refreshState toggles the list and the empty text.
	 */
	private class Adapter extends BaseAdapter
	{
		private final LayoutInflater inflater = getLayoutInflater();
		private final ArrayList<BaseClasses$IPlace> items = new ArrayList<>();
		/**
		 * Suggestion param behind the current rows, or null when they are recommendations; the
		 * online suggestion phase compares its own param against it.
		 */
		private CmnAutocomplete$AcGetSuggestionsParam optParamIfAnyText;

		public CmnAutocomplete$AcGetSuggestionsParam getOptParamIfAnyText() {
			return optParamIfAnyText;
		}

		/**
		 * Replaces the rows, keeping only the first place for each encoded key, then refreshes
		 * visibility.
		 */
		public void setItems(CmnAutocomplete$AcGetSuggestionsParam optParamIfAnyText, List<BaseClasses$IPlace> items, boolean showEmptyText)
		{
			this.optParamIfAnyText = optParamIfAnyText;
			this.items.clear();
			Set<String> encodedItems = new HashSet<String>();
			for (BaseClasses$IPlace item : items)
			{
				String encodedItem = encodePlace(item);
				if (encodedItems.add(encodedItem))
					this.items.add(item);
			}
			refreshState(showEmptyText);
		}

		/**
		 * Adds places whose encoded key is neither already listed nor repeated earlier in the
		 * batch; existing rows keep their order.
		 */
		public void appendItems(List<BaseClasses$IPlace> items)
		{
			Set<String> encodedItems = new HashSet<String>();
			for (BaseClasses$IPlace item : this.items)
			{
				String encodedItem = encodePlace(item);
				encodedItems.add(encodedItem);
			}			
			for (BaseClasses$IPlace item : items)
			{
				String encodedItem = encodePlace(item);
				if (encodedItems.add(encodedItem))
					this.items.add(item);
			}
			refreshState(true);
		}

		/**
		 * An empty list hides the list view and shows the empty text only when asked; a non-empty
		 * list always hides the empty text.
		 */
		public void refreshState(boolean showEmptyText)
		{					
			if (items.size() == 0)
			{
				txtEmpty.setVisibility(showEmptyText ? View.VISIBLE : View.GONE);
				listView.setVisibility(View.GONE);
			}
			else
			{
				txtEmpty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			notifyDataSetChanged();
		}

		/**
		 * Deduplication key made of category, base name, country and region joined with '|'. Two
		 * places that differ only in id, say both named X in the same category, country and
		 * region, collapse to one row.
		 */
		private String encodePlace(BaseClasses$IPlace place)
		{
			return place.getPlaceId().getCategory() + "|" + place.getBaseName(gct) + "|"  + place.getCountry() + "|" + place.getRegion();
		}

		public int getCount() {
			return items.size();
		}

		public BaseClasses$IPlace getItem(int position) {
			return items.get(position);
		}

		/**
		 * Ids are always 0; clicks are resolved by position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

        /**
         * Reuses the row view and its holder through the tag; the layout depends only on
         * isStationAc, which is fixed for the screen, so recycled views always match.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
         	if (convertView == null) {
         		convertView = inflater.inflate(!isStationAc ? R.layout.ac_list_item_two_lines : R.layout.ac_list_item, parent, false);
         		holder = new ViewHolder(convertView);
         		convertView.setTag(holder);
         	} else {
         		holder = (ViewHolder)convertView.getTag();
         	}

         	// Two-line rows show the base name and a marker line of category label, country and
         	// region joined by ", ". For example, category 1 with country A and an empty region
         	// gives the city label followed by ", A".
         	if (!isStationAc)
         	{
         		BaseClasses$IPlace item = items.get(position);
         		holder.text1.setText(item.getBaseName(gct));

				StringBuilder marker = new StringBuilder();

				int iconRes;
				switch (item.getPlaceId().getCategory()) {
					case 3:
						marker.append(getString(R.string.ac_station));
						iconRes = R.drawable.ic_station;
						break;
					case 1:
						marker.append(getString(R.string.ac_city));
						iconRes = R.drawable.ic_city;
						break;
					case 2:
						marker.append(getString(R.string.ac_citypart));
						iconRes = R.drawable.ic_citypart;
						break;
					// Category 0 gets the station icon but no label.
					case 0:
						iconRes = R.drawable.ic_station;
						break;
					// Any unknown category throws while the row is drawn.
					default:
						throw new Exceptions$NotImplementedException();
				}
				holder.imgIcon.setImageResource(iconRes);
                 		
         		if (!TextUtils.isEmpty(item.getCountry()))
         		{
             		if (marker.length() > 0)
             			marker.append(", ");
         			marker.append(item.getCountry());
         		}
         		if (!TextUtils.isEmpty(item.getRegion()))
         		{
             		if (marker.length() > 0)
             			marker.append(", ");
         			marker.append(item.getRegion());
         		}
         		holder.text2.setText(marker.toString());
         	}
         	else
         	{
         		// Station rows show only the full name.
         		BaseClasses$IPlace item = items.get(position);
         		holder.text1.setText(item.getFullName(gct));
         	}
			 
         	return convertView;
         }

             /**
              * text2 and imgIcon are read only for the two-line layout.
              */
             private class ViewHolder {
         	   final TextView text1;
         	   final TextView text2;
         	   final ImageView imgIcon;

         	   ViewHolder(View view) {
         		   text1 = (TextView)view.findViewById(R.id.text1);
         		   text2 = (TextView)view.findViewById(R.id.text2);
         		   imgIcon = (ImageView)view.findViewById(R.id.img_icon);
         	    }
         	
         }     
    }
    
    /**
     * Looks for a position only with an empty box, no pending permission, no running location
     * request and no running task. A cached fix within 30000 ms and 500 is used at once; otherwise
     * a location request starts and onGetLocationEvent decides when it ends.
     */
    private void executeGetLocation()
	{    	
		if (this.editText.getText().length() == 0 && !gettingPermission &&
				!getLocationHandler().containsLocationTask("GET_LOCATION_TASK") &&
				!getTaskHandler().containsAnyTask())
		{
			LocPointEx storedLocPointEx = LocationHandler.getLastKnownLocPointEx(gct.getAndroidContext());
			if (LocationHandler.isAcceptableLocPointEx(storedLocPointEx, 30000L, 500.0F))
			{
				LogUtils.d(TAG, "executeGetLocation: taking cached position: " + storedLocPointEx.toString());
				executeGetNearbyStations(storedLocPointEx.getLocPoint());
			}
			else
			{
				txtEmpty.setText(R.string.getting_loc_progress);
				
				LogUtils.d(TAG, "executeGetLocation");
				// Its 1200000 and 3000 match the looser limits applied when onGetLocationEvent
				// completes.
				getLocationHandler().runGetLocation(this, "GET_LOCATION_TASK", null,
						1, 800L, 1200000L, 3000.0F, 30, 0L, false, true);
			}
		}
	}
    
    /**
     * Uses the same guards as executeGetLocation, so the nearby request is skipped once the user
     * has typed; its result arrives in onTaskCompleted under the nearby id.
     */
    private void executeGetNearbyStations(LocPoint pt)
    {
    	if (this.editText.getText().length() == 0 && !gettingPermission &&
    			!getLocationHandler().containsLocationTask("GET_LOCATION_TASK") &&
    			!getTaskHandler().containsAnyTask())
		{
    		// Builds its own algorithm id pair, distinct from acAlgId; the third argument below is
    		// 3 for side-buy and 1 otherwise.
    		CmnAutocomplete$AcAlgId acAlgId = new CmnAutocomplete$AcAlgId(isStationAc ? 11 : 3, isStationAc ? 16 : 0);
			CmnAutocomplete$AcGetNearbyPlacesParam param = new CmnAutocomplete$AcGetNearbyPlacesParam(acAlgId, pt, activityParam.isForSideBuy() ? 3 : 1, "", "");
			getTaskHandler().executeTask(TASK_ID_GET_SUGGESTIONS_NEARBY, param, null, true);
		}
    }
    
	/**
	 * Central refresh, called on each text change and after the location or nearby steps. It
	 * cancels every task and the location request, then shows recommendations for an empty box or
	 * starts a suggestion query for typed text.
	 */
	private void executeGetSuggestions()
	{
		if (gettingPermission)	
			return;

		getLocationHandler().cancelLocationTask("GET_LOCATION_TASK");
		getTaskHandler().cancelAllTasks();
		txtEmpty.setText(R.string.appwidget_no_data);
		
		if (this.editText.getText().length() == 0)
		{
			btnRemove.setVisibility(View.GONE);
			{				
				ImmutableList<BaseClasses$IPlace> placesToShow;
				boolean showEmptyText;
				// Station lists show recommendations as they are; others go through the try-find
				// resolution once and then reuse the cache.
				if (isStationAc)
				{
					placesToShow = recommendedPlaces;
					showEmptyText = false;
				}
				else
				{
					if (recommendedPlacesWtExtInfoLoaded == null)
					{
						List<BaseClasses$IPlace> itemsOnline = new ArrayList<>();
						List<BaseClasses$IPlace> itemsOffline = new ArrayList<>();					
						for (BaseClasses$IPlace place : recommendedPlaces)
						{
							if ((place.getPlaceFlags() & 2) != 0)
							{
								itemsOffline.add(place);
							}
							else
							{
								itemsOnline.add(place);
							}
						}
						// Places without flag 2 need resolving, so the list stays empty with
						// loading text until the try-find result fills it.
						if (itemsOnline.size() > 0)
						{
							CmnAutocomplete$AcTryFindPlacesExtParam param = new CmnAutocomplete$AcTryFindPlacesExtParam(ImmutableList.copyOf(itemsOnline), false, true);
							getTaskHandler().executeTask(TASK_ID_TRY_FIND_PLACES_EXT, param, null, true);
							
							placesToShow = ImmutableList.of();
							showEmptyText = true;
							txtEmpty.setText(R.string.loading);
						}
						else
						{
							// Nothing needs resolving, so the flag-2 places are shown and cached
							// directly.
							placesToShow = ImmutableList.copyOf(itemsOffline);
							recommendedPlacesWtExtInfoLoaded = placesToShow;
							showEmptyText = false;
						}
					}
					else
					{
						placesToShow = recommendedPlacesWtExtInfoLoaded;
						showEmptyText = false;
					}
				}
				
				adapter.setItems(null, placesToShow, showEmptyText);
			}
		}
		else
		{	
			
			// Start time for the logged duration, overwritten with the elapsed time when the
			// online phase ends.
			testTime = SystemClock.elapsedRealtime();
			
			// onTaskCompleted treats a result whose param cannot execute online as the first phase
			// and may follow it with an online clone of this param.
			CmnAutocomplete$AcGetSuggestionsParam param = new CmnAutocomplete$AcGetSuggestionsParam(acAlgId, editText.getText().toString(), isStationAc, false, true, activityParam.isForSideBuy());
			getTaskHandler().cancelTask(TASK_ID_GET_SUGGESTIONS);
			getTaskHandler().executeTask(TASK_ID_GET_SUGGESTIONS, param, null, true);
			
			// The clear button appears only outside the station widget modes, where the
			// departures/arrivals button takes its place.
			btnRemove.setVisibility((activityParam.getMode() == 3 ||
					activityParam.getMode() == 4) ? View.GONE : View.VISIBLE);
		}
	}
}
