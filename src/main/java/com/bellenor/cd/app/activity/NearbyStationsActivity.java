/*
 * Shows places near the user's position, or the stations of a named region, and lets the user pick
 * one. In region mode (stations function with a non-empty region) the query runs at once with an
 * invalid point. Otherwise the activity asks for fine location permission, runs a location task,
 * and passes the first acceptable point into the nearby-places task. The task's answer is held in
 * the result field, which the inner Adapter reads for the list. That field and the
 * pending-permission flag survive recreation through SavedState. Picking a row either opens
 * SdActivity for a station that has a numeric id, or returns a NearbyStationsActivityResult to the
 * caller.
 */
package com.bellenor.cd.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.base.BaseClasses$IPlaceIdWithId;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcAlgId;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcGetNearbyPlacesParam;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcGetNearbyPlacesResult;
import com.bellenor.cd.api.cmn.CmnAutocomplete$AcPlaceWtDistance;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.PermissionDeniedDialog;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.location.LocPointEx;
import com.bellenor.liban.location.LocationHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.view.LoadingView;

import cz.cd.mujvlak.an.R;

public class NearbyStationsActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, LocationHandler.LocationHandlerListener, PromptDialog.OnPromptDialogDone
{
	private static final String TASK_ID_GET_STATIONS_NEARBY = "TASK_ID_GET_STATIONS_NEARBY"; //concrete result handled by onTaskCompleted
	private static final String GET_LOCATION_TASK = "GET_LOCATION_TASK"; //concrete result handled by onGetLocationEvent
	/**
	 * Used both as the fragment tag and as the result tag of the provider-disabled prompt;
	 * onPromptDialogDone matches on it.
	 */
	private static final String DIALOG_LOC_PROVIDER_DISABLED = "DIALOG_LOC_PROVIDER_DISABLED";
	/**
	 * Passed with the accuracy below to LocationHandler.isAcceptableLocPointEx as the maximum age
	 * of a fix taken before the timeout stage.
	 */
	private static final int GET_LOC_POINT_MAX_AGE_MILLIS = 30 * 1000;
	private static final float GET_LOC_POINT_NEEDED_ACCURACY_METERS = 200;

	/**
	 * Request code that the permission receiver checks before acting.
	 */
	private static final int PERMISSIONS_REQUEST_ID_GET_LOCATION = 100;

	private GlobalContext gct;
	private NearbyStationsActivityParam activityParam;
	private CmnAutocomplete$AcAlgId acAlgId;
	/**
	 * Stays null until a fetch returns a valid, non-empty list, and while it is null the adapter
	 * reports zero rows.
	 */
	private CmnAutocomplete$AcGetNearbyPlacesResult result;
	/**
	 * True while a permission request is outstanding, so onStart does not send a second request;
	 * it is saved across recreation for the same reason.
	 */
	private boolean gettingPermission;

	private ListView listView;
	private LoadingView loadingView;
	private Adapter adapter;

	/**
	 * Stores the param under the class-name key that onCreate reads back; onCreate dereferences it
	 * at once, so it must not be null.
	 */
	public static Intent createIntent(Context context, NearbyStationsActivityParam param)
	{
		Intent retval = new Intent(context, NearbyStationsActivity.class);
		retval.putExtra(NearbyStationsActivity.class.getName(), param);
		return retval;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_stations_activity);

		gct = GlobalContext.get();
		activityParam = getIntent().getParcelableExtra(NearbyStationsActivity.class.getName());
		// The algorithm pair depends only on the mode: (11, 16) for the stations function, (3, 0)
		// otherwise.
		acAlgId = new CmnAutocomplete$AcAlgId(activityParam.getIsStationsFunc() ? 11 : 3,
				activityParam.getIsStationsFunc() ? 16 : 0);

		adapter = new Adapter();

		loadingView = findViewById(R.id.loading_view);

		listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The list position counts header views, so they are subtracted to index the
				// adapter's data.
				CmnAutocomplete$AcPlaceWtDistance selectedPlace = adapter.getItem(position - listView.getHeaderViewsCount());

				if(activityParam.getIsStationsFunc())
				{
					// Only places whose id carries a numeric id can open SdActivity; a click on
					// any other place is ignored and the activity stays open.
					if(selectedPlace.getPlace().getPlaceId() instanceof BaseClasses$IPlaceIdWithId)
					{
						long idFrom = ((BaseClasses$IPlaceIdWithId)selectedPlace.getPlace().getPlaceId()).getId();

						startActivity(SdActivity.createIntent(NearbyStationsActivity.this,
								new SdActivity.SdActivityParam(idFrom, new FavHistDb.SdRecord(idFrom, selectedPlace.getPlace().getFullName(gct)),
										0, false), 3));

						// Finishing here means Back from SdActivity skips this list.
						finish();
					}
				}
				else
				{
					// The result echoes the launch param, so the caller gets optData and the mode
					// back with the chosen place.
					NearbyStationsActivityResult resultIntent = new NearbyStationsActivityResult(activityParam, selectedPlace.getPlace());
					ActivityUtils.setResultParcelable(NearbyStationsActivity.this, RESULT_OK, resultIntent);
					finish();
				}
			}
		});

		// When a list was already loaded, it is shown at once instead of being fetched again.
		if(savedInstanceState != null)
		{
			SavedState savedState = savedInstanceState.getParcelable(NearbyStationsActivity.class.getSimpleName());
			result = savedState.result;
			gettingPermission = savedState.gettingPermission;

			if(result != null)
			{
				adapter.notifyDataSetChanged();
				showList();
			}
		}
		else
			gettingPermission = false;

		if(isByRegion())
		{
			getSupportActionBar().setTitle(activityParam.getRegion());

			// The task check avoids starting a second fetch when one with the same id is still
			// registered.
			if(result == null && !getTaskHandler().containsTask(TASK_ID_GET_STATIONS_NEARBY))
				executeGetNearbyStations(LocPoint.INVALID);
		}

		// Cancelled is the default; only a row click in non-stations mode replaces it with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Registered here and unregistered in onStop, so permission results are handled only while
		// the activity is started.
		onRequestPermissionsResultReceiver.register(this);

		// Location mode shows progress and fetches a fresh position on every start, even when a
		// result is already shown.
		if(!isByRegion())
		{
			showLoadingView(true, R.string.getting_loc_progress);

			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				if(!gettingPermission)
				{
					gettingPermission = true;
					ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_ID_GET_LOCATION);
				}
			}
			else
				executeGetLocation();
		}
		else if(result == null && !getTaskHandler().containsTask(TASK_ID_GET_STATIONS_NEARBY))
			executeGetNearbyStations(LocPoint.INVALID);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Pairs with onStart: any unfinished fetch or location task is dropped when the activity
		// stops, and is restarted on the next start.
		getTaskHandler().cancelTask(TASK_ID_GET_STATIONS_NEARBY);

		if(!isByRegion())
			getLocationHandler().cancelLocationTask(GET_LOCATION_TASK);

		onRequestPermissionsResultReceiver.unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The key must match the one onCreate reads the SavedState from.
		outState.putParcelable(NearbyStationsActivity.class.getSimpleName(), new SavedState(result, gettingPermission));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The refresh item exists only in location mode.
		if(!isByRegion())
			getMenuInflater().inflate(R.menu.nearby_stations_activity_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.refresh:
				// Cancels any running fetch and turns the location task's callbacks back on, so
				// onGetLocationEvent runs again and starts a new fetch.
				if(!isByRegion())
				{
					showLoadingView(true, R.string.getting_loc_progress);
					getTaskHandler().cancelTask(TASK_ID_GET_STATIONS_NEARBY);
					getLocationHandler().setLocationTaskCallbacksEnabled(GET_LOCATION_TASK, true);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getOptTrackScreenName()
	{
		return "PlacesNearby";
	}

	private BaseActivity.OnRequestPermissionsResultReceiver onRequestPermissionsResultReceiver = new BaseActivity.OnRequestPermissionsResultReceiver()
	{
		@Override
		public void onRequestPermissionsResultReceived(Context context, int requestCode, String[] permissions, int[] grantResults)
		{
			// Cleared for any request code, so a later onStart may ask again.
			gettingPermission = false;

			if(requestCode == PERMISSIONS_REQUEST_ID_GET_LOCATION)
			{
				// Checks the current grant of fine location rather than grantResults, so granting
				// only coarse location counts as denied.
				if(!ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
				{
					PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getText(R.string.permission_denied_access_fine_loc), true);
				}
				else
					executeGetLocation();
			}
		}

	};

	/**
	 * Handles the location task's callbacks. Stage 1 first checks the provider: state 1 shows the
	 * disabled message and a settings prompt, state 2 shows out-of-service, and both stop the
	 * task. Then the current best fix is used if it is valid and, except at timeout, meets the 30
	 * s age and 200 m accuracy limits. For example, a 10 s old fix at 150 m starts the fetch,
	 * while one at 250 m returns 2 to keep waiting. At timeout any valid fix, even the last known
	 * one, is used; if none exists, the timeout message is shown.
	 */
	@Override
	public int onGetLocationEvent(LocationHandler.ILocationTask task, int stage)
	{
		if(!task.getId().equals(GET_LOCATION_TASK))
			throw new Exceptions$NotImplementedException();

		// stage 1: before start, stage 2: timeout; return 1 stops the task, 2 continues
		if(stage == 1)
		{
			int state = task.getProviderState();
			if(state == 1)
			{
				showLoadingView(false, R.string.getting_loc_provider_disabled);

				PromptDialog dialog = (PromptDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_LOC_PROVIDER_DISABLED);
				// The prompt is shown only if none is already attached under the tag, so repeated
				// events do not stack dialogs.
				if(dialog == null)
					PromptDialog.show(getSupportFragmentManager(), dialog, DIALOG_LOC_PROVIDER_DISABLED, DIALOG_LOC_PROVIDER_DISABLED, "", getString(R.string.getting_loc_provider_disabled_open_settings), true, true, true, null);
				return 1;
			}
			else if(state == 2)
			{
				showLoadingView(false, R.string.getting_loc_provider_out_of_service);
				return 1;
			}
		}

		LocPointEx loc = task.getCurrentBestLocPointEx();
		if(stage == 2 && !loc.isValid())
			loc = LocationHandler.getLastKnownLocPointEx(gct.getAndroidContext());

		if(loc.isValid() && (stage == 2 || LocationHandler.isAcceptableLocPointEx(loc, GET_LOC_POINT_MAX_AGE_MILLIS, GET_LOC_POINT_NEEDED_ACCURACY_METERS)))
		{
			executeGetNearbyStations(loc.getLocPoint());
			return 1;
		}

		if(stage == 2)
		{
			showLoadingView(false, R.string.getting_loc_timeout);
			return 1;
		}

		return 2;
	}

	/**
	 * A positive answer opens the system location settings; on return, onStart runs and requests a
	 * location again.
	 */
	@Override
	public void onPromptDialogDone(String resultTag, boolean negativeClicked, Bundle pTag)
	{
		if(resultTag.equals(DIALOG_LOC_PROVIDER_DISABLED))
		{
			if(!negativeClicked)
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		else
			throw new RuntimeException("Not implemented");
	}

	@Override
	public void onTaskCompleted(String id, TaskInterfaces$ITaskResult retnValue, Bundle extraData)
	{
		// A valid, non-empty answer replaces result and shows the list. An empty one shows
		// "nothing found" and an error shows its message; both keep any older result but hide the
		// list.
		if(id.equals(TASK_ID_GET_STATIONS_NEARBY))
		{
			CmnAutocomplete$AcGetNearbyPlacesResult taskResult = (CmnAutocomplete$AcGetNearbyPlacesResult)retnValue;
			if(taskResult.isValidResult())
			{
				if(taskResult.getPlaces().size() > 0)
				{
					result = taskResult;
					adapter.notifyDataSetChanged();
					showList();
				}
				else
					showLoadingView(false, R.string.nearby_stations_nothing_found);
			}
			else
				showLoadingView(false, taskResult.getError().getMsg(gct));
		}
		else
			throw new Exceptions$NotImplementedException();
	}

	/**
	 * Both conditions are needed: a region given outside the stations function does not switch to
	 * region mode, but it is still sent with the query.
	 */
	private boolean isByRegion()
	{
		return activityParam.getIsStationsFunc() && !TextUtils.isEmpty(activityParam.getRegion());
	}

	private void showLoadingView(boolean animate, int msg)
	{
		showLoadingView(animate, getText(msg));
	}

	/**
	 * The loading view and the list are shown one at a time; animate controls the progress bar,
	 * and it is false for final messages such as errors.
	 */
	private void showLoadingView(boolean animate, CharSequence msg)
	{
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setProgresBarVisible(animate);
		loadingView.setText(msg);
	}

	private void showList()
	{
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void executeGetLocation()
	{
		// Cancelling first ensures only one location task runs under this id.
		getLocationHandler().cancelLocationTask(GET_LOCATION_TASK);
		getLocationHandler().runGetLocation(this, GET_LOCATION_TASK, null, 3, 20000, 20 * 60000, 3000.0F, 30, 0, false, true);
	}

	private void executeGetNearbyStations(LocPoint lp)
	{
		// Only region mode may query without a valid point.
		if(!isByRegion() && !lp.isValid())
			throw new IllegalArgumentException("invalid locPoint");
		showLoadingView(true, R.string.loading);
		final CmnAutocomplete$AcGetNearbyPlacesParam taskParams = new CmnAutocomplete$AcGetNearbyPlacesParam(acAlgId, lp, activityParam.getIsStationsFunc() ? 2 : 0, activityParam.getRegion(), activityParam.getService());
		getTaskHandler().executeTask(TASK_ID_GET_STATIONS_NEARBY, taskParams, null, true);
	}


	/**
	 * Launch parameters. save must write the fields in the same order that the input constructor
	 * reads them back.
	 */
	public static class NearbyStationsActivityParam extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public NearbyStationsActivityParam create(ApiDataIO$ApiDataInput input) { return new NearbyStationsActivityParam(input); }
			public NearbyStationsActivityParam[] newArray(int size) { return new NearbyStationsActivityParam[size]; }
		};

		/**
		 * Not read by this activity; it is only carried through to NearbyStationsActivityResult.
		 */
		private final ApiBase$IApiParcelable optData;
		private final boolean isStationsFunc;
		private final String region;
		private final String service;

		public NearbyStationsActivityParam(ApiBase$IApiParcelable optData, boolean isStationsFunc, String region, String service)
		{
			this.optData = optData;
			this.isStationsFunc = isStationsFunc;
			this.region = region;
			this.service = service;
		}

		public NearbyStationsActivityParam(ApiDataIO$ApiDataInput input)
		{
			optData = input.readOptParcelableWithName();
			isStationsFunc = input.readBoolean();
			region = input.readOptString();
			service = input.readOptString();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags)
		{
			output.writeOptWithName(optData, flags);
			output.write(isStationsFunc);
			output.writeOpt(region);
			output.writeOpt(service);
		}

		public ApiBase$IApiParcelable getOptData() { return optData; }
		public boolean getIsStationsFunc() { return isStationsFunc; }
		public String getRegion() { return region; }
		public String getService() { return service; }
	}

	/**
	 * Returned to the caller. The param is written as a required object and the place as an
	 * optional named parcelable, matching the reads in the input constructor.
	 */
	public static class NearbyStationsActivityResult extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public NearbyStationsActivityResult create(ApiDataIO$ApiDataInput input) { return new NearbyStationsActivityResult(input); }
			public NearbyStationsActivityResult[] newArray(int size) { return new NearbyStationsActivityResult[size]; }
		};

		private final NearbyStationsActivityParam param;
		private final BaseClasses$IPlace place;

		public NearbyStationsActivityResult(NearbyStationsActivityParam param, BaseClasses$IPlace place)
		{
			this.param = param;
			this.place = place;
		}

		public NearbyStationsActivityResult(ApiDataIO$ApiDataInput input)
		{
			param = (NearbyStationsActivityParam) input.readObject(NearbyStationsActivityParam.CREATOR);
			place = (BaseClasses$IPlace) input.readOptParcelableWithName();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags)
		{
			output.write(param, flags);
			output.writeOptWithName(place, flags);
		}

		public NearbyStationsActivityParam getParam()
		{
			return param;
		}

		public BaseClasses$IPlace getPlace()
		{
			return place;
		}
	}

	/**
	 * State kept across recreation: the loaded result, which may be null, and the
	 * pending-permission flag.
	 */
	public static class SavedState extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public SavedState create(ApiDataIO$ApiDataInput input) { return new SavedState(input); }
			public SavedState[] newArray(int size) { return new SavedState[size]; }
		};

		public final CmnAutocomplete$AcGetNearbyPlacesResult result;
		public final boolean gettingPermission;

		public SavedState(CmnAutocomplete$AcGetNearbyPlacesResult result, boolean gettingPermission)
		{
			this.result = result;
			this.gettingPermission = gettingPermission;
		}

		public SavedState(ApiDataIO$ApiDataInput input)
		{
			result = (CmnAutocomplete$AcGetNearbyPlacesResult) input.readOptObject(CmnAutocomplete$AcGetNearbyPlacesResult.CREATOR);
			gettingPermission = input.readBoolean();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags)
		{
			output.writeOpt(result, flags);
			output.write(gettingPermission);
		}
	}

	/**
	 * Reads the activity's result field directly, so notifyDataSetChanged must follow each
	 * assignment to it.
	 */
	private class Adapter extends BaseAdapter
	{
		private final LayoutInflater inflater;

		public Adapter()
		{
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount()
		{
			return result != null ? result.getPlaces().size() : 0;
		}

		@Override
		public CmnAutocomplete$AcPlaceWtDistance getItem(int position)
		{
			// Assumes result is non-null, which holds for any position below getCount.
			return result.getPlaces().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row has id 0; the click handler works by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if (convertView == null)
			{
				// The row layout depends on the mode; in region mode text2 is never filled in.
				convertView = inflater.inflate(!isByRegion() ? R.layout.nearby_stations_list_item_2 : R.layout.nearby_stations_list_item_1, parent, false);
				holder = new ViewHolder((TextView) convertView.findViewById(R.id.text1), (TextView)convertView.findViewById(R.id.text2));
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			CmnAutocomplete$AcPlaceWtDistance place = getItem(position);
			holder.text1.setText(place.getPlace().getFullName(gct));

			if(!isByRegion())
			{
				LocPoint myLp = ((CmnAutocomplete$AcGetNearbyPlacesParam)result.getParam()).getLocPoint();
				// A negative distance shows "?"; otherwise the formatted distance replaces the ^d^
				// placeholder in the string resource.
				if(place.getDistance() < 0)
					holder.text2.setText("?");
				else
					holder.text2.setText(getString(R.string.nearby_stations_distance_string)
							.replace("^d^", TimeAndDistanceUtils.getDistanceToString(gct.getAndroidContext(), place.getDistance())));
			}

			return convertView;
		}

		/**
		 * Stored on each row view with setTag so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder
		{
			final TextView text1;
			final TextView text2;

			public ViewHolder(TextView text1, TextView text2)
			{
				this.text1 = text1;
				this.text2 = text2;
			}
		}
	}
}
