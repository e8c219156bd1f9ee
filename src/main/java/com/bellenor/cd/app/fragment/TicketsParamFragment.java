/*
 * Shows tickets as grouped rows in a CustomListView, optionally filtered by a vlakPlus action id
 * read from a URL. onActivityCreated reads the type and URL from the fragment arguments and adds
 * fixed header and footer views. setupGuiInherited and onTicketsChanged then ask the tickets
 * database for matching records and pass them to Adapter.createItems. createItems turns each
 * ticket into an ordered run of ItemBase rows: a header, train rows per leg, extra action rows and
 * a separator. The Adapter hands view creation, view type, enabled state and click handling to
 * each row. ConnOnlineInfo carries optional live connection data keyed by ConnId, which
 * createItems uses only while it is at most two minutes old.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.api.cmn.CmnCommon$ConnId;
import com.bellenor.cd.api.cmn.CmnCommon$TrainPosition;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromFj;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsTrainPos;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionInfo;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfo;
import com.bellenor.cd.api.ipws.IpwsTickets$IIpwsTicketItemData;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsCoachPlaces;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketTrain;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.BpDocConditionsActivity;
import com.bellenor.cd.app.activity.BpRefundByTransActivity;
import com.bellenor.cd.app.activity.ChangesOnWayActivity;
import com.bellenor.cd.app.activity.FsSchemaActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.activity.TicketsHistoryActivity;
import com.bellenor.cd.app.activity.TicketsInvalidActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IntentUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.ViewUtils;
import com.bellenor.liban.view.CustomListView;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class TicketsParamFragment extends TicketsAndIkFragmentBase {
    public static final String FRAGMENT_TAG = TicketsParamFragment.class.getSimpleName();

    /**
     * Bundle keys shared by createArgs, newInstanceVlakPlus and onActivityCreated; the writer and
     * the reader must use the same key, or the value is silently lost.
     */
    private static final String ARG_TICKETS_TYPE = "ticketsType";
    private static final String ARG_VLAK_PLUS_URL = "vlakPlusUrl";

    /**
     * Selects the database query and the empty-state text: 0, 1 and 2 are the values
     * getNoTicketsTextRid accepts, and any other value makes it throw.
     */
    private int ticketsType;
    private String vlakPlusUrl;
    /**
     * Parsed from the actionid query parameter of vlakPlusUrl, and 0 when no URL was given. A
     * non-zero value is passed to the database query, suppresses the footer buttons and
     * ItemLiftago rows, and picks the vlakPlus empty text.
     */
    private int vlakPlusActionId;

    private GlobalContext gct;
    private CustomListView listView;
    private Adapter adapter;
    private TextView txtNoTickets;
    /**
     * These four buttons are created only when ticketsType is 0 and vlakPlusActionId is 0; in
     * every other case they stay null, which setupTicketListGui checks before touching them.
     */
    private Button btnHistory;
    private Button btnInvalidTickets;
    private Button btnRestoreCommuterTenDays;
    private Button btnRefundByTransCode;

    /**
     * Stores only the type, so onActivityCreated reads a null URL and vlakPlusActionId becomes 0.
     */
    public static TicketsParamFragment newInstance(int ticketsType) {
        TicketsParamFragment fragment = new TicketsParamFragment();
        fragment.setArguments(createArgs(ticketsType));
        return fragment;
    }

    /**
     * Always uses type 0, the one case in getNoTicketsTextRid with vlakPlus-specific text, and
     * adds the URL whose actionid drives the filter.
     */
    public static TicketsParamFragment newInstanceVlakPlus(String url) {
        TicketsParamFragment fragment = new TicketsParamFragment();

        Bundle args = createArgs(0);
        args.putString(ARG_VLAK_PLUS_URL, url);
        fragment.setArguments(args);

        return fragment;
    }

    private static Bundle createArgs(int ticketsType) {
        Bundle args = new Bundle();
        args.putInt(ARG_TICKETS_TYPE, ticketsType);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tickets_param_fragment, null);
        listView = (CustomListView) root.findViewById(R.id.list_view);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Later code casts getActivity() to BaseActivityWithDrawerBase and getOwner() to
        // ITicketsParamFragmentOwner, so both checks come before any of those casts.
        checkActivityClass(BaseActivityWithDrawerBase.class);
        checkOwnerClass(ITicketsParamFragmentOwner.class);

        ticketsType = getArguments().getInt(ARG_TICKETS_TYPE);
        // Defaults to null when the fragment was made with newInstance, which makes
        // TextUtils.isEmpty true on the next line.
        vlakPlusUrl = getArguments().getString(ARG_VLAK_PLUS_URL, null);
        // The URL must carry an integer actionid query parameter: a missing one makes trim run on
        // null, and a non-numeric one makes parseInt throw, before any view is set up.
        vlakPlusActionId = TextUtils.isEmpty(vlakPlusUrl) ? 0 :
                Integer.parseInt(Uri.parse(vlakPlusUrl).getQueryParameter("actionid").trim());
        gct = GlobalContext.get();

        // Created before the header views, but attached only after all headers and footers have
        // been added further down.
        adapter = new Adapter(getLayoutInflater());

        // The first header doubles as the loading and empty-state label; it shows the loading text
        // until setupTicketListGui or setupNoTicketsText replaces it.
        View convertView = getLayoutInflater().inflate(R.layout.tickets_param_item_no_tickets, listView, false);
        txtNoTickets = (TextView) convertView.findViewById(R.id.txt_no_tickets);
        txtNoTickets.setText(R.string.loading);
        // Added with isSelectable false, so taps on this header never reach the item click
        // listener as a selection.
        listView.addHeaderView(convertView, null, false);

        // A 20 dp spacer above the first ticket; the same layout is reused as a 20 dp spacer below
        // the last ticket.
        convertView = getLayoutInflater().inflate(R.layout.tickets_param_item_separator, listView, false);
        convertView.getLayoutParams().height = ViewUtils.getPixelsFromDp(getActivity(), 20);
        listView.addHeaderView(convertView, null, false);

        convertView = getLayoutInflater().inflate(R.layout.tickets_param_item_separator, listView, false);
        convertView.getLayoutParams().height = ViewUtils.getPixelsFromDp(getActivity(), 20);
        listView.addFooterView(convertView, null, false);

        // The history and refund footer is built only for the plain current-ticket list, not for
        // the other types or the vlakPlus activation list.
        if (ticketsType == 0 && vlakPlusActionId == 0) {
            convertView = getLayoutInflater().inflate(R.layout.tickets_param_item_history, listView, false);
            btnHistory = (Button) convertView.findViewById(R.id.btn_history);
            btnInvalidTickets = (Button) convertView.findViewById(R.id.btn_invalid_tickets);
            btnRestoreCommuterTenDays = (Button) convertView.findViewById(R.id.btn_restore_commuter_ten_days);
            btnRefundByTransCode = (Button) convertView.findViewById(R.id.btn_refund_by_trans_code);

            btnHistory.setOnClickListener(v -> {
                startActivity(TicketsHistoryActivity.createIntent(v.getContext(), ((BaseActivityWithDrawerBase) getActivity()).getBottomNavFuncType()));
            });
            btnInvalidTickets.setOnClickListener(v -> {
                startActivity(TicketsInvalidActivity.createIntent(v.getContext(), ((BaseActivityWithDrawerBase) getActivity()).getBottomNavFuncType()));
            });
            btnRestoreCommuterTenDays.setOnClickListener(v -> {
                startActivity(BpRefundByTransActivity.createIntent(v.getContext(), true));
            });
            btnRefundByTransCode.setOnClickListener(v -> {
                startActivity(BpRefundByTransActivity.createIntent(v.getContext(), false));
            });

            // Both buttons start hidden; setupTicketListGui shows each one only if the database
            // holds tickets of the matching type.
            btnHistory.setVisibility(View.GONE);
            btnInvalidTickets.setVisibility(View.GONE);

            listView.addFooterView(convertView, null, false);
        }

        // All headers and footers are added before setAdapter; older platform versions of ListView
        // refuse addHeaderView once an adapter is set.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // ListView positions count the headers, so the two headers added above must be
            // subtracted; for example, the first ticket row is position 2 and becomes index 0,
            // while a header tap goes negative and is ignored.
            position -= listView.getHeaderViewsCount();
            if (position >= 0) {
                ItemBase itemBase = adapter.getItem(position);
                // ListView does not deliver clicks for rows whose isEnabled is false, so only
                // ItemTicket, ItemTrain built as enabled, and ItemLiftago can arrive here.
                itemBase.onClick(getActivity(), ((BaseActivityWithDrawerBase) getActivity()).getBottomNavFuncType());
            }
        });
    }

    @Override
    protected void setupGuiInherited() {
        // Both the first setup and every later database change rebuild the entire row list from
        // scratch, so no partial update logic exists.
        setupTicketListGui();
    }

    @Override
    protected void setupNoTicketsText(boolean isLoading) {
        // Used while loading; once loaded, the label switches to the type-specific empty text.
        txtNoTickets.setText(isLoading ? R.string.loading : getNoTicketsTextRid());
    }

    @Override
    protected void onTicketsChanged() {
        setupTicketListGui();
    }

    /**
     * Reads adapter and txtNoTickets, which are set in onActivityCreated, so it must not run
     * before that method.
     */
    private void setupTicketListGui() {
        ArrayList<IpwsTickets$IpwsTicketRecord> tickets = GlobalContext.get().getTicketsDb().generateTicketsByType(ticketsType, 0, vlakPlusActionId);
        // The online info map is passed as null, so train rows here never show live platform,
        // delay, icon or occupancy data; hideLiftago is true exactly in vlakPlus mode.
        adapter.setItems(Adapter.createItems(getActivity(), getChildFragmentManager(), ((ITicketsParamFragmentOwner) getOwner()).getBottomNavFuncType(), tickets, null, vlakPlusActionId != 0, vlakPlusUrl));

        // Uses this fragment's adapter, whose count covers only ticket rows and excludes the
        // header and footer views.
        if (adapter.getCount() > 0) {
            txtNoTickets.setVisibility(View.GONE);
        } else {
            txtNoTickets.setVisibility(View.VISIBLE);
            txtNoTickets.setText(getNoTicketsTextRid());
        }

        // The null checks stand in for "the footer was created", which only happens for type 0
        // without a vlakPlus action.
        if (ticketsType == 0 && btnHistory != null && btnInvalidTickets != null && btnRefundByTransCode != null) {
            // The history button depends on tickets of type 1 and the invalid-tickets button on
            // tickets of type 2, queried fresh on each rebuild.
            btnHistory.setVisibility(GlobalContext.get().getTicketsDb().containsTicketByType(1) ? View.VISIBLE : View.GONE);
            btnInvalidTickets.setVisibility(GlobalContext.get().getTicketsDb().containsTicketByType(2) ? View.VISIBLE : View.GONE);

            // When both buttons are visible they form one group: top and bottom shapes with a 0.5
            // dp gap between them and 20 dp below the pair. A single visible button gets the
            // standalone shape with 20 dp below it.
            if (btnHistory.getVisibility() == View.VISIBLE) {
                if (btnInvalidTickets.getVisibility() == View.VISIBLE) {
                    ViewUtils.setBackgroundResourceKeepPadding(btnHistory, R.drawable.btn_grey_top_wt_arrow_green);
                    ViewUtils.setBackgroundResourceKeepPadding(btnInvalidTickets, R.drawable.btn_grey_bottom_wt_arrow_green);
                    ((ViewGroup.MarginLayoutParams) btnHistory.getLayoutParams()).bottomMargin = ViewUtils.getPixelsFromDp(getContext(), 0.5f);
                    ((ViewGroup.MarginLayoutParams) btnInvalidTickets.getLayoutParams()).bottomMargin = ViewUtils.getPixelsFromDp(getContext(), 20);
                    btnHistory.requestLayout();
                    btnInvalidTickets.requestLayout();
                } else {
                    ViewUtils.setBackgroundResourceKeepPadding(btnHistory, R.drawable.btn_grey_wt_arrow_green);
                    ((ViewGroup.MarginLayoutParams) btnHistory.getLayoutParams()).bottomMargin = ViewUtils.getPixelsFromDp(getContext(), 20);
                    btnHistory.requestLayout();
                }
            } else {
                if (btnInvalidTickets.getVisibility() == View.VISIBLE) {
                    ViewUtils.setBackgroundResourceKeepPadding(btnInvalidTickets, R.drawable.btn_grey_wt_arrow_green);
                    ((ViewGroup.MarginLayoutParams) btnInvalidTickets.getLayoutParams()).bottomMargin = ViewUtils.getPixelsFromDp(getContext(), 20);
                    btnInvalidTickets.requestLayout();
                }
            }
        }
    }

    /**
     * Maps ticketsType to the empty-state string; type 0 has two texts depending on whether a
     * vlakPlus action filters the list.
     */
    private int getNoTicketsTextRid() {
        int noTicketsTextRid;

        switch (ticketsType) {
        case 0:
            if (vlakPlusActionId != 0) {
                noTicketsTextRid = R.string.tickets_no_matching_vlak_plus_tickets_to_activate;
            } else {
                noTicketsTextRid = R.string.tickets_no_current_tickets;
            }
            break;
        case 1:
            noTicketsTextRid = R.string.tickets_no_history_tickets;
            break;
        case 2:
            noTicketsTextRid = R.string.tickets_no_invalid_tickets;
            break;
        // Types other than 0, 1 and 2 are not supported and fail here, either on the first
        // setupNoTicketsText call or when the list is empty.
        default:
            throw new Exceptions$NotImplementedException();
        }

        return noTicketsTextRid;
    }

    /**
     * Implemented by the owner so the fragment can pass the bottom navigation type on to
     * activities started from the rows.
     */
    public interface ITicketsParamFragmentOwner {
        int getBottomNavFuncType();
    }

    /**
     * A thin list adapter that holds an immutable snapshot of rows and hands every per-row
     * question to the row object itself.
     */
    public static class Adapter extends BaseAdapter {
        private final LayoutInflater inflater;

        /**
         * Starts empty, so the list shows no rows and getCount is 0 until the first setItems call.
         */
        private ImmutableList<ItemBase> items = ImmutableList.of();

        public Adapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Replaces the whole snapshot and notifies the list, which then rebinds every visible row
         * through getView.
         */
        public void setItems(ImmutableList<ItemBase> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ItemBase getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Every row class returns a view type between 1 and 8, and ListView requires each type
            // to be below this count, so any new row class must also stay below 9 or this value
            // must grow.
            return 9;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type decides which recycled views ListView offers to getView, so each row's
            // getView can assume a non-null convertView was inflated by the same row class.
            return getItem(position).getViewType();
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position).getView(convertView, parent, inflater);
        }

        /**
         * Flattens tickets into rows in a fixed order per ticket: header, outbound trains, then a
         * way-back subtitle and return trains, then vlakPlus, liftagoCode and conditions rows,
         * with a separator between tickets. Online info is looked up per leg by the ConnId of that
         * leg's train ids.
         */
        public static ImmutableList<ItemBase> createItems(Context context, FragmentManager fragmentManager, int bottomNavFuncType, List<IpwsTickets$IpwsTicketRecord> tickets, Map<CmnCommon$ConnId, ConnOnlineInfo> optOnlineInfos, boolean hideLiftago, String optVlakPlusQrCode) {
            ImmutableList.Builder<ItemBase> items = ImmutableList.builder();

            for (int ti = 0; ti < tickets.size(); ti++) {
                IpwsTickets$IpwsTicketRecord ticket = tickets.get(ti);
                String liftagoCode = ticket.getLiftagoCodeIfCanUse();
                // A ticket counts as vlakPlus only when it carries a positive action id and has
                // not been returned; returned tickets get no activation row.
                boolean isVlakPlus = ticket.iVlakPlusActionId > 0 && !ticket.getBReturned();

                {
                    int type = ticket.getType();
                    // The header gets a rounded bottom only when nothing follows it inside the
                    // group: no trains on either leg, no vlakPlus row and no liftagoCode.
                    boolean roundedBottom = ticket.aoThere.size() + ticket.aoBack.size() == 0 && !isVlakPlus && TextUtils.isEmpty(liftagoCode);

                    // Headers built here are always enabled and show an arrow, so tapping one
                    // opens the ticket detail.
                    items.add(new ItemTicket(context, bottomNavFuncType, ticket, optVlakPlusQrCode, true, false, roundedBottom));

                    if (!ticket.aoThere.isEmpty()) {
                        ConnOnlineInfo onlineInfo = null;
                        if (optOnlineInfos != null && !optOnlineInfos.isEmpty()) {
                            // The map key is rebuilt from the outbound train ids, so a live entry
                            // matches only if it was stored under the same ordered id list.
                            ImmutableList trainIds = IpwsTickets$IpwsTicketTrain.createTrainIds(ticket.aoThere);
                            onlineInfo = optOnlineInfos.get(new CmnCommon$ConnId(trainIds));
                        }

                        for (int i = 0; i < ticket.aoThere.size(); i++) {
                            // The outbound leg's last row is the last of the group only when there
                            // is no return leg. Example: 2 outbound and 1 return train give totals
                            // of 3, so outbound i=1 checks 2 == 3 and stays a center row.
                            boolean isLastItem = !isVlakPlus && TextUtils.isEmpty(liftagoCode) && (i + 1) == (ticket.aoThere.size() + ticket.aoBack.size());
                            // Live data is used only when it is at most 120000 ms (two minutes)
                            // old; Math.abs also rejects timestamps in the future. The i-th train
                            // of the stored info is assumed to line up with the i-th ticket train.
                            IpwsJourneys$IpwsConnectionTrainInfo trainInfo = onlineInfo != null && onlineInfo.optInfo != null &&
                                    Math.abs(SystemClock.elapsedRealtime() - onlineInfo.timestampElapsedRealtime) <= 2 * 60 * 1000 ?
                                    onlineInfo.optInfo.aoTrains.get(i) : null;
                            // Coach places are read only for ticket type 0. Every other type gets
                            // an empty list and so shows no seat button.
                            ImmutableList coachPlaces = type == 0 ? ticket.aoThere.get(i).aoCoachPlaces : ImmutableList.of();
                            items.add(new ItemTrain(context, ticket.aoThere, i, isLastItem, true, trainInfo, coachPlaces));
                        }
                    }
                    if (!ticket.aoBack.isEmpty()) {
                        // The subtitle row separates the return leg from the outbound leg and is
                        // never clickable.
                        items.add(new ItemWayBackSubtitle());

                        ConnOnlineInfo onlineInfo = null;
                        if (optOnlineInfos != null && !optOnlineInfos.isEmpty()) {
                            ImmutableList trainIds = IpwsTickets$IpwsTicketTrain.createTrainIds(ticket.aoBack);
                            onlineInfo = optOnlineInfos.get(new CmnCommon$ConnId(trainIds));
                        }

                        for (int i = 0; i < ticket.aoBack.size(); i++) {
                            // The return leg ends the group unless a vlakPlus row or a liftagoCode
                            // follows; for example, with 1 return train, i=0 gives 1 == 1 and the
                            // row gets the bottom shape.
                            boolean isLastItem = !isVlakPlus && TextUtils.isEmpty(liftagoCode) && (i + 1) == ticket.aoBack.size();
                            IpwsJourneys$IpwsConnectionTrainInfo trainInfo = onlineInfo != null && onlineInfo.optInfo != null &&
                                    Math.abs(SystemClock.elapsedRealtime() - onlineInfo.timestampElapsedRealtime) <= 2 * 60 * 1000 ?
                                    onlineInfo.optInfo.aoTrains.get(i) : null;
                            ImmutableList coachPlaces = type == 0 ? ticket.aoBack.get(i).aoCoachPlaces : ImmutableList.of();
                            items.add(new ItemTrain(context, ticket.aoBack, i, isLastItem, true, trainInfo, coachPlaces));
                        }
                    }
                    if (isVlakPlus) {
                        // The vlakPlus row takes the bottom shape only when no liftagoCode row can
                        // follow it.
                        boolean isLastVlakPlusItem = TextUtils.isEmpty(liftagoCode);

                        // Each click looks for an existing activation fragment by tag and reuses
                        // it; only when none exists does it add a new one built from the clicked
                        // item's ticket.
                        ItemVlakPlus.OnActivateVlakPlusClickListener onActivateVlakPlusClickListener = item -> {
                            VlakPlusActivationFragment fragment = (VlakPlusActivationFragment) fragmentManager.findFragmentByTag(VlakPlusActivationFragment.FRAGMENT_TAG);
                            if (fragment == null) {
                                fragment = VlakPlusActivationFragment.newInstance(item.ticket);
                                // commitNow makes the fragment findable by tag at once, so a
                                // second click in quick succession reuses it instead of adding a
                                // duplicate.
                                fragmentManager.beginTransaction().add(fragment, VlakPlusActivationFragment.FRAGMENT_TAG).commitNow();
                            }
                            // The QR code string passed in to createItems is handed on unchanged;
                            // in this fragment it is vlakPlusUrl, which is null outside vlakPlus
                            // mode.
                            fragment.startActivation(optVlakPlusQrCode);
                        };

                        items.add(new ItemVlakPlus(ticket, isLastVlakPlusItem, onActivateVlakPlusClickListener));
                    }

                    // ItemLiftago is skipped when hideLiftago is set, even though the isLastItem
                    // checks above still count liftagoCode.
                    if (!TextUtils.isEmpty(liftagoCode) && !hideLiftago) {
                        items.add(new ItemLiftago(liftagoCode));
                    }

                    // A conditions row is added only while bit 0x200 of iFlags is clear.
                    if ((ticket.iFlags & 0x200) == 0) {
                        items.add(new ItemTicketConditions(ticket));
                    }

                    // The separator goes only between tickets; for 3 tickets, ti = 0 and 1 add one
                    // each and the last ticket adds none.
                    if (ti + 1 < tickets.size()) {
                        items.add(new ItemSeparator());
                    }
                }
            }

            return items.build();
        }
    }

    /**
     * The contract every row follows: it builds or rebinds its own view, reacts to list-row
     * clicks, reports a recycling type and says whether ListView may treat it as clickable.
     */
    public static abstract class ItemBase {
        public abstract View getView(View convertView, ViewGroup parent, LayoutInflater inflater);

        public abstract void onClick(Context context, int bottomNavFuncType);

        public abstract int getViewType();

        public abstract boolean isEnabled();
    }

    /**
     * The header row of a ticket group; its title and description are computed once in the
     * constructor, so getView only binds the stored text.
     */
    public static class ItemTicket extends ItemBase {
        public final IpwsTickets$IIpwsTicketItemData ticket;
        public final String optVlakPlusQrCode;
        public final boolean enabled;
        public final boolean noArrow;
        public final boolean roundedBottom;

        private final CharSequence title;
        private final CharSequence desc;
        private final View.OnClickListener optOnBtnChangesOnWayClickListener;

        /**
         * Strings are built here from the context given at creation, so a row that outlives a
         * configuration change keeps the old text until createItems runs again.
         */
        public ItemTicket(Context context, int bottomNavFuncType, IpwsTickets$IIpwsTicketItemData ticket, String optVlakPlusQrCode, boolean enabled, boolean noArrow, boolean roundedBottom) {
            this.ticket = ticket;
            this.optVlakPlusQrCode = optVlakPlusQrCode;
            this.enabled = enabled;
            this.noArrow = noArrow;
            this.roundedBottom = roundedBottom;

            // The title shows a date range only when the valid-to date is set and differs from the
            // start. Non-bike tickets subtract one day from valid-to: start 1 March and valid-to 4
            // March give an end of 3 March, while valid-to 2 March gives just the start date.
            this.title = new StringBuilder()
                    .append(TimeAndDistanceUtils.getDateToStringNoDayOfWeek(context, ticket.getDtDate(), true))
                    .append(!TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC.equals(ticket.getDtValidToDate()) &&
                            !ticket.getDtDate().isEqual(ticket.getDtValidToDate().minusDays(ticket.getIsCdBike() ? 0 : 1)) ? " - " + TimeAndDistanceUtils.getDateToStringNoDayOfWeek(context, ticket.getDtValidToDate().minusDays(ticket.getIsCdBike() ? 0 : 1), true) : "")
                    .append(" ")
                    .append(ticket.getSDocName())
                    .toString();

            // The description joins the non-empty parts with newlines, adding a separator only
            // when something was already written.
            StringBuilder descSb = new StringBuilder();
            boolean hasHtml = false;

            if (!TextUtils.isEmpty(ticket.getSDesc())) {
                descSb.append(ticket.getSDesc());
            }

            if (!TextUtils.isEmpty(ticket.getSCardName())) {
                if (descSb.length() > 0) {
                    descSb.append("\n");
                }
                descSb.append(ticket.getSCardName());
            }

            if (ticket.getINumPersons() > 1) {
                if (descSb.length() > 0) {
                    descSb.append("\n");
                }
                // The resource text holds the placeholder ^d^, which is replaced with the person
                // count, for example 3; this line appears only for counts above one.
                descSb.append(context.getString(R.string.tickets_people_count).replace("^d^", String.valueOf(ticket.getINumPersons())));
            }

            // The returned and compensation lines are wrapped in a colour tag, so hasHtml records
            // that the result must be parsed as HTML.
            if (ticket.getBReturned()) {
                hasHtml = true;
                if (descSb.length() > 0) {
                    descSb.append("\n");
                }
                descSb.append(CustomHtml.getFontColorTag(context.getString(R.string.tickets_invalid_ticket), context.getResources().getColor(R.color.train_restriction)));
            }

            if (ticket.getHasCompensation()) {
                hasHtml = true;
                if (descSb.length() > 0) {
                    descSb.append("\n");
                }
                descSb.append(CustomHtml.getFontColorTag(context.getString(R.string.tickets_has_compensation), context.getResources().getColor(R.color.train_restriction)));
            }

            // The product category is left out for returned tickets, where the coloured invalid
            // notice is shown instead.
            if (!TextUtils.isEmpty(ticket.getSProductCategory()) && !ticket.getBReturned()) {
                if (descSb.length() > 0) {
                    descSb.append("\n");
                }
                descSb.append(ticket.getSProductCategory());
            }

            // Only descriptions containing colour tags are parsed as HTML; plain descriptions stay
            // as plain strings.
            this.desc = hasHtml ? CustomHtml.fromHtml(descSb.toString()) : descSb.toString();

            // The changes-on-way button gets a listener only for full ticket records that report
            // changes on the way; getView uses a null listener to hide the button.
            if (ticket instanceof IpwsTickets$IpwsTicketRecord && ((IpwsTickets$IpwsTicketRecord) ticket).hasChangesOnWay()) {
                this.optOnBtnChangesOnWayClickListener = v -> {
                    v.getContext().startActivity(ChangesOnWayActivity.createIntent(v.getContext(), (IpwsTickets$IpwsTicketRecord) ticket, bottomNavFuncType));
                };
            } else {
                this.optOnBtnChangesOnWayClickListener = null;
            }
        }

        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            ViewHolder holder;

            // View holder pattern: a fresh view is inflated and tagged with its holder, and
            // recycled views of view type 1 already carry one.
            if (convertView == null) {
                convertView = inflateView(parent, inflater);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The background is reapplied on every bind, because a recycled view may come from a
            // row with a different enabled or rounded state.
            setupBackground(holder);

            holder.txtTitle.setText(title);
            holder.txtDesc.setText(desc);
            holder.btnChangesOnWay.setVisibility(optOnBtnChangesOnWayClickListener != null ? View.VISIBLE : View.GONE);
            // Setting the listener even when null clears a listener left on a recycled view by
            // another ticket.
            holder.btnChangesOnWay.setOnClickListener(optOnBtnChangesOnWayClickListener);

            return convertView;
        }

        /**
         * inflateView and setupBackground are both called from getView, so a subclass can change
         * the layout or the shape without touching the binding logic.
         */
        protected View inflateView(ViewGroup parent, LayoutInflater inflater) {
            return inflater.inflate(R.layout.tickets_param_item_header, parent, false);
        }

        /**
         * Enabled rows choose between an arrow and a plain shape based on noArrow; disabled rows
         * ignore noArrow and always use the plain normal shape. roundedBottom then picks the full
         * shape or a top-only shape.
         */
        protected void setupBackground(ViewHolder holder) {
            int backgroundRes;
            if (enabled) {
                if (noArrow) {
                    backgroundRes = roundedBottom ? R.drawable.btn_grey_dark_padded : R.drawable.btn_grey_dark_top_padded;
                } else {
                    backgroundRes = roundedBottom ? R.drawable.btn_grey_dark_wt_arrow_green_padded : R.drawable.btn_grey_dark_top_wt_arrow_green_padded;
                }
            } else {
                backgroundRes = roundedBottom ? R.drawable.btn_grey_dark_normal_padded : R.drawable.btn_grey_dark_top_normal_padded;
            }
            ViewUtils.setBackgroundResourceKeepPadding(holder.root, backgroundRes);
        }

        @Override
        public void onClick(Context context, int bottomNavFuncType) {
            // The cast requires the ticket to be an IpwsTicketRecord; other ticket item types
            // would fail here. The detail screen opens on a list of this one ticket at index 0.
            ArrayList<IpwsTickets$IpwsTicketRecord> tickets = new ArrayList<>();
            tickets.add((IpwsTickets$IpwsTicketRecord) ticket);
            context.startActivity(TicketsDetailActivity.createIntent(context, tickets, 0, bottomNavFuncType, optVlakPlusQrCode));
        }

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        public static class ViewHolder {
            public final View root;

            public final TextView txtTitle;
            public final TextView txtDesc;
            public final Button btnChangesOnWay;

            public ViewHolder(View root) {
                this.root = root;
                this.txtTitle = (TextView) root.findViewById(R.id.txt_title);
                this.txtDesc = (TextView) root.findViewById(R.id.txt_desc);
                this.btnChangesOnWay = (Button) root.findViewById(R.id.btn_changes_on_way);
            }
        }
    }

    /**
     * A static label row between outbound and return trains; convertView is reused as it is
     * because it has no data to bind.
     */
    public static class ItemWayBackSubtitle extends ItemBase {
        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            return convertView == null ? inflater.inflate(R.layout.tickets_param_item_way_back_subtitle, parent, false) : convertView;
        }

        @Override
        public void onClick(Context context, int bottomNavFuncType) {
        }

        @Override
        public int getViewType() {
            return 8;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }

    /**
     * One train of a ticket leg. It keeps the whole leg list and this train's index so that clicks
     * can open details for the full leg with this train selected.
     */
    public static class ItemTrain extends ItemBase {
        public final ImmutableList trains;
        public final int trainInd;
        public final boolean isLastItem;
        public final boolean enabled;

        private final CharSequence from;
        private final CharSequence to;
        private final CharSequence time1;
        private final CharSequence time2;
        private final CharSequence trainName;
        private final CharSequence seat;
        private final CharSequence contentDescription;

        /**
         * All display texts and the accessibility description are built once here. optTrainInfo
         * adds platform, fixed codes, delay, icons and occupancy, while a null value leaves out
         * every live part.
         */
        public ItemTrain(Context context, ImmutableList trains, int trainInd, boolean isLastItem, boolean enabled, IpwsJourneys$IpwsConnectionTrainInfo optTrainInfo, ImmutableList coachPlaces) {
            this.trains = trains;
            this.trainInd = trainInd;
            this.isLastItem = isLastItem;
            this.enabled = enabled;
            IpwsTickets$IpwsTicketTrain line = (IpwsTickets$IpwsTicketTrain) trains.get(trainInd);
            int textSecondaryColor = context.getResources().getColor(R.color.text_secondary);

            StringBuilder allDataSb = new StringBuilder();

            // Without live info the station gets the default fixed codes and an empty platform, so
            // createStationText writes only the bold station name.
            this.from = createStationText(context,
                    line.oFrom.sStationName,
                    optTrainInfo != null ? optTrainInfo.sStationFixedCodes1 : BaseClasses$FixedCodeString.DEFAULT,
                    optTrainInfo != null ? optTrainInfo.sFromStand : "",
                    allDataSb);

            // The time column shows a small secondary-coloured label, two hard spaces and the bold
            // time.
            this.time1 = CustomHtml.fromHtml(
                    CustomHtml.getFontColorTag(context.getString(R.string.departure_abbrev_lower), textSecondaryColor)
                            + CustomHtml.getHardSpaces2(2) + CustomHtml.getBoldTag(TimeAndDistanceUtils.getTimeToString(context, line.oFrom.dtTime)));
            // The accessibility text grows in step with the visible parts: from station, ": ",
            // departure label and time, then the to-station part, ": ", arrival label and time,
            // and later the train name and delay.
            allDataSb.append(": ").append(context.getString(R.string.departure)).append(TimeAndDistanceUtils.getTimeToString(context, line.oFrom.dtTime));

            this.to = createStationText(context,
                    line.oTo.sStationName,
                    optTrainInfo != null ? optTrainInfo.sStationFixedCodes2 : BaseClasses$FixedCodeString.DEFAULT,
                    optTrainInfo != null ? optTrainInfo.sToStand : "",
                    allDataSb);

            this.time2 = CustomHtml.fromHtml(
                    CustomHtml.getFontColorTag(context.getString(R.string.arrival_abbrev_lower), textSecondaryColor)
                            + CustomHtml.getHardSpaces2(2) + CustomHtml.getBoldTag(TimeAndDistanceUtils.getTimeToString(context, line.oTo.dtTime)));
            allDataSb.append(": ").append(context.getString(R.string.arrival)).append(TimeAndDistanceUtils.getTimeToString(context, line.oTo.dtTime));

            // A StringBuilder is used because delay, icon and occupancy HTML may be appended after
            // the plain train name.
            StringBuilder trainNameSb = new StringBuilder(CmnUtils$CmnTripUtils.generateTrainName(line.sTrainType, line.sTrainNum, line.sTrainName));

            allDataSb.append(", ").append(trainNameSb);

            if (optTrainInfo != null) {
                // Delay text is shown only when the live info holds exactly one train position;
                // zero or several positions show no delay.
                if (optTrainInfo.aoTrainPos.size() == 1) {
                    IpwsCommon$IpwsTrainPos trainPos = optTrainInfo.aoTrainPos.get(0);
                    String delayText = CmnCommon$TrainPosition.generateShortDelayText(context, trainPos.sDelay, trainPos.iDelay);

                    if (!TextUtils.isEmpty(delayText)) {
                        // The delay tag is highlighted when a textual delay is present or iDelay
                        // is at least 5; iDelay 3 with empty sDelay stays plain, and 7 is
                        // highlighted.
                        trainNameSb.append(CustomHtml.getHardSpaces2(2))
                                .append(CustomHtml.getJourneySimpleDelayTag(context, delayText, !TextUtils.isEmpty(trainPos.sDelay) || trainPos.iDelay >= 5));

                        allDataSb.append(", ").append(delayText);
                    }
                }

                // Icons and occupancy are appended whenever live info exists, even when no delay
                // was shown; the icon helper also receives allDataSb for the spoken text.
                trainNameSb.append(CustomHtml.getOperationalIconsHtml(context, optTrainInfo.iOperationalFlags, 2, true, allDataSb));
                trainNameSb.append(CustomHtml.getOccupancyLevelHtml(context, optTrainInfo.iOccupancyLevel, true));
            }

            this.trainName = CustomHtml.fromHtml(trainNameSb.toString());
            this.seat = createSeatText(context, coachPlaces);
            this.contentDescription = allDataSb.toString();
        }

        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tickets_param_item_train, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Context context = convertView.getContext();

            holder.txtTime1.setText(time1);
            holder.txtTime2.setText(time2);
            holder.txtFrom.setText(from);
            holder.txtTo.setText(to);
            holder.txtTrainName.setText(trainName);
            // The seat button needs both seat text and a train object of type IpwsTrainData, since
            // onSeatClickListener casts to that type; otherwise it is hidden so a recycled view
            // does not show another row's seat.
            if (!TextUtils.isEmpty(seat) && trains.get(trainInd) instanceof IpwsTickets$IpwsTrainData) {
                holder.btnSeat.setText(seat);
                holder.btnSeat.setVisibility(View.VISIBLE);
                holder.btnSeat.setOnClickListener(onSeatClickListener);
            } else {
                holder.btnSeat.setVisibility(View.GONE);
            }

            ((ViewGroup.MarginLayoutParams) holder.txtTime1.getLayoutParams()).rightMargin =
                    enabled ? context.getResources().getDimensionPixelOffset(R.dimen.box_arrow_right_width) : ViewUtils.getPixelsFromDp(context, 8);

            // Enabled rows leave room for the arrow through the right margin set above and use the
            // arrow shapes. The last row of a group gets the bottom-rounded shape, and all other
            // rows use the center shape.
            ViewUtils.setBackgroundResourceKeepPadding(convertView,
                    isLastItem ?
                            enabled ? R.drawable.btn_grey_bottom_wt_arrow_grey_padded : R.drawable.btn_grey_bottom_normal_padded :
                            enabled ? R.drawable.btn_grey_center_wt_arrow_grey_padded : R.drawable.btn_grey_center_normal_padded);

            // The whole row is read as one text by accessibility services instead of its separate
            // fields.
            holder.root.setContentDescription(contentDescription);

            return convertView;
        }

        /**
         * Opens the seating schema for this single train, passing its id and its train data; the
         * cast is guarded by the instanceof check in getView.
         */
        private final View.OnClickListener onSeatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FsSchemaActivity.FsSchemaActivityParam param = new FsSchemaActivity.FsSchemaActivityParam(
                        ImmutableList.of(((IpwsTickets$IpwsTicketTrain) trains.get(trainInd)).getTrainId()),
                        0,
                        0,
                        0,
                        null,
                        CmnFindJourneys$FjExtParam.createDefault(),
                        false,
                        ImmutableList.of(),
                        ImmutableList.of(),
                        (IpwsTickets$IpwsTrainData) trains.get(trainInd));

                v.getContext().startActivity(FsSchemaActivity.createIntent(v.getContext(), param));
            }
        };

        /**
         * Builds the seat text per coach: coach "5" with places [12] gives "<coach> 5 / <seat>
         * 12", places [12, 13] give "<coach> 5 / <seats> 12, 13", and a coach with no places gives
         * just "<coach> 5". Coaches are joined by ", ", and a null or empty list returns "".
         */
        public static String createSeatText(Context context, ImmutableList coachPlaces) {
            StringBuilder seatSb = new StringBuilder();

            if (coachPlaces != null && !coachPlaces.isEmpty()) {
                Iterator<IpwsTickets$IpwsCoachPlaces> iter = coachPlaces.iterator();
                while (iter.hasNext()) {
                    IpwsTickets$IpwsCoachPlaces coachPlace = iter.next();

                    if (seatSb.length() > 0) {
                        seatSb.append(", ");
                    }

                    seatSb.append(context.getString(R.string.bp_reservation_coach))
                          .append(" ")
                          .append(coachPlace.sCoachId);

                    if (!coachPlace.aiPlaceNum.isEmpty()) {
                        seatSb.append(" / ");

                        if (coachPlace.aiPlaceNum.size() == 1) {
                            seatSb.append(context.getString(R.string.bp_reservation_seat))
                                  .append(" ")
                                  .append(coachPlace.aiPlaceNum.get(0));
                        } else {
                            seatSb.append(context.getString(R.string.bp_reservation_seats))
                                  .append(" ");

                            for (int i = 0; i < coachPlace.aiPlaceNum.size(); i++) {
                                if(i > 0) {
                                    seatSb.append(", ");
                                }
                                seatSb.append(coachPlace.aiPlaceNum.get(i));
                            }
                        }
                    }
                }
            }

            return seatSb.toString();
        }

        /**
         * Builds a spoken text in the order from, train name, departure time, to and arrival time,
         * which differs from the order the constructor assembles.
         */
        public static String createContentDescription(Context context, CharSequence from, CharSequence trainName, DateTime departureDt, CharSequence to, DateTime arrivalDt) {
            return from +
                    ": " + trainName +
                    ": " + context.getString(R.string.departure) + TimeAndDistanceUtils.getTimeToString(context, departureDt) +
                    ", " + to +
                    ": " + context.getString(R.string.arrival) + TimeAndDistanceUtils.getTimeToString(context, arrivalDt);
        }

        /**
         * Returns the visible station HTML and, as a side effect, appends the same facts to
         * allDataSb, so callers must pass the shared builder in display order.
         */
        private static CharSequence createStationText(Context context, String stationName, BaseClasses$FixedCodeString stationFixedCodes, String platform, StringBuilder allDataSb) {
            StringBuilder stationSb = new StringBuilder(CustomHtml.getBoldTag(stationName));

            // A comma is added only when the builder already holds text, so the from station
            // starts the description without a leading comma.
            if (allDataSb.length() > 0) {
                allDataSb.append(", ");
            }
            allDataSb.append(stationName);

            // Fixed codes are added only when the code string is non-empty; the helper also
            // receives allDataSb so the codes are spoken as well.
            if (stationFixedCodes.length() > 0) {
                stationSb.append(CustomHtml.getFixedCodesHtml(context, stationFixedCodes, true, 2, true, allDataSb));
            }

            if (!TextUtils.isEmpty(platform)) {
                stationSb.append(CustomHtml.getHardSpaces2(2))
                        .append(CustomHtml.getPlatformTag(context, platform));

                allDataSb.append(", ").append(platform);
            }

            return CustomHtml.fromHtml(stationSb.toString());
        }

        private static class ViewHolder {
            public final View root;

            public final TextView txtTime1;
            public final TextView txtTime2;
            public final TextView txtFrom;
            public final TextView txtTo;
            public final TextView txtTrainName;
            public final Button btnSeat;

            public ViewHolder(View root) {
                this.root = root;

                txtTime1 = (TextView) root.findViewById(R.id.txt_time1);
                txtTime2 = (TextView) root.findViewById(R.id.txt_time2);
                txtFrom = (TextView) root.findViewById(R.id.txt_from);
                txtTo = (TextView) root.findViewById(R.id.txt_to);
                txtTrainName = (TextView) root.findViewById(R.id.txt_train_name);
                btnSeat = (Button) root.findViewById(R.id.btn_seat);
            }
        }

        @Override
        public void onClick(Context context, int bottomNavFuncType) {
            // Passes the train ids of the whole leg plus trainInd, so the detail screen knows the
            // full connection and which train was tapped.
            CmnTrains$GetTrainDetailParamFromFj tdParam = new CmnTrains$GetTrainDetailParamFromFj(0, 0, IpwsTickets$IpwsTicketTrain.createTrainIds(trains),
                    trainInd, null, null, CmnFindJourneys$FjExtParam.createDefault(), GlobalContext.get().getPriceRequestFromDb(), true, CmnTrains$TrainStopArrId.INVALID, -1, 2);
            context.startActivity(TdActivity.createIntent(context, tdParam, 4, null));
        }

        @Override
        public int getViewType() {
            return 2;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * The vlakPlus activation row. The row itself is disabled, and only its button reacts, by
     * forwarding to the listener given by createItems.
     */
    public static class ItemVlakPlus extends ItemBase implements View.OnClickListener {
        public final IpwsTickets$IpwsTicketRecord ticket;

        private final boolean isLastItem;
        private final OnActivateVlakPlusClickListener onActivateVlakPlusClickListener;

        public ItemVlakPlus(IpwsTickets$IpwsTicketRecord ticket, boolean isLastItem, OnActivateVlakPlusClickListener onActivateVlakPlusClickListener) {
            this.ticket = ticket;
            this.isLastItem = isLastItem;
            this.onActivateVlakPlusClickListener = onActivateVlakPlusClickListener;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tickets_param_item_vlak_plus, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Context context = convertView.getContext();

            // The listener is set on every bind because a recycled view may still point at the
            // ItemVlakPlus that used it before.
            holder.btnActivateVlakPlus.setOnClickListener(this);

            ViewUtils.setBackgroundResourceKeepPadding(convertView,
                    isLastItem ? R.drawable.btn_grey_bottom_normal_padded : R.drawable.btn_grey_center_normal_padded);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Passes this item so the listener can read its ticket when creating the activation
            // fragment.
            this.onActivateVlakPlusClickListener.onActivateClick(ItemVlakPlus.this);
        }

        @Override
        public void onClick(Context context, int bottomNavFuncType) {
        }

        @Override
        public int getViewType() {
            return 3;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        public interface OnActivateVlakPlusClickListener {
            public void onActivateClick(ItemVlakPlus item);
        }

        private static class ViewHolder {
            public final View root;

            public final Button btnActivateVlakPlus;

            public ViewHolder(View root) {
                this.root = root;

                btnActivateVlakPlus = (Button) root.findViewById(R.id.btn_activate_vlak_plus);
            }
        }
    }

    /**
     * A clickable row showing promoCode; tapping anywhere on the row opens IntentUtils with that
     * code.
     */
    public static class ItemLiftago extends ItemBase {
        public final String promoCode;

        public ItemLiftago(String promoCode) {
            this.promoCode = promoCode;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tickets_param_item_liftago, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Context context = convertView.getContext();

            // Bound on every call so a recycled view never shows an earlier row's code.
            holder.txtLiftagoPromoCode.setText(promoCode);

            return convertView;
        }

        @Override
        public void onClick(Context context, int bottomNavFuncType) {
            IntentUtils.showLiftagoWithPromoCode(context, promoCode);
        }

        @Override
        public int getViewType() {
            return 4;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        private static class ViewHolder {
            public final View root;

            public final TextView txtLiftagoPromoCode;

            public ViewHolder(View root) {
                this.root = root;

                txtLiftagoPromoCode = (TextView) root.findViewById(R.id.txt_liftago_promo_code);
            }
        }
    }

    /**
     * A disabled row whose only active part is a button that opens the conditions for this
     * ticket's sTransCode.
     */
    public static class ItemTicketConditions extends ItemBase implements View.OnClickListener {
        public final IpwsTickets$IpwsTicketRecord ticket;

        public ItemTicketConditions(IpwsTickets$IpwsTicketRecord ticket) {
            this.ticket = ticket;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tickets_param_item_conditions, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rebinds the button to this item each time so a recycled view opens the right
            // ticket's conditions.
            holder.btnTicketConditions.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            v.getContext().startActivity(BpDocConditionsActivity.createIntent(v.getContext(), -1, ticket.sTransCode, null));
        }

        @Override
        public void onClick(Context context, int bottomNavFuncType) {
        }

        @Override
        public int getViewType() {
            return 5;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        private static class ViewHolder {
            public final View root;

            public final Button btnTicketConditions;

            public ViewHolder(View root) {
                this.root = root;

                btnTicketConditions = (Button) root.findViewById(R.id.btn_ticket_conditions);
            }
        }
    }

    /**
     * A disabled row holding a switch and a text that changes with the switch state; the checked
     * state lives in the item, so it survives view recycling.
     */
    public static class ItemFooterSwitch extends ItemBase {
        private final CharSequence textOff;
        private final CharSequence textOn;
        private final boolean isSwitchEnabled;
        private final CompoundButton.OnCheckedChangeListener onSwitchCheckedChangeListener;

        /**
         * Kept mutable, unlike the other fields, because the inner listener updates it on each
         * toggle and getView restores the switch from it.
         */
        private boolean isSwitchChecked;

        public ItemFooterSwitch(CharSequence textOff, CharSequence textOn, boolean isSwitchEnabled, boolean isSwitchChecked, CompoundButton.OnCheckedChangeListener onSwitchCheckedChangeListener) {
            this.textOff = textOff;
            this.textOn = textOn;
            this.isSwitchEnabled = isSwitchEnabled;
            this.isSwitchChecked = isSwitchChecked;
            this.onSwitchCheckedChangeListener = onSwitchCheckedChangeListener;
        }

        public boolean getIsSwitchChecked() {
            return this.isSwitchChecked;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tickets_param_item_footer_switch, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is removed before setChecked; otherwise restoring a recycled switch
            // would fire the previous row's listener with a change the user never made.
            holder.switchFooter.setOnCheckedChangeListener(null);
            holder.switchFooter.setChecked(this.isSwitchChecked);
            holder.switchFooter.setEnabled(this.isSwitchEnabled);
            holder.switchFooter.setOnCheckedChangeListener(this.onSwitchCheckedChangeListenerInner);
            // The text is picked from the stored state, matching the switch that was just
            // restored.
            holder.txtFooter.setText(this.isSwitchChecked ? textOn : this.textOff);

            return convertView;
        }

        @Override
        public void onClick(Context context, int bottomNavFuncType) {
        }

        @Override
        public int getViewType() {
            return 6;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        /**
         * Stores the new state in the item first, then updates the text through the holder found
         * on the switch's tag, then forwards the event to the outer listener.
         */
        private final CompoundButton.OnCheckedChangeListener onSwitchCheckedChangeListenerInner = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSwitchChecked = isChecked;
                ItemFooterSwitch.ViewHolder holder = (ItemFooterSwitch.ViewHolder) buttonView.getTag();
                holder.txtFooter.setText(isChecked ? textOn : textOff);
                onSwitchCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        };

        private static class ViewHolder {
            public final View root;

            public final TextView txtFooter;
            public final SwitchCompat switchFooter;

            public ViewHolder(View root) {
                this.root = root;

                this.txtFooter = root.findViewById(R.id.txt_footer);
                this.switchFooter = root.findViewById(R.id.switch_footer);

                // The switch carries its holder as a tag so the inner listener can reach the row's
                // text view from the CompoundButton alone.
                this.switchFooter.setTag(this);
            }
        }
    }

    /**
     * A fixed spacer row between ticket groups; it has nothing to bind and is never clickable.
     */
    public static class ItemSeparator extends ItemBase {
        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            return convertView == null ? inflater.inflate(R.layout.tickets_param_item_separator, parent, false) : convertView;
        }

        @Override
        public void onClick(Context context, int bottomNavFuncType) {
        }

        @Override
        public int getViewType() {
            return 7;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }

    /**
     * Live connection data paired with the ConnId it belongs to and the moment it was fetched;
     * createItems uses optInfo only while that moment is at most two minutes in the past.
     */
    public static class ConnOnlineInfo extends ApiBase$ApiParcelable {
        public final CmnCommon$ConnId connId;
        public final IpwsJourneys$IpwsConnectionInfo optInfo;
        /**
         * Compared against SystemClock.elapsedRealtime in createItems, so it must come from the
         * same clock and not from wall-clock time.
         */
        public final long timestampElapsedRealtime;

        public ConnOnlineInfo(CmnCommon$ConnId connId, IpwsJourneys$IpwsConnectionInfo optInfo, long timestampElapsedRealtime) {
            this.connId = connId;
            this.optInfo = optInfo;
            this.timestampElapsedRealtime = timestampElapsedRealtime;
        }

        /**
         * Reads connId, the optional info and the timestamp in the same order save writes them;
         * the two must change together, or the data read back will be shifted.
         */
        public ConnOnlineInfo(ApiDataIO$ApiDataInput src) {
            this.connId = (CmnCommon$ConnId) src.readObject(CmnCommon$ConnId.CREATOR);
            this.optInfo = (IpwsJourneys$IpwsConnectionInfo) src.readOptObject(IpwsJourneys$IpwsConnectionInfo.CREATOR);
            this.timestampElapsedRealtime = src.readLong();
        }

        /**
         * optInfo is written with writeOpt because it may be null, matching readOptObject in the
         * reading constructor.
         */
        @Override
        public void save(ApiDataIO$ApiDataOutput dest, int flags) {
            dest.write(this.connId, flags);
            dest.writeOpt(this.optInfo, flags);
            dest.write(this.timestampElapsedRealtime);
        }

        /**
         * Rebuilds instances through the reading constructor, so the field order in save stays the
         * single format contract.
         */
        public static final ApiBase$ApiCreator<ConnOnlineInfo> CREATOR = new ApiBase$ApiCreator<ConnOnlineInfo>() {
            @Override
            public ConnOnlineInfo create(ApiDataIO$ApiDataInput src) {
                return new ConnOnlineInfo(src);
            }

            @Override
            public ConnOnlineInfo[] newArray(int size) {
                return new ConnOnlineInfo[size];
            }
        };
    }
}
