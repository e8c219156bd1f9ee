/*
 * Shows the train journeys found for one search as a scrollable list, loads earlier and later
 * journeys on request, and fills in prices for the rows on screen. onActivityCreated takes its
 * views from the host activity through IFjResultFragmentActivity and starts the TASK_FIND_JOURNEYS
 * task. Task results come back through onTaskCompleted, which keeps firstResult and lastResult
 * current and feeds the Adapter. Those two results and the listed journeys survive recreation
 * through SavedState. The row buttons, the bottom panel and the options menu open other
 * activities, some of which report back through request codes in onActivityResult. Receivers
 * registered from onStart to onStop refresh stale online results, rebuild the menu and re-match
 * owned tickets.
 */
package com.bellenor.cd.app.fragment;

import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.getDateToStringDDMMYYYY;
import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.getDateToStringNoDayOfWeek;
import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.getTimeToString;
import static com.bellenor.cd.app.html.CustomHtml.fromHtml;
import static com.bellenor.cd.app.html.CustomHtml.getBoldTag;
import static com.bellenor.cd.app.html.CustomHtml.getCDRailJetTag;
import static com.bellenor.cd.app.html.CustomHtml.getComfortJetTag;
import static com.bellenor.cd.app.html.CustomHtml.getFixedCodesHtml;
import static com.bellenor.cd.app.html.CustomHtml.getFontColorTag;
import static com.bellenor.cd.app.html.CustomHtml.getInterJetTag;
import static com.bellenor.cd.app.html.CustomHtml.getMediumTypefaceTag;
import static com.bellenor.cd.app.html.CustomHtml.getOBBRailJetTag;
import static com.bellenor.cd.app.html.CustomHtml.getTextSizeTag;
import static com.bellenor.cd.app.utils.StringUtils.getPriceText;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysResult;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysPrevNextParamIpws;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjJourney;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPlaceVia;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrain;
import com.bellenor.cd.api.cmn.CmnFindJourneys$IFjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsBasicPriceOffer;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsNightTrainBasicInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsOneServiceBasicInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceOffer;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestClass;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsGetConnectionsPriceParam;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.BpAgeDialogActivity;
import com.bellenor.cd.app.activity.BpBasketActivity;
import com.bellenor.cd.app.activity.BpFjParamActivity;
import com.bellenor.cd.app.activity.FjDetailActivity2;
import com.bellenor.cd.app.activity.FjDetailActivity2.FjDetailActivity2Param;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.PassengersActivity;
import com.bellenor.cd.app.activity.PassengersActivity.PassengersActivityData;
import com.bellenor.cd.app.activity.ShareDialogActivity;
import com.bellenor.cd.app.activity.ShareDialogActivity.ShareDialogActivityParam;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.common.BpClasses$BpJourneyInfo;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.BpClasses$BpVlakPlusInfo;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.FavHistDb.FjRecord;
import com.bellenor.cd.app.common.FavHistDb.OnFavHistDbChangedReceiver;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.cd.app.dialog.TicketsPickerDialog;
import com.bellenor.cd.app.fragment.BpAgeFragment.AgeActivityData;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.cd.app.view.PathSegment;
import com.bellenor.cd.app.view.PathSegment.PathSegmentState;
import com.bellenor.liban.adapter.BaseAdapterInfiniteStartEnd;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver;
import com.bellenor.liban.base.CallbackScheduler;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.FragmentUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.view.CustomListView;
import com.bellenor.liban.view.LoadingView;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.joda.time.DateMidnight;

/**
 * Acts as the task-result listener, so results of the tasks it starts come back to
 * onTaskCompleted. Only the five tags handled there are expected; any other tag raises a
 * RuntimeException.
 */
public class FjResultFragment extends BaseFragment implements TaskInterfaces$ITaskResultListener {
	/**
	 * Also serves as the bundle key under which onSaveInstanceState stores SavedState and
	 * onActivityCreated reads it back.
	 */
	public final static String FRAGMENT_TAG = FjResultFragment.class.getName();
	
	/**
	 * onActivityCreated casts the host to this interface without a check, so the host activity
	 * must implement it. The offline-panel getters and getRootBottomPanel may return null, and the
	 * matching features are then skipped. The two methods at the end hand control back to the
	 * host: one to repeat the search online, one to restart it with a changed price request.
	 */
	public interface IFjResultFragmentActivity {		
		LoadingView getLoadingView();
		
		View getOptRootFoundOfflinePanel();
		View getOptBtnSearchOnline();
		
		CustomListView getListView();		
		
		ViewGroup getRootBottomPanel();
		
		int getBottomNavFuncType();
		
		void searchJourneyOnline(FjResultFragmentParam activityParam);
		void restartWithNewPriceRequest(IpwsBuyProcess$IpwsPriceRequest newPriceRequest);
	}

	private GlobalContext gct;
	private TaskHandler taskHandler;
	private SimpleDialogs simpleDialogs;
	private LoadingView loadingView;
	private View optRootFoundOfflinePanel, optBtnSearchOnline;
	private CustomListView listView;
	private Adapter adapter;
	private View optRootBottomPanel;
	private Button optBottomPanelBtnClass;
	private FjResultFragmentParam activityParam;

	/**
	 * lastResult is the page from which createParamFindJourneyPrevNext builds the query for later
	 * journeys. firstResult builds the query for earlier journeys and also supplies the handle and
	 * wasInfo used for details, buying, prices and refresh. A full search or a successful refresh
	 * sets both to the same result.
	 */
	private CmnFindJourneys$FjFindJourneysResult lastResult;
	private CmnFindJourneys$FjFindJourneysResult firstResult;
	/**
	 * Set when the latest full search or refresh failed, and cleared when one succeeds; it is
	 * passed on to the action bar subtitle text.
	 */
	private boolean lastResultSkipped;
	/**
	 * Read from the arguments set in newInstance. It decides whether the search is written to
	 * history, whether the favorites menu is inflated, and which load mode is passed to the
	 * adapter.
	 */
	private boolean hasOwnActivity;
	
	/**
	 * True while the class popup is open. It is saved so that onActivityCreated can reopen the
	 * popup after recreation.
	 */
	private boolean bottomPanelMenuShown;
	
	/**
	 * Holds the elapsedRealtime value at which a search was started, and is later passed to
	 * analytics timing. It is reset to 0 after the timing is sent and in onStop.
	 */
	private long loadTimeStamp = 0;

	/**
	 * Holds the list state across recreation. save writes the fields in the same order that the
	 * stream constructor reads them: first result, last result, journeys, first visible position,
	 * then the two flags. Matched tickets are not stored; they are computed again from TicketsDb
	 * when the journeys are restored.
	 */
	private static class SavedState extends ApiBase$ApiParcelable {
		final ImmutableList<CmnFindJourneys$FjJourney> journeys;
		final int firstVisiblePosition;
		final boolean lastResultSkipped;
		final boolean bottomPanelMenuShown;
		final CmnFindJourneys$FjFindJourneysResult lastResult, firstResult;
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {		
			@Override public SavedState[] newArray(int size) {
				return new SavedState[size];
			}		
			@Override public SavedState create(ApiDataIO$ApiDataInput in) {
				return new SavedState(in);
			}
		};
		
		public SavedState(CmnFindJourneys$FjFindJourneysResult firstResult, CmnFindJourneys$FjFindJourneysResult lastResult, ImmutableList<CmnFindJourneys$FjJourney> journeys, int firstVisiblePosition, boolean lastResultSkipped, boolean bottomPanelMenuShown) {
			this.firstResult = firstResult;
			this.lastResult = lastResult;
			this.journeys = journeys;
			this.firstVisiblePosition = firstVisiblePosition;
			this.lastResultSkipped = lastResultSkipped;
			this.bottomPanelMenuShown = bottomPanelMenuShown;
		}
		
		/**
		 * Both results are read as optional values, so either may be null after restore. In that
		 * case the subtitle and sharing code see no result.
		 */
		public SavedState(ApiDataIO$ApiDataInput in) {
			firstResult = (CmnFindJourneys$FjFindJourneysResult) in.readOptParcelableWithName();
			lastResult = (CmnFindJourneys$FjFindJourneysResult) in.readOptParcelableWithName();
			journeys = in.readImmutableList(CmnFindJourneys$FjJourney.CREATOR);
			firstVisiblePosition = in.readInt();
			lastResultSkipped = in.readBoolean();
			bottomPanelMenuShown = in.readBoolean();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.writeOptWithName(firstResult, flags);
			out.writeOptWithName(lastResult, flags);
			out.write(journeys, flags);
			out.write(firstVisiblePosition);
			out.write(lastResultSkipped);
			out.write(bottomPanelMenuShown);
		}		
	}
	
	/**
	 * Holds the search input, passed to the fragment as its parcelable argument: the
	 * favorites/history record, the query, whether the user explicitly asked for an online search,
	 * and an optional buy-process state. When that state is present, the buy button continues it
	 * instead of building a new one.
	 */
	public static class FjResultFragmentParam extends ApiBase$ApiParcelable {
		private final FavHistDb.FjRecord record;
		private final CmnFindJourneys$FjFindJourneysParam param;
		private final boolean searchOnlineBtnClicked;
		private final BpClasses$BpState2 optBpState;
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {		
			@Override public FjResultFragmentParam[] newArray(int size) {
				return new FjResultFragmentParam[size];
			}		
			@Override public FjResultFragmentParam create(ApiDataIO$ApiDataInput in) {
				return new FjResultFragmentParam(in);
			}
		};
		
		public FjResultFragmentParam(FjRecord record, CmnFindJourneys$FjFindJourneysParam param, boolean searchOnlineBtnClicked, BpClasses$BpState2 optBpState) {
			this.record = record;
			this.param = param;
			this.searchOnlineBtnClicked = searchOnlineBtnClicked;
			this.optBpState = optBpState;
		}
		
		/**
		 * Reads the fields in the order save writes them. Only optBpState is optional, so it alone
		 * may come back null.
		 */
		public FjResultFragmentParam(ApiDataIO$ApiDataInput in) {
			record = in.readObject(FavHistDb.FjRecord.CREATOR);
			param = in.readObject(CmnFindJourneys$FjFindJourneysParam.CREATOR);
			searchOnlineBtnClicked = in.readBoolean();
			optBpState = in.readOptObject(BpClasses$BpState2.CREATOR);
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(record, flags);
			out.write(param, flags);
			out.write(searchOnlineBtnClicked);
			out.writeOpt(optBpState, flags);
		}

		public FjRecord getRecord() {
			return record;
		}

		public CmnFindJourneys$FjFindJourneysParam getParam() {
			return param;
		}

		public boolean getSearchOnlineBtnClicked() {
			return searchOnlineBtnClicked;
		}

		public BpClasses$BpState2 getOptBpState() {
			return optBpState;
		}		
	}
	
	/**
	 * Pairs a journey with the owned tickets that match its trains. tickets is null only between
	 * construction and fixJourneysTickets. journey is replaced in place when prices arrive, and
	 * tickets when the ticket database changes.
	 */
	private static class FjJourneyWrp {
		CmnFindJourneys$FjJourney journey;
		ImmutableList tickets;
		
		FjJourneyWrp(CmnFindJourneys$FjJourney journey, ImmutableList tickets) {
			this.journey = journey;
			this.tickets = tickets;
		}
	}
	
	/**
	 * Stores the parameter through FragmentUtils and the hasOwnActivity flag in the same arguments
	 * bundle, so both are available again after the system recreates the fragment.
	 */
	public static FjResultFragment newInstance(FjResultFragmentParam param, boolean hasOwnActivity) {
		FjResultFragment ret = FragmentUtils.setArgumentParcelable(new FjResultFragment(), param);  
		ret.getArguments().putBoolean("hasOwnActivity", hasOwnActivity);
		return ret;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final IFjResultFragmentActivity iActivity = (IFjResultFragmentActivity) getActivity(); 
		
		loadingView = iActivity.getLoadingView();
		optRootFoundOfflinePanel = iActivity.getOptRootFoundOfflinePanel();
		optBtnSearchOnline = iActivity.getOptBtnSearchOnline();
		listView = iActivity.getListView();
		optRootBottomPanel = iActivity.getRootBottomPanel();
		
		gct = GlobalContext.get();

		// taskHandler and simpleDialogs come from the view model instead of being created here.
		// The restore path below relies on this: it asks containsTask whether a search is still
		// running, so it does not start a second one.
		BaseViewModel vwModel = BaseViewModel.loadFor(this);
		taskHandler = vwModel.getTaskHandler();
		simpleDialogs = vwModel.getSimpleDialogs();

		activityParam = FragmentUtils.getArgumentParcelable(this);
		adapter = new Adapter(listView);
		
		hasOwnActivity = getArguments().getBoolean("hasOwnActivity");
		
		// The offline panel starts hidden and is shown only once a result turns out to be offline.
		// Its button resets the short-connection timeout timestamp before asking the host for an
		// online search, and overridePendingTransition(0, 0) turns off the transition animation.
		if (optRootFoundOfflinePanel != null) {
			optRootFoundOfflinePanel.setVisibility(View.GONE);
			optBtnSearchOnline.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					IpwsCommon$IpwsParam.resetShortConnTimeoutsTimeStamp();
					
					iActivity.searchJourneyOnline(activityParam);
					getActivity().overridePendingTransition(0, 0);
				} 
			});			
		}
		
		// The bottom panel is supported only in FjResultActivity, which checkActivityClass
		// enforces. The panel shows a passengers summary and the current class. The class button
		// opens the popup, and tapping the panel opens PassengersActivity with request code 520.
		if (optRootBottomPanel != null) {
			checkActivityClass(FjResultActivity.class);
			
			TextView txtPassengers = (TextView) optRootBottomPanel.findViewById(R.id.txt_passengers);			
			optBottomPanelBtnClass = (Button) optRootBottomPanel.findViewById(R.id.btn_class);			
			
			String passengersHtmlText = StringUtils.getPassengersSelectionTextHtml(getContext(), gct.getFavHistDb().getPassengerListData(), activityParam.getParam().getCommonParam().getPriceRequest());
			txtPassengers.setText(CustomHtml.fromHtml(passengersHtmlText));
			
			IpwsBuyProcess$IpwsPriceRequestClass oClass = activityParam.param.getCommonParam().getPriceRequest().oClass;
			
			// A business request always shows the business label, whatever iClass holds. Otherwise
			// iClass must be 1 or 2, and any other value throws NotImplementedException.
			// showBottomPanelMenu applies the same rule.
			int classResId;
			if (oClass.bBusiness) {
				classResId = R.string.fj_result_class_business_short;
			} else {
				switch (oClass.iClass) {
				case 1: classResId = R.string.fj_result_class_1; break;
				case 2: classResId = R.string.fj_result_class_2; break;
				default: throw new Exceptions$NotImplementedException();
				}
			}
			
			optBottomPanelBtnClass.setText(classResId);
			
			optBottomPanelBtnClass.setOnClickListener(v -> showBottomPanelMenu());
			
			optRootBottomPanel.setOnClickListener(v -> {
				IpwsBuyProcess$IpwsPriceRequest ipwsPriceRequest = activityParam.getParam().getCommonParam().getPriceRequest();
				Intent intent = PassengersActivity.createIntent(optBottomPanelBtnClass.getContext(), 
						new PassengersActivityData(ipwsPriceRequest.aoPassengers, ipwsPriceRequest.isAddedServicesOnly(), true, true, -1, -1, null));
				startActivityForResult(intent, 520);
			});
		}

		listView.setAdapter(adapter);		
		
		// List positions count the header views, so these are subtracted first. The start row
		// loads earlier journeys. Any other position is mapped to an item index, and indexes
		// outside the loaded items, such as the end loading row, are ignored. A journey opens the
		// detail screen with firstResult's handle, so firstResult must already be set when a row
		// can be tapped.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				position -= listView.getHeaderViewsCount();
								
				if (adapter.isStartItem(position)) {
					adapter.loadMoreItemsStart();
				} else {
					int ind = adapter.getItemIndByPosition(position);
					if (ind < 0 || ind >= adapter.getItemsCount()) return; 

					FjJourneyWrp item = adapter.getItemAt(ind);								

					FjDetailActivity2Param pm = new FjDetailActivity2Param(activityParam.getParam().getCommonParam(), activityParam.getRecord(), 
							activityParam.getOptBpState(), firstResult.getHandle(), item.journey.getConnId(), 
							CmnFindJourneys$FjTrain.createTrainIdDepArrs(item.journey.getTrains()), false, firstResult.wasInfo);
					
					Intent intent = FjDetailActivity2.createIntent(view.getContext(), pm, iActivity.getBottomNavFuncType());
					startActivity(intent);
				}
			}			
		});		
		
		// The flag is reset to false here, then overwritten from SavedState when the fragment is
		// restored.
		lastResultSkipped = false;
		
		// The list is filled again only when the saved journeys are non-empty. Their tickets are
		// matched afresh through generateJourneyWrps. If a refresh task is still running, the
		// subtitle is shown in its refreshing form.
		if (savedInstanceState != null) {
			SavedState savedState = savedInstanceState.getParcelable(FRAGMENT_TAG);
			
			firstResult = savedState.firstResult;
			lastResult = savedState.lastResult;
			lastResultSkipped = savedState.lastResultSkipped;
			
			if (savedState.journeys != null && savedState.journeys.size() > 0) {
				adapter.setItems(generateJourneyWrps(savedState.journeys), 0);
				listView.setSelectionFromTop(savedState.firstVisiblePosition, 0);
				
				if (optRootFoundOfflinePanel != null) optRootFoundOfflinePanel.setVisibility(firstResult != null && firstResult.isOfflineResult() ? View.VISIBLE : View.GONE);
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				setupActionBarSubtitle(taskHandler.containsTask("TASK_FIND_JOURNEYS_REFRESH"));
			}
			
			// The popup is reopened in a posted runnable, after layout, and only if the button is
			// attached to a window. A PopupMenu needs an attached anchor view to show.
			if (optBottomPanelBtnClass != null && savedState.bottomPanelMenuShown) {
				optBottomPanelBtnClass.post(() -> {
					if (optBottomPanelBtnClass.getWindowToken() != null) {
						showBottomPanelMenu();
					}
				});
			}
		} else if (hasOwnActivity) {
			gct.getFavHistDb().addFjHist(ImmutableList.of(activityParam.getRecord()));
		}

		// A search starts only when the list is empty and no TASK_FIND_JOURNEYS is already
		// running. For example, after a rotation during a search, the loading view is shown again
		// but no second search is started. Because loadTimeStamp is zeroed first, only a search
		// started here gets a nonzero timing start.
		loadTimeStamp = 0;
		if (adapter.getItemsCount() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			if (!taskHandler.containsTask("TASK_FIND_JOURNEYS")) {				
				loadTimeStamp = SystemClock.elapsedRealtime();
				taskHandler.executeTask("TASK_FIND_JOURNEYS", activityParam.getParam(), null, true);
			}
		}
		
		setHasOptionsMenu(true);
	}
	
	/**
	 * Request code 520 comes from the passengers panel: the search restarts with the new
	 * passengers, and the int argument is 2 when addedServicesOnly is set, otherwise 1. Code 531
	 * comes from showAgeActivityAfterJourneysFoundIfNeeded: OK restarts with the corrected
	 * passengers and the old iDocType, and any other result closes the host activity. Code 532
	 * comes from the buy button: the tag carries the BpState2 built at click time, which gets the
	 * new passengers before the basket opens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 520:
			if (resultCode == Activity.RESULT_OK) {
				PassengersActivity.PassengersActivityData pssData = ActivityUtils.getResultParcelable(data);
				((IFjResultFragmentActivity) getActivity()).restartWithNewPriceRequest(
						activityParam.getParam().getCommonParam().getPriceRequest().cloneWith(pssData.passengers, pssData.addedServicesOnly ? 2 : 1));
			}
			break;		
			
		case 531:
			if (resultCode == Activity.RESULT_OK) {
				AgeActivityData pssData = ActivityUtils.getResultParcelable(data);
				((IFjResultFragmentActivity) getActivity()).restartWithNewPriceRequest(
						activityParam.getParam().getCommonParam().getPriceRequest().cloneWith(pssData.passengers, activityParam.param.getCommonParam().getPriceRequest().iDocType));
			} else {
				getActivity().finish();
			}
			break;

		case 532:
			if (resultCode == Activity.RESULT_OK) {
				AgeActivityData pssData = ActivityUtils.getResultParcelable(data);
				BpClasses$BpState2 tmpBpState = ((BpClasses$BpState2)pssData.tag).cloneWithPassengers(pssData.passengers);
				startActivity(BpBasketActivity.createIntent(getContext(), tmpBpState, null));
			}			
			break;
			
		default:
			super.onActivityResult(requestCode, resultCode, data);	
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The receivers are active only between onStart and onStop, so a hidden fragment neither
		// refreshes results nor rebuilds its menu.
		onFavHistDbChangedReceiver.register(getActivity(), false);
		onMinuteChangeOrConnectedReceiver.register(getActivity(), true);
		onTicketsChangedReceiver.register(getActivity(), true);
	}	

	@Override
	public void onStop() {
		super.onStop();
		
		onFavHistDbChangedReceiver.unregister(getActivity());
		// Cleared on stop, so a search that completes afterwards passes 0 to sendTimingIfCan
		// instead of a start time from before the stop.
		loadTimeStamp = 0;
		onMinuteChangeOrConnectedReceiver.unregister(getActivity());
		onTicketsChangedReceiver.unregister(getActivity());
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only the journeys are saved, not the ticket lists. The first visible position includes
		// header rows and is fed straight back to setSelectionFromTop on restore.
		ImmutableList.Builder<CmnFindJourneys$FjJourney> b = ImmutableList.builder();
		for (FjJourneyWrp i : adapter.generateItems()) {
			b.add(i.journey);
		}
		
		outState.putParcelable(FRAGMENT_TAG, new SavedState(firstResult, lastResult, b.build(), listView.getFirstVisiblePosition(), lastResultSkipped, bottomPanelMenuShown));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The favorites items exist only when the fragment has its own activity. Exactly one of
		// add or remove is made visible, depending on whether the record is already a favorite. A
		// change to the favorites database invalidates the menu through
		// onFavHistDbChangedReceiver, which runs this method again.
		if (hasOwnActivity) {
			inflater.inflate(R.menu.fj_result_activity_menu, menu);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
		
		if (hasOwnActivity) {		
			boolean isFav = gct.getFavHistDb().isFjInFav(activityParam.getRecord());
			menu.findItem(isFav ? R.id.favorites_add : R.id.favorites_remove).setVisible(false);
			menu.findItem(!isFav ? R.id.favorites_add : R.id.favorites_remove).setVisible(true);
		}
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.favorites_add:
			gct.getFavHistDb().addFjFav(ImmutableList.of(activityParam.getRecord()));			
			return true;
			
		case R.id.favorites_remove:
			gct.getFavHistDb().removeFjFav(activityParam.getRecord());			
			return true;
			
		// Shares text for up to four journeys, starting near the top of the screen. The offset
		// subtracts the header views and one more row. For example, first visible 6 with 1 header
		// gives off 4, so items 4 to 7 are shared, or fewer if the list is shorter. An offset of 0
		// or less starts at item 0. Without a first result, a toast is shown instead.
		case R.id.share:
			if (firstResult != null) {
				int pos = 0;
				int off = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount() - 1;
				if (off > 0) pos = off;
				
				StringBuilder sbText = new StringBuilder();	
				int endPos = Math.min(pos + 4, adapter.getItemsCount());
				
				for (int i = pos; i < endPos; i++) {
					CmnFindJourneys$FjJourney item = adapter.getItemAt(i).journey;
					
					// Each journey becomes a block made of: train names, date, first train's
					// departure station and time, interchanges, and last train's arrival station
					// and time. Blocks are separated by a blank line.
					if (sbText.length() > 0) sbText.append("\n\n");
					
					sbText.append(generateTrainNames(getContext(), item, true, false, new StringBuilder()));
					sbText.append("\n" + getDateToStringDDMMYYYY(getActivity(), item.getDepTime().toDateMidnight()));
					sbText.append("\n- " + item.getTrains().get(0).getTrainId().getId().getStationName1() + " " + getTimeToString(getActivity(), item.getDepTime()));
					sbText.append("\n- " + generateTrainVias(getContext(), item));
					sbText.append("\n- " + item.getTrains().get(item.getTrains().size() - 1).getTrainId().getId().getStationName2() + " " + getTimeToString(getActivity(), item.getArrTime()));				
				}
				
				String fromName = activityParam.getRecord().getFrom().getFullName(gct);
				String toName = activityParam.getRecord().getTo().getFullName(gct);
				String appUrl = getString(R.string.app_url);
				
				// The social-network text is a string resource whose ^from^, ^to^ and ^app_url^
				// placeholders are replaced with the record's endpoint names and the app URL.
				Intent intent = ShareDialogActivity.createIntent(getActivity(), new ShareDialogActivityParam(sbText.toString(), 
						getString(R.string.fj_result_share_social_networks).replace("^from^", fromName).replace("^to^", toName).replace("^app_url^", appUrl), 
						null, ((BaseActivity) getActivity()).getOptTrackScreenName()));
				
				startActivity(intent);
			} else {
				ToastUtils.showToastCantPerformActionNow(getActivity());
			}
			return true;
		}
		
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult ir, Bundle onCompleteParams) {
		// Every completed task reschedules a price fetch 500 ms ahead. Because
		// executeGetPricesIfCan refuses while any task runs, prices are requested only once tasks
		// have settled.
		getPricesScheduler.schedule(500, false);
		
		if (tag.equals("TASK_FIND_JOURNEYS")) {
			CmnFindJourneys$FjFindJourneysResult result = (CmnFindJourneys$FjFindJourneysResult) ir;
			
			// Sends the search timing, marked offline or online, then a search event. The event's
			// route label joins the from, via and to names with "|", for example "A|B|C" for one
			// via.
			gct.getAnalytics().sendTimingIfCan("FindJourneys", result.isOfflineResult() ? "offline" : "online", loadTimeStamp);
			loadTimeStamp = 0;
			
			StringBuilder route = new StringBuilder();
			route.append(activityParam.getRecord().getFrom().getFullName(gct));            			
			for (CmnFindJourneys$FjPlaceVia via : activityParam.getRecord().getVias()) {
				route.append("|");
				route.append(via.getPlace().getFullName(gct));
			}
			route.append("|").append(activityParam.getRecord().getTo().getFullName(gct));

			gct.getAnalytics().sendEvent("search", "connection", route.toString(), 1l);
			
			// A valid result replaces all items. The load mode is 0 when there is no own activity;
			// otherwise it is 2 for a search by arrival and 1 for any other search. The offline
			// panel appears only for an offline result when the user does not prefer offline
			// results.
			if (result.isValidResult()) {				
				lastResult = result;
				firstResult = result;
				lastResultSkipped = false;
				
				ArrayList<FjJourneyWrp> wrps = generateJourneyWrps(result.getJourneys());
								
				int loadMode = hasOwnActivity ? (((CmnFindJourneys$IFjFindJourneysParam)result.getParam()).getCommonParam().getByArrival() ? 2 : 1) : 0;
				adapter.setItems(wrps, loadMode);
				
				loadingView.setVisibility(View.GONE);
				if (optRootFoundOfflinePanel != null) optRootFoundOfflinePanel.setVisibility(result.isOfflineResult() && !gct.getSharedPrefDb().getPreferOffline() ? View.VISIBLE : View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				// If the user asked for an online search and still got an offline result, a
				// message is shown and no prices are fetched. Otherwise the fetch is posted so
				// that the visible positions reflect the new items, and the scheduler is cleared
				// so the request is not repeated. If no price request was sent, the age check runs
				// now. Otherwise it runs when TASK_GET_CONN_PRICES completes, because
				// bStopIfAgeError is true.
				if (!activityParam.getSearchOnlineBtnClicked() || !result.isOfflineResult()) {
					listView.post(() -> {
						getPricesScheduler.clear();
						if (!executeGetPricesIfCan(result.getHandle(), true)) {
							showAgeActivityAfterJourneysFoundIfNeeded();
						}
					});
				} else {
					simpleDialogs.showMsgNoTitle(getString(R.string.search_online_failed));
				}
			} else {
				// On failure the existing list, if any, is kept. Only the flag and the loading
				// view change before the error dialog.
				lastResultSkipped = true;
				loadingView.setVisibility(View.GONE);		
				
				simpleDialogs.showErrorMsg(gct, result, hasOwnActivity);
			}
			
			setupActionBarSubtitle(false);
			
		} else if (tag.equals("TASK_FIND_JOURNEYS_PREV")) {
			CmnFindJourneys$FjFindJourneysResult result = (CmnFindJourneys$FjFindJourneysResult) ir;
			
			if (result.isValidResult()) {
				firstResult = result;
				ArrayList<FjJourneyWrp> jnews = generateJourneyWrps(result.getJourneys());
				adapter.addItemsStart(jnews);
			} else {
				TaskErrors$TaskError.showToast(gct, ir.getError());
				adapter.setNoMoreItemsStart(true);				
			}			
		} else if (tag.equals("TASK_FIND_JOURNEYS_NEXT")) {
			CmnFindJourneys$FjFindJourneysResult result = (CmnFindJourneys$FjFindJourneysResult) ir;
			
			if (result.isValidResult()) {
				lastResult = result;
				ArrayList<FjJourneyWrp> jnews = generateJourneyWrps(result.getJourneys());
				adapter.addItemsEnd(jnews);
			} else {
				TaskErrors$TaskError.showToast(gct, ir.getError());
				adapter.setNoMoreItemsEnd(true);				
			}
		} else if (tag.equals("TASK_FIND_JOURNEYS_REFRESH")) {
			CmnFindJourneys$FjFindJourneysResult result = (CmnFindJourneys$FjFindJourneysResult) ir;
			
			if (result.isValidResult()) {
				lastResult = result;
				firstResult = result;
				lastResultSkipped = false;
				
				ArrayList<FjJourneyWrp> jnews = generateJourneyWrps(result.getJourneys());
				adapter.setItems(jnews, 0);
			} else {
				lastResultSkipped = true;
				setupActionBarSubtitle(false);
			}
			
			setupActionBarSubtitle(false);
			
		} else if (tag.equals("TASK_GET_CONN_PRICES")) {
			// Prices come back in the order of pm.aiConnID, so a map from connection id to index
			// links each loaded journey to its offer. For example, ids [17, 42] give 42→1, and a
			// journey with id 42 gets prices.get(1). If the request failed, each matched journey
			// instead gets an error-loading offer built from its current offer. Journeys with id 0
			// are never matched.
			IpwsJourneys$IpwsGetConnectionsPriceParam pm = (IpwsJourneys$IpwsGetConnectionsPriceParam) ir.getParam();
			ImmutableList<IpwsBuyProcess$IpwsBasicPriceOffer> prices = ir.isValidResult() ? (ImmutableList<IpwsBuyProcess$IpwsBasicPriceOffer>) ((IpwsCommon$IpwsResultSession) ir).getValue() : null;
			
			SparseIntArray connMap = new SparseIntArray();
			for (int i = 0; i < pm.aiConnID.size(); i++) {
				connMap.put(pm.aiConnID.get(i), i);
			}
			
			boolean anyChange = false;
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				FjJourneyWrp item = adapter.getItemAt(i);
				if (item.journey.getConnId() != 0) {
					int ind = connMap.get(item.journey.getConnId(), -1);
					if (ind >= 0) {
						item.journey = item.journey.cloneWithPriceOffer(prices != null ? prices.get(ind) : 
							IpwsBuyProcess$IpwsPriceOffer.createErrorLoading(item.journey.getPriceOffer()));
						
						anyChange = true;
					}
				}
			}	
			
			// The age check runs only when the request asked for it. If it opens the age dialog,
			// the list is not redrawn with the new prices.
			boolean wantStop = pm.bStopIfAgeError && showAgeActivityAfterJourneysFoundIfNeeded();
			if (anyChange && !wantStop)	adapter.notifyDataSetChanged();			
		} else {
			throw new RuntimeException("Not implemented");
		}
	}
	
	public FjResultFragmentParam getFragmentParam() {
		return activityParam;
	}	
	
	/**
	 * Adds the journey rows to an infinite list that has loading rows at both ends. The five
	 * strings are the labels for load start, loading at each end, and no more items at each end.
	 */
	private class Adapter extends BaseAdapterInfiniteStartEnd<FjJourneyWrp> {
		private final LayoutInflater inflater;
		private final PathSegmentState pathSegmentState1, pathSegmentState2;

		private final String journeyTime, journeyDate;
		
		public Adapter(CustomListView lst) {
			super(lst, getString(R.string.fj_result_load_start), getString(R.string.fj_result_loading_start), getString(R.string.fj_result_loading_end), 
					getString(R.string.fj_result_no_more_start), getString(R.string.fj_result_no_more_end));
					
			inflater = LayoutInflater.from(lst.getContext());
			
			int clApp = getResources().getColor(R.color.primary_normal);
			int lineSize = ViewUtils.getPixelsFromDp(lst.getContext(), 22);
			// Both segment states are built once in the constructor and shared by every row view,
			// which only receives them through setState when a view is first inflated.
			pathSegmentState1 = new PathSegmentState(1, clApp, lineSize, false, 1, clApp, false, 1, lineSize, false, false, 0);
			pathSegmentState2 = new PathSegmentState(1, clApp, lineSize, false, 0, clApp, false, 0, lineSize, false, false, 0);
			
			journeyTime = getString(R.string.journey_time) + ": ";
			journeyDate = getString(R.string.tickets_date) + " ";
		}		
		
		/**
		 * Adds one view type for journeys with a historical train, which getItemViewType reports
		 * as 2 and normal journeys as 0. Out-of-range positions fall back to the base types, so
		 * loading rows never receive a journey layout. A recycled convertView therefore already
		 * has the layout, historical or normal, that getViewItem would inflate.
		 */
		@Override
		public int getViewTypeCount() {
			return 1 + super.getViewTypeCount();
		}	
		
		@Override
		public int getItemViewType(int position) {
			int ind = getItemIndByPosition(position);
			if (ind < 0 || ind >= getItemsCount()) return super.getItemViewType(position);
			
			FjJourneyWrp item = getItemAt(ind);
			return item.journey.isAnyTrainHistorical() ? 2 : 0;
		}
		
		@Override
		protected View getViewItem(int position, View convertView, ViewGroup parent) {
			// Every row bind pushes the price fetch 500 ms ahead, so after scrolling stops, the
			// rows now on screen get their prices.
			getPricesScheduler.schedule(500, false);
			
			int ind = getItemIndByPosition(position);			
			FjJourneyWrp item = getItemAt(ind);		
			boolean canShowTickets = !item.tickets.isEmpty();
			
			CmnFindJourneys$FjJourney j = item.journey;
			IpwsBuyProcess$IpwsPriceOffer p = j.getOptPriceOfferOltas();
			
			ViewHolder holder;
			
			// When the buy-process state carries a change-reservation result, button-style rows
			// read "choose journey" without the buy icon, and the ticket button is hidden.
			boolean isChangeRes = activityParam.optBpState != null && activityParam.optBpState.optChangeResResult != null;
			
			if (convertView == null) {
				convertView = inflater.inflate(j.isAnyTrainHistorical() ? R.layout.fj_result_journey_historical : R.layout.fj_result_journey_normal, parent, false);
				
				holder = new ViewHolder((TextView) convertView.findViewById(R.id.txt_train_numbers),
								(TextView) convertView.findViewById(R.id.txt_time1), 
								(TextView) convertView.findViewById(R.id.txt_station1),
								(TextView) convertView.findViewById(R.id.txt_vias),
								(TextView) convertView.findViewById(R.id.txt_time2),
								(TextView) convertView.findViewById(R.id.txt_station2),								
								(PathSegment) convertView.findViewById(R.id.path_segment_1),
								(PathSegment) convertView.findViewById(R.id.path_segment_2),
								(ViewGroup) convertView.findViewById(R.id.root_night_train_info),
								(TextView) convertView.findViewById(R.id.txt_duration),
								(TextView) convertView.findViewById(R.id.txt_date),								
								(TextView) convertView.findViewById(R.id.txt_buy),
								convertView.findViewById(R.id.btn_ticket),
								(TextView) convertView.findViewById(R.id.txt_bottom_text));
				convertView.setTag(holder);
				
				holder.pathSegment1.setState(pathSegmentState1);
				holder.pathSegment2.setState(pathSegmentState2);
				
				if (isChangeRes) {
					holder.txtBuy.setCompoundDrawables(null, null, null, null);					
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			
			Context cnt = holder.txtStation1.getContext();
			StringBuilder sbContent = new StringBuilder();
			holder.txtTrainNumbers.setText(generateTrainNames(cnt, j, true, true, sbContent));
			holder.txtTrainNumbers.setContentDescription(sbContent);
			
			holder.txtTime1.setText(getTimeToString(cnt, j.getDepTime()));			
			holder.txtStation1.setText(j.getStationFromText().textSpanned);
			holder.txtStation1.setContentDescription(j.getStationFromText().contentDesc);
			holder.txtVias.setText(generateTrainVias(cnt, j));			
			holder.txtTime2.setText(getTimeToString(cnt, j.getArrTime()));
			holder.txtStation2.setText(j.getStationToText().textSpanned);
			holder.txtStation2.setContentDescription(j.getStationToText().contentDesc);
			
			holder.txtDuration.setText(j.getDuration());
			holder.txtDuration.setContentDescription(journeyTime + j.getDurationContentDesc());
			
			DateMidnight dt = j.getDepTime().toDateMidnight();
			holder.txtDate.setText(getDateToStringNoDayOfWeek(cnt, dt));
			holder.txtDate.setContentDescription(journeyDate + getDateToStringDDMMYYYY(cnt, dt));

			// The offer type picks the buy text. Type 0 shows nothing, 1 the short warning in
			// micro size, 2 a loading text, 3 a failure text in micro size, 4 "buy", 5 "free of
			// charge", and 6 the price from the Oltas offer. Only types 4 to 6 use the button
			// style. Any other type throws.
			String txtBuy = "";
			boolean isBtnBuyStyle = false;
			switch (j.getPriceOffer().getType(activityParam.param.getCommonParam().getPriceRequest().isAddedServicesOnly())) {
			case 0: txtBuy = null; break;
			case 1: txtBuy = getTextSizeTag(j.getPriceOffer().sIdsWarningShort, getResources().getDimensionPixelSize(R.dimen.text_micro)); break;
			case 2: txtBuy = getString(R.string.fj_result_loading_price); break;
			case 3: txtBuy = getTextSizeTag(getString(R.string.fj_result_loading_price_failed), getResources().getDimensionPixelSize(R.dimen.text_micro)); break;
			case 4: isBtnBuyStyle = true; txtBuy = getMediumTypefaceTag(getString(R.string.fj_result_buy)); break;
			case 5: isBtnBuyStyle = true; txtBuy = getMediumTypefaceTag(getString(R.string.fj_result_free_of_charge)); break;
			case 6: isBtnBuyStyle = true; txtBuy = getMediumTypefaceTag(getPriceText(holder.txtBuy.getContext(), p.iPrice)); break;									
			default: throw new Exceptions$NotImplementedException();     			
			}
			if (isBtnBuyStyle && isChangeRes) {
				txtBuy = getString(R.string.fj_result_choose_journey);
			}

			// For business-class requests, a line with the fj_result_first_class_only_2 text is
			// added below the buy text. It is left out while the offer type is 2 or when bit 2 of
			// iFlags is set, and it uses the smaller size in button style.
			if (j.getPriceOffer().getType(activityParam.param.getCommonParam().getPriceRequest().isAddedServicesOnly()) != 2 && activityParam.param.getCommonParam().getPriceRequest().oClass.bBusiness && (j.getPriceOffer().iFlags & 2) == 0) {
				String prefix = TextUtils.isEmpty(txtBuy) ? "" : txtBuy + "\n";
				txtBuy = prefix + getTextSizeTag(getString(R.string.fj_result_first_class_only_2), 
							getResources().getDimensionPixelSize(isBtnBuyStyle ? R.dimen.text_xmicro : R.dimen.text_micro));
			}
			
			// An empty text becomes a non-breaking space, and the view is made INVISIBLE rather
			// than GONE, so it keeps its place in the layout.
			if (TextUtils.isEmpty(txtBuy)) {
				holder.txtBuy.setText("\u00A0");
				holder.txtBuy.setVisibility(View.INVISIBLE);
			} else {						
				holder.txtBuy.setText(CustomHtml.fromHtml(txtBuy));
				holder.txtBuy.setVisibility(View.VISIBLE);
				
				if (isBtnBuyStyle) {
					holder.txtBuy.setTag(item);
					holder.txtBuy.setOnClickListener(onBtnBuyClickListener);
				} else {
					holder.txtBuy.setOnClickListener(null);
					holder.txtBuy.setClickable(false);
				}
				
				//BUTTON BUY !!!				
				boolean isStyleChangeNeeded = isBtnBuyStyle != (holder.txtBuy.getBackground() != null); 
				
				if (isStyleChangeNeeded) {
					RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams) holder.txtBuy.getLayoutParams();
					
					if (isBtnBuyStyle) {
						ViewUtils.setBackgroundResourceKeepPadding(holder.txtBuy, R.drawable.btn_green);											
						holder.txtBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, isChangeRes ? 0 : R.drawable.ic_buy_small, 0);
						holder.txtBuy.setTextAppearance(holder.txtBuy.getContext(), R.style.TextAppearance_FjBuyBtn);
						holder.txtBuy.setGravity(Gravity.CENTER);
						
						int pd = ViewUtils.getPixelsFromDp(holder.txtBuy.getContext(), 10);
						holder.txtBuy.setPadding(pd, holder.txtBuy.getPaddingTop(), pd, holder.txtBuy.getPaddingBottom());
						btnLp.addRule(RelativeLayout.RIGHT_OF, 0);
						btnLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;											
					} else {
						holder.txtBuy.setBackground(null);
						holder.txtBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						holder.txtBuy.setTextAppearance(holder.txtBuy.getContext(), R.style.TextAppearance_FjBuyText);
						holder.txtBuy.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						holder.txtBuy.setPadding(0, holder.txtBuy.getPaddingTop(), 0, holder.txtBuy.getPaddingBottom());
						btnLp.addRule(RelativeLayout.RIGHT_OF, R.id.txt_date);
						btnLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					}	
					holder.txtBuy.requestLayout();
				}	
			}
			
			//BUTTON TICKETS
			if (canShowTickets && !isChangeRes) {
				holder.btnTicket.setVisibility(View.VISIBLE);
				holder.btnTicket.setTag(item);
				holder.btnTicket.setOnClickListener(onBtnTicketClickListener);
			} else {
				holder.btnTicket.setVisibility(View.GONE);
			}
			
			IpwsBuyProcess$IpwsNightTrainBasicInfo nti;

			// The night-train container is given as many child views as getInfosCount reports. The
			// children are then filled in this order: seat, couchette, bed, car. Each service is
			// filled only when it is present and canShow is true, and viewInd moves on only for
			// filled children.
			if (p != null && (nti = p.oNightInfo) != null && nti.getInfosCount() > 0) {
				holder.rootNightTrainInfo.setVisibility(View.VISIBLE);
				
				IpwsBuyProcess$IpwsNightTrainBasicInfo nightInfo = p.oNightInfo;
				
				while (holder.rootNightTrainInfo.getChildCount() < nightInfo.getInfosCount()) {
					getLayoutInflater().inflate(R.layout.night_train_info_item, holder.rootNightTrainInfo, true);
				}
				while (holder.rootNightTrainInfo.getChildCount() > nightInfo.getInfosCount()) {
					holder.rootNightTrainInfo.removeViewAt(holder.rootNightTrainInfo.getChildCount() - 1);
				}
				
				int viewInd = 0;
				if (nightInfo.oSeatInfo != null && nightInfo.oSeatInfo.canShow()) {
					setupNightTrainInfoItem((TextView) holder.rootNightTrainInfo.getChildAt(viewInd++), nightInfo.oSeatInfo, R.drawable.ic_blue_24dp_seats);
				}
				if (nightInfo.oCouchetteInfo != null && nightInfo.oCouchetteInfo.canShow()) {
					setupNightTrainInfoItem((TextView) holder.rootNightTrainInfo.getChildAt(viewInd++), nightInfo.oCouchetteInfo, R.drawable.ic_blue_24dp_couchette);
				}
				if (nightInfo.oBedInfo != null && nightInfo.oBedInfo.canShow()) {
					setupNightTrainInfoItem((TextView) holder.rootNightTrainInfo.getChildAt(viewInd++), nightInfo.oBedInfo, R.drawable.ic_blue_24dp_bed);
				}
				if (nightInfo.oCarInfo != null && nightInfo.oCarInfo.canShow()) {
					setupNightTrainInfoItem((TextView) holder.rootNightTrainInfo.getChildAt(viewInd++), nightInfo.oCarInfo, R.drawable.ic_blue_24dp_car_coach);
				}							
			} else {
				holder.rootNightTrainInfo.setVisibility(View.GONE);
			}

			// The bottom text is HTML coming from the offer and is drawn in the offer's own color.
			// Without an offer or text, the view is hidden.
			if (p != null && !TextUtils.isEmpty(p.sBottomText)) {
				holder.txtBottomText.setText(fromHtml(p.sBottomText));
				holder.txtBottomText.setTextColor(p.sBottomTextColor);
				holder.txtBottomText.setVisibility(View.VISIBLE);	
			} else {
				holder.txtBottomText.setVisibility(View.GONE);
			}
								
			return convertView;
		}
		
		/**
		 * A negative price or a negative free-place count leaves that line out. For example, price
		 * 450 with 0 free places gives a "from" price line, then the night_train_info_sold_ount
		 * text in bold with the delay color. A positive count uses the plural resource in the
		 * accent color instead.
		 */
		@SuppressWarnings("deprecation")
		@SuppressLint("SetTextI18n")
		private void setupNightTrainInfoItem(TextView txtView, IpwsBuyProcess$IpwsOneServiceBasicInfo iInfo, int imgId) {
			StringBuilder sbTxt = new StringBuilder();

			if (iInfo.iPrice >= 0) {
				sbTxt.append(getString(R.string.night_train_info_price_from).replace("^d^", StringUtils.getPriceText(txtView.getContext(), iInfo.iPrice)));
			}

			if (iInfo.iNumFreePlaces >= 0) {
				if (sbTxt.length() > 0) sbTxt.append("\n");
				if (iInfo.iNumFreePlaces > 0) {
					sbTxt.append(getBoldTag(getFontColorTag(
							getResources().getQuantityString(R.plurals.night_train_info_places_count, iInfo.iNumFreePlaces, iInfo.iNumFreePlaces), getResources().getColor(R.color.accent))));
				} else {
					sbTxt.append(getBoldTag(getFontColorTag(
							getString(R.string.night_train_info_sold_ount), getResources().getColor(R.color.delay_true))));
				} 
			}

			txtView.setText(CustomHtml.fromHtml(sbTxt.toString()));
			txtView.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
		}

		@Override
		protected void setupLoadingView(LoadingView lv, boolean isStartView) {
			lv.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.line_height_normal));
		}

		/**
		 * Earlier journeys are requested from firstResult, and only when it is set and no
		 * earlier-page task is running. true is returned either way.
		 */
		@Override
		protected boolean onLoadMoreItemsStart() {
			if (firstResult != null && !taskHandler.containsTask("TASK_FIND_JOURNEYS_PREV")) {
				CmnFindJourneys$IFjFindJourneysParam pm = firstResult.createParamFindJourneyPrevNext(true, true);						           
				taskHandler.executeTask("TASK_FIND_JOURNEYS_PREV", pm, null, true);
			}						
			
			return true;
		}
		
		/**
		 * Requests later journeys from lastResult, and only if no later-page task is already
		 * running.
		 */
		@Override
		protected boolean onLoadMoreItemsEnd() {
			if (!taskHandler.containsTask("TASK_FIND_JOURNEYS_NEXT")) {
				CmnFindJourneys$IFjFindJourneysParam pm = lastResult.createParamFindJourneyPrevNext(false, true);
				taskHandler.executeTask("TASK_FIND_JOURNEYS_NEXT", pm, null, true);
			}
			
			return true;
		}		

		/**
		 * Buying needs the Oltas offer; without it the tap does nothing. With no buy-process
		 * state, a new one is built from the request's passengers and class. An age error then
		 * opens the age dialog with code 532, and otherwise the basket opens. With a state but no
		 * change result, the journey becomes the return leg and the basket opens. With a change
		 * result, the outbound or return leg is filled. Direction 1, while the outbound leg is
		 * being chosen, opens BpFjParamActivity; anything else opens the basket.
		 */
		private final OnClickListener onBtnBuyClickListener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				FjJourneyWrp w = (FjJourneyWrp) v.getTag();
				CmnFindJourneys$FjJourney j = w.journey;
				
				IpwsBuyProcess$IpwsPriceOffer priceOffer = j.getOptPriceOfferOltas();
				if (priceOffer == null) return;
				
				BpClasses$BpJourneyInfo jinfo = new BpClasses$BpJourneyInfo(activityParam.record, firstResult.getHandle(), j.getConnId(),
						CmnFindJourneys$FjTrain.createTrainIdDepArrs(j.getTrains()), firstResult.wasInfo);
				
				BpClasses$BpState2 bpStateNow;
				if (activityParam.optBpState == null) {
					bpStateNow = new BpClasses$BpState2(jinfo, null, activityParam.param.getCommonParam().getPriceRequest().iDocType, 
													activityParam.param.getCommonParam().getPriceRequest().aoPassengers, activityParam.param.getCommonParam().getPriceRequest().oClass, null, ImmutableList.of(), BpClasses$BpVlakPlusInfo.DEFAULT);
										
					if (priceOffer.oAgeError != null) {
						AgeActivityData pssData = new AgeActivityData(bpStateNow.passengers, priceOffer.oAgeError, bpStateNow);
						startActivityForResult(BpAgeDialogActivity.createIntent(v.getContext(), pssData), 532);
						return;						
					}
				} else {	
					IpwsRefunds$IpwsChangeReservationResult r = activityParam.optBpState.optChangeResResult;
					
					if (r == null) {
						Intent intent = BpBasketActivity.createIntent(v.getContext(), activityParam.optBpState.cloneWithJourneyBack(jinfo), null, true);
						startActivity(intent);
						return;
					}
					
					boolean isThere = false;
					
					if (activityParam.optBpState.isChangeResJourneyThereNow()) {	
						isThere = r.iDirection == 1;
						bpStateNow = activityParam.optBpState.cloneWithJourneyThere(jinfo);
					} else {
						if (activityParam.optBpState.journeyThere == null) {
							bpStateNow = activityParam.optBpState.cloneWithJourneyThere(jinfo);
						} else {
							bpStateNow = activityParam.optBpState.cloneWithJourneyBack(jinfo);
						}							
					}
					
					if (isThere) {
						Intent intent = BpFjParamActivity.createIntent(v.getContext(), bpStateNow, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);
						startActivity(intent);
					} else {
						Intent intent = BpBasketActivity.createIntent(v.getContext(), bpStateNow, null);
						startActivity(intent);
					}						
					return;
				}				
				
				Intent intent = BpBasketActivity.createIntent(v.getContext(), bpStateNow, null);
				startActivity(intent);
			}
		};		

		/**
		 * With one ticket, its detail opens directly; with more, a picker dialog opens. The list
		 * is never empty here, because the button is shown only for non-empty lists.
		 */
		private final OnClickListener onBtnTicketClickListener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				FjJourneyWrp iWrp = (FjJourneyWrp) v.getTag();
				
				if (iWrp.tickets.size() == 1) {
					Intent intent = TicketsDetailActivity.createIntent(v.getContext(), new ArrayList<>(iWrp.tickets), 0, ((IFjResultFragmentActivity)getActivity()).getBottomNavFuncType(), null);
					startActivity(intent);
				} else {
					TicketsPickerDialog.newInstance(iWrp.tickets, ((IFjResultFragmentActivity)getActivity()).getBottomNavFuncType()).show(getFragmentManager(), TicketsPickerDialog.class.getSimpleName());	
				}					
			}
		};		

		private class ViewHolder {
			final TextView txtTrainNumbers, txtTime1, txtStation1, txtVias, txtTime2, txtStation2, txtDuration, txtDate, txtBuy, txtBottomText;
			final ViewGroup rootNightTrainInfo;
			final PathSegment pathSegment1, pathSegment2;
			final View btnTicket;
				
			ViewHolder(TextView txtTrainNumbers, TextView txtTime1, TextView txtStation1, TextView txtVias, TextView txtTime2, TextView txtStation2, 
					PathSegment pathSegment1, PathSegment pathSegment2, ViewGroup rootNightTrainInfo, TextView txtDuration, TextView txtDate, TextView txtBuy, View btnTicket, TextView txtBottomText) {
				this.txtTrainNumbers = txtTrainNumbers;
				this.txtTime1 = txtTime1;
				this.txtStation1 = txtStation1;
				this.txtVias = txtVias;
				this.txtTime2 = txtTime2;
				this.txtStation2 = txtStation2;
				this.pathSegment1 = pathSegment1;
				this.pathSegment2 = pathSegment2;
				this.rootNightTrainInfo = rootNightTrainInfo;
				this.txtDuration = txtDuration;
				this.txtDate = txtDate;
				this.txtBuy = txtBuy;
				this.btnTicket = btnTicket;
				this.txtBottomText = txtBottomText;
			}
		}		
	}
	
	/**
	 * Scans the loaded journeys in list order. The first one whose Oltas offer has an age error
	 * opens the age dialog with request code 531 and a null tag. Returns whether the dialog was
	 * opened.
	 */
	private boolean showAgeActivityAfterJourneysFoundIfNeeded() {
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			FjJourneyWrp item = adapter.getItemAt(i);
			if (item.journey.getOptPriceOfferOltas() != null && item.journey.getOptPriceOfferOltas().oAgeError != null) {
				AgeActivityData pssData = new AgeActivityData(activityParam.param.getCommonParam().getPriceRequest().aoPassengers, item.journey.getOptPriceOfferOltas().oAgeError, null);				
				startActivityForResult(BpAgeDialogActivity.createIntent(getContext(), pssData), 531);
				
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Does nothing while any task is running. Otherwise it collects the visible rows with a
	 * nonzero connection id whose offer type is 2 or 3, skipping positions with no journey. A
	 * request is sent only if at least one row is type 2. For example, rows of types 3 and 3 send
	 * nothing, while types 2 and 3 send both ids. Returns whether a request was started.
	 */
	private boolean executeGetPricesIfCan(int firstResultHandle, boolean stopIfAgeError) {
		if (taskHandler.containsAnyTask()) return false;
		
		int getPricesEnd = listView.getLastVisiblePosition();			
		ArrayList<Integer> aiConnId = new ArrayList<>();
		boolean exists = false;
		ImmutableList.Builder<String> connDescs = ImmutableList.builder();
		
		for (int i = listView.getFirstVisiblePosition(); i <= getPricesEnd; i++) {
			FjJourneyWrp item = (FjJourneyWrp) adapter.getItem(i);
			if (item == null) continue;
			
			if (item.journey.getConnId() != 0) {
			
				switch(item.journey.getPriceOffer().getType(activityParam.param.getCommonParam().getPriceRequest().isAddedServicesOnly())) {
				case 2:
				case 3:
					boolean isLoadingRateId = item.journey.getPriceOffer().getType(activityParam.param.getCommonParam().getPriceRequest().isAddedServicesOnly()) == 2;
					exists |= isLoadingRateId;
					aiConnId.add(item.journey.getConnId());
					connDescs.add(item.journey.getConnDesc());
					break;
				}
			}
		}
		
		if (aiConnId.size() > 0 && exists) {
			IpwsJourneys$IpwsGetConnectionsPriceParam pm = new IpwsJourneys$IpwsGetConnectionsPriceParam(firstResultHandle, 
					ImmutableList.copyOf(aiConnId), activityParam.getParam().getCommonParam().getPriceRequest(), stopIfAgeError, connDescs.build());
			taskHandler.executeTask("TASK_GET_CONN_PRICES", pm, null, false);
			return true;
		}

		return false;
	}		
	
	private final CallbackScheduler getPricesScheduler = new CallbackScheduler() {
		@Override
		public void run() {
			// Fires only once a first result with a nonzero handle exists, and uses that handle
			// for the price request.
			if (firstResult != null && firstResult.getHandle() != 0) {
				executeGetPricesIfCan(firstResult.getHandle(), false);
			}			
		}
	};
	
	
	/**
	 * The subtitle shows the online/offline state built from firstResult, lastResultSkipped and
	 * whether a refresh is running. Nothing happens while the fragment is detached.
	 */
	private void setupActionBarSubtitle(boolean refreshingData) {
		if (getActivity() != null) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setSubtitle(StringUtils.getTextOnlineOffline(getActivity(), firstResult, lastResultSkipped, refreshingData));
		}
	}
		
	private final OnFavHistDbChangedReceiver onFavHistDbChangedReceiver = new OnFavHistDbChangedReceiver() {
		@Override
		public void onFavHistDbChanged(boolean isFav) {
			// Rebuilding the menu runs onCreateOptionsMenu again, which swaps the add and remove
			// favorites items.
			getActivity().invalidateOptionsMenu();
		}
	};
	
	private BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver onMinuteChangeOrConnectedReceiver = new BaseBroadcastReceivers$OnMinuteChangeOrConnectedReceiver() {
		// Refreshes only an online first result that has journeys, and only while no search task
		// of any kind is running. For example, a result taken at 100000 ms and a tick at 131000 ms
		// gives 31000 ≥ 30000, so a refresh starts. It runs from the first journey's id and asks
		// for as many journeys as are currently loaded.
		@Override public void onMinuteChangeOrConnected(boolean connected) {
			if (firstResult == null || firstResult.isOfflineResult() || firstResult.getJourneys().size() <= 0) return;
			if (taskHandler.containsTask("TASK_FIND_JOURNEYS") || taskHandler.containsTask("TASK_FIND_JOURNEYS_NEXT") 
					|| taskHandler.containsTask("TASK_FIND_JOURNEYS_PREV") || taskHandler.containsTask("TASK_FIND_JOURNEYS_REFRESH")) return;
			
			long timeStamp = firstResult.getTimeStampElapsedRealtime();	
		
			if (SystemClock.elapsedRealtime() - timeStamp >= 30000) {
				loadTimeStamp = SystemClock.elapsedRealtime();
				CmnFindJourneys$FjFindJourneysPrevNextParamIpws pm = new CmnFindJourneys$FjFindJourneysPrevNextParamIpws(((CmnFindJourneys$IFjFindJourneysParam) firstResult.getParam()).getCommonParam(),
						firstResult.getHandle(), firstResult.getJourneys().get(0).getConnId(), false, adapter.getItemsCount(), firstResult.wasInfo);
				taskHandler.executeTask("TASK_FIND_JOURNEYS_REFRESH", pm, null, true);					
				setupActionBarSubtitle(true);
			}
		}
	};	
	
	private final TicketsDb.OnTicketsChangedReceiver onTicketsChangedReceiver = new TicketsDb.OnTicketsChangedReceiver() {
		// Matches tickets again on the existing wrappers, then resets the items with load mode 0
		// so that rows redraw with the new ticket buttons.
		@Override public void onTicketsChanged() {
			if (adapter.getCount() > 0) {
				ImmutableList<FjJourneyWrp> items = adapter.generateItems();
				fixJourneysTickets(items);
				adapter.setItems(items, 0);
			}
		}
	};
	
	/**
	 * Wraps each journey with null tickets, then fills in the tickets in one pass, so the wrappers
	 * returned never carry null.
	 */
	private ArrayList<FjJourneyWrp> generateJourneyWrps(Collection<CmnFindJourneys$FjJourney> journeys) {
		ArrayList<FjJourneyWrp> ret = new ArrayList<>();
		for (CmnFindJourneys$FjJourney j : journeys) ret.add(new FjJourneyWrp(j, null));
		fixJourneysTickets(ret);
		
		return ret;
	}
	
	/**
	 * Builds the train-to-tickets map once per call and looks up every wrapper's trains in it,
	 * rather than querying the database per journey.
	 */
	private void fixJourneysTickets(Collection<FjJourneyWrp> journeys) {
		HashMap mapTrainIdToTickets = gct.getTicketsDb().generateMapTrainIdToTickets();
		
		for (FjJourneyWrp wrp : journeys) {
			wrp.tickets = TicketsDb.getTicketsByJourney(mapTrainIdToTickets, wrp.journey.getTrains(), true);
		}
	}	
	
	/**
	 * Builds the visible train list and, in contentText, an accessibility text that has the train
	 * type in upper case. Without addTrainNames, the names and carrier ids are left out. With
	 * addMaintenanceInfos, base-flag bits 2, 4, 8 and 0x10 add the ComfortJet, CDRailJet,
	 * OBBRailJet and InterJet tags, and fixed codes add HTML that also writes into contentText.
	 * The result is parsed as HTML only when a tag was added; otherwise it is the plain string.
	 */
	public static CharSequence generateTrainNames(Context context, CmnFindJourneys$FjJourney j, boolean addTrainNames, boolean addMaintenanceInfos, StringBuilder contentText) {
		StringBuilder sbTrainNames = new StringBuilder();
		boolean isHtml = false;
		
		for (CmnFindJourneys$FjTrain t : j.getTrains()) {
			if (sbTrainNames.length() > 0) { 
				sbTrainNames.append(", ");
				contentText.append(", ");
			}
			
			sbTrainNames.append(CmnUtils$CmnTripUtils.generateTrainName(t.getType(), t.getTrainId().getId().getTrainNumber(), 
					addTrainNames ? t.getName() : "", t.getNumIds(), addTrainNames ? t.getCarrierAndIds() : ""));
			
			contentText.append(CmnUtils$CmnTripUtils.generateTrainName(t.getType().toUpperCase(), t.getTrainId().getId().getTrainNumber(), 
					addTrainNames ? t.getName() : "", t.getNumIds(), addTrainNames ? t.getCarrierAndIds() : ""));
			
			if (addMaintenanceInfos) {
				int bf = t.getBaseFlags();
				
				if ((bf & 2) != 0) { sbTrainNames.append(getComfortJetTag(context, true)); isHtml = true; };
				if ((bf & 4) != 0) { sbTrainNames.append(getCDRailJetTag(context, true)); isHtml = true; };
				if ((bf & 8) != 0) { sbTrainNames.append(getOBBRailJetTag(context, true)); isHtml = true; };
				if ((bf & 0x10) != 0) { sbTrainNames.append(getInterJetTag(context, true)); isHtml = true; };
				
				if (t.getTrainFixesCodes().length() > 0) {
					sbTrainNames.append(getFixedCodesHtml(context, t.getTrainFixesCodes(), false, 2, true, contentText));
					isHtml = true;
				}
			}
		}
		
		String ret = sbTrainNames.toString();		
		return isHtml ? fromHtml(ret) : ret;
	}
		
	/**
	 * One train gives the no-interchange text. Otherwise the departure stations of all trains
	 * after the first are listed. For example, three trains give the plural for 2, followed by the
	 * second and third trains' first stations separated by ", ".
	 */
	public static String generateTrainVias(Context context, CmnFindJourneys$FjJourney j) {
		int interchanges = j.getTrains().size() - 1;
		if (interchanges == 0) return context.getString(R.string.no_interchange);
		
		StringBuilder sb = new StringBuilder();
		for (CmnFindJourneys$FjTrain t : j.getTrains()) {			
			if (t != j.getTrains().get(0)) {
				if (sb.length() > 0) sb.append(", ");
				sb.append(t.getTrainId().getId().getStationName1());
			}
		}
		
		return context.getResources().getQuantityString(R.plurals.interchange, interchanges, interchanges) + ": " + sb.toString();
	}
	
	/**
	 * Hides the entry for the class already selected and checks only_res to match
	 * isAddedServicesOnly. A choice clones the price request: only_res switches the int value
	 * between 1 and 2, and the class entries set business, first or second. The host then restarts
	 * the search. Clicks are ignored when the host is not FjResultActivity. bottomPanelMenuShown
	 * is set after show and cleared on dismiss, so SavedState can record whether the popup is
	 * open.
	 */
	private void showBottomPanelMenu() {
		if (optBottomPanelBtnClass == null) return;
		
		PopupMenu m = new PopupMenu(optBottomPanelBtnClass.getContext(), optBottomPanelBtnClass);
		m.inflate(R.menu.fj_result_bottom_panel_popup);
		
		IpwsBuyProcess$IpwsPriceRequestClass oClass = activityParam.param.getCommonParam().getPriceRequest().oClass;
		
		int clId = 0;
		if (oClass.bBusiness) {
			clId = R.id.class_business;
		} else {
			switch (oClass.iClass) {
			case 1: clId = R.id.class_first; break;
			case 2: clId = R.id.class_second; break;
			default: throw new Exceptions$NotImplementedException();
			}
		}
		
		m.getMenu().findItem(clId).setVisible(false);
		m.getMenu().findItem(R.id.only_res).setChecked(activityParam.param.getCommonParam().getPriceRequest().isAddedServicesOnly());
		
		m.setOnMenuItemClickListener(item -> {
			if (!(getActivity() instanceof FjResultActivity)) return true;
			
			IpwsBuyProcess$IpwsPriceRequest ret;
			switch (item.getItemId()) {
			case R.id.only_res: 
				ret = activityParam.param.getCommonParam().getPriceRequest().cloneWith(activityParam.param.getCommonParam().getPriceRequest().isAddedServicesOnly() ? 1 : 2);
				break;
				
			case R.id.class_business:
				ret = activityParam.param.getCommonParam().getPriceRequest().cloneWith(new IpwsBuyProcess$IpwsPriceRequestClass(1, true));
				break;

			case R.id.class_first:
				ret = activityParam.param.getCommonParam().getPriceRequest().cloneWith(new IpwsBuyProcess$IpwsPriceRequestClass(1, false));
				break;
				
			case R.id.class_second:
				ret = activityParam.param.getCommonParam().getPriceRequest().cloneWith(new IpwsBuyProcess$IpwsPriceRequestClass(2, false));
				break;	
				
			default: throw new Exceptions$NotImplementedException();
			}
							
			((IFjResultFragmentActivity) getActivity()).restartWithNewPriceRequest(ret);			
			return true;
		});
				
		m.setOnDismissListener(menu -> {
			bottomPanelMenuShown = false;
		});
		
		m.show();		
		bottomPanelMenuShown = true;		
	}
}
