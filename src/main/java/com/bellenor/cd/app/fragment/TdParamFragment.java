/*
 * Builds a parameter screen whose list starts with a form row holding a date button and a
 * train-number button, followed by trains from stored tickets, saved favourite records and
 * recommended records, each section with its own header. Tapping a list row starts TdActivity for
 * that train, and the train-number button opens VaActivity with the chosen date. The chosen date
 * lives in one field where a sentinel means no explicit date, which is shown as today and replaced
 * by the current day when another screen is launched. The date and a session timestamp survive
 * recreation through SavedState. If the fragment has been stopped for over 30 minutes, the date is
 * cleared. Favourite rows can be dragged; the new order is written back through a delayed
 * scheduler that is flushed in onStop.
 */
package com.bellenor.cd.app.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromVa;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.VaActivity;
import com.bellenor.cd.app.activity.VaActivity.VaActivityParam;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter.ItemBase;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter.ViewHolderBase;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter.ViewHolderForm;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter.ViewHolderItemSingleLine;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter.ViewHolderItemTwoLines;
import com.bellenor.cd.app.adapter.ParamFragmentAdapter.ViewHolderSectionHeader;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.TicketsDb;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CallbackScheduler;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateMidnight;

import static com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils.generateTrainName;
import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM;
import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.getDateToString;
import static com.bellenor.liban.utils.EqualsUtils.equalsCheckNull;

public class TdParamFragment extends BaseFragment implements DatePickerDialog.OnDatePickerDialogDoneListener {
    public static final String FRAGMENT_TAG = TdParamFragment.class.getName();

    /**
     * MIN_VALUE_DATE_MIDNIGHT_UTC is a sentinel for no date picked. Every reader of this field
     * swaps it for today before use, and setDate keys the button text and icons on it.
     */
    private DateMidnight date = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;

    private RecyclerView recyclerView;
    private Adapter adapter;
    private ViewGroup rootForm;

    private Button btnDate;
    private View imgCalendar;
    private View btnResetDate;
    private View btnTrainNumber;

    /**
     * Holds an elapsedRealtime value set at creation, stop and save. onStart compares the current
     * time against it to decide whether the session has expired.
     */
    private long sessionTimeStamp;

    private GlobalContext gct;

    public static TdParamFragment newInstance() {
        return new TdParamFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.param_fragment, null);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The form is inflated apart from the list so that ItemForm can hand this same rootForm
        // view to the adapter as row 0. The buttons looked up here are therefore wired once in
        // onActivityCreated, not in a view holder.
        View formView = inflater.inflate(R.layout.td_param_form, null);
        rootForm = formView.findViewById(R.id.root_form);

        btnDate = formView.findViewById(R.id.btn_date);
        imgCalendar = formView.findViewById(R.id.img_calendar);
        btnResetDate = formView.findViewById(R.id.btn_reset_date);

        btnTrainNumber = formView.findViewById(R.id.btn_train_number);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The click handlers later cast getActivity() to BaseActivityWithDrawerBase, so the host
        // is checked against that type here.
        checkActivityClass(BaseActivityWithDrawerBase.class);

        gct = GlobalContext.get();

        // Created only after gct is set, because refreshItems reads the ticket and favourites
        // stores through gct.
        adapter = new Adapter(recyclerView);

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no date picked, the dialog opens on the current day rather than on the
                // sentinel value.
                DatePickerDialog dialog = DatePickerDialog.newInstance("DIALOG_TRIP_DATE", getText(R.string.prompt_date),
                        equalsCheckNull(date, TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? new DateMidnight() : date);
                dialog.setTargetFragment(TdParamFragment.this, 0);
                dialog.show(getFragmentManager(), DatePickerDialog.FRAGMENT_TAG);
            }
        });
        btnResetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC);
            }
        });
        btnTrainNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sentinel is never passed on; VaActivity receives the current day instead.
                startActivity(VaActivity.createIntent(getActivity(), new VaActivityParam(date.equals(MIN_VALUE_DATE_MIDNIGHT_UTC) ? new DateMidnight() : date, false)));
            }
        });

        /* Restore saved state */
        if (savedInstanceState != null) {
            // Forcing the sentinel first means setDate sees a change for any saved date other than
            // the sentinel, so the button text and icons get refreshed. A saved sentinel leaves
            // the form as inflated.
            date = MIN_VALUE_DATE_MIDNIGHT_UTC;

            SavedState ss = savedInstanceState.getParcelable(FRAGMENT_TAG);

            setDate(ss.getDate());

            // pro kontrolu kazdych 30min
            sessionTimeStamp = ss.getSessionTimeStamp();
        }
        else {
            // On a fresh start the session begins now, so the 30-minute check in onStart does not
            // clear anything.
            sessionTimeStamp = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // pokud je to vic jak 30 min od posledniho onstop, vymazat local state a novy sessionTimestamp
        if (Math.abs(SystemClock.elapsedRealtime() - sessionTimeStamp) > TimeUnit.MINUTES.toMillis(30)) {
            sessionTimeStamp = SystemClock.elapsedRealtime();
            clearState();
        }

        // Both receivers are held only between onStart and onStop, so list refreshes happen only
        // while the fragment is started.
        onFavHistDbChangedReceiver.register(getActivity(), true);
        onTicketsChangedReceiver.register(getActivity(), false);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marks when the fragment stopped; that is the point the 30-minute expiry in onStart
        // measures from.
        sessionTimeStamp = SystemClock.elapsedRealtime();

        onFavHistDbChangedReceiver.unregister(getActivity());
        onTicketsChangedReceiver.unregister(getActivity());

        // A favourites reorder still waiting on its delay is written immediately, so it is not
        // lost when the screen goes away.
        saveFavItemsScheduler.runNowIfCallbackScheduled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The timestamp is refreshed so that the saved copy equals the save time. After restore,
        // the expiry check then measures from this moment.
        sessionTimeStamp = SystemClock.elapsedRealtime();

        outState.putParcelable(FRAGMENT_TAG, new SavedState(date, sessionTimeStamp));
        LogUtils.d("FjParamFragment", "onSaveInstanceState");
    }

    @Override
    public void onDatePickerDialogDone(String dialogTag, DateMidnight date, boolean dismissedByCancel) {
        // A cancelled dialog leaves the current date untouched.
        if(!dismissedByCancel) {
            setDate(date);
        }
    }

    /**
     * Only the date is session state; resetting it to the sentinel also restores the today label
     * and calendar icon.
     */
    private void clearState() {
        setDate(MIN_VALUE_DATE_MIDNIGHT_UTC);
    }

    private final FavHistDb.OnFavHistDbChangedReceiver onFavHistDbChangedReceiver = new FavHistDb.OnFavHistDbChangedReceiver() {
        @Override
        public void onFavHistDbChanged(boolean selfChange) {
            // Changes marked as self changes do not rebuild the list; other database changes do.
            if (!selfChange) {
                adapter.refreshItems();
            }
        }
    };

    private final TicketsDb.OnTicketsChangedReceiver onTicketsChangedReceiver = new TicketsDb.OnTicketsChangedReceiver() {
        @Override
        public void onTicketsChanged() {
            // Any ticket change rebuilds the whole list, since the ticket section is derived from
            // the ticket store.
            adapter.refreshItems();
        }
    };

    private final CallbackScheduler saveFavItemsScheduler = new CallbackScheduler() {
        @Override
        public void run() {
            // Walks the adapter rows in display order and collects every favourite record, so the
            // stored favourites list takes the order the user dragged them into. Headers, tickets
            // and recommended rows report isFavItem false and are skipped.
            ImmutableList.Builder<FavHistDb.TdRecord> builder = ImmutableList.builder();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                ItemBase item = adapter.getItemAt(i);
                if (item.isFavItem()) {
                    builder.add(((ItemFavHist)item).rec);
                }
            }
            gct.getFavHistDb().setTdFavs(builder.build());
        }
    };

    private void setDate(DateMidnight date) {
        // Nothing happens when the date is unchanged, so views are updated only on a real change.
        if (!equalsCheckNull(this.date, date)) {
            this.date = date;

            // The sentinel shows the today label in the secondary colour with the calendar icon. A
            // real date shows its formatted text in the primary colour and offers the reset button
            // in place of the icon.
            if (equalsCheckNull(date, MIN_VALUE_DATE_MIDNIGHT_UTC)) {
                btnDate.setText(R.string.today_italic);
                btnDate.setTextColor(getResources().getColor(R.color.text_secondary));
                imgCalendar.setVisibility(View.VISIBLE);
                btnResetDate.setVisibility(View.GONE);
            }
            else {
                btnDate.setText(getDateToString(btnDate.getContext(), date));
                btnDate.setTextColor(getResources().getColor(R.color.text_primary));
                imgCalendar.setVisibility(View.GONE);
                btnResetDate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parcelable snapshot of the date and the session timestamp, stored in the state bundle under
     * FRAGMENT_TAG.
     */
    public static class SavedState extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public SavedState create(ApiDataIO$ApiDataInput i) {
                return new SavedState(i);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private final DateMidnight date;
        private final long sessionTimeStamp;

        public SavedState(DateMidnight date, long sessionTimeStamp) {
            this.date = date;
            this.sessionTimeStamp = sessionTimeStamp;
        }

        /**
         * Reads fields in the same order save writes them, date then timestamp; the two must be
         * kept in step.
         */
        public SavedState(ApiDataIO$ApiDataInput i) {
            this.date = i.readDateMidnight();
            this.sessionTimeStamp = i.readLong();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput o, int flags) {
            o.write(date);
            o.write(sessionTimeStamp);
        }

        public DateMidnight getDate() {
            return date;
        }

        public long getSessionTimeStamp() {
            return sessionTimeStamp;
        }
    }

    /**
     * Row 0 of the list, showing the form inflated in onCreateView.
     */
    private class ItemForm extends ItemBase {
        @Override
        public int getItemViewType() {
            return R.layout.td_param_form;
        }

        @Override
        public ViewHolderBase onCreateViewHolder(ViewGroup parent) {
            // Wraps the single rootForm view rather than inflating a new one, so the form keeps
            // the listeners set in onActivityCreated. Binding has nothing to do for the same
            // reason.
            return new ViewHolderForm(rootForm);
        }

        @Override
        public void onBindViewHolder(ViewHolderBase vh, int position) {

        }

        @Override
        public boolean isFavItem() {
            return false;
        }

        @Override
        public boolean isFavoritesSectionItem() {
            return false;
        }
    }

    private class ItemSectionHeader extends ItemBase {
        final CharSequence title;
        final boolean isFavoritesSection;

        private ItemSectionHeader(CharSequence title, boolean isFavoritesSection) {
            this.title = title;
            this.isFavoritesSection = isFavoritesSection;
        }

        @Override
        public int getItemViewType() {
            return R.layout.param_section_header;
        }

        @Override
        public boolean isFavoritesSectionItem() {
            return isFavoritesSection;
        }

        @Override
        public ViewHolderBase onCreateViewHolder(ViewGroup parent) {
            return new ViewHolderSectionHeader(parent, getLayoutInflater());
        }

        @Override
        public void onBindViewHolder(ViewHolderBase holder, int position) {
            ViewHolderSectionHeader vh = (ViewHolderSectionHeader)holder;
            vh.txtHeader.setText(title);
        }

        @Override
        public boolean isFavItem() {
            return false;
        }
    }

    /**
     * Row for one stored train record, either a favourite with a drag handle or a recommended
     * entry without one.
     */
    private class ItemFavHist extends ItemBase implements View.OnClickListener {
        final boolean isFav;
        final FavHistDb.TdRecord rec;

        private ItemFavHist(FavHistDb.TdRecord rec, boolean isFav) {
            this.rec = rec;
            this.isFav = isFav;
        }

        @Override
        public boolean isFavItem() {
            return isFav;
        }

        @Override
        public int getItemViewType() {
            // Four layouts are picked from two flags: favourite or not, and whether the record has
            // a description. The two-line forms carry the description as a second line.
            // onCreateViewHolder and onBindViewHolder branch on the same description test, so the
            // holder type always matches the cast.
            if (isFav) {
                return !TextUtils.isEmpty(rec.getDesc()) ? R.layout.fav_hist_item_two_lines_wt_handle_padded :
                        R.layout.fav_hist_item_single_line_wt_handle_padded;
            }
            else {
                return !TextUtils.isEmpty(rec.getDesc()) ? R.layout.fav_hist_item_two_lines_padded :
                        R.layout.fav_hist_item_single_line_padded;
            }
        }

        @Override
        public ViewHolderBase onCreateViewHolder(ViewGroup parent) {
            return !TextUtils.isEmpty(rec.getDesc()) ?
                    new ViewHolderItemTwoLines(parent, getLayoutInflater(), isFav) :
                    new ViewHolderItemSingleLine(parent, getLayoutInflater(), isFav);
        }

        @Override
        public void onBindViewHolder(ViewHolderBase holder, int position) {
            View handle;
            TextView textView;

            if (!TextUtils.isEmpty(rec.getDesc())) {
                ViewHolderItemTwoLines vh = (ViewHolderItemTwoLines) holder;
                handle = vh.handle;
                textView = vh.text1;

                vh.text2.setText(rec.getDesc());
            }
            else {
                ViewHolderItemSingleLine vh = (ViewHolderItemSingleLine) holder;
                handle = vh.handle;
                textView = vh.text;
            }

            textView.setText(generateTrainName(rec.getType(), rec.getTrainId().getTrainNumber(), rec.getName(), rec.getNumIds(), ""));

            holder.itemView.setOnClickListener(this);

            // Only favourites get a drag listener. The handle's tag carries the holder so the
            // touch listener can tell the adapter which row to drag.
            if (isFav) {
                handle.setTag(holder);
                handle.setOnTouchListener(onHandleTouchListener);
            }
        }

        @Override
        public void onClick(View v) {
            // The sentinel is replaced by the current day before the record builds the launch
            // parameter.
            DateMidnight date = TdParamFragment.this.date;
            if (date.equals(MIN_VALUE_DATE_MIDNIGHT_UTC))
                date = new DateMidnight();

            // The favourites receiver is dropped before leaving the screen; onStart registers it
            // again on return.
            onFavHistDbChangedReceiver.unregister(v.getContext());
            startActivity(TdActivity.createIntent(getActivity(), rec.createParam(date),
                    ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType(), null));
        }

        private final View.OnTouchListener onHandleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // A press on the handle starts the drag at once. Returning false leaves the event
                // to other handlers.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    adapter.startDrag((ViewHolderBase)v.getTag());
                }
                return false;
            }
        };

        @Override
        public boolean isFavoritesSectionItem() {
            return false;
        }
    }

    /**
     * Row for one train taken from a stored ticket; it always uses the two-line layout without a
     * handle.
     */
    private class ItemTicket extends ItemBase implements View.OnClickListener {
        final IpwsTickets$IpwsTrainData train;

        private ItemTicket(IpwsTickets$IpwsTrainData train) {
            this.train = train;
        }

        @Override
        public int getItemViewType() {
            return R.layout.fav_hist_item_two_lines_padded;
        }

        @Override
        public ViewHolderBase onCreateViewHolder(ViewGroup parent) {
            return new ViewHolderItemTwoLines(parent, getLayoutInflater(), false);
        }

        @Override
        public void onBindViewHolder(ViewHolderBase holder, int position) {
            ViewHolderItemTwoLines vh = (ViewHolderItemTwoLines)holder;

            vh.text1.setText(generateTrainName(train.sTrainType, train.sTrainNum, train.sTrainName));

            // The second line joins the origin and destination station names, with the departure
            // time of the origin on a new line below.
            String line2 = train.oFrom.sStationName + " - " + train.oTo.sStationName;
            String line3 = getDateTimeToStringDDMMYYYY_HHMM(vh.text1.getContext(), train.oFrom.dtTime);
            vh.text2.setText(line2 + "\n" + line3);

            vh.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            CmnTrains$GetTrainDetailParamFromVa param = new CmnTrains$GetTrainDetailParamFromVa("", train.getTrainId(), true, true);

            onFavHistDbChangedReceiver.unregister(v.getContext());
            startActivity(TdActivity.createIntent(v.getContext(), param,
                    ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType(), null));
        }

        @Override
        public boolean isFavItem() {
            return false;
        }

        @Override
        public boolean isFavoritesSectionItem() {
            return false;
        }
    }

    private class Adapter extends ParamFragmentAdapter.Adapter {
        Adapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        /**
         * Rebuilds every row from scratch, in this order: form, ticket trains, favourites,
         * recommended. Each section header is added only when its section has at least one row.
         */
        void refreshItems() {
            items.clear();
            items.add(new ItemForm());

            // trains from tickets; whole tickets are added until there are at least 4 trains
            ArrayList<IpwsTickets$IpwsTicketRecord> tickets = gct.getTicketsDb().generateTicketsByType(0);
            // idx counts ticket trains added so far. It also decides whether the ticket header
            // still needs adding before the first train, in either direction.
            int idx = 0;
            for (IpwsTickets$IpwsTicketRecord ticket : tickets) {
                if (ticket.aoThere.size() > 0) {
                    if (idx == 0) {
                        items.add(new ItemSectionHeader(getString(R.string.by_ticket), false));
                    }
                    for (IpwsTickets$IpwsTrainData train : ticket.aoThere) {
                        items.add(new ItemTicket(train));
                        idx++;
                    }
                }
                if (ticket.aoBack.size() > 0) {
                    if (idx == 0) {
                        items.add(new ItemSectionHeader(getString(R.string.by_ticket), false));
                    }
                    for (IpwsTickets$IpwsTrainData train : ticket.aoBack) {
                        items.add(new ItemTicket(train));
                        idx++;
                    }
                }

                // The limit is checked only after a whole ticket, so one ticket is never split.
                // Example: tickets with 3 and then 2 trains give 3, which is below 4, then 5, so
                // the loop stops after showing 5 trains.
                if (idx >= 4)
                    break;
            }

            // Favourites are built with isFav true. This makes them draggable, and
            // saveFavItemsScheduler later collects them in list order.
            ImmutableList<FavHistDb.TdRecord> favs = gct.getFavHistDb().getTdFav();
            if (favs.size() > 0) {
                // uzivatel ulozil oblibene linky a tyto se zobrazi
                items.add(new ItemSectionHeader(getString(R.string.td_param_favorite_trains), true));
                for (FavHistDb.TdRecord fav : favs) {
                    items.add(new ItemFavHist(fav, true));
                }
            }

            ImmutableList<FavHistDb.TdRecord> recommended = gct.getFavHistDb().generateTdRecommended();
            if (recommended.size() > 0) {
                items.add(new ItemSectionHeader(getString(R.string.td_param_recommended_trains), false));
                for (FavHistDb.TdRecord rec : recommended) {
                    items.add(new ItemFavHist(rec, false));
                }
            }

            // A full data-set change is signalled because the list was cleared and rebuilt rather
            // than edited row by row.
            notifyDataSetChanged();
        }

        @Override
        protected void onScheduleFavItemsSave() {
            // Called by the base adapter when favourites need saving. The save is put off by a
            // delay of 3000 so that a series of moves ends in one write, and onStop runs any
            // pending save immediately.
            saveFavItemsScheduler.schedule(3000, false);
        }

    }
}
