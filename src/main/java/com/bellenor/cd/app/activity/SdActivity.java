/*
 * Shows a station's detail screen as swipeable pages, after loading the station's data once
 * through the task handler under the tag TASK_GET_STATION_INFO. The launch parameters come either
 * as a parcelable extra or as a byte array, and they give the station key, its record, the
 * starting pager position and the arrivals flag. The loaded result is kept in a field, saved and
 * restored across recreation, and read by the inner Adapter to decide which pages exist. Per-page
 * subtitles and analytics screen names follow the pager. Favourite state drives which menu action
 * is shown.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.cd.api.cmn.CmnStations$GetStationInfoParam;
import com.bellenor.cd.api.cmn.CmnStations$GetStationInfoResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.CommonClasses$ISdActivity;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.SdAccessibilityFragment;
import com.bellenor.cd.app.fragment.SdDeparturesFragment;
import com.bellenor.cd.app.fragment.SdIdsDeparturesFragment;
import com.bellenor.cd.app.fragment.SdInfoFragment;
import com.bellenor.cd.app.fragment.SdMapFragment;
import com.bellenor.cd.app.fragment.SdServicesFragment;
import com.bellenor.cd.app.view.NoConnectionView;
import com.bellenor.liban.adapter.FragmentStatePagerAdapterWtTags;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;
import com.viewpagerindicator.CirclePageIndicator;

import cz.cd.mujvlak.an.R;

public class SdActivity extends BaseActivityWithDrawer implements TaskInterfaces$ITaskResultListener, CommonClasses$ISdActivity
{
	/**
	 * Also used as the extra key for the parcelable parameter and, through getSimpleName, matches
	 * the key of the saved-state entry.
	 */
	private static final String TAG = SdActivity.class.getSimpleName();
	
	public static Intent createIntent(Context context, SdActivityParam param, int bottomNavFuncType)
	{
		Intent intent = new Intent(context, SdActivity.class);
		intent.putExtra(TAG, param);
		
		return setupIntentBase(intent, bottomNavFuncType);
	}
	
	/**
	 * Stores the parameter as bytes under BUNDLE_PARAM_BYTES instead of a parcelable. onCreate
	 * falls back to this key when the TAG extra is absent.
	 */
	public static Intent createIntentForAppWidget(Context context, SdActivityParam param, int bottomNavFuncType)
	{
		Intent intent = new Intent(context, SdActivity.class);
		intent.putExtra("BUNDLE_PARAM_BYTES", ApiBase$ApiParcelable.saveToByteArray(param, true));
		
		return setupIntentBase(intent, bottomNavFuncType);
	}
	
	private LoadingView loadingView;
	private View contentView;
	private CirclePageIndicator pageIndicator;
	private ViewPager viewPager;
	
	private GlobalContext gct;
	private Adapter adapter;
	
	private FavHistDb.SdRecord record;
	private long stationKey;
	private int pageInd;
	private boolean arrivals;
	/**
	 * Null until a valid load completes or saved state restores it; the Adapter reports zero pages
	 * while it is null.
	 */
	private CmnStations$GetStationInfoResult result;
	
	/**
	 * Elapsed-realtime start of the current load, or 0 when no load is being timed. onStop resets
	 * it, so a load that completes after the activity was stopped reports a zero stamp.
	 */
	private long loadTimeStamp = 0;
	
	/**
	 * Keyed by page number, not pager position, so a subtitle stays with its page whether or not
	 * the optional IDS page shifts the positions.
	 */
	private SparseArray<CharSequence> pageSubtitles = new SparseArray<CharSequence>();
	private FavHistDb.OnFavHistDbChangedReceiver onFavHistDbChangedReceiver = new FavHistDb.OnFavHistDbChangedReceiver()
	{
		@Override
		public void onFavHistDbChanged(boolean wasFav)
		{
			supportInvalidateOptionsMenu();
		}
	};
	private final NoConnectionView.OnNoConnectionViewActionReceiver onNoConnectionViewActionReceiver = new NoConnectionView.OnNoConnectionViewActionReceiver()
	{
		@Override
		public void onTryConnectAgain()
		{
			// Rebuilds the launch intent with the current pager position as pageInd, then finishes
			// this instance, so the retry starts a fresh load on that page.
			Intent intent = createIntent(SdActivity.this, new SdActivityParam(stationKey, record, viewPager.getCurrentItem(), arrivals), getBottomNavFuncType());
			finish();
			startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sd_activity);
		
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		contentView = findViewById(R.id.content_view);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		
		gct = GlobalContext.get();
		
		// The parcelable extra is tried first; the widget intent supplies only the byte array.
		SdActivityParam param = getIntent().getParcelableExtra(TAG);
		if (param == null) {
			byte[] paramBundleBytes = getIntent().getByteArrayExtra("BUNDLE_PARAM_BYTES");
			if (paramBundleBytes != null) {
				param = ApiBase$ApiParcelable.loadFromByteArray(paramBundleBytes).<SdActivityParam>readParcelableWithName();
			} else {
				throw new IllegalStateException("TdActivity: no param!");
			}
		}
		
		stationKey = param.stationKey;
		record = param.record;
		// A negative index from the caller is clamped to the first page.
		pageInd = Math.max(0, param.pageInd);
		arrivals = param.arrivals;
		
		adapter = new Adapter();
		
		// After recreation the saved result is shown directly and no new load is needed. History
		// is recorded only when there is no saved state, so rotation does not add a duplicate
		// entry.
		if (savedInstanceState != null) {
			SavedState savedState = savedInstanceState.getParcelable(SdActivity.class.getSimpleName());
			result = savedState.getResult();
			if (result != null) {
				showContent(savedState.getSelectedPage());
			}
		} else { // only first run
			gct.getFavHistDb().addSdHist(ImmutableList.of(record));
		}
		
		loadTimeStamp = 0;
		// A load starts only when there is no result yet and the task handler does not already
		// hold a task with this tag, which avoids a second request while one is pending.
		if (result == null && !getTaskHandler().containsTask("TASK_GET_STATION_INFO")) {
			loadTimeStamp = SystemClock.elapsedRealtime();
			getTaskHandler().executeTask("TASK_GET_STATION_INFO", new CmnStations$GetStationInfoParam(stationKey), null, true);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		onFavHistDbChangedReceiver.register(this, false);
		onNoConnectionViewActionReceiver.register(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The adapter is attached only by showContent, so nothing is sent before content is shown.
		// The position is clamped to zero or more.
		if (viewPager.getAdapter() != null) {
			gct.getAnalytics().sendScreenNameIfAny(this, adapter.getTrackScreenName(Math.max(viewPager.getCurrentItem(), 0)));
		}
	}
	
	// Screen names are sent per page from onResume and the page listener.
	@Override public String getOptTrackScreenName() { return null; }

	@Override
	public void onStop()
	{
		super.onStop();
		
		onFavHistDbChangedReceiver.unregister(this);
		onNoConnectionViewActionReceiver.unregister(this);
		loadTimeStamp = 0;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Stores the result, which may be null, together with the current pager position for
		// restoration in onCreate.
		outState.putParcelable(SdActivity.class.getSimpleName(), new SavedState(result, viewPager.getCurrentItem()));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.sd_activity_menu, menu);
		super.onCreateOptionsMenu(menu);
		
		// Exactly one of the add and remove items is made visible, matching the favourite state.
		// The receiver registered in onStart invalidates the menu on database changes, which runs
		// this method again.
		boolean isFav = gct.getFavHistDb().isSdInFav(record);
		menu.findItem(isFav ? R.id.favorites_add : R.id.favorites_remove).setVisible(false);
		menu.findItem(isFav ? R.id.favorites_remove : R.id.favorites_add).setVisible(true);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.favorites_add:
				gct.getFavHistDb().addSdFav(ImmutableList.of(record));
				return true;
				
			case R.id.favorites_remove:
				gct.getFavHistDb().removeSdFav(record);
				return true;
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult untypedResult, Bundle bundle)
	{
		if (tag.equals("TASK_GET_STATION_INFO")) {
			// This local shadows the field until the field is assigned below.
			CmnStations$GetStationInfoResult result = (CmnStations$GetStationInfoResult) untypedResult;
			
			gct.getAnalytics().sendTimingIfCan("StationDetail", result.isOfflineResult() ? "offline" : "online", loadTimeStamp);
			loadTimeStamp = 0;
			
			if (result.isValidResult()) {
				// The search event is sent only for the first valid result this activity receives;
				// a field that is still null means none was shown yet.
				if (this.result == null) {
					gct.getAnalytics().sendEvent("search", "station", result.getInfo().getName(), 1L);
				}

				this.result = result;
				// Opens on the launch position, not on any page the user has since moved to.
				showContent(pageInd);

			} else {
				getSimpleDialogs().showErrorMsg(gct, result, true);
			}
		}
		else throw new Exceptions$NotImplementedException();
	}
	
	@Override
	public void setPageSubtitle(String fragmentTag, CharSequence subtitle)
	{
		// The subtitle is stored even when its page is not current, so onPrimaryFragmentChanged
		// can apply it later.
		int pageNum = adapter.getPageFromFragmentTag(fragmentTag);
		pageSubtitles.put(pageNum, subtitle);
		
		// Position 0 maps to page 0 without reading result, so this comparison also works before
		// the data is loaded.
		if (adapter.getPageFromPosition(viewPager.getCurrentItem()) == pageNum) {
			getSupportActionBar().setSubtitle(subtitle);
		}
	}
	
	private void showContent(int pageInd)
	{
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		
		viewPager.setAdapter(adapter);
		// Page changes send a screen name only while resumed. onResume sends the name for the
		// current page itself.
		pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
					gct.getAnalytics().sendScreenNameIfAny(SdActivity.this, adapter.getTrackScreenName(position));
				}
			}
		});
		// Attaches the pager and selects the given position; the screen name for that starting
		// position is sent directly below.
		pageIndicator.setViewPager(viewPager, pageInd);
		gct.getAnalytics().sendScreenNameIfAny(this, adapter.getTrackScreenName(pageInd));
	}
	
	/**
	 * Maps pager positions to six fixed page numbers: 0 departures, 1 IDS departures, 2 info, 3
	 * services, 4 accessibility, 5 map. Any mapping that reads result needs it to be non-null.
	 */
	private class Adapter extends FragmentStatePagerAdapterWtTags
	{
		public Adapter()
		{
			super(getSupportFragmentManager());
		}

		
		@Override
		public Fragment createFragmentAt(int position)
		{
			switch (getPageFromPosition(position)) {
			case 0: return SdDeparturesFragment.newInstance(result.getInfo(), arrivals);
			case 1: return SdIdsDeparturesFragment.newInstance(result.getInfo());
			case 2: return SdInfoFragment.newInstance(result.getInfo(), result.isOfflineResult());
			case 3: return SdServicesFragment.newInstance(result.getInfo(), result.isOfflineResult());
			case 4: return SdAccessibilityFragment.newInstance(result.getInfo(), result.isOfflineResult());
			case 5: return SdMapFragment.newInstance(result.getInfo());
			default: throw new Exceptions$NotImplementedException();
			}
		}

		@Override
		public String getFragmentTagAt(int position)
		{
			switch (getPageFromPosition(position)) {
			case 0: return SdDeparturesFragment.FRAGMENT_TAG;
			case 1: return SdIdsDeparturesFragment.FRAGMENT_TAG;
			case 2: return SdInfoFragment.FRAGMENT_TAG;
			case 3: return SdServicesFragment.FRAGMENT_TAG;
			case 4: return SdAccessibilityFragment.FRAGMENT_TAG;
			case 5: return SdMapFragment.FRAGMENT_TAG;
			default: throw new Exceptions$NotImplementedException();
			}
		}

		@Override
		public int getCount()
		{
			// With flag bit 2 set, only the departure pages exist: 2 with the IDS page, else 1.
			// Otherwise the count is 5 or 4, plus one when mapUrl is non-empty. For example, with
			// the IDS page and a map URL there are 5 + 1 = 6 pages; with neither there are 4.
			return result == null ? 0 : (((result.getInfo().stationInfoFlags & 2) != 0) ? (result.getInfo().shouldShowIdsDeparturesPage() ? 2 : 1) : (result.getInfo().shouldShowIdsDeparturesPage() ? 5 : 4) + (TextUtils.isEmpty(result.getInfo().mapUrl) ? 0 : 1));
		}

		@Override
		public void onPrimaryFragmentChanged(String tag, Fragment fragment)
		{
			super.onPrimaryFragmentChanged(tag, fragment);
			
			int pageNum = getPageFromFragmentTag(tag);
			// Shows the subtitle stored for the new primary page, or null if that page has
			// reported none.
			getSupportActionBar().setSubtitle(pageSubtitles.get(pageNum));
		}
		
		public String getTrackScreenName(int position)
		{
			switch (getPageFromPosition(position)) {
				case 0: return "StationDetailTrainBoard";
				case 1: return "StationDetailIdsBoard";
				case 2: return "StationDetailInfo";
				case 3: return "StationDetailServices";
				case 4: return "StationDetailAccessibility";
				case 5: return "StationDetailSchema";
				default: if (position >= 0) {
					throw new Exceptions$NotImplementedException();
				} else {
					LogUtils.e(TAG, "position < 0!");
					return "";
				}
			}
		}
		
		/**
		 * Positions after the optional IDS page are shifted back by one before mapping. With the
		 * IDS page, position 2 becomes 1 and maps to page 2, and position 5 becomes 4 and maps to
		 * page 5. Without it, position 1 maps to page 2.
		 */
		public int getPageFromPosition(int position)
		{
			if (position == 0) return 0;
			if (position == 1 && result.getInfo().shouldShowIdsDeparturesPage()) return 1;
			if (result.getInfo().shouldShowIdsDeparturesPage()) {
				position--;
			}
			switch (position) {
			case 1: return 2;
			case 2: return 3;
			case 3: return 4;
			case 4: return 5;
			// Positions past the last page throw.
			default: throw new Exceptions$NotImplementedException();
			}
		}
		
		public int getPageFromFragmentTag(String tag)
		{
			if (SdDeparturesFragment.FRAGMENT_TAG.equals(tag)) return 0;
			if (SdIdsDeparturesFragment.FRAGMENT_TAG.equals(tag)) return 1;
			if (SdInfoFragment.FRAGMENT_TAG.equals(tag)) return 2;
			if (SdServicesFragment.FRAGMENT_TAG.equals(tag)) return  3;
			if (SdAccessibilityFragment.FRAGMENT_TAG.equals(tag)) return  4;
			if (SdMapFragment.FRAGMENT_TAG.equals(tag)) return  5; // map page has its own subtitle slot
			throw new Exceptions$NotImplementedException();
		}
	}
	
	/**
	 * Parcelable holder for the loaded result and the selected pager position used across activity
	 * recreation.
	 */
	public static class SavedState extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator<SavedState> CREATOR = new ApiBase$ApiCreator<SavedState>()
		{
			public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
		private final CmnStations$GetStationInfoResult result;
		private final int selectedPage;
		
		public SavedState(CmnStations$GetStationInfoResult result, int selectedPage)
		{
			this.result = result;
			this.selectedPage = selectedPage;
		}
		
		public SavedState(ApiDataIO$ApiDataInput input)
		{
			// Fields are read in the order save writes them: the optional result first, then the
			// int.
			this.result = input.readOptObject(CmnStations$GetStationInfoResult.CREATOR);
			this.selectedPage = input.readInt();
		}
		
		public void save(ApiDataIO$ApiDataOutput out, int flags)
		{
			out.writeOpt(result, flags);
			out.write(selectedPage);
		}

		public CmnStations$GetStationInfoResult getResult()
		{
			return result;
		}
		
		public int getSelectedPage()
		{
			return selectedPage;
		}
	}
	
	/**
	 * Launch parameters for this activity, carried either as a parcelable extra or as bytes
	 * through createIntentForAppWidget.
	 */
	public static class SdActivityParam extends ApiBase$ApiParcelable
	{		
		public static final ApiBase$ApiCreator<SdActivityParam> CREATOR = new ApiBase$ApiCreator<SdActivityParam>()
		{
			public SdActivityParam create(ApiDataIO$ApiDataInput in) {
				return new SdActivityParam(in);
			}
			public SdActivityParam[] newArray(int size) {
				return new SdActivityParam[size];
			}
		};
		
		public final long stationKey;
		public final FavHistDb.SdRecord record;
		public final int pageInd;
		public final boolean arrivals;
		
		public SdActivityParam(long stationKey, FavHistDb.SdRecord record, int pageInd, boolean arrivals)
		{
			this.stationKey = stationKey;
			this.record = record;
			this.pageInd = pageInd;
			this.arrivals = arrivals;
		}
		
		public SdActivityParam(ApiDataIO$ApiDataInput input)
		{
			// The read order must match save: long, record, int, boolean. The record is written as
			// a required object, not an optional one.
			stationKey = input.readLong();
			record = input.readObject(FavHistDb.SdRecord.CREATOR);
			pageInd = input.readInt();
			arrivals = input.readBoolean();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags)
		{
			out.write(stationKey);
			out.write(record, flags);
			out.write(pageInd);
			out.write(arrivals);
		}
	}
}
