/*
 * Shows the user's notifications from a server task as one scrolling list and lets the user swipe
 * an entry away to deregister it. The list has a simple section and a regular section, each led by
 * a title row. onStart launches the list task, and onTaskCompleted refills the two shared lists,
 * then refreshes the adapter and the loading/empty/list visibility. A swipe marks an entry as
 * pending by storing a delayed Runnable in its tag. After the timeout, that Runnable removes the
 * entry, updates the adapter and launches the deregister task, unless the revert button, onStop or
 * a reload cancels it first. Tapping an entry opens a detail screen that depends on the
 * notification kind.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.cd.api.cmn.CmnCommon$TrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromNotif;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterConnOrTrainParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterConnectionParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsDeregisterTrainParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsGetNotificationListParam;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsNotification;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsNotificationList;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsRegularNotification;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsSimpleConnNotification;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsSimpleNotification;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsSimpleNotificationTrainId;
import com.bellenor.cd.api.ipws.IpwsNotifications$IpwsSimpleTrainNotification;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.NotifRegularActivity.NotifRegularActivityParam;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.FavHistDb.FjRecord;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class NotifManagerActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {
	
	/**
	 * Task names are the keys for the task handler and route results in onTaskCompleted; any other
	 * name reaching onTaskCompleted throws.
	 */
	private static final String TASK_GET_NOTIFICATION_LIST = "TASK_GET_NOTIFICATION_LIST";
	private static final String TASK_DEREGISTER_NOTIF = "TASK_DEREGISTER_NOTIF";
	
	private LoadingView loadingView;
	private RecyclerView recyclerView;
	private GlobalContext gct;
	/**
	 * Main-looper handler that runs the delayed removal Runnables; the only reference kept to each
	 * pending Runnable is the tag of its notification, which is how it gets cancelled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Adapter adapter;
	/**
	 * Backing lists shared by the adapter, the swipe callback and the delayed removals; adapter
	 * positions are derived from their sizes, so each change to them is followed by the matching
	 * adapter notify call.
	 */
	private final ArrayList<IpwsNotifications$IpwsSimpleNotification> simpleNotifications = new ArrayList<>();
	private final ArrayList<IpwsNotifications$IpwsRegularNotification> regularNotifications = new ArrayList<>();
	
	public static Intent createIntent(Context context) {
		return new Intent(context, NotifManagerActivity.class);
	}
		
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notif_manager_activity);
    	loadingView = findViewById(R.id.loading_view);
		recyclerView = findViewById(R.id.recycler_view);
		
		gct = GlobalContext.get();
		
		adapter = new Adapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		
		// The swipe callback reads the adapter field, so it is attached only after the adapter
		// exists.
		setUpItemTouchHelper();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	
		// Reloads on every start, so returning from a detail screen shows the server's current
		// state; the call does nothing while a load is already running.
		executeGetNotificationList();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Cancels every delayed removal, so leaving the screen within the timeout keeps the
		// notification registered instead of deregistering it.
		clearPendingRemovalsDontNotif();
	}

	@Override
    public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle param) {
    	if (taskName.equals(TASK_GET_NOTIFICATION_LIST)) {
    		if (result.isValidResult()) {
    		    @SuppressWarnings("unchecked")
				IpwsNotifications$IpwsNotificationList value = ((IpwsCommon$IpwsResult<IpwsNotifications$IpwsNotificationList>)result).getValue();
				
				// A successful load with both lists empty closes the screen with a message; the
				// empty-state text in refreshListVisibilityState is only reached when swipes
				// remove the last rows.
				if (value.aoRegularNotifications.isEmpty() && value.aoSimpleNotifications.isEmpty()) {
					getSimpleDialogs().showErrorMsgAndExit(getString(R.string.notif_manager_empty_on_open));
				}
				else {
					// Both lists are replaced wholesale; pending removals were cancelled before
					// this load started, so no Runnable still refers to the old objects.
					simpleNotifications.clear();
					simpleNotifications.addAll(value.aoSimpleNotifications);
					regularNotifications.clear();
					regularNotifications.addAll(value.aoRegularNotifications);	
					adapter.notifyDataSetChanged();
					refreshListVisibilityState();
				}
			} else { 
				getSimpleDialogs().showErrorMsg(gct, result, true);
			}
    	}
    	else if (taskName.equals(TASK_DEREGISTER_NOTIF)) {
	    	// Only failures need handling: the row was already removed locally, so reloading
	    	// restores it from the server's state.
	    	if (!result.isValidResult()) {
	    		Toast.makeText(this, getString(R.string.notif_turn_off_failed) + ":\n" + result.getError().getMsg(gct), Toast.LENGTH_LONG).show();
	    		executeGetNotificationList();
	    	}
    	}
    	else {
    		throw new Exceptions$NotImplementedException();
    	}
    }
	
	/**
	 * Walks every adapter position; title rows give null from getItemAt and are skipped. The
	 * Runnable is removed before the tag is cleared so that revert and timeout cannot both act. No
	 * adapter notify is sent here, so rows already on screen keep the removing layout until they
	 * are next bound.
	 */
	private void clearPendingRemovalsDontNotif() {
		for (int i = 0; i < adapter.getItemCount(); i++) {
			IpwsNotifications$IpwsNotification toNotif = adapter.getItemAt(i);
			if (toNotif != null && toNotif.tag != null) {
				Runnable toRunnable = (Runnable)toNotif.tag;
	        	handler.removeCallbacks(toRunnable);
	        	toNotif.tag = null;
    		}
		}
	}
	
	private void executeGetNotificationList() {
		// The guard keeps a second load from starting while one runs; the visibility refresh
		// afterwards sees the running task and shows the progress view.
		if (!getTaskHandler().containsTask(TASK_GET_NOTIFICATION_LIST)) {
			clearPendingRemovalsDontNotif();
			getTaskHandler().executeTask(TASK_GET_NOTIFICATION_LIST, new IpwsNotifications$IpwsGetNotificationListParam(), null, false);
			refreshListVisibilityState();
		}
	}
	
	/**
	 * Three states, checked in this priority: loading while the list task runs, empty text when no
	 * rows remain, otherwise the list.
	 */
	private void refreshListVisibilityState() {
		if (getTaskHandler().containsTask(TASK_GET_NOTIFICATION_LIST)) {
			loadingView.setProgresBarVisible(true);
			loadingView.setText(R.string.loading);
			loadingView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} 
		else if (adapter.getItemCount() == 0) {
			loadingView.setProgresBarVisible(false);
			loadingView.setText(R.string.notif_manager_empty);
			loadingView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		else {
			loadingView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "NotifManager";
	}	
	
	private void setUpItemTouchHelper() {
        // Drag flags are 0 and swipe flags allow left and right, so rows can only be swiped, never
        // dragged.
        ItemTouchHelper.SimpleCallback swipeToDismissTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT) {
        	// The icon and its margin are loaded lazily on the first draw; initiated keeps init
        	// from running again.
        	boolean initiated;
			Drawable xMark;
            int xMarkMargin;
            
            private void init() {
            	xMark = ContextCompat.getDrawable(NotifManagerActivity.this, R.drawable.ic_discard_grey_normal);
                // The margin adds the horizontal form padding to the card padding and truncates
                // the sum to whole pixels.
                xMarkMargin = (int) (getResources().getDimension(R.dimen.form_padding_hor) + getResources().getDimensionPixelOffset(R.dimen.card_hor_padding));
                initiated = true;
            }
 
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // section titles can't be swiped away
                if (!(viewHolder instanceof ViewHolderNotif) || position == RecyclerView.NO_POSITION || adapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
            
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int swipedPosition = viewHolder.getAdapterPosition();
                // The row is not removed yet, only marked pending; it is rebound to show the
                // removing layout with its revert button.
                adapter.pendingRemoval(swipedPosition);
            }
        	
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                // Returning false rejects every move, matching the zero drag flags.
                return false;
            }
            
			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
					boolean isCurrentlyActive) {
				View itemView = viewHolder.itemView;
				
				// Holders already detached from the adapter are drawn without the icon.
				if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
					return;
				
				if (!initiated)
					init();
				
				int itemHeight = itemView.getBottom() - itemView.getTop();
				int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicHeight();
                
                int xMarkLeft, xMarkRight;
                // Negative dX means a left swipe, so the icon goes at the right edge, in the gap
                // the row uncovers; for example, right 1080, margin 48 and icon width 24 give left
                // 1008 and right 1032. Otherwise it sits margin pixels from the left.
                if (dX < 0) {
                	xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
	                xMarkRight = itemView.getRight() - xMarkMargin;
                } else {
                	xMarkLeft = xMarkMargin;
	                xMarkRight = xMarkMargin + intrinsicWidth;
                }
                
                // Centres the icon vertically; a row 120 high with a 24-high icon puts the icon's
                // top 48 below the row's top.
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                // The icon is painted on the list canvas before super applies the dX translation
                // to the row, so it shows in the area the row slides away from.
                xMark.draw(c);
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
			}
        	
        };
        
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDismissTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
	
	/**
	 * Common base so the adapter can handle title and notification holders as one holder type.
	 */
	private abstract class ViewHolderBase extends RecyclerView.ViewHolder 
	{
		public ViewHolderBase(View itemView) {
			super(itemView);
		}
	}
	
	private class ViewHolderTitle extends ViewHolderBase 
	{
		public final TextView text;
		
		public ViewHolderTitle(View view) {
			super(view);
			text = view.findViewById(R.id.text);
		}
	}
	
	private class ViewHolderNotif extends ViewHolderBase 
	{
		/**
		 * Set on every bind; the click listeners read it at click time, so a recycled holder acts
		 * on the item it currently shows.
		 */
		public IpwsNotifications$IpwsNotification notification;
		public final View rootNotif, rootRemovedNotif;
		public final TextView text1, text2, text3;
		public final View btnRevert;
		
		public ViewHolderNotif(View view) {
			super(view);
			rootNotif = view.findViewById(R.id.root_notif);
			text1 = view.findViewById(R.id.text1);
			text2 = view.findViewById(R.id.text2);
			text3 = view.findViewById(R.id.text3);
			rootRemovedNotif = view.findViewById(R.id.root_removing_notif);
			btnRevert = view.findViewById(R.id.btn_revert);
			
			rootNotif.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (notification != null)
					{
						// Dispatch by kind: a simple connection opens journey detail, a simple
						// train opens train detail, and a regular notification opens the regular
						// notification screen for result with request code 507.
						if (notification.isSimple())
						{
							if (notification.isForConn()) 
							{
								IpwsNotifications$IpwsSimpleConnNotification connNotif = (IpwsNotifications$IpwsSimpleConnNotification)notification;
								
								// The journey's endpoints come from the first train's departure
								// and the last train's arrival; both are read by index, so the
								// train list must not be empty.
								IpwsNotifications$IpwsSimpleNotificationTrainId firstTrain = connNotif.aoTrain.get(0);
								IpwsNotifications$IpwsSimpleNotificationTrainId lastTrain = connNotif.aoTrain.get(connNotif.aoTrain.size() - 1);
								
								Builder<CmnCommon$TrainIdDepArr> aoTrainsBuiler = ImmutableList.builder();
								// Each train is converted in list order into the leg list for the
								// journey detail.
								for (IpwsNotifications$IpwsSimpleNotificationTrainId train : connNotif.aoTrain)
									aoTrainsBuiler.add(new CmnCommon$TrainIdDepArr(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, 
										train.sNum1, train.iFrom, train.sFrom, train.dtFrom, train.iTo, train.sTo, train.dtTo, train.oTransportDetail));
								
								// Both places are built only from the stop ids and names of the
								// endpoints, with an invalid location point.
								context.startActivity(FjDetailActivity2.createIntent(context, new FjRecord(
									new BaseClasses$Place(new BaseClasses$StopId(firstTrain.iFrom), firstTrain.sFrom, LocPoint.INVALID, "", "", 0, 0),
									new BaseClasses$Place(new BaseClasses$StopId(lastTrain.iTo), lastTrain.sTo, LocPoint.INVALID, "", "", 0, 0),
									ImmutableList.of(),
									CmnFindJourneys$FjExtParam.createDefault()
								).createFjDetailActivityParam(aoTrainsBuiler.build(), gct.getCommonDb().getPriceRequest(), null), 1));						
							}
							else 
							{
								// A train notification is opened in train detail using its
								// sAuxDesc value.
								IpwsNotifications$IpwsSimpleTrainNotification trainNotif = (IpwsNotifications$IpwsSimpleTrainNotification)notification;								
								context.startActivity(TdActivity.createIntent(context, new CmnTrains$GetTrainDetailParamFromNotif(trainNotif.sAuxDesc, false, CmnTrains$TrainStopArrId.INVALID, -1, 2), 2, null));
							}
						}
						else
						{
							IpwsNotifications$IpwsRegularNotification regNotif = (IpwsNotifications$IpwsRegularNotification)notification;
							
							// The screen is opened for an existing notification (bNewNotif false)
							// with labels computed here; the train name is passed only for train
							// notifications and is null for connections.
							NotifRegularActivityParam param = new NotifRegularActivityParam(
								regNotif.sRegularId, 
								false /* bNewNotif */, 
								regNotif.getFirstTrain().sFrom, 
								regNotif.getDepTimeStr(context), 
								regNotif.getLastTrain().sTo, 
								regNotif.getArrTimeStr(context), 
								(regNotif.isForConn() ? null : regNotif.getFirstTrain().generateTrainName()), 
								regNotif.dtUtcLastDay.toDateMidnight(),
								regNotif.bWillBeDeleted,
								regNotif.iDaysOfWeek,
								regNotif.generateGaLabel());
							
							startActivityForResult(NotifRegularActivity.createIntent(context, param), 507);
						}
					}
				}
			});
			
			
			btnRevert.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Revert acts only while a removal is pending. It cancels the Runnable, clears
					// the tag and rebinds the row to its normal layout. If the item is no longer
					// in the lists, pos is -1 and nothing happens.
					if (notification != null && notification.tag != null) {
						int pos = adapter.getItemPosition(notification);
		                if (pos >= 0) {
		                	Runnable toRunnable = (Runnable)notification.tag;
		                	handler.removeCallbacks(toRunnable);
		                	notification.tag = null;
		                	adapter.notifyItemChanged(pos);
		                }
					}
				}
			});
		}
	}
	
	/**
	 * The flattened row order is simple title, simple items, regular title, regular items; a
	 * section and its title are left out entirely when its list is empty.
	 */
	private class Adapter extends RecyclerView.Adapter<ViewHolderBase>
	{
		private final Context context;
		private final LayoutInflater inflater;
		private final String[] daysOfWeekAbbrevs;
		private final String depAbbrev;
		private final String arrAbbrev;
		/**
		 * Delay in milliseconds between a swipe and the actual removal and deregistration.
		 */
		private final int PENDING_REMOVAL_TIMEOUT = 3000;
		
		public Adapter() {
			context = NotifManagerActivity.this;
			inflater = getLayoutInflater();
			depAbbrev = getString(R.string.departure_abbrev_lower);
			arrAbbrev = getString(R.string.arrival_abbrev_lower);
			daysOfWeekAbbrevs = getResources().getStringArray(R.array.day_of_week_abbrevs);
		}
		
		/**
		 * Counts the title row plus the items, so two simple notifications take three rows and
		 * none take zero.
		 */
		public int getSimpleNotifWithTitleCount() {
			if (simpleNotifications.isEmpty())
				return 0;
			else
				return 1 + simpleNotifications.size();
		}
		
		public int getRegularNotifWithTitleCount() {
			if (regularNotifications.isEmpty())
				return 0;
			else
				return 1 + regularNotifications.size();
		}
		
		/**
		 * Maps a flat position to a notification, or null for title rows. With 2 simple and 3
		 * regular items, 0 is a title, 1–2 are simple, 3 is a title and 4–6 are regular; position
		 * 5 becomes 5−3=2, which is regular index 1.
		 */
		public IpwsNotifications$IpwsNotification getItemAt(int position) {
			if (position < getSimpleNotifWithTitleCount()) {
				if (position == 0) // title
					return null;
				else
					return simpleNotifications.get(position - 1);
			}
			
			position -= getSimpleNotifWithTitleCount();
			if (position == 0) // title
				return null;
			else
				return regularNotifications.get(position - 1);
		}
		
		/**
		 * Inverse of getItemAt. The lookup uses indexOf (equals), and the result is -1 once the
		 * item is gone. A regular item at index 0 after a 3-row simple section maps to 3+1+0=4.
		 */
		public int getItemPosition(IpwsNotifications$IpwsNotification notification) {
			if (notification.isSimple()) {
				int result = simpleNotifications.indexOf(notification);
				if (result >= 0) 
					return result + 1;
				else
					return -1;
			}
			else {
				int result = regularNotifications.indexOf(notification);
				if (result >= 0) 
					return getSimpleNotifWithTitleCount() + 1 + result;
				else 
					return -1;
			}
		}
		
		/**
		 * A non-null tag already means a removal is pending, so a second swipe adds no second
		 * Runnable. notifyItemChanged only schedules a rebind, which runs after the tag is set
		 * below, so the row then shows the removing layout.
		 */
		public void pendingRemoval(int position) {
			final IpwsNotifications$IpwsNotification notification = getItemAt(position);
			if (notification.tag == null) {
				notifyItemChanged(position);
				
				Runnable toRunnable = new Runnable() {
			        @Override
			        public void run() {
			        	// The position is looked up again when the Runnable runs, because other
			        	// removals during the delay may have shifted it.
			        	int pos = getItemPosition(notification);
			            if (pos >= 0) {
			            	final boolean bNeedToRemoveTitle;
			            	if (notification.isSimple()) {
			            		// pos − 1 skips the simple title at row 0; for regular items the
			            		// whole simple section and the regular title are also subtracted.
			            		simpleNotifications.remove(pos - 1);
			            		bNeedToRemoveTitle = simpleNotifications.isEmpty();
			            	}
			            	else { 
			            		regularNotifications.remove(pos - 1 - getSimpleNotifWithTitleCount());
			            		bNeedToRemoveTitle = regularNotifications.isEmpty();
			            	}
			            	
			            	// When a section becomes empty, its title at pos−1 goes too, so two
			            	// rows starting at the title are reported removed. For example, a lone
			            	// regular item at 4 with its title at 3 removes rows 3–4.
			            	if (bNeedToRemoveTitle)
			            		notifyItemRangeRemoved(pos - 1, 2);
			            	else 
			            		notifyItemRemoved(pos);
			            	
			            	// Only when no rows remain does the screen switch to the empty-state
			            	// text.
			            	if (getItemCount() == 0)
			            		refreshListVisibilityState();
			            	
			            	IpwsNotifications$IpwsDeregisterConnOrTrainParam deregisterParam;
			            	String gaLabel;
							// The deregister request type follows connection versus train; the
							// analytics label also tells simple from regular.
							if (notification.isForConn()) {
								deregisterParam = new IpwsNotifications$IpwsDeregisterConnectionParam(notification.getId());
								gaLabel = notification.isSimple() ? "connection" : "regconnection";
							}
							else {
								deregisterParam = new IpwsNotifications$IpwsDeregisterTrainParam(notification.getId());
								gaLabel = notification.isSimple() ? "train" : "regtrain";
							}
							
							gct.getAnalytics().sendEvent("notification", gaLabel, notification.generateGaLabel(), 0L);
			                getTaskHandler().executeTask(TASK_DEREGISTER_NOTIF, deregisterParam, null, false);
			            }
			            // The tag is cleared even when the item was already gone, so the
			            // notification is no longer treated as pending.
			            notification.tag = null;                
			        }
			    };
			    
                notification.tag = toRunnable;
                handler.postDelayed(toRunnable, PENDING_REMOVAL_TIMEOUT);
			}
		}
		
		/**
		 * Must be called with a notification row; title rows give a null item.
		 */
		public boolean isPendingRemoval(int position) {
			return getItemAt(position).tag != null;
		}

		@Override
		public int getItemCount() {
			return getSimpleNotifWithTitleCount() + getRegularNotifWithTitleCount();
		}

		@Override
		public int getItemViewType(int position) {
			final int index;
			if (position < getSimpleNotifWithTitleCount())
				index = position;
			else
				index = position - getSimpleNotifWithTitleCount();
			
			if (index == 0) 
				return 0;
			else
				return 1;
		}
		
		@Override
		public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) 
			{
				case 0:
					return new ViewHolderTitle(inflater.inflate(R.layout.notif_manager_item_title, parent, false));
				case 1:
					return new ViewHolderNotif(inflater.inflate(R.layout.notif_manager_item_notif, parent, false));
				default: 
					throw new Exceptions$NotImplementedException();
			}
		}
		
		@Override
		public void onBindViewHolder(ViewHolderBase viewHolder, int position) {
			int viewType = getItemViewType(position);
			switch (viewType) 
			{
				// The title text depends on which section the position falls in.
				case 0:
				{
					((ViewHolderTitle)viewHolder).text.setText(position < getSimpleNotifWithTitleCount() ? 
						R.string.notif_manager_simple_notif_title : 
						R.string.notif_manager_regular_notif_title);
					break;
				}
				case 1:
				{
					ViewHolderNotif myHolder = (ViewHolderNotif)viewHolder;
					IpwsNotifications$IpwsNotification notification = getItemAt(position);
					myHolder.notification = notification;
					// A pending row hides its content and shows the removing layout with the
					// revert button.
					if (notification.tag != null) {
						myHolder.rootNotif.setVisibility(View.GONE);
						myHolder.rootRemovedNotif.setVisibility(View.VISIBLE);
					}
					else {
						myHolder.rootNotif.setVisibility(View.VISIBLE);
						myHolder.rootRemovedNotif.setVisibility(View.GONE);
						
						if (notification.isForConn()) {
							myHolder.text1.setText(notification.getFirstTrain().sFrom + " - " + notification.getLastTrain().sTo);
							myHolder.text2.setText(depAbbrev + " " + notification.getDepTimeStr(context) + " - " + arrAbbrev + " " + notification.getArrTimeStr(context));
						}
						else {
							myHolder.text1.setText(notification.getFirstTrain().generateTrainName());
							myHolder.text2.setText(notification.getFirstTrain().sFrom + " - " + notification.getLastTrain().sTo);
						}
						
						if (notification.isSimple()) {
							IpwsNotifications$IpwsSimpleNotification simpleNotif = (IpwsNotifications$IpwsSimpleNotification)notification;
							myHolder.text3.setText(TimeAndDistanceUtils.getDateToStringNoDayOfWeek(context, simpleNotif.getFirstTrain().dtFrom.toDateMidnight()));
						}
						else {
							IpwsNotifications$IpwsRegularNotification regularNotif = (IpwsNotifications$IpwsRegularNotification)notification;
							StringBuilder sb = new StringBuilder();
							// Builds the weekday text from runs of consecutive valid days. With
							// days 0,1,2,4,5 valid, index 3 closes the run 0–3 and index 6 closes
							// the run 4–6.
							int intervalFrom = -1;
				            for (int i = 0, length = 7; i < length; i++) {
				            	if (regularNotif.isDayOfWeekValid(i)) {
				            		if (intervalFrom < 0)
				            			intervalFrom = i;
				            	}
				            	else {
				            		if (intervalFrom >= 0) {
				            			appendDaysOfWeekInterval(sb, intervalFrom, i);
				            			intervalFrom = -1;
				            		}
				            	}
				            }		           
				            // A run that reaches the last day of the week has no invalid day after
				            // it, so it is closed here with 7 as the end.
				            if (intervalFrom >= 0) {
				            	appendDaysOfWeekInterval(sb, intervalFrom, 7);
				            }
				            myHolder.text3.setText(sb);
						} 
					}					
					break;
				}
				default: 
					throw new Exceptions$NotImplementedException();
			}
		}
		
		/**
		 * to is exclusive. One day gives a single abbreviation, two days are listed with a comma,
		 * and three or more become a range from the first to the last, such as from 0 to 3 giving
		 * entries 0 and 2 joined by a dash.
		 */
		private void appendDaysOfWeekInterval(StringBuilder sb, int from, int to) {
			if (sb.length() > 0)
				sb.append(", ");
			
			if (from + 1 == to)
				sb.append(daysOfWeekAbbrevs[from]); // 1 day
			else if (from + 2 == to) {// 2 days
				sb.append(daysOfWeekAbbrevs[from]);
				sb.append(", ");
				sb.append(daysOfWeekAbbrevs[from + 1]);
			}
			else {
				sb.append(daysOfWeekAbbrevs[from]); // interval
				sb.append("-");
				sb.append(daysOfWeekAbbrevs[to - 1]);
			}
		}
	}
}
