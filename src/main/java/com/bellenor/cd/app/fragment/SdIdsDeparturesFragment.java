/*
 * Shows the live departure board for one station's selected display table, fetching it through the
 * view model's task handler and rendering the items in a list. The station comes from the fragment
 * arguments, and the popup button picks a table index. Picking a table cancels any pending fetch,
 * starts a new one and clears the shown result. onTaskCompleted either stores a valid result or
 * records a skip or error message, and setupGui then chooses between the list, a progress view and
 * a message. A minute/connection receiver, active between onResume and onPause, refetches once the
 * result is at least 30 seconds old, and SavedState carries the result, flags and scroll position
 * across recreation.
 */
package com.bellenor.cd.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellenor.cd.api.cmn.CmnStations$GetIdsStationTrainBoardResult;
import com.bellenor.cd.api.cmn.CmnStations$StationIdsBoardItem;
import com.bellenor.cd.api.cmn.CmnStations$StationInfo;
import com.bellenor.cd.api.cmn.CmnStations$GetIdsStationTrainBoardParam;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.ShareDialogActivity;
import com.bellenor.cd.app.activity.ShareDialogActivity.ShareDialogActivityParam;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.common.CommonClasses$ISdActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.MoreTrainPositionsDialog;
import com.bellenor.cd.app.dialog.MoreTrainPositionsDialog.MoreTrainPositionsDialogParam;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.cd.app.view.DelayButton;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.cd.app.view.PopupMenuButton.IPopupMenuButtonAdapter;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.view.CustomListView;
import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.viewmodel.BaseViewModel;

import static com.bellenor.liban.utils.FragmentUtils.getTagNotNull;

import cz.cd.mujvlak.an.R;

/**
 * Receives fetch results through onTaskCompleted. The only task name it accepts is
 * "TASK_GET_IDS_STATION_TRAIN_BOARD"; any other name throws.
 */
public class SdIdsDeparturesFragment extends BaseFragment implements TaskInterfaces$ITaskResultListener {

	/**
	 * Also used as the bundle key under which onSaveInstanceState stores SavedState and
	 * onActivityCreated reads it back.
	 */
	public static final String FRAGMENT_TAG = SdIdsDeparturesFragment.class.getSimpleName();
	
	/**
	 * Snapshot of the fetched board, its skip flag, its error text and the first visible list row.
	 * save must write the fields in exactly the order the reading constructor consumes them:
	 * result, flag, position, error.
	 */
	public static class SavedState extends ApiBase$ApiParcelable
	{
		public static final ApiBase$ApiCreator<SavedState> CREATOR = new ApiBase$ApiCreator<SavedState>() {
			public SavedState create(ApiDataIO$ApiDataInput d) { return new SavedState(d); }
			public SavedState[] newArray(int length) { return new SavedState[length]; }
		};
		
		public final CmnStations$GetIdsStationTrainBoardResult result;
		public final boolean lastResultSkipped;
		public final int listPosition;
		public final String lastResultError;

		public SavedState(CmnStations$GetIdsStationTrainBoardResult result, boolean lastResultSkipped, int listPosition, String lastResultError) {
			this.result = result;
			this.lastResultSkipped = lastResultSkipped;
			this.listPosition = listPosition;
			this.lastResultError = lastResultError;
		}
		
		public SavedState(ApiDataIO$ApiDataInput d) {
			// The result is optional here, pairing with writeOpt in save, so it comes back null
			// when no board had been fetched yet.
			result = (CmnStations$GetIdsStationTrainBoardResult)d.readOptObject(CmnStations$GetIdsStationTrainBoardResult.CREATOR);
			lastResultSkipped = d.readBoolean();
			listPosition = d.readInt();
			lastResultError = d.readString();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput d, int flags) {
			d.writeOpt(result, flags);
			d.write(lastResultSkipped);
			d.write(listPosition);
			d.write(lastResultError);
		}
	}
	
	/**
	 * The only place the "stationInfo" argument is set. A fragment created any other way has no
	 * arguments, and getArguments() in onActivityCreated would then throw a NullPointerException.
	 */
	public static SdIdsDeparturesFragment newInstance(CmnStations$StationInfo stationInfo) {
		Bundle args = new Bundle();
		args.putParcelable("stationInfo", stationInfo);
		SdIdsDeparturesFragment f = new SdIdsDeparturesFragment();
		f.setArguments(args);
		
		return f;
	}
	
	private LoadingView loadingView;
	private CustomListView listView;
	private TextView txtStation;
	private PopupMenuButton btnIdsStation;
	private CmnStations$StationInfo stationInfo;
	/**
	 * Null until a valid fetch arrives or a saved one is restored. It is also set back to null
	 * when another table is picked, so the old table's rows never show under the new name.
	 */
	private CmnStations$GetIdsStationTrainBoardResult result;
	/**
	 * True when the latest fetch came back invalid while an older result was still being shown. It
	 * only affects the subtitle text.
	 */
	private boolean lastResultSkipped;
	/**
	 * Message from the last invalid fetch that had no same-table result to fall back on. It is
	 * reset at the start of each completion.
	 */
	private String lastResultError;
	private Adapter adapter;
	private TaskHandler taskHandler;
	private BaseViewModel model;
	private GlobalContext gct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.sd_ids_departures_fragment, container, false);
		loadingView = (LoadingView)v.findViewById(R.id.loading_view);
		listView = (CustomListView)v.findViewById(R.id.list_view);
		txtStation = (TextView)v.findViewById(R.id.txt_station);
		btnIdsStation = (PopupMenuButton)v.findViewById(R.id.btn_ids_station);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkActivityClass(BaseActivityWithDrawerBase.class);
		gct = GlobalContext.get();
		model = BaseViewModel.loadFor(this);
		taskHandler = model.getTaskHandler();
		
		stationInfo = getArguments().getParcelable("stationInfo");
		txtStation.setText(stationInfo.getName());
		
		// The button starts with index -1, meaning nothing is selected. For that index it shows an
		// empty string, so it never calls get(-1).
		btnIdsStation.setPopupMenuButtonAdapter(-1, new IPopupMenuButtonAdapter() {	
			@Override
			public int getItemsCount() { return stationInfo.idsTables.size(); }
			@Override
			public CharSequence getItemText(int ind) { return ind < 0 ? "" : stationInfo.idsTables.get(ind); }
		});
		// Cancelling first keeps at most one board fetch with this name in flight, so a slow reply
		// for the previous table cannot overwrite the new one. Clearing result before setupGui
		// makes the loading view show progress, because the task is now pending.
		btnIdsStation.setOnPopupMenuSelectedIndChangedListener(
				ind -> {
					if (ind >= 0 && ! stationInfo.idsTables.isEmpty()) {
						CmnStations$GetIdsStationTrainBoardParam param = new CmnStations$GetIdsStationTrainBoardParam(stationInfo.getStationKey(), ind);
						taskHandler.cancelTask("TASK_GET_IDS_STATION_TRAIN_BOARD");
						taskHandler.executeTask("TASK_GET_IDS_STATION_TRAIN_BOARD", param, null, false);
						result = null;
						setupGui();
					}
				});
		// With a single table there is nothing to choose. The dropdown drawable is removed and the
		// button stops reacting to clicks and focus.
		if (stationInfo.idsTables.size() == 1) {
			btnIdsStation.setCompoundDrawables(null, null, null, null);
			btnIdsStation.setClickable(false);
			btnIdsStation.setFocusable(false);
		}
		
		adapter = new Adapter();
		listView.setAdapter(adapter);
		
		// A restored result is shown straight away instead of being refetched. A restored null
		// result is refetched by onResume, provided no fetch with that name is pending.
		if (savedInstanceState != null)
		{
			SavedState ss = savedInstanceState.getParcelable(FRAGMENT_TAG);
			result = ss.result;
			lastResultSkipped = ss.lastResultSkipped;
			lastResultError = ss.lastResultError;
			
			// Posted so the selection is applied after the list has laid out its restored rows.
			// Position 0 is skipped because the list already starts there.
			if (ss.listPosition != 0) listView.post(() -> listView.setSelectionFromTop(ss.listPosition, 0));
			
			if (result != null) {
				CommonClasses$ISdActivity sdActivity = (CommonClasses$ISdActivity)getActivity();
				sdActivity.setPageSubtitle(getTagNotNull(this), StringUtils.getTextOnlineOffline(getActivity(), result, lastResultSkipped, false));
				this.adapter.notifyDataSetChanged();
			}
		}
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On the first resume nothing is selected yet, so index 0 is chosen and the selection path
		// takes over. On later resumes the current table is refetched only if there is no result
		// and no fetch is pending, for example after a failed fetch.
		if (btnIdsStation.getSelectedInd() < 0 && stationInfo.idsTables.size() > 0) {
			btnIdsStation.setSelectedInd(0);
		}
		else if (result == null && stationInfo.idsTables.size() > 0 && ! taskHandler.containsTask("TASK_GET_IDS_STATION_TRAIN_BOARD")) {
			taskHandler.executeTask("TASK_GET_IDS_STATION_TRAIN_BOARD", new CmnStations$GetIdsStationTrainBoardParam(stationInfo.getStationKey(), btnIdsStation.getSelectedInd()), null, true);
		}
		onMinuteChangeOrConnectedReceiver.register(getActivity(), result != null);
		setupGui();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		onMinuteChangeOrConnectedReceiver.unregister(getActivity());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the first visible row as the scroll position. This position still counts header
		// views, which the share code subtracts separately.
		outState.putParcelable(FRAGMENT_TAG, new SavedState(result, lastResultSkipped, listView.getFirstVisiblePosition(), lastResultError));
	}
	
	public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share_menu, menu);
	}
	
	public boolean onOptionsItemSelected(final MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.share:
	    {
			// Sharing needs at least one departure. With no result or an empty board, the user
			// gets a "can't do this now" toast instead.
			if (result != null && result.items.size() > 0) {
				FragmentActivity a = getActivity();
				// The table name comes from the index the result was fetched with, not from the
				// button's current selection, so the shared text matches the rows on screen.
				String stationName = stationInfo.idsTables.get(result.getParam().idsTableIndex);
				
				String appUrl = getString(R.string.app_url);

				String shareSubject = stationInfo.getName();
				shareSubject += "\n" + stationName;
				shareSubject += "\n" + getString(R.string.departures) + ":";

				// Converts the list position to an adapter index by removing header rows, clamped
				// at 0. Example: first visible position 3 with 1 header gives beg 2. The loop then
				// covers items 2 to 6, capped at getCount(), so at most five departures are
				// shared.
				int beg = Math.max(0, listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
				
				for (int i = beg; i < Math.min(beg + 5, adapter.getCount()); i++) {
					CmnStations$StationIdsBoardItem item2 = adapter.getItem(i);
					if (item2 != null) {
						shareSubject += "\n\n" + item2.direction;
						shareSubject += "\n- " + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(a, item2.dateTime);
						if (item2.positions.size() > 0) {
							// The delay text is taken from the first train position only, and it
							// is appended only when that text is not empty.
							String delay = item2.positions.get(0).generateDelayText(a);
							if (! TextUtils.isEmpty(delay)) {
								shareSubject += ", " + delay;
							}
						}
						if (! TextUtils.isEmpty(item2.vias)) {
							shareSubject += "\n- " + getString(R.string.sd_via) + ": " + item2.vias;
						}
						shareSubject += "\n- " + item2.fullTripName;
						if (! TextUtils.isEmpty(item2.stand)) {
							shareSubject += "\n- " + item2.stand;
						}
					}
				}
				
				// Fills the ^station^ and ^app_url^ placeholders of the localized share title with
				// the table name and the app URL.
				String shareTitle     = getString(R.string.sd_share_social_networks).replace("^station^", stationName).replace("^app_url^", appUrl);
				String shareTrackName = ((BaseActivity)getActivity()).getOptTrackScreenName();
				
				ShareDialogActivityParam p = new ShareDialogActivityParam(shareSubject, shareTitle, null, shareTrackName);
		        Intent intent = ShareDialogActivity.createIntent(a, p);
		        startActivity(intent);				
			}
			else {
				ToastUtils.showToastCantPerformActionNow(getActivity());
			}
	    }	
        	return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult res_, Bundle savedState) {
		if (taskName.equals("TASK_GET_IDS_STATION_TRAIN_BOARD")) {
			CmnStations$GetIdsStationTrainBoardResult res = (CmnStations$GetIdsStationTrainBoardResult)res_;
			
			lastResultError = null;
			if (res.isValidResult()) {
				result = res;
				lastResultSkipped = false;
				CommonClasses$ISdActivity sdActivity = (CommonClasses$ISdActivity)getActivity();
				
				sdActivity.setPageSubtitle(getTagNotNull(this), StringUtils.getTextOnlineOffline(getActivity(), res, lastResultSkipped, false));
				adapter.notifyDataSetChanged();
			}
			else {
				lastResultSkipped = true;
				
				// After a table switch, result is already null, so this check fails and the error
				// text is shown instead of the previous table's rows.
				if (this.result != null && this.result.getParam().idsTableIndex == res.getParam().idsTableIndex) {
					CommonClasses$ISdActivity sdActivity = (CommonClasses$ISdActivity)getActivity();
					sdActivity.setPageSubtitle(getTagNotNull(this), StringUtils.getTextOnlineOffline(getActivity(), this.result, lastResultSkipped, false));
				}
				else {
					lastResultError = res.getError().getMsg(gct);
				}
			}
			setupGui();
		}
		else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	/**
	 * Refreshes the board on each minute tick or reconnection, but only when there is a result, no
	 * fetch is pending, a table is selected and the result is at least 30000 ms old. Example: a
	 * result stamped at 100000 ms elapsed is skipped at 125000 (25000 ms old) and refetched at
	 * 131000. The getActivity() check ignores ticks that arrive after the fragment has detached.
	 */
	private final BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver onMinuteChangeOrConnectedReceiver = new BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver()
	{		
		@Override
		public void onMinuteChangeOrConnected(boolean connected)
		{
			if (getActivity() == null) return;
			
			if (result != null && ! taskHandler.containsTask("TASK_GET_IDS_STATION_TRAIN_BOARD") && 
					(SystemClock.elapsedRealtime() - result.getTimeStampElapsedRealtime() >= 30000) &&
					stationInfo.idsTables.size() > 0 && btnIdsStation.getSelectedInd() >= 0)
			{
				CommonClasses$ISdActivity sdActivity = (CommonClasses$ISdActivity)getActivity();
				sdActivity.setPageSubtitle(getTagNotNull(SdIdsDeparturesFragment.this), StringUtils.getTextOnlineOffline(getActivity(), result, lastResultSkipped, true));
				taskHandler.executeTask(
						"TASK_GET_IDS_STATION_TRAIN_BOARD", 
						new CmnStations$GetIdsStationTrainBoardParam(stationInfo.getStationKey(), btnIdsStation.getSelectedInd()),
						null, 
						true);			
				setupGui();
			}
		}
	};
	
	
	/**
	 * Picks one of three screens. With no tables it shows the station's table error. Without board
	 * items it shows progress while a fetch is pending, or an error message once nothing is
	 * pending. With items it hides the loading view and shows the list.
	 */
	private void setupGui() {
		boolean loadingGoneListVisible = false;
		boolean loadingProgressVisible = false;
		CharSequence loadingText = null;
		if (stationInfo.idsTables.size() == 0) {
			loadingGoneListVisible = false;
			loadingProgressVisible = false;
			loadingText = CustomHtml.fromHtml(stationInfo.idsTablesError);
		}
		else {
			if (result == null || result.items.size() <= 0) {
				if (taskHandler.containsTask("TASK_GET_IDS_STATION_TRAIN_BOARD")) {
					loadingGoneListVisible = false;
					loadingProgressVisible = true;
					loadingText = getString(R.string.loading);
				}
				else {
					loadingGoneListVisible = false;
					loadingProgressVisible = false;
					// Message priority: first the error text of an empty but received board, then
					// the last fetch error, then a generic unknown-error string.
					loadingText = result != null && result.items.isEmpty() ? 
							CustomHtml.fromHtml(result.idsTableError) : 
							(! TextUtils.isEmpty(lastResultError) ? CustomHtml.fromHtml(lastResultError) : getString(R.string.err_unknown_error));
				}
			}
			else {
				loadingGoneListVisible = true;
				loadingProgressVisible = false;
				loadingText = null;
			}
		}
		
		if (loadingGoneListVisible) {
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		else {
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			
			loadingView.setProgresBarVisible(loadingProgressVisible);
			loadingView.setText(loadingText);
		}
		
		// The table picker is hidden only when the station has no display tables at all.
		btnIdsStation.setVisibility(stationInfo.idsTables.size() <= 0 ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Reads the fragment's result field directly, so notifyDataSetChanged after replacing result
	 * is enough to redraw. Rows are not clickable because isEnabled returns false.
	 */
	private class Adapter extends BaseAdapter
	{
		@Override
		public boolean hasStableIds() { return false; }
		
		@Override
		public boolean isEnabled(int position) { return false; }
		
		@Override
		public int getCount() {
			return result != null ? result.items.size() : 0;
		}
		
		@Override
		public CmnStations$StationIdsBoardItem getItem(int position) {
			// Assumes result is non-null. The list only calls this below getCount(), which is 0
			// while result is null, but share code calling it must keep that same bound.
			return result.items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private final View.OnClickListener onBtnDelayClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DelayButton btnDelay = (DelayButton)v;
				// With one position the delay is already fully shown in the row. The dialog opens
				// only when there are several positions to list.
				if(btnDelay.getPositions().size() > 1) {
					MoreTrainPositionsDialog.newInstance(new MoreTrainPositionsDialogParam(btnDelay.getPositions())).show(getFragmentManager(), MoreTrainPositionsDialog.FRAGMENT_TAG);
				}
			}
		};

		private class ViewHolder
		{
			final View rootInner;
			final TextView txtTime;
			final TextView txtTimeAddedDelay;
			final TextView txtDirection;
			final DelayButton btnDelay;
			final ImageView imgVias;
			final TextView txtVias;
			final TextView txtStand;
			final TextView txtTrainName;
			final TextView txtUnavailableTrainMsg;
			final View divider;
			
			public ViewHolder(View rootInner, TextView txtTime, TextView txtTimeAddedDelay, TextView txtDirection, DelayButton btnDelay, ImageView imgVias, TextView txtVias, TextView txtStand, TextView txtTrainName, TextView txtUnavailableTrainMsg, View divider) {
				this.rootInner = rootInner;
				this.txtTime = txtTime;
				this.txtTimeAddedDelay = txtTimeAddedDelay;
				this.txtDirection = txtDirection;
				this.btnDelay = btnDelay;
				this.imgVias = imgVias;
				this.txtVias = txtVias;
				this.txtStand = txtStand;
				this.txtTrainName = txtTrainName;
				this.txtUnavailableTrainMsg = txtUnavailableTrainMsg;
				this.divider = divider;
			}
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder h;
			// Inflates the row and looks up its views once. Recycled rows reuse the holder stored
			// in the tag, which is why every branch below sets each view's visibility and text
			// again.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.sd_ids_departures_item, parent, false);
				h = new ViewHolder(
						v.findViewById(R.id.root_inner),
						(TextView)v.findViewById(R.id.txt_time),
						(TextView)v.findViewById(R.id.txt_time_added_delay),
						(TextView)v.findViewById(R.id.txt_direction),
						(DelayButton)v.findViewById(R.id.btn_delay),
						(ImageView)v.findViewById(R.id.img_vias),
						(TextView)v.findViewById(R.id.txt_vias),
						(TextView)v.findViewById(R.id.txt_stand),
						(TextView)v.findViewById(R.id.txt_train_name),
						(TextView)v.findViewById(R.id.txt_unavailable_train_msg),
						v.findViewById(R.id.divider));
				h.btnDelay.setOnClickListener(onBtnDelayClickListener);
				v.setTag(h);
			} else {
				h = (ViewHolder)v.getTag();
			}

			CmnStations$StationIdsBoardItem item = getItem(position);
			
			h.txtDirection.setText(item.direction);
			h.txtTime.setText(TimeAndDistanceUtils.getTimeToString(getContext(), item.dateTime));
			// The delay views are hidden when there are no positions, or when the single position
			// cannot produce text. Any other case shows the button with every position.
			if (item.positions.size() == 0 || (item.positions.size() == 1 && ! item.positions.get(0).canGenerateText())) {
				h.txtTimeAddedDelay.setVisibility(View.GONE);
				h.btnDelay.setVisibility(View.GONE);
			}
			else {
				h.txtTimeAddedDelay.setVisibility(View.VISIBLE);
				h.btnDelay.setVisibility(View.VISIBLE);
				// The expected time appears only for a positive delay. Example: a 10:05 departure
				// with 3 minutes of delay shows 10:08; with 0 minutes the field is left empty.
				h.txtTimeAddedDelay.setText(item.getDelayMinutesValidNotNegative() > 0 ? 
						TimeAndDistanceUtils.getTimeToString(getContext(), item.dateTime.plusMinutes(item.getDelayMinutesValidNotNegative())) : 
						"");
				h.btnDelay.setTrainPositions(item.positions);
			}
			
			// Both branches set the BELOW rule on the stand and train-name views. A recycled row
			// therefore always follows the current item's layout: below the time block when there
			// are no vias, and below the vias text otherwise.
			if (TextUtils.isEmpty(item.vias)) {
				h.imgVias.setVisibility(View.GONE);
				h.txtVias.setVisibility(View.GONE);
				
				((RelativeLayout.LayoutParams) h.txtStand.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.root_inner);
				((RelativeLayout.LayoutParams) h.txtTrainName.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.root_inner);
			}
			else {
				h.imgVias.setVisibility(View.VISIBLE);
				h.txtVias.setVisibility(View.VISIBLE);
				
				((RelativeLayout.LayoutParams) h.txtStand.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.txt_vias);
				((RelativeLayout.LayoutParams) h.txtTrainName.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.txt_vias);
				h.txtVias.setText(item.vias);
			}
			
			// train info values 1, 2, 4 and 8 mark a train that is not running as planned; 8 means a detour
			if (item.tableTrainInfo == 1 || 
					item.tableTrainInfo == 2 || 
					item.tableTrainInfo == 4 || 
					item.tableTrainInfo == 8) {
				// The struck-through trip name and the status message go together, and the divider
				// is moved below that message. The else branch re-anchors the divider under the
				// train name so recycled rows do not keep a stale rule.
				h.txtTrainName.setText(CustomHtml.fromHtml(CustomHtml.getStrikeTag(item.fullTripName)));
				h.txtUnavailableTrainMsg.setVisibility(View.VISIBLE);
				h.txtUnavailableTrainMsg.setText(item.tableTrainInfo == 8 ? R.string.sd_train_detour : R.string.sd_train_not_in_service);
				
				((RelativeLayout.LayoutParams) h.divider.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.txt_unavailable_train_msg);
			}
			else {
				h.txtTrainName.setText(item.fullTripName);
				h.txtUnavailableTrainMsg.setVisibility(View.GONE);
				
				((RelativeLayout.LayoutParams) h.divider.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.txt_train_name);
			}
			h.txtStand.setText(item.stand);
			
			h.btnDelay.setFocusable(false);
		
			return v;
		}
	}
}
