/*
 * Loads the bikes that can be rented between the chosen pickup and drop-off stations and times,
 * lets the user narrow them by type, and reserves or releases single bikes, repricing the whole
 * selection on the server after each change. The GetCdBikeItems result fills itemsResult, and
 * refreshItems copies its filtered subset into items for the adapter. If the stored contact has a
 * card number and a date of birth, a GetIncardHolder1 check then runs, and it decides whether
 * reduced rent prices are shown. bikePrice holds the priced selection and drives the row buttons,
 * the price summary and the continue button. itemsResult, bikePrice, ikIsVerified and filterType
 * survive recreation through the saved instance state.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeItem;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeItemFilterType;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikeItemsResult;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsCdBikePrice;
import com.bellenor.cd.api.ipws.IpwsCdBike$IpwsIncardHolderResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeContact;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeItemsAndPrice;
import com.bellenor.cd.app.common.CdBikeClasses$CdBikeTimeAndPlace;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.CdBikeItemsActivityBinding;
import cz.cd.mujvlak.an.databinding.CdBikeItemsItemBinding;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results of all three server calls come back through onTaskCompleted, which tells them apart by
 * task tag.
 */
public class CdBikeItemsActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {

    private static final String ARG_TIME_AND_PLACE = "timeAndPlace";
    private static final String ARG_IS_ADD_SERVICE = "isAddService";
    private static final String VSTATE_RESULT = "itemsResult";
    private static final String VSTATE_IS_VERIFIED = "isVerified";
    private static final String VSTATE_FILTER_TYPE = "filterType";
    private static final String VSTATE_BIKE_PRICE = "bikePrice";

    /**
     * Used only in the add-service flow, so that the summary screen's result can be passed back
     * through this activity.
     */
    private static final int RC_CD_BIKE_SUMMARY = 539;

    /**
     * timeAndPlace must not be null, because onCreate reads its station ids and times without a
     * check when it starts the first load.
     */
    public static Intent createIntent(Context context, boolean isAddService, CdBikeClasses$CdBikeTimeAndPlace timeAndPlace) {
        return new Intent(context, CdBikeItemsActivity.class)
                .putExtra(ARG_IS_ADD_SERVICE, isAddService)
                .putExtra(ARG_TIME_AND_PLACE, timeAndPlace);
    }


    private static final String TASK_GET_CD_BIKE_ITEMS = "TASK_GET_CD_BIKE_ITEMS";
    private static final String TASK_GET_INCARD_HOLDER = "TASK_GET_INCARD_HOLDER";
    private static final String TASK_GET_CD_BIKE_PRICE = "TASK_GET_CD_BIKE_PRICE";

    /**
     * Server response with all items and filter types; null until the first load succeeds, and
     * restored from saved state so a recreated activity does not load again.
     */
    private IpwsCdBike$IpwsCdBikeItemsResult itemsResult;
    /**
     * Price of the currently reserved set, whose bikeIds is the selection itself; null means
     * nothing is reserved yet or the last bike was released.
     */
    private IpwsCdBike$IpwsCdBikePrice bikePrice;
    private CdBikeClasses$CdBikeContact contact;
    /**
     * Becomes true only after GetIncardHolder1 returns a non-empty full name; while false, a
     * contact with a card gets full prices.
     */
    private boolean ikIsVerified = false;
    // Integer.MIN_VALUE means no filter is applied
    private int filterType = Integer.MIN_VALUE;
    private boolean isAddService;
    private CdBikeClasses$CdBikeTimeAndPlace timeAndPlace;

    /**
     * Filtered view of itemsResult.aoItems that the adapter displays; it is rebuilt by
     * refreshItems and never filled directly from the server.
     */
    private final ArrayList<IpwsCdBike$IpwsCdBikeItem> items = new ArrayList<>();
    private CdBikeItemsActivityBinding views;
    private GlobalContext gct;
    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        views = CdBikeItemsActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        gct = GlobalContext.get();
        isAddService = getIntent().getBooleanExtra(ARG_IS_ADD_SERVICE, false);
        timeAndPlace = getIntent().getParcelableExtra(ARG_TIME_AND_PLACE);

        adapter = new Adapter();
        contact = gct.getCommonDb().getCdBikeContact();

        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        views.recyclerView.setAdapter(adapter);
        // Taps are ignored while any task runs or while no priced selection exists, so a stale or
        // half-loaded price is never passed on.
        views.btnContinue.setOnClickListener(v -> {
            if (getTaskHandler().containsAnyTask()) return;
            if (bikePrice == null) return;
            var items = ImmutableList.<IpwsCdBike$IpwsCdBikeItem>builder();
            for (var item : itemsResult.aoItems) {
                // All loaded items are checked, so a priced item that the active filter hides is
                // still passed on.
                if (bikePrice.bikeIds.contains(item.iId)) items.add(item);
            }

            Intent intent;
            var priceData = new CdBikeClasses$CdBikeItemsAndPrice(items.build(), bikePrice);
            // The contact is read again from the database, so a complete passenger leads straight
            // to the summary and anything else leads to the contact form.
            var contact = gct.getCommonDb().getCdBikeContact();
            if (contact != null && contact.passenger != null && contact.passenger.isComplete(gct)) {
                intent = CdBikeSummaryActivity.createIntent(this, isAddService, timeAndPlace, priceData, contact);
            } else {
                intent = CdBikeContactActivity.createIntent(this, isAddService, timeAndPlace, priceData, null);
            }

            // Reset so that onResume, after the user comes back, runs the card check again with
            // the contact as it is then.
            ikIsVerified = false;

            // Only the add-service flow waits for a result; otherwise the next screen is simply
            // started on top.
            if (isAddService) startActivityForResult(intent, RC_CD_BIKE_SUMMARY);
            else startActivity(intent);
        });

        // These restored values stop the load below from running again and keep the chosen filter
        // and reservations.
        if (savedInstanceState != null) {
            itemsResult = savedInstanceState.getParcelable(VSTATE_RESULT);
            ikIsVerified = savedInstanceState.getBoolean(VSTATE_IS_VERIFIED);
            filterType = savedInstanceState.getInt(VSTATE_FILTER_TYPE);
            bikePrice = savedInstanceState.getParcelable(VSTATE_BIKE_PRICE);
        }

        // Loads only when nothing was restored, no load with this tag is already running, and no
        // dialog that finishes the screen has been shown.
        if (itemsResult == null && !getTaskHandler().containsTask(TASK_GET_CD_BIKE_ITEMS) && !getSimpleDialogs().getWasShownDialogToFinish()) {
            var request = new JSONObject();
            try {
                request.put("iRentalId", timeAndPlace.pickUpStationId);
                request.put("iReturnId", timeAndPlace.dropOffStationId);
                request.put("dtFrom", IpwsUtils.convertDateTimeToJSON(timeAndPlace.pickUpTime));
                request.put("dtTo", IpwsUtils.convertDateTimeToJSON(timeAndPlace.dropOffTime));
            } catch (JSONException e) { throw new RuntimeException(e); }

            // The reply's "d" object is parsed into the items result, which then arrives in
            // onTaskCompleted under TASK_GET_CD_BIKE_ITEMS.
            getTaskHandler().executeTask(TASK_GET_CD_BIKE_ITEMS, new IpwsCommon$IpwsParamSessionSimple<IpwsCdBike$IpwsCdBikeItemsResult>(2, "GetCdBikeItems", request) {
                @Override
                protected IpwsCdBike$IpwsCdBikeItemsResult parseResultJson(IpwsCommon$IIpwsContext param, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                    return new IpwsCdBike$IpwsCdBikeItemsResult(param, JSONUtils.optJSONObjectNotNull(json, "d"));
                }
            }, null, false);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On RESULT_OK the complete price data from the summary is handed back as this activity's
        // own result and the screen closes; any other result code leaves it open.
        if (requestCode == RC_CD_BIKE_SUMMARY) {
            if (resultCode == RESULT_OK) {
                ActivityUtils.setResultParcelable(this, RESULT_OK,
                        (IpwsBuyProcess$IpwsCompletePriceData) ActivityUtils.getResultParcelable(data));
                finish();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The card check is started before refreshGui, so that the list stays hidden behind the
        // loading view while that check is in progress.
        super.onResume();
        contact = gct.getCommonDb().getCdBikeContact();

        executeGetIncardHolderIfCanAndNeeded();
        refreshItems();
        adapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
        refreshGui();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // items and contact are not saved: items is rebuilt from itemsResult, and contact is read
        // again in onResume.
        outState.putParcelable(VSTATE_RESULT, itemsResult);
        outState.putBoolean(VSTATE_IS_VERIFIED, ikIsVerified);
        outState.putInt(VSTATE_FILTER_TYPE, filterType);
        outState.putParcelable(VSTATE_BIKE_PRICE, bikePrice);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter menu appears only once items have loaded, filter types exist and no card
        // check is running, which matches the times the list itself is visible.
        if (itemsResult != null && !itemsResult.aoFilterTypes.isEmpty() && !getTaskHandler().containsTask(TASK_GET_INCARD_HOLDER)) {
            getMenuInflater().inflate(R.menu.cd_bike_items_activity_menu, menu);
            Menu submenu = menu.findItem(R.id.filter).getSubMenu();

            // "All" sets the Integer.MIN_VALUE sentinel again, so refreshItems copies every item.
            submenu.add(getString(R.string.cd_bike_items_filter_all))
                    .setOnMenuItemClickListener(item -> {
                        filterType = Integer.MIN_VALUE;
                        refreshItems();
                        adapter.notifyDataSetChanged();
                        return true;
                    });

            // Each entry's listener captures its own type, so choosing it keeps only items whose
            // iType equals that type's iId.
            for (IpwsCdBike$IpwsCdBikeItemFilterType type : itemsResult.aoFilterTypes) {
                submenu.add(type.sTitle)
                        .setOnMenuItemClickListener(item -> {
                            filterType = type.iId;
                            refreshItems();
                            adapter.notifyDataSetChanged();
                            return true;
                        });
            }
        }
        super.onCreateOptionsMenu(menu);
        // Returns true even when nothing was inflated; supportInvalidateOptionsMenu calls after
        // each task rebuild the menu.
        return true;
    }

    @Override
    public String getOptTrackScreenName() {
        return "CdBikeItems";
    }

    @Override
    public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult taskResult, Bundle data) {
        // On success the list is filtered, the menu rebuilt, and only then the card check started,
        // since it may now hide the list until it finishes.
        if(tag.equals(TASK_GET_CD_BIKE_ITEMS)) {
            if (taskResult.isValidResult()) {
                itemsResult = (IpwsCdBike$IpwsCdBikeItemsResult) ((IpwsCommon$IpwsResultSession) taskResult).getValue();
                refreshItems();
                adapter.notifyDataSetChanged();
                supportInvalidateOptionsMenu();

                executeGetIncardHolderIfCanAndNeeded();
            } else {
                getSimpleDialogs().showErrorMsg(gct, taskResult, true);
            }
            refreshGui();
        } else if(tag.equals(TASK_GET_INCARD_HOLDER)) {
            if (taskResult.isValidResult()) {
                var result = (IpwsCdBike$IpwsIncardHolderResult) ((IpwsCommon$IpwsResultSession) taskResult).getValue();
                if (!TextUtils.isEmpty(result.sFullname)) {
                    ikIsVerified = true;
                } else {
                    ikIsVerified = false;
                    getSimpleDialogs().showErrorMsg(getString(R.string.cd_bike_items_couldnt_verify_ik));
                }
            } else {
                ikIsVerified = false;
                getSimpleDialogs().showErrorMsg(getString(R.string.cd_bike_items_couldnt_verify_ik));
            }
            refreshItems();
            adapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
            refreshGui();
        } else if(tag.equals(TASK_GET_CD_BIKE_PRICE)) {
            getSimpleDialogs().hideProgressDialog();
            if (taskResult.isValidResult()) {
                bikePrice = (IpwsCdBike$IpwsCdBikePrice) ((IpwsCommon$IpwsResultSession) taskResult).getValue();
            } else {
                getSimpleDialogs().showErrorMsg(gct, taskResult, false);
            }
            adapter.notifyDataSetChanged();
            refreshGui();
        } else
            throw new Exceptions$NotImplementedException();
    }

    /**
     * Example: a contact allowed reduced prices who has a card (hasIk) but is not yet verified
     * gets full prices; without a card, canHaveReducedPrice alone decides.
     */
    private boolean hasReducedPrice() {
        return contact != null && contact.canHaveReducedPrice() && (!contact.hasIk || ikIsVerified);
    }

    /**
     * itemsValid is false while items are loading or the card check runs; then every price reads
     * "-" and continue stays disabled.
     */
    private void refreshGui() {
        var itemsValid = itemsResult != null && !getTaskHandler().containsTask(TASK_GET_INCARD_HOLDER);
        views.loadingView.setVisibility(itemsValid ? View.GONE : View.VISIBLE);
        views.recyclerView.setVisibility(itemsValid ? View.VISIBLE : View.GONE);

        var sb = new StringBuilder();
        // Each string holds a "^d^" placeholder, which is replaced by the bold price text or by
        // "-".
        sb.append(CustomHtml.getFontColorTag(
                getString(R.string.cd_bike_items_reservation_price)
                        .replace("^d^", CustomHtml.getBoldTag(
                                itemsValid && bikePrice != null ? StringUtils.getPriceText(this, bikePrice.iReservationPriceHal) : "-")),
                ContextCompat.getColor(this, R.color.text_secondary)));
        sb.append(CustomHtml.getFontColorTag("\n" + getString(R.string.cd_bike_items_deposit_price)
                .replace("^d^", CustomHtml.getBoldTag(
                        itemsValid && bikePrice != null ? StringUtils.getPriceText(this, bikePrice.iDepositPriceHal) : "-")),
                ContextCompat.getColor(this, R.color.text_secondary)));
        // The rent line uses the reduced or the full rent from bikePrice, following the same
        // hasReducedPrice rule as the per-day prices in each row.
        sb.append(CustomHtml.getFontColorTag("\n" + getString(R.string.cd_bike_items_rent_price)
                .replace("^d^", CustomHtml.getBoldTag(
                        itemsValid && bikePrice != null ? StringUtils.getPriceText(this, (hasReducedPrice() ? bikePrice.iRentPriceReducedHal : bikePrice.iRentPriceHal)) : "-")),
                ContextCompat.getColor(this, R.color.primary_normal)));
        views.txtSelection.setText(CustomHtml.fromHtml(sb.toString()));
        views.btnContinue.setEnabled(itemsValid && bikePrice != null);
    }

    /**
     * Does nothing before the first load. Example: with filterType 3, only items whose iType is 3
     * are copied; with the sentinel, all of them are.
     */
    private void refreshItems() {
        if (itemsResult == null) return;
        items.clear();
        if (filterType == Integer.MIN_VALUE) {
            items.addAll(itemsResult.aoItems);
        } else {
            for (var item : itemsResult.aoItems) {
                if (item.iType == filterType)
                    items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs only for a contact with a card flag, a non-empty card number, no verification yet, and
     * a passenger whose birth date is not the minimum-date placeholder.
     */
    private void executeGetIncardHolderIfCanAndNeeded() {
        if (contact == null) return;
        if (!contact.hasIk || ikIsVerified || TextUtils.isEmpty(contact.ikNum)) return;
        if (contact.passenger == null || contact.passenger.dtDob.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)) return;

        var request = new JSONObject();
        try {
            request.put("sCardNum", contact.ikNum);
            request.put("dtDOB", IpwsUtils.convertDateToJSON(contact.passenger.dtDob));
            // Both validity bounds are set to the pickup time, so the card is checked at that
            // single moment.
            request.put("dtValidFrom", IpwsUtils.convertDateTimeToJSON(timeAndPlace.pickUpTime));
            request.put("dtValidTo", IpwsUtils.convertDateTimeToJSON(timeAndPlace.pickUpTime));
        } catch (JSONException e) { throw new RuntimeException(e); }
        var task = new IpwsCommon$IpwsParamSessionSimple<IpwsCdBike$IpwsIncardHolderResult>(3, "GetIncardHolder1", request) {
            @Override
            protected IpwsCdBike$IpwsIncardHolderResult parseResultJson(IpwsCommon$IIpwsContext param, TaskInterfaces$ITask task, JSONObject json) {
                return new IpwsCdBike$IpwsIncardHolderResult(JSONUtils.optJSONObjectNotNull(json, "d"));
            }
        };
        // Any running check is cancelled first, so at most one check with this tag is active.
        getTaskHandler().cancelTask(TASK_GET_INCARD_HOLDER);
        getTaskHandler().executeTask(TASK_GET_INCARD_HOLDER, task, null, false);
    }

    /**
     * Reads the outer items list directly, so notifyDataSetChanged must follow every change to
     * items.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(CdBikeItemsItemBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }

    /**
     * The click listeners are attached once and read the item field that bind sets, so a recycled
     * row always acts on the item it currently shows.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public final CdBikeItemsItemBinding binding;
        private IpwsCdBike$IpwsCdBikeItem item;

        public ViewHolder(CdBikeItemsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.btnReserve.setOnClickListener(onReserveClickListener);
            binding.btnCancelReservation.setOnClickListener(onCancelReservationClickListener);
        }

        /**
         * The image is cleared when an item has no image ident, so a recycled row never keeps the
         * previous bike's picture.
         */
        public void bind(IpwsCdBike$IpwsCdBikeItem item) {
            this.item = item;

            if (item.OptImageIdent != null)
                binding.image.setImageBitmap(gct.getFilesDb().loadBitmap(item.OptImageIdent));
            else
                binding.image.setImageDrawable(null);

            var c = CdBikeItemsActivity.this;
            var sb = new StringBuilder();
            sb.append(CustomHtml.getMediumTypefaceTag(item.sName)).append("\n");
            // The day price follows hasReducedPrice, so rows change once the card check finishes
            // and the adapter is notified.
            sb.append(c.getString(R.string.cd_bike_items_price_per_day)
                    .replace("^d^", StringUtils.getPriceText(c, hasReducedPrice() ? item.iRentDayPriceReducedHal : item.iRentDayPriceHal)));
            if (!TextUtils.isEmpty(item.sDesc))
                sb.append(CustomHtml.getTextSizeTag(
                        CustomHtml.getFontColorTag("\n" + item.sDesc, ContextCompat.getColor(c, R.color.text_secondary)),
                        c.getResources().getDimensionPixelSize(R.dimen.text_micro)));
            if (!TextUtils.isEmpty(item.sModel))
                sb.append(CustomHtml.getTextSizeTag(
                        CustomHtml.getFontColorTag("\n" + item.sModel, ContextCompat.getColor(c, R.color.text_secondary)),
                        c.getResources().getDimensionPixelSize(R.dimen.text_micro)));

            binding.text.setText(CustomHtml.fromHtml(sb.toString()));


            // Rows whose id is in the priced selection offer cancel instead of reserve.
            if (bikePrice != null && bikePrice.bikeIds.contains(item.iId))  {
                binding.btnReserve.setVisibility(View.GONE);
                binding.btnCancelReservation.setVisibility(View.VISIBLE);
            } else {
                binding.btnReserve.setVisibility(View.VISIBLE);
                binding.btnCancelReservation.setVisibility(View.GONE);

            }
        }


        /**
         * Asks for a price for the current selection plus this bike; the set ignores duplicates.
         * Example: selection {5, 7}, tap on 9, request {5, 7, 9}.
         */
        private final View.OnClickListener onReserveClickListener = v -> {
            var list = new HashSet<Integer>();
            list.add(item.iId);
            if (bikePrice != null) list.addAll(bikePrice.bikeIds);
            executeGetBikePriceIfCan(ImmutableSet.copyOf(list));
        };
        /**
         * Asks for a price for the selection minus this bike. Example: {5, 7} minus 7 gives {5};
         * {5} minus 5 gives an empty set, which clears the selection without a request.
         */
        private final View.OnClickListener onCancelReservationClickListener = v -> {
            var list = new HashSet<Integer>();
            if (bikePrice != null) list.addAll(bikePrice.bikeIds);
            list.remove(item.iId);
            executeGetBikePriceIfCan(ImmutableSet.copyOf(list));
        };

        /**
         * Ignored while any task runs, so taps during loading, the card check or pricing do
         * nothing; an empty set only clears bikePrice and redraws.
         */
        private void executeGetBikePriceIfCan(ImmutableSet<Integer> bikeIds) {
            if (getTaskHandler().containsAnyTask()) return;
            if (bikeIds.isEmpty()) {
                bikePrice = null;
                adapter.notifyDataSetChanged();
                refreshGui();
                return;
            }

            final var request = new JSONObject();
            try {
                var jsonList = new JSONArray();
                // The ids are sent as a JSON array of plain ints for the chosen time window.
                for (var i : bikeIds) jsonList.put(i.intValue());
                request.put("aiItemIds", jsonList);
                request.put("dtFrom", IpwsUtils.convertDateTimeToJSON(timeAndPlace.pickUpTime));
                request.put("dtTo", IpwsUtils.convertDateTimeToJSON(timeAndPlace.dropOffTime));
            } catch (JSONException e) { throw new RuntimeException(e); }

            getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
            getTaskHandler().executeTask(TASK_GET_CD_BIKE_PRICE, new IpwsCommon$IpwsParamSessionSimple<IpwsCdBike$IpwsCdBikePrice>(2, "GetCdBikePrice", request) {
                @Override
                protected IpwsCdBike$IpwsCdBikePrice parseResultJson(IpwsCommon$IIpwsContext param, TaskInterfaces$ITask task, JSONObject json) {
                    // The requested id set is passed along with the response, so the resulting
                    // price object carries the selection it was computed for.
                    return new IpwsCdBike$IpwsCdBikePrice(JSONUtils.optJSONObjectNotNull(json, "d"), bikeIds);
                }
            }, null, false);
        }
    }

}
