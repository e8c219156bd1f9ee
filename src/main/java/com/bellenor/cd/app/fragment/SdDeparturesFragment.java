/*
 * Shows one station's departures or arrivals board in a list that can be extended backward and
 * forward in time. onActivityCreated wires the views, restores SavedState or reads the arguments,
 * and starts the first load when there is no result and no registered task. Every board request,
 * whether initial, revert, load-more, mode switch or periodic refresh, goes through the task
 * handler under one task name, and results come back to onTaskCompleted. That callback either
 * swaps in a valid result while keeping the first visible train anchored, or keeps the old items
 * and reports the error. The result and lastResultSkipped fields are shared by all these paths and
 * are persisted in SavedState together with the list position and the popup state.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.cmn.CmnCommon$ITrainId;
import com.bellenor.cd.api.cmn.CmnStations$FdAlgId;
import com.bellenor.cd.api.cmn.CmnStations$GetStationTrainBoardParam;
import com.bellenor.cd.api.cmn.CmnStations$GetStationTrainBoardResult;
import com.bellenor.cd.api.cmn.CmnStations$StationInfo;
import com.bellenor.cd.api.cmn.CmnStations$StationTrainBoardItem;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromVa;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.ShareDialogActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.common.CommonClasses$ISdActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.MoreTrainPositionsDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.cd.app.view.DelayButton;
import com.bellenor.liban.adapter.BaseAdapterInfiniteStartEnd;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.FragmentUtils;
import com.bellenor.liban.view.CustomListView;
import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.cd.mujvlak.an.R;

/**
 * Implements the task result listener so that board results reach onTaskCompleted, which throws
 * for any other task name.
 */
public class SdDeparturesFragment extends BaseFragment implements TaskInterfaces$ITaskResultListener {

	/**
	 * Snapshot of the fragment state, stored in the instance-state bundle under FRAGMENT_TAG; the
	 * result may be null, which is why it is written and read as an optional object.
	 */
	public static class SavedState extends ApiBase$ApiParcelable {

		/**
		 * Rebuilds a SavedState from parcelled data by delegating to the data-input constructor.
		 */
		public static final ApiBase$ApiCreator<SavedState> CREATOR = new ApiBase$ApiCreator<SavedState>() {
			@Override
			public SavedState create(ApiDataIO$ApiDataInput di) {
				return new SavedState(di);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private final boolean arrivals;
		private final boolean arrivalsPopupShown;
		private final CmnStations$GetStationTrainBoardResult result;
		/**
		 * True when the latest load failed and the board is still showing the earlier result.
		 */
		private final boolean lastResultSkipped;
		/**
		 * List position of the first visible row, with header views included, as returned by
		 * getFirstVisiblePosition.
		 */
		private final int listPosition;

		public SavedState(boolean arrivals, boolean arrivalsPopupShown, CmnStations$GetStationTrainBoardResult result,
				boolean lastResultSkipped, int listPosition) {
			this.arrivals = arrivals;
			this.arrivalsPopupShown = arrivalsPopupShown;
			this.result = result;
			this.lastResultSkipped = lastResultSkipped;
			this.listPosition = listPosition;
		}

		/**
		 * Fields must be read in exactly the order save writes them: arrivals, popup flag,
		 * optional result, skipped flag, list position. Changing the order on only one side
		 * corrupts restoration.
		 */
		public SavedState(ApiDataIO$ApiDataInput di) {
			this.arrivals = di.readBoolean();
			this.arrivalsPopupShown = di.readBoolean();
			this.result = (CmnStations$GetStationTrainBoardResult) di.readOptObject(CmnStations$GetStationTrainBoardResult.CREATOR);
			this.lastResultSkipped = di.readBoolean();
			this.listPosition = di.readInt();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput os, int flags) {
			os.write(arrivals);
			os.write(arrivalsPopupShown);
			os.writeOpt(result, flags);
			os.write(lastResultSkipped);
			os.write(listPosition);
		}

		public boolean getArrivals() {
			return arrivals;
		}

		public boolean getArrivalsPopupShown() {
			return arrivalsPopupShown;
		}

		public CmnStations$GetStationTrainBoardResult getResult() {
			return result;
		}

		public boolean getLastResultSkipped() {
			return lastResultSkipped;
		}

		public int getListPosition() {
			return listPosition;
		}
	}

	public static final String FRAGMENT_TAG = SdDeparturesFragment.class.getSimpleName();

	/**
	 * The one task name used for every board load; the load paths check, cancel or query this name
	 * before starting another request.
	 */
	private static final String TASK_GET_STATION_TRAIN_BOARD = "TASK_GET_STATION_TRAIN_BOARD";

	private GlobalContext gct;
	private BaseViewModel model;
	private TaskHandler taskHandler;

	private TextView txtStation;

	private TextView txtDeparturesCaption;
	private View btnRevertTime;

	private Button btnDepartures;
	private LoadingView loadingView;
	private CustomListView listView;

	/**
	 * False means departures; setArrivals clears the result and reloads when this changes.
	 */
	private boolean arrivals = false;
	/**
	 * Records whether the departures/arrivals popup is open, so it can be reopened after the state
	 * is restored.
	 */
	private boolean arrivalsPopupShown = false;

	/**
	 * Last valid board, or null before the first success or after a reset; most handlers do
	 * nothing while it is null.
	 */
	private CmnStations$GetStationTrainBoardResult result;
	private boolean lastResultSkipped;

	private CmnStations$StationInfo stationInfo;
	/**
	 * Created once in onActivityCreated and passed unchanged into every request.
	 */
	private CmnStations$FdAlgId fdAlgId;

	private Adapter adapter;

	/**
	 * Reloads on minute changes or reconnects only when the fragment is attached, a result exists
	 * and no board task is registered, so refreshes don't stack on top of running loads.
	 */
	private final BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver onMinuteChangeOrConnectedReceiver = new BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver() {
		@Override
		public void onMinuteChangeOrConnected(boolean minuteChange) {
			if (getActivity() != null && result != null
					&& !taskHandler.containsTask(TASK_GET_STATION_TRAIN_BOARD)) {
				// refresh the board once the current result is at least 30 seconds old
				if (SystemClock.elapsedRealtime() - result.getTimeStampElapsedRealtime() >= 30000L) {
					((CommonClasses$ISdActivity) getActivity()).setPageSubtitle(
							FragmentUtils.getTagNotNull(SdDeparturesFragment.this),
							StringUtils.getTextOnlineOffline(getActivity(), result, lastResultSkipped, true));
					// With a result stamped at elapsedRealtime 100000 ms, an event at 125000 does
					// nothing and one at 130000 reloads. The request reuses the current
					// next/last-24-hours flags, so the refreshed board keeps the span the user
					// already extended to.
					taskHandler.executeTask(TASK_GET_STATION_TRAIN_BOARD,
							new CmnStations$GetStationTrainBoardParam(fdAlgId,
									stationInfo.getStationKey(),
									arrivals,
									result.getParam().getNext24hours(),
									result.getParam().getLast24hours(),
									20,
									true,
									false,
									false),
							null, true);
				}
			}
		}
	};

	/**
	 * Shared by every row's delay button; the positions dialog opens only when the train has more
	 * than one position, so a click on a single-position button does nothing.
	 */
	private View.OnClickListener onBtnDelayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DelayButton btnDelay = (DelayButton) v;
			if (btnDelay.getPositions().size() > 1) {
				MoreTrainPositionsDialog dlg = MoreTrainPositionsDialog.newInstance(
						new MoreTrainPositionsDialog.MoreTrainPositionsDialogParam(
								btnDelay.getPositions()));
				dlg.show(getFragmentManager(), MoreTrainPositionsDialog.FRAGMENT_TAG);
			}
		}
	};


	/**
	 * The arrivals argument is read only when there is no saved state, because restoration takes
	 * the mode from SavedState instead.
	 */
	public static SdDeparturesFragment newInstance(CmnStations$StationInfo stationInfo, boolean arrivals) {
		SdDeparturesFragment res = new SdDeparturesFragment();
		Bundle b = new Bundle();
		b.putParcelable("stationInfo", stationInfo);
		b.putBoolean("arrivals", arrivals);
		res.setArguments(b);
		return res;
	}


	/**
	 * Only inflates and looks up views. onActivityCreated relies on these fields being set before
	 * it attaches listeners and data.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.sd_departures_fragment, container, false);
		txtStation = (TextView) res.findViewById(R.id.txt_station);
		txtDeparturesCaption = (TextView) res.findViewById(R.id.txt_departures_caption);
		btnRevertTime = res.findViewById(R.id.btn_revert_time);
		btnDepartures = (Button) res.findViewById(R.id.btn_departures);
		loadingView = (LoadingView) res.findViewById(R.id.loading_view);
		listView = (CustomListView) res.findViewById(R.id.list_view);
		return res;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		checkActivityClass(BaseActivityWithDrawerBase.class);

		gct = GlobalContext.get();
		// The task handler is taken from the model, and the containsTask checks below allow for a
		// load that is already registered under the task name when the fragment is recreated.
		model = BaseViewModel.loadFor(this);
		taskHandler = model.getTaskHandler();

		fdAlgId = new CmnStations$FdAlgId();

		stationInfo = getArguments().getParcelable("stationInfo");

		txtStation.setText(stationInfo.getName());
		// Returns the board to the plain window without 24-hour extensions. It acts only when the
		// current result has either extension and no load is registered.
		btnRevertTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (result != null && (result.getParam().getLast24hours() || result.getParam().getNext24hours())
						&& !taskHandler.containsTask(TASK_GET_STATION_TRAIN_BOARD)) {
					// Clearing result first makes onTaskCompleted treat the reply as a first load:
					// it sets the items with 1 as the second argument and restores no scroll
					// anchor.
					result = null;
					lastResultSkipped = false;

					((CommonClasses$ISdActivity) getActivity()).setPageSubtitle(
							FragmentUtils.getTagNotNull(SdDeparturesFragment.this), null);

					loadingView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					loadingView.setProgresBarVisible(true);
					loadingView.setText(R.string.loading);

					taskHandler.executeTask(TASK_GET_STATION_TRAIN_BOARD,
							new CmnStations$GetStationTrainBoardParam(fdAlgId,
									stationInfo.getStationKey(),
									arrivals,
									false,
									false,
									20,
									true,
									true,
									false),
							null, true);
				}
			}
		});
		btnDepartures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showArrivalsPopupMenu();
			}
		});

		adapter = new Adapter(listView);

		// Each callback returns true when it started a request and false when it made none.
		adapter.setOnLoadMoreItemsListener(new BaseAdapterInfiniteStartEnd.OnLoadMoreItemsListener() {
			@Override
			public boolean onLoadMoreItemsStart() {
				// Prefers the parameters of a still-registered task over the result's, so an
				// extension already requested at the other end is kept. For example, if a
				// next-24-hours load is registered, loading at the start cancels it and sends
				// next=true, last=true.
				CmnStations$GetStationTrainBoardParam param = getLastParamIfAny();
				// Does nothing once the start has already been extended by the last 24 hours.
				if (result != null && param != null && !param.getLast24hours()) {
					taskHandler.cancelTask(TASK_GET_STATION_TRAIN_BOARD);
					taskHandler.executeTask(TASK_GET_STATION_TRAIN_BOARD,
							new CmnStations$GetStationTrainBoardParam(fdAlgId,
									stationInfo.getStationKey(),
									arrivals,
									param.getNext24hours(),
									true,
									20,
									!result.isOfflineResult(),
									result.isOfflineResult(),
									false),
							null, true);
					return true;
				} else {
					return false;
				}

			}

			@Override
			public boolean onLoadMoreItemsEnd() {
				CmnStations$GetStationTrainBoardParam param = getLastParamIfAny();
				// Extends toward the end with next=true and keeps the last-24-hours flag of the
				// latest params; the current result's offline flag sets the two booleans after the
				// count.
				if (result != null && param != null && !result.getParam().getNext24hours()) {
					taskHandler.cancelTask(TASK_GET_STATION_TRAIN_BOARD);
					taskHandler.executeTask(TASK_GET_STATION_TRAIN_BOARD,
							new CmnStations$GetStationTrainBoardParam(fdAlgId,
									stationInfo.getStationKey(),
									arrivals,
									true,
									param.getLast24hours(),
									20,
									!result.isOfflineResult(),
									result.isOfflineResult(),
									false),
							null, true);
					return true;
				} else {
					return false;
				}
			}

			// Returns the registered task's parameters, else the current result's, else null.
			private CmnStations$GetStationTrainBoardParam getLastParamIfAny() {
				TaskInterfaces$ITask lastTask = taskHandler.getTask(TASK_GET_STATION_TRAIN_BOARD);
				if (lastTask != null) {
					return (CmnStations$GetStationTrainBoardParam) lastTask.getParam();
				} else if (result != null) {
					return result.getParam();
				} else {
					return null;
				}
			}
		});

		listView.setAdapter(adapter);
		// Click positions include header views, so they are shifted into adapter index space
		// before the item lookup; the start item triggers a load at the start instead of opening a
		// train.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int innerPos = position - listView.getHeaderViewsCount();
				if (adapter.isStartItem(innerPos)) {
					adapter.loadMoreItemsStart();
				} else {
					CmnStations$StationTrainBoardItem item = (CmnStations$StationTrainBoardItem) adapter.getItem(innerPos);
					// Items whose id is an IPWS train id with a negative third component can't be
					// opened, so an error message is shown instead of the detail screen.
					if (CmnUtils$CmnTripUtils.isTrainIdFromIpws(item.getId()) && CmnUtils$CmnTripUtils.decodeIpwsTrainId(item.getId()).getThird() < 0) {
						model.getSimpleDialogs().showErrorMsg(getString(R.string.sd_cant_get_train_detail));
					} else {
						startActivity(TdActivity.createIntent(getActivity(),
								new CmnTrains$GetTrainDetailParamFromVa(
										item.getId(),
										item.getTrainId(),
										true, true),
								((BaseActivityWithDrawerBase) getActivity()).getBottomNavFuncType(),
								null));
					}
				}
			}
		});

		// Restores mode, captions and data from SavedState. The list position and the popup are
		// applied in posted runnables so they run after the views are laid out.
		if (savedInstanceState != null) {
			final SavedState ss = savedInstanceState.getParcelable(FRAGMENT_TAG);
			arrivals = ss.getArrivals();
			setupArrivalsCaptions(ss.getArrivals());
			result = ss.getResult();
			lastResultSkipped = ss.getLastResultSkipped();

			// Position 0 is where the list starts anyway, so only a nonzero saved position is
			// reapplied.
			if (ss.getListPosition() != 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelectionFromTop(ss.getListPosition(), 0);
					}
				});
			}

			if (result != null) {
				((CommonClasses$ISdActivity) getActivity()).setPageSubtitle(
						FragmentUtils.getTagNotNull(this),
						StringUtils.getTextOnlineOffline(getActivity(), result, lastResultSkipped, false));

				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The start and end flags are true while the matching 24-hour extension has not
				// been loaded yet.
				adapter.setItems(result.getItems(), 0,
						!result.getParam().getLast24hours(), !result.getParam().getNext24hours());
				adapter.notifyDataSetChanged();
				btnRevertTime.setVisibility(result.getParam().getLast24hours() || result.getParam().getNext24hours() ? View.VISIBLE : View.GONE);

				// Reopens the popup only if the button is still attached to a window, since the
				// popup is anchored to it.
				if (ss.getArrivalsPopupShown()) {
					btnDepartures.post(new Runnable() {
						@Override
						public void run() {
							if (btnDepartures.getWindowToken() != null) {
								showArrivalsPopupMenu();
							}
						}
					});
				}
			}
		} else {
			// Fresh start: the mode comes from the arguments, and the revert button stays hidden
			// until a result has an extension.
			arrivals = getArguments().getBoolean("arrivals");
			setupArrivalsCaptions(arrivals);
			btnRevertTime.setVisibility(View.GONE);
		}

		// Initial load when nothing was restored and no task is registered. A restored result is
		// shown without a network call until a refresh or a user action.
		if (result == null && !taskHandler.containsTask(TASK_GET_STATION_TRAIN_BOARD)) {
			taskHandler.executeTask(TASK_GET_STATION_TRAIN_BOARD,
					new CmnStations$GetStationTrainBoardParam(fdAlgId,
							stationInfo.getStationKey(),
							arrivals,
							false,
							false,
							20,
							true,
							true,
							false),
					null, true);
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered only between onResume and onPause, so no periodic refresh
		// runs while the fragment is paused.
		onMinuteChangeOrConnectedReceiver.register(getActivity(), result != null);
	}

	@Override
	public void onPause() {
		super.onPause();

		onMinuteChangeOrConnectedReceiver.unregister(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the raw first visible position, headers included, which the restore path passes
		// unchanged to setSelectionFromTop.
		outState.putParcelable(FRAGMENT_TAG,
				new SavedState(arrivals, arrivalsPopupShown,
						result, lastResultSkipped, listView.getFirstVisiblePosition()));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.share_menu, menu);
	}

	/**
	 * Share builds a plain-text summary of up to five trains, starting at the first visible one;
	 * without a result it shows a toast instead.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
				if (result != null) {
					Context ctx = getActivity();
					String stationName = stationInfo.getName();
					String url = getString(R.string.app_url);
					StringBuilder sb = new StringBuilder();

					sb.append(stationName);
					sb.append("\n" + getString(result.getParam().getArrivals()
							? R.string.arrivals : R.string.departures)).append(":");

					// Converts the list position into an item index, clamped at zero. Example:
					// first visible 3 with 1 header gives index 2, so items 2 to 6 are shared if
					// at least 7 exist.
					int fvIndex = Math.max(0, listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
					int cnt = 5;
					for (int i =fvIndex; i < Math.min(fvIndex + cnt, adapter.getItemsCount()); i++) {
						CmnStations$StationTrainBoardItem item2 = (CmnStations$StationTrainBoardItem) adapter.getItem(i);
						// Each train adds its direction, time, first-position delay text, vias,
						// train names and platform; empty vias, platform or delay text are left
						// out.
						if (item2 != null) {
							sb.append("\n\n" + item2.getDirection());
							sb.append("\n- " + TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(ctx, item2.getDateTime()));
							// Only the first position's delay text is included.
							if (item2.getPositions().size() > 0) {
								String s = item2.getPositions().get(0).generateDelayText(ctx);
								if (!TextUtils.isEmpty(s)) {
									sb.append(", " + s);
								}
							}
							if (!TextUtils.isEmpty(item2.getVias())) {
								sb.append("\n- " + getString(R.string.sd_via) + ": " + item2.getVias());
							}
							sb.append("\n- " + item2.getTrainNames());
							if (!TextUtils.isEmpty(item2.getPlatform())) {
								sb.append("\n- " + item2.getPlatform());
							}
						}
					}

					// The social-network text fills the ^station^ and ^app_url^ placeholders with
					// the station name and the app URL string.
					startActivity(ShareDialogActivity.createIntent(ctx,
							new ShareDialogActivity.ShareDialogActivityParam(
									sb.toString(),
									getString(R.string.sd_share_social_networks)
											.replace("^station^", stationName)
											.replace("^app_url^", url),
									null,
									((BaseActivity) getActivity()).getOptTrackScreenName())));
				} else {
					ToastUtils.showToastCantPerformActionNow(getActivity());
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult taskResult, @Nullable Bundle taskExtras) {
		if (taskName.equals(TASK_GET_STATION_TRAIN_BOARD)) {
			// oldResult is the board shown before this reply; it drives the scroll anchor and the
			// extension comparisons below.
			CmnStations$GetStationTrainBoardResult oldResult = result;
			CmnStations$GetStationTrainBoardResult newResult = (CmnStations$GetStationTrainBoardResult) taskResult;

			// A valid reply replaces the board, clears the skipped flag and shows the list in
			// place of the loading view.
			if (newResult.isValidResult()) {
				result = newResult;
				lastResultSkipped = false;

				((CommonClasses$ISdActivity) getActivity()).setPageSubtitle(
						FragmentUtils.getTagNotNull(SdDeparturesFragment.this),
						StringUtils.getTextOnlineOffline(getActivity(), newResult, lastResultSkipped, false));

				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// An index of -1 means no anchor was found, and then no scroll position is applied
				// after setItems.
				int oldFvInd = -1;
				int oldFvOffset = 0;
				if (oldResult != null && oldResult.getItems().size() > 0) {
					int visPositionFirst;
					int lvInnerStart = listView.getHeaderViewsCount();
					// skip the load-more buttons at the start of the list
					for (visPositionFirst = listView.getFirstVisiblePosition();
						 visPositionFirst < listView.getLastVisiblePosition()
								 && visPositionFirst < lvInnerStart + adapter.getStartMoreBtnsCount();
						 visPositionFirst++) {
					}

					// Maps the first visible non-button row to an index in the old items. It is
					// used only when it falls inside the old list, and its pixel offset is kept
					// with it.
					int indFirst = adapter.getItemIndByPosition(visPositionFirst);
					if (indFirst >= 0 && indFirst < oldResult.getItems().size()) {
						oldFvInd = adapter.getItemIndByPosition(visPositionFirst);
						oldFvOffset = listView.getVisiblePositionOffset(visPositionFirst - listView.getFirstVisiblePosition());
					}
				}

				// The second argument is 1 only when there was no previous result; the revert
				// button is shown while either extension is loaded.
				adapter.setItems(newResult.getItems(), oldResult == null ? 1 : 0,
						!newResult.getParam().getLast24hours(), !newResult.getParam().getNext24hours());
				btnRevertTime.setVisibility(newResult.getParam().getLast24hours() || newResult.getParam().getNext24hours() ? View.VISIBLE : View.GONE);

				// keep the previously first visible train in place
				if (oldFvInd >= 0) {
					// Looks up the anchor train in the new list by train id; if it is missing, the
					// scroll position is left unchanged.
					CmnCommon$ITrainId itemTrainId = oldResult.getItems().get(oldFvInd).getTrainId();
					for (int newInd = 0; newInd < newResult.getItems().size(); newInd++) {
						if (newResult.getItems().get(newInd).getTrainId().equals(itemTrainId)) {
							int pos = adapter.getItemPositionByInd(newInd);
							// When only the start was just extended (old without last-24-hours,
							// new with it, end flag unchanged), the list jumps to the anchor and
							// then smooth-scrolls over 300 ms toward earlier rows: an anchor
							// formerly at index 3 now at position 27 scrolls to 23. Otherwise it
							// only restores the anchor at its old offset.
							if (oldResult.getParam().getLast24hours() || !newResult.getParam().getLast24hours() ||
									oldResult.getParam().getNext24hours() != newResult.getParam().getNext24hours()) {
								listView.setSelectionFromTop(pos, oldFvOffset);
							} else {
								listView.setSelectionFromTop(pos, oldFvOffset);
								listView.smoothScrollToPositionFromTop(Math.max(0, pos - oldFvInd - 1), 0, 300);
							}
							break;
						}
					}
				}
			} else {
				// A failed reply never replaces the shown items; lastResultSkipped flags the board
				// as stale for the subtitle text.
				lastResultSkipped = true;

				// If the failed request asked for a different window, the result is rebuilt with
				// the requested params but the old items, so later load-more checks treat that
				// side as already requested. A failed plain refresh only updates the subtitle.
				if (result == null || result.getParam().getNext24hours() != newResult.getParam().getNext24hours() ||
						result.getParam().getLast24hours() != newResult.getParam().getLast24hours()) {
					if (result != null) {
						result = new CmnStations$GetStationTrainBoardResult(gct, newResult.getParam(),
								TaskErrors$BaseError.createOkNoTask(), result.isOfflineResult(), result.getTimeStampElapsedRealtime(),
								result.getItems());
						Toast.makeText(getActivity(), newResult.getError().getMsg(gct), Toast.LENGTH_SHORT).show();
						// For each side the failed request newly extended, the adapter's
						// no-more-items flag is reset to false.
						if (!oldResult.getParam().getLast24hours() && newResult.getParam().getLast24hours()) {
							adapter.setNoMoreItemsStart(false);
						}
						if (!oldResult.getParam().getNext24hours() && newResult.getParam().getNext24hours()) {
							adapter.setNoMoreItemsEnd(false);
						}
						adapter.notifyDataSetChanged();
					} else {
						// With nothing to show, the error replaces the loading text and the
						// progress bar is hidden.
						loadingView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);

						loadingView.setProgresBarVisible(false);
						loadingView.setText(newResult.getError().getMsg(gct));
					}
				} else {
					((CommonClasses$ISdActivity) getActivity()).setPageSubtitle(
							FragmentUtils.getTagNotNull(SdDeparturesFragment.this),
							StringUtils.getTextOnlineOffline(getActivity(), result, lastResultSkipped, false));
				}
			}
		} else {
			// Board loads are the only task this fragment starts, so any other name is treated as
			// unimplemented.
			throw new Exceptions$NotImplementedException();
		}
	}

	/**
	 * Does nothing if the mode is unchanged. Otherwise it discards the board, shows the loading
	 * view, cancels any registered load and requests the plain window for the new mode.
	 */
	private void setArrivals(boolean newArrivals) {
		if (this.arrivals != newArrivals) {
			arrivals = newArrivals;

			result = null;
			lastResultSkipped = false;

			((CommonClasses$ISdActivity) getActivity()).setPageSubtitle(
					FragmentUtils.getTagNotNull(SdDeparturesFragment.this), null);
			setupArrivalsCaptions(newArrivals);

			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			loadingView.setProgresBarVisible(true);
			loadingView.setText(R.string.loading);

			// Cancelling first drops a pending load for the previous mode before the new request
			// is sent.
			taskHandler.cancelTask(TASK_GET_STATION_TRAIN_BOARD);
			taskHandler.executeTask(TASK_GET_STATION_TRAIN_BOARD,
					new CmnStations$GetStationTrainBoardParam(fdAlgId,
							stationInfo.getStationKey(),
							newArrivals,
							false,
							false,
							20,
							true,
							true,
							false),
					null, true);
		}
	}

	private void setupArrivalsCaptions(boolean newArrivals) {
		txtDeparturesCaption.setText(newArrivals ? R.string.sd_arrs_dir_caption : R.string.sd_deps_dir_caption);
		btnDepartures.setText(newArrivals ? R.string.arrivals : R.string.departures);
	}

	/**
	 * arrivalsPopupShown is set after show and cleared by the dismiss listener; it is the value
	 * saved in SavedState.
	 */
	private void showArrivalsPopupMenu() {
		PopupMenu menu = new PopupMenu(getActivity(), btnDepartures);
		menu.inflate(R.menu.sd_arrivals_popup);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.arrivals:
						setArrivals(true);
						return true;
					case R.id.departures:
						setArrivals(false);
						return true;
					default:
						// Menu ids other than arrivals and departures throw.
						throw new Exceptions$NotImplementedException();
				}
			}
		});
		menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
				arrivalsPopupShown = false;
			}
		});
		menu.show();
		arrivalsPopupShown = true;
	}

	/**
	 * List adapter with load-more rows at both ends. Row ids come from train ids, and hasStableIds
	 * declares them stable.
	 */
	private class Adapter extends BaseAdapterInfiniteStartEnd {

		private class ViewHolder {
			final View rootInner;
			final TextView txtTime;
			final TextView txtTimeAddedDelay;
			final TextView txtDirection;
			final DelayButton btnDelay;
			final ImageView imgVias;
			final TextView txtVias;
			final TextView txtPlatform;
			final ImageView imgTrainName;
			final TextView txtTrainName;
			final TextView txtUnavailableTrainMsg;

			public ViewHolder(View rootInner, TextView txtTime, TextView txtTimeAddedDelay, TextView txtDirection, DelayButton btnDelay, ImageView imgVias, TextView txtVias, TextView txtPlatform, ImageView imgTrainName, TextView txtTrainName, TextView txtUnavailableTrainMsg) {
				this.rootInner = rootInner;
				this.txtTime = txtTime;
				this.txtTimeAddedDelay = txtTimeAddedDelay;
				this.txtDirection = txtDirection;
				this.btnDelay = btnDelay;
				this.imgVias = imgVias;
				this.txtVias = txtVias;
				this.txtPlatform = txtPlatform;
				this.imgTrainName = imgTrainName;
				this.txtTrainName = txtTrainName;
				this.txtUnavailableTrainMsg = txtUnavailableTrainMsg;
			}
		}

		public Adapter(CustomListView parent) {
			super(parent, true, false, getString(R.string.sd_deps_load_start), getString(R.string.sd_deps_loading_start), getString(R.string.sd_deps_loading_end), null, null);
		}

		@Override
		protected long getItemIdAtIndex(int index) {
			CmnStations$StationTrainBoardItem item = (CmnStations$StationTrainBoardItem) getItemAt(index);
			// The id is the train id's hashCode, so items with equal train ids share an id.
			return item.getTrainId().hashCode();
		}

		@Override
		protected View getViewItem(int pos, View view, ViewGroup parent) {
			ViewHolder holder;

			// A new row gets its holder and the shared delay listener once; recycled rows get both
			// back through the view tag.
			if (view == null) {
				view = getInflater().inflate(R.layout.sd_departures_item, parent, false);
				holder = new ViewHolder(
						view.findViewById(R.id.root_inner),
						(TextView) view.findViewById(R.id.txt_time),
						(TextView) view.findViewById(R.id.txt_time_added_delay),
						(TextView) view.findViewById(R.id.txt_direction),
						(DelayButton) view.findViewById(R.id.btn_delay),
						(ImageView) view.findViewById(R.id.img_vias),
						(TextView) view.findViewById(R.id.txt_vias),
						(TextView) view.findViewById(R.id.txt_platform),
						(ImageView) view.findViewById(R.id.img_train_name),
						(TextView) view.findViewById(R.id.txt_train_name),
						(TextView) view.findViewById(R.id.txt_unavailable_train_msg));
				holder.btnDelay.setOnClickListener(onBtnDelayClickListener);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			CmnStations$StationTrainBoardItem item = (CmnStations$StationTrainBoardItem) getItem(pos);
			holder.txtDirection.setText(item.getDirection());
			holder.txtTime.setText(TimeAndDistanceUtils.getTimeToString(getContext(), item.getDateTime()));
			// The delay time and button are hidden when there are no positions, or when the only
			// position can't generate text.
			if (item.getPositions().size() == 0 || (item.getPositions().size() == 1 && !item.getPositions().get(0).canGenerateText())) {
				holder.txtTimeAddedDelay.setVisibility(View.GONE);
				holder.btnDelay.setVisibility(View.GONE);
			} else {
				holder.txtTimeAddedDelay.setVisibility(View.VISIBLE);
				holder.btnDelay.setVisibility(View.VISIBLE);
				// Shows the expected time including the delay: a 14:05 train with 7 minutes of
				// delay gets the time for 14:12, and the text is empty when the valid delay is
				// zero.
				holder.txtTimeAddedDelay.setText(item.getDelayMinutesValidNotNegative() > 0
						? TimeAndDistanceUtils.getTimeToString(getContext(), item.getDateTime().plusMinutes(item.getDelayMinutesValidNotNegative()))
						: "");
				holder.btnDelay.setTrainPositions(item.getPositions());
			}

			// Rows are recycled, so both branches must set the BELOW rule for platform and train
			// name, following the vias row only when it is shown.
			if (TextUtils.isEmpty(item.getVias())) {
				holder.imgVias.setVisibility(View.GONE);
				holder.txtVias.setVisibility(View.GONE);
				((RelativeLayout.LayoutParams) holder.txtPlatform.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.root_inner);
				((RelativeLayout.LayoutParams) holder.imgTrainName.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.root_inner);
			} else {
				holder.imgVias.setVisibility(View.VISIBLE);
				holder.txtVias.setVisibility(View.VISIBLE);
				((RelativeLayout.LayoutParams) holder.txtPlatform.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.txt_vias);
				((RelativeLayout.LayoutParams) holder.imgTrainName.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.txt_vias);
				holder.txtVias.setText(item.getVias());
			}

			holder.imgTrainName.setImageResource(
					IconUtils.getDetailTrTypeIconResId(
							IconUtils.DetailTrTypeSize.SMALL,
							item.getTrainId().getTransportDetail().iType));

			// unavailable train: struck-through name plus a message (8 means detour)
			if (item.getTableTrainInfo() == 1 ||
					item.getTableTrainInfo() == 2 ||
					item.getTableTrainInfo() == 4 ||
					item.getTableTrainInfo() == 8) {
				holder.txtTrainName.setText(CustomHtml.fromHtml(CustomHtml.getStrikeTag(item.getTrainNames())));
				holder.txtUnavailableTrainMsg.setVisibility(View.VISIBLE);
				holder.txtUnavailableTrainMsg.setText(item.getTableTrainInfo() == 8 ? R.string.sd_train_detour : R.string.sd_train_not_in_service);
			} else {
				// Any other table info value shows the plain train name and hides the message.
				holder.txtTrainName.setText(item.getTrainNames());
				holder.txtUnavailableTrainMsg.setVisibility(View.GONE);
			}

			holder.txtPlatform.setText(item.getPlatform());

			// Kept non-focusable so that the row still receives list item clicks although it
			// contains a button.
			holder.btnDelay.setFocusable(false);

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}


	}
}
