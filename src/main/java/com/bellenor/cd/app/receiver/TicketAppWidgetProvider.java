/*
 * Drives a home-screen widget that lists the stored tickets of type 0, each with its trains.
 * onUpdate and both refreshGui methods build the widget either as an empty-state view or as a list
 * bound to ListWidgetService. That service hands each widget a ListRemoteViewsFactory, which
 * flattens the tickets into header, train, footer and divider rows and renders them. Tapping a row
 * fills its extras into one shared broadcast template, so the tap comes back to onReceive here.
 * onReceive then opens the ticket detail or train detail screen with a back stack; the refresh
 * button's broadcast only enqueues a ticket sync.
 */
package com.bellenor.cd.app.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnCommon$TrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromFj;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.work.TicketsSyncWorker;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.CustomContextWrapper;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class TicketAppWidgetProvider extends AppWidgetProviderBase {
	private static final String TAG = "TicketAppWidgetProvider";
	
	/**
	 * onReceive matches these action strings with equals, so the refresh intent and the click
	 * template must carry exactly these values.
	 */
	private static final String ACTION_REFRESH_DATA = TicketAppWidgetProvider.class.getSimpleName() + ".ACTION_REFRESH_DATA";
	private static final String ACTION_CLICK = TicketAppWidgetProvider.class.getSimpleName() + ".ACTION_CLICK";
	
	private static Intent createIntentRefreshData(Context context) {
        return new Intent(context, TicketAppWidgetProvider.class).setAction(ACTION_REFRESH_DATA);
    }
	
	/**
	 * The template carries only the action; the per-row extras from createIntentClickFillIn are
	 * merged into it by the list host when a row is tapped.
	 */
	private static Intent createIntentClickTemplate(Context context) {
        return new Intent(context, TicketAppWidgetProvider.class).setAction(ACTION_CLICK);
    }
	
	/**
	 * The ticket travels as a byte array under the key "ticket"; onReceive reverses this with
	 * loadFromByteArray(...).readParcelableWithName(), so both the key and the encoding must stay
	 * in step.
	 */
	private static Intent createIntentClickFillIn(IpwsTickets$IpwsTicketRecord ticket) {
        return new Intent()
        		.putExtra("ticket", ApiBase$ApiParcelable.saveToByteArray(ticket, true));
    }
	
	/**
	 * Each row's fill-in sets only one of the two keys, so onReceive picks its path by which extra
	 * is present.
	 */
	private static Intent createIntentClickFillIn(CmnTrains$GetTrainDetailParamFromFj train) {
        return new Intent()
        		.putExtra("train", ApiBase$ApiParcelable.saveToByteArray(train, true));
    }


    @Override
    public void onReceive(Context context, Intent intent) {
    	// The base class is called first so it still sees every broadcast, including those that
    	// are not this widget's own actions.
    	super.onReceive(context, intent);
    	
    	if (ACTION_REFRESH_DATA.equals(intent.getAction())) {
    		// Nothing is redrawn here; this only asks the sync worker to run.
    		TicketsSyncWorker.enqueueWorkIfCan(true, false, false, false, false);
    		
    	} else if (ACTION_CLICK.equals(intent.getAction())) {
    		if (intent.hasExtra("ticket")) {
    			IpwsTickets$IpwsTicketRecord ticket = (IpwsTickets$IpwsTicketRecord) ApiBase$ApiParcelable.loadFromByteArray(intent.getByteArrayExtra("ticket")).readParcelableWithName();
    			
    	        // TicketsDetailActivity.createIntent takes a list and an index, so the single
    	        // ticket is wrapped in a one-element list and shown at index 0.
    	        ArrayList<IpwsTickets$IpwsTicketRecord> tickets = new ArrayList<>();
    	        tickets.add(ticket);
    	        
    	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    	        // addParentStack adds the manifest parents of the detail activity. editIntentAt(0)
    	        // then edits the root of that stack, so Back leads to the main screen with the
    	        // same func type 4 that the detail intent gets.
    	        stackBuilder.addParentStack(TicketsDetailActivity.class);
    	        stackBuilder.addNextIntent(TicketsDetailActivity.createIntent(context, tickets, 0, 4, null));
    			MainActivity.setFuncTypeToIntent(stackBuilder.editIntentAt(0), 4);
    	        stackBuilder.startActivities();
    			
    		} else if (intent.hasExtra("train")) {
    			CmnTrains$GetTrainDetailParamFromFj train
    				= (CmnTrains$GetTrainDetailParamFromFj) ApiBase$ApiParcelable.loadFromByteArray(intent.getByteArrayExtra("train")).readParcelableWithName();
    			
    			// The train path builds its stack the same way but leaves the root intent
    			// unchanged.
    			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    	        stackBuilder.addParentStack(TdActivity.class);
    	        stackBuilder.addNextIntent(TdActivity.createIntent(context, train, 4, null));
    	        stackBuilder.startActivities();
    		}
    	}
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	LogUtils.d(TAG, "onUpdate");
    	
    	// The locale-wrapped context is created once and reused for every widget id in this
    	// update.
    	CustomContextWrapper contextWrp = GlobalContext.get().getSharedPrefDb().createContextWrpWithLocale(context);
    	for (int i = 0; i < appWidgetIds.length; i++)
    		refreshGui(contextWrp, appWidgetManager, appWidgetIds[i]);
        
    }

    /**
     * Being static synchronized, calls from onUpdate and from refreshGui(Context) share the class
     * lock, so two refreshes of a widget never interleave.
     */
    public static synchronized void refreshGui(CustomContextWrapper context, AppWidgetManager appWidgetManager, int widgetId) {
    	LogUtils.d(TAG, "refreshGui, widgetId = " + widgetId);
    	
        RemoteViews rv;
        
        WidgetBuilder builder = new WidgetBuilder(context);
        builder.setRidIcon(R.drawable.ic_ticket_large);
        builder.setOnBtnRefreshClickIntent(createIntentRefreshData(context));
        // Refresh mode 1 is the default for the list case; the empty branch overrides it with 0.
        builder.setShowHeader(true).setBtnRefreshMode(1);
        
        
        GlobalContext gct = GlobalContext.get();
        
        // The type 0 checked here must match generateTicketsByType(0) in refreshData. Otherwise
        // the widget could show an empty list while tickets exist, or the empty text while rows
        // would exist.
        if (!gct.getTicketsDb().containsTicketByType(0)) {
            rv = builder
                .setTextEmpty(R.string.ticket_appwidget_text_empty)
                .setBtnRefreshMode(0)
                .createEmptyWidget();
            
        } else {
	    	rv = new RemoteViews(context.getPackageName(), R.layout.ticket_appwidget);
	    	builder.setupWidgetHeader(rv);

	    	Intent intentTemplate = createIntentClickTemplate(context);
	        // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one PendingIntent.
	        // On Android S and later FLAG_MUTABLE is required, or the fill-in extras could not be
	        // merged into the template.
	        PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, 0, intentTemplate,
	                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
	        rv.setPendingIntentTemplate(R.id.list_view, pendingIntentTemplate);
	    	
	        // Each widget gets its own service intent carrying its id, so each list is backed by
	        // its own factory.
	        Intent intentListSvc = ListWidgetService.createIntent(context, widgetId);
	        rv.setRemoteAdapter(widgetId, R.id.list_view, intentListSvc);
        }
        
        
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(widgetId, rv);
        // This makes the bound factory run onDataSetChanged, which rereads the tickets even when
        // the layout itself did not change.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view);
    }
    
    /**
     * Redraws every placed instance of this provider; when none is placed the id array is empty
     * and nothing happens.
     */
    public static void refreshGui(Context context) {
    	LogUtils.d(TAG, "refreshGui");

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, TicketAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        CustomContextWrapper contextWrp = GlobalContext.get().getSharedPrefDb().createContextWrpWithLocale(context);
    	for (int i = 0; i < appWidgetIds.length; i++)
    		refreshGui(contextWrp, appWidgetManager, appWidgetIds[i]);
    }



    public static class ListWidgetService extends RemoteViewsService {
    	
    	public static Intent createIntent(Context context, int widgetId) {
    		Intent intent = new Intent(context, ListWidgetService.class);
    		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    		// Intent equality ignores extras, so the intent's own URI is set as data to make
    		// intents for different widget ids distinct; otherwise the system could reuse one
    		// factory for all widgets.
    		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    		return intent;
    	}
    	
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
            // A missing widget id falls back to 0.
            return new ListRemoteViewsFactory(GlobalContext.get().getSharedPrefDb().createContextWrpWithLocale(this), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
    }
    
    
    /**
     * Keeps a flat immutable row list that refreshData rebuilds and that getCount and getViewAt
     * only read. The constructor fills it once, and every data-changed notification fills it
     * again.
     */
    private static class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    	private final CustomContextWrapper context;
    	private final GlobalContext gct;
        private final int widgetId;
        /**
         * Starts empty so getCount returns 0 until the first refreshData completes.
         */
        private ImmutableList<ItemBase> items = ImmutableList.of();

        public ListRemoteViewsFactory(CustomContextWrapper context, int widgetId) {
        	this.context = context;
        	this.gct = GlobalContext.get();
        	this.widgetId = widgetId;
        	
        	refreshData();
        }
        
        
        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
        }

        
        @Override
        public int getCount() {
        	return items.size();
        }
        
        @Override
        public long getItemId(int position) {
            // Every row reports id 0 and hasStableIds is false, so the host cannot match rows
            // across refreshes by id.
            return 0;
        }
        
        @Override
        public boolean hasStableIds() {
            return false;
        }
        
        /**
         * The count must cover the four ItemBase subclasses rendered in getViewAt; adding a row
         * layout requires raising it.
         */
        @Override
        public int getViewTypeCount() {
            // header, train, trains footer, divider
            return 4;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        
        @Override
        public void onDataSetChanged() {
        	LogUtils.d(TAG, "ListRemoteViewsFactory.onDataSetChanged");
        	
            refreshData();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // A position is always below getCount, because both read the same items reference.
            ItemBase item = items.get(position);

            if (item instanceof ItemHeader) {
            	IpwsTickets$IpwsTicketRecord ticket = ((ItemHeader)item).ticket;
            	
            	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.ticket_appwidget_item_header);
            	
            	// The header title is the ticket date in day-month-year form.
            	rv.setTextViewText(R.id.txt_title, TimeAndDistanceUtils.getDateToStringDDMMYYYY(context, ticket.getDtDate()));

            	boolean hasRichText = false;
                // Built line by line from the document name, then the description and card name
                // joined by ", " (or the card name alone), then the status markers. For example,
                // an empty description with card "X" gives "Doc\nX".
                StringBuilder txtSubTitle = new StringBuilder();
                txtSubTitle.append(ticket.getSDocName());
                if (!TextUtils.isEmpty(ticket.getSDesc())) {
                    txtSubTitle.append("\n");
                    txtSubTitle.append(ticket.getSDesc());
                    if (!TextUtils.isEmpty(ticket.getSCardName()))
                        txtSubTitle.append(", ").append(ticket.getSCardName());
                } else if (!TextUtils.isEmpty(ticket.getSCardName())) {
                    txtSubTitle.append("\n").append(ticket.getSCardName());
                }
                
                if (ticket.getBReturned()) {
                    txtSubTitle.append("\n").append(CustomHtml.getFontColorTag(context.getString(R.string.tickets_invalid_ticket), context.getResources().getColor(R.color.train_restriction)));
                    // Only when a colour tag was appended is the text parsed as HTML; plain
                    // subtitles are set as they are, so characters like "<" in them stay literal.
                    hasRichText = true;
                }
                
                if (ticket.getHasCompensation()) {
                    txtSubTitle.append("\n").append(CustomHtml.getFontColorTag(context.getString(R.string.tickets_has_compensation), context.getResources().getColor(R.color.train_restriction)));
                    hasRichText = true;
                }
                
                // The product category is left out for returned tickets, whose invalid marker
                // takes its place.
                if (!TextUtils.isEmpty(ticket.sProductCategory) && !ticket.getBReturned()) {
                    txtSubTitle.append("\n").append(ticket.sProductCategory);
                }
                
                String txtSubTitleS = txtSubTitle.toString();
                rv.setTextViewText(R.id.txt_subtitle,
                		hasRichText ? CustomHtml.fromHtml(txtSubTitleS) : txtSubTitleS);
                
                rv.setTextViewText(R.id.txt_transaction_code, context.getString(R.string.tickets_trans_code_abbrev) + " " + ticket.sTransCode);

            	
            	rv.setOnClickFillInIntent(R.id.root_header, createIntentClickFillIn(((ItemHeader)item).ticket));
            	
            	return rv;
            	
            } else if (item instanceof ItemTrain) {
            	ItemTrain itemTrain = (ItemTrain)item;
            	IpwsTickets$IpwsTrainData train = itemTrain.train;
            	
            	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.ticket_appwidget_item_train);
            	
            	// An empty predefined type is passed, so the name is built from the train's own
            	// type and number.
            	String trainTypePredefined = "";
                String trainName = CmnUtils$CmnTripUtils.generateTrainName(train.sTrainType, train.sTrainNum, trainTypePredefined);
                rv.setTextViewText(R.id.txt_train_name, trainName);
                
                rv.setTextViewText(R.id.txt_station1, train.oFrom.sStationName);
                rv.setTextViewText(R.id.txt_station2, train.oTo.sStationName);

                rv.setTextViewText(R.id.txt_time1, context.getString(R.string.departure_abbrev_lower) + " " + TimeAndDistanceUtils.getTimeToString(context, train.oFrom.dtTime));
                rv.setTextViewText(R.id.txt_time2, context.getString(R.string.arrival_abbrev_lower) + " " + TimeAndDistanceUtils.getTimeToString(context, train.oTo.dtTime));
                
                String sReservationText = StringUtils.getCoachPlacesText(context, train.aoCoachPlaces, false);
                // The reservation line is shown only when there is coach-place text and is hidden
                // otherwise, so an empty row leaves no gap.
                if (sReservationText.length() > 0) {
                	rv.setViewVisibility(R.id.txt_reservation, View.VISIBLE);
                	rv.setTextViewText(R.id.txt_reservation, sReservationText.toString());
                } else {
                	rv.setViewVisibility(R.id.txt_reservation, View.GONE);
                }
            	
            	// The train detail request gets the train ids of the whole ticket plus this
            	// train's index into them, so the detail screen knows all legs of the ticket and
            	// which leg was tapped.
            	rv.setOnClickFillInIntent(R.id.root_item, createIntentClickFillIn(new CmnTrains$GetTrainDetailParamFromFj(
            			0,
            			0,
            			itemTrain.ticketTrainIds,
            			itemTrain.trainInd,
            			null,
            			null,
            			CmnFindJourneys$FjExtParam.createDefault(),
        				gct.getPriceRequestFromDb(),
            			true,
                        CmnTrains$TrainStopArrId.INVALID,
                        -1,
                        2)));
            	
            	return rv;
            	
            } else if (item instanceof ItemDivider) {
            	return new RemoteViews(context.getPackageName(), R.layout.ticket_appwidget_item_divider);
            	
            } else if (item instanceof ItemTrainsFooter) {
            	return new RemoteViews(context.getPackageName(), R.layout.ticket_appwidget_item_trains_footer);
            	
            } else {
            	// Any new ItemBase subclass must get a branch above, or rendering that row throws.
            	throw new Exceptions$NotImplementedException();
            	
            }
        }

        
        /**
         * For each ticket it adds a divider (except before the first), a header, one row per train
         * (outbound aoThere first, then aoBack) and a footer if there were trains. For example,
         * tickets with 3 and 0 trains give Header, Train, Train, Train, Footer, Divider, Header: 7
         * rows.
         */
        private void refreshData() {
        	ImmutableList.Builder<ItemBase> items = ImmutableList.builder();
        	
        	ArrayList<IpwsTickets$IpwsTicketRecord> tickets = gct.getTicketsDb().generateTicketsByType(0);
        	for (int i = 0; i < tickets.size(); i++) {
        		if (i > 0) items.add(new ItemDivider());
        		
        		IpwsTickets$IpwsTicketRecord ticket = tickets.get(i);
        		items.add(new ItemHeader(ticket));
        		
        		ImmutableList.Builder<CmnCommon$ITrainIdDepArr> ticketTrainIds = ImmutableList.builder();
                
                ArrayList<IpwsTickets$IpwsTrainData> trains = new ArrayList<>();
                trains.addAll(ticket.aoThere);
                trains.addAll(ticket.aoBack);
                
                for (IpwsTickets$IpwsTrainData t : trains) {
                	// Each leg's id is built from its train number and its from and to stations
                	// and times, with MIN_VALUE_DATE_MIDNIGHT_UTC as the first argument.
                	ticketTrainIds.add(new CmnCommon$TrainIdDepArr(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, t.sTrainNum,
                			t.oFrom.iStationKey, t.oFrom.sStationName, t.oFrom.dtTime,
                			t.oTo.iStationKey, t.oTo.sStationName, t.oTo.dtTime, t.oTransportDetail));
                }

                // One list is shared by all train rows of a ticket, and because it is built in the
                // same order as trains, index j in ItemTrain points at that train's own entry.
                ImmutableList<CmnCommon$ITrainIdDepArr> ticketTrainIdsList = ticketTrainIds.build();
                for (int j = 0; j < trains.size(); j++)
            		items.add(new ItemTrain(ticket, trains.get(j), ticketTrainIdsList, j));
                
                if (trains.size() > 0)
                	items.add(new ItemTrainsFooter());
        	}
        	
        	// The new list replaces the old one in a single reference assignment, so readers see
        	// either the old rows or the new rows, never a half-built list.
        	this.items = items.build();
        }
        
        
        /**
         * Marker type only; getViewAt tells rows apart with instanceof.
         */
        private abstract class ItemBase {
        }
        
        private class ItemHeader extends ItemBase {
        	public final IpwsTickets$IpwsTicketRecord ticket;
        	
        	public ItemHeader(IpwsTickets$IpwsTicketRecord ticket) {
        		this.ticket = ticket;
        	}
        }
        
        private class ItemTrainsFooter extends ItemBase {
        }
        
        /**
         * Holds what a train row needs to render and to build its click request: the ticket, the
         * leg, all legs of the ticket and this leg's index.
         */
        private class ItemTrain extends ItemBase {
        	public final IpwsTickets$IpwsTicketRecord ticket;
        	public final IpwsTickets$IpwsTrainData train;
        	public final ImmutableList<CmnCommon$ITrainIdDepArr> ticketTrainIds;
        	public final int trainInd;
        	
        	public ItemTrain(IpwsTickets$IpwsTicketRecord ticket, IpwsTickets$IpwsTrainData train, ImmutableList<CmnCommon$ITrainIdDepArr> ticketTrainIds, int trainInd) {
        		this.ticket = ticket;
        		this.train = train;
        		this.ticketTrainIds = ticketTrainIds;
        		this.trainInd = trainInd;
        	}
        }
        
        private class ItemDivider extends ItemBase {
        }
    }
}
