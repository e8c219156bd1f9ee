/*
 * Runs the basket screen of a ticket purchase. It shows the chosen journeys, tickets,
 * reservations, travel class, passengers, added services, promo offers and the price to pay, and
 * lets the user change each of them. Server calls run as tagged tasks on the task handler.
 * onTaskCompleted routes each result by tag, stores the returned price data in priceData, and then
 * either opens a follow-up screen (ticket type, reservation, age) or redraws through
 * refreshContentVisibility and setupContent. Child screens that return complete price data replace
 * priceData directly in onActivityResult. priceData, mustReservePossibleSeen and
 * delayedTrainDialogShown survive recreation through SavedState.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.cmn.CmnBuyProcess$BpInitTckSessionParam;
import com.bellenor.cd.api.cmn.CmnBuyProcess$BpInitTckSessionResult;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataOffer;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataReservationRow;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataRow;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceDataTicketRow;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestClass;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSetTckSessionParam;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTckSessionResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.BpTicketTypeActivity.BpTicketTypeActivityResult;
import com.bellenor.cd.app.activity.PassengersActivity.PassengersActivityData;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.BpClasses$BpJourneyInfo;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.fragment.BpAgeFragment;
import com.bellenor.cd.app.fragment.BpAgeFragment.AgeActivityData;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.PathSegment;
import com.bellenor.cd.app.view.PathSegment.PathSegmentState;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.dialog.PromptDialog.OnPromptDialogDone;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpBasketActivityBinding;
import cz.cd.mujvlak.an.databinding.BpBasketServiceBinding;
import cz.cd.mujvlak.an.databinding.BpBasketServiceInnerBinding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server results through the task result listener and the delayed-train prompt answer
 * through the prompt dialog callback.
 */
public class BpBasketActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, OnPromptDialogDone {
    /**
     * The task tags double as lookup keys: setupContent and refreshContentVisibility fetch the
     * pending SET task by its tag to read its parameters and markers.
     */
    private static final String TASK_INIT_TCK_SESSION = "TASK_INIT_TCK_SESSION";
    private static final String TASK_SET_TCK_SESSION = "TASK_SET_TCK_SESSION";
    private static final String TASK_GET_TCK_PRICE_DATA = "TASK_GET_TCK_PRICE_DATA";
    private static final String TASK_GET_TCK_PRICE_OFFERS = "TASK_GET_TCK_PRICE_OFFERS";
    private static final String TASK_REMOVE_TCK_RESERVATIONS = "TASK_REMOVE_TCK_RESERVATIONS";
    private static final String TASK_REMOVE_TCK_ADDITIONAL_SERVICE = "TASK_REMOVE_TCK_ADDITIONAL_SERVICE";
    private static final String DIALOG_DELAYED_TRAIN = "DIALOG_DELAYED_TRAIN";
    /**
     * Process object key put on a pending SET task when its caller asked to hide the content.
     * refreshContentVisibility then shows only the progress bar instead of the outdated basket.
     */
    private static final String PROCESS_OBJ_HIDE_CONTENT = "PROCESS_OBJ_HIDE_CONTENT";

    /**
     * Holds the three pieces of mutable state across activity recreation. It is written in
     * onSaveInstanceState under key "ss" and read back in onCreate.
     */
    private static class SavedState extends ApiBase$ApiParcelable {
        /**
         * Parcel creator that rebuilds SavedState through the reading constructor.
         */
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public SavedState create(final ApiDataIO$ApiDataInput di) {
                return new SavedState(di);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        final IpwsBuyProcess$IpwsCompletePriceData priceData;
        final boolean mustReservePossibleSeen;
        final boolean delayedTrainDialogShown;

        public SavedState(IpwsBuyProcess$IpwsCompletePriceData priceData, boolean mustReservePossibleSeen, boolean delayedTrainDialogShown) {
            this.priceData = priceData;
            this.mustReservePossibleSeen = mustReservePossibleSeen;
            this.delayedTrainDialogShown = delayedTrainDialogShown;
        }

        /**
         * Reads the fields in the same order that save writes them. priceData is optional and
         * comes back null when no basket had been loaded before the state was saved.
         */
        public SavedState(ApiDataIO$ApiDataInput di) {
            priceData = di.readOptObject(IpwsBuyProcess$IpwsCompletePriceData.CREATOR);
            mustReservePossibleSeen = di.readBoolean();
            delayedTrainDialogShown = di.readBoolean();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            // The write order must stay in step with the reading constructor, or the booleans
            // would be read from the wrong positions.
            out.writeOpt(priceData, flags);
            out.write(mustReservePossibleSeen);
            out.write(delayedTrainDialogShown);
        }
    }

    /**
     * View binding for the whole layout, inflated once in onCreate.
     */
    private BpBasketActivityBinding views;
    private TextView txtError;

    private GlobalContext gct;
    /**
     * Passenger list data from the favourites and history database. It is reloaded on every resume
     * and is used only to render the passenger summary text.
     */
    private IpwsBuyProcess$IpwsPassengerListData listData;
    /**
     * Purchase state taken from the intent and never reassigned here. Whenever a basket exists,
     * cloneWithPriceData derives the copy handed to child screens.
     */
    private BpClasses$BpState2 origBpState2;
    /**
     * The current basket, as last returned by the server or by a child screen. It stays null until
     * the first session call succeeds, and most click handlers do nothing while it is null.
     */
    private IpwsBuyProcess$IpwsCompletePriceData priceData;
    /**
     * Set when the reservation screen was opened automatically because iFlags had bit 0x40 or
     * 0x100 set. It stops the same bits from reopening that screen on every later result. It is
     * cleared when the user goes to payment.
     */
    private boolean mustReservePossibleSeen;
    /**
     * Keeps the delayed-train prompt to a single showing. It can be preset through the intent
     * extra and is kept in SavedState.
     */
    private boolean delayedTrainDialogShown;

    /**
     * Convenience overload that leaves the delayed-train prompt allowed to show.
     */
    public static Intent createIntent(Context context, BpClasses$BpState2 bpState2, IpwsBuyProcess$IpwsCompletePriceData optPriceData) {
        return createIntent(context, bpState2, optPriceData, false);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance in the task and drops the activities
     * above it. optPriceData may be null; onResume then starts a new ticket session.
     */
    public static Intent createIntent(Context context, BpClasses$BpState2 bpState2, IpwsBuyProcess$IpwsCompletePriceData optPriceData, boolean delayedTrainDialogShown) {
        return new Intent(context, BpBasketActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("bpState2", bpState2)
                .putExtra("optPriceData", optPriceData)
                .putExtra("delayedTrainDialogShown", delayedTrainDialogShown);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        views = BpBasketActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        txtError = findViewById(R.id.txt_error);

        gct = GlobalContext.get();
        // Loaded here so the passenger summary has data before the first onResume.
        listData = gct.getFavHistDb().getPassengerListData();
        origBpState2 = getIntent().getParcelableExtra("bpState2");

        // On recreation the saved state takes precedence over the intent extras. The automatic
        // follow-up screens in the else branch are not started again.
        if(savedInstanceState != null) {
            SavedState ss = savedInstanceState.getParcelable("ss");
            this.priceData = ss.priceData;
            this.mustReservePossibleSeen = ss.mustReservePossibleSeen;
            this.delayedTrainDialogShown = ss.delayedTrainDialogShown;
        } else {
            priceData = getIntent().getParcelableExtra("optPriceData");
            this.delayedTrainDialogShown = getIntent().getBooleanExtra("delayedTrainDialogShown", false);

            // With supplied price data for added services only, the reservation screen opens at
            // once without a transition animation and reports back with code 528. Otherwise, an
            // age error in the supplied data opens the age screen with code 532, and its result
            // resubmits the passengers.
            if(priceData != null && priceData.isAddedServicesOnly()) {
                startActivityForResult(BpReservationActivity.createIntent(this, priceData.isAddedServicesOnly(), false, origBpState2.selectedPlaces), 528);
                overridePendingTransition(0, 0);
            } else if(priceData != null && priceData.oAgeError != null) {
                startActivityForResult(BpAgeActivity.createIntent(this, new BpAgeFragment.AgeActivityData(priceData.aoPassenger, priceData.oAgeError, null)), 532);
            }
        }

        // The click handlers check priceData and running tasks when clicked, not when set up. That
        // keeps them valid after priceData is replaced, so they are wired only once here.
        views.rootPassengers.setOnClickListener(v -> {
            if(priceData != null) {
                if(getTaskHandler().containsAnyTask()) return;
                // The passengers screen reports back with code 520. onActivityResult then sends a
                // SET request with the edited passengers.
                startActivityForResult(PassengersActivity.createIntent(v.getContext(), new PassengersActivity.PassengersActivityData(priceData.aoPassenger, false, false, true, -1, -1, null)), 520);
            }
        });
        // The ticket row first fetches the offers from the server. The ticket-type screen opens
        // only when that task completes.
        views.rootTickets.setOnClickListener(v -> executeGetTckPriceOffersIfCan(false));
        views.rootReservations.setOnClickListener(v -> {
            if(priceData != null) {
                if(getTaskHandler().containsAnyTask()) return;
                // Opens the reservation screen with no preselected places; its price data comes
                // back with code 527.
                startActivityForResult(BpReservationActivity.createIntent(v.getContext(), priceData.isAddedServicesOnly(), false, ImmutableList.of()), 527);
            }
        });
        views.btnAddRemoveWayBack.setOnClickListener(v -> {
            if(priceData != null) {
                if(getTaskHandler().containsAnyTask()) return;

                // The same button adds or removes the return journey. With iConnHandleBack 0 the
                // user goes to the parameter screen to pick a return journey. Otherwise a SET
                // request with handle and id 0 drops it, and the old basket stays visible under
                // the loading overlay.
                if(priceData.iConnHandleBack == 0) {
                    startActivity(BpFjParamActivity.createIntent(v.getContext(), origBpState2.cloneWithPriceData(priceData), TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC));
                } else {
                    executeSetTckSessionIfCan(priceData.createSetParamWtConnBack(0, 0), false);
                }
            }
        });
        // Runs the same offers task as the ticket row, with forVlakPlus true. The flag travels
        // through reuseData to the ticket-type screen.
        views.btnVlakPlus.setOnClickListener(v -> executeGetTckPriceOffersIfCan(true));
        views.btnConditions.setOnClickListener(v -> {
            if(priceData != null) {
                if(getTaskHandler().containsAnyTask()) return;
                startActivity(BpDocConditionsActivity.createIntent(v.getContext(), -1, null, null));
            }
        });
        views.btnPay.setOnClickListener(v -> {
            if(priceData != null) {
                if(getTaskHandler().containsAnyTask()) return;
                // Cleared before leaving for payment. When the user comes back, onResume reloads
                // the price data, and if the reservation bits are still set the reservation screen
                // opens again automatically.
                mustReservePossibleSeen = false;
                // The last argument tells the identity screen whether an existing reservation is
                // being changed.
                startActivity(BpIdentityActivity.createIntent(this, priceData, origBpState2.journeyThere, origBpState2.optChangeResResult != null));
            }
        });

        // swallows clicks while loading
        views.frameLoading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Journey cards are built once from origBpState2. They are rebuilt later only when a SET
        // result changes the return-connection handle.
        setupJourneys();
    }

    /**
     * Dispatches by request code. 523 is ticket type, 520 is passengers, 532 is age, and the
     * remaining listed codes come from screens that return complete price data. Unknown codes go
     * to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 523) {
            BpTicketTypeActivityResult result = ActivityUtils.getResultParcelable(intent);

            // The chosen offer index reaches the server in one of three ways, depending on whether
            // a basket already exists and whether there is a return journey.
            if(resultCode == Activity.RESULT_OK && !result.mustStartPurchaseFromScratch) {
                if(priceData != null) {
                    // With a basket, a SET request carries the offer index, and the content stays
                    // hidden until the new price arrives.
                    executeSetTckSessionIfCan(priceData.createSetParamWtOfferIndex(result.offerInd), true);
                } else {
                    // With no basket yet, a return journey leads to a SET request built from the
                    // purchase state.
                    if(origBpState2.journeyBack != null) {
                        executeSetTckSessionIfCan(origBpState2.createSetTckSessionParam(result.offerInd), true);
                    } else {
                        // Without a return journey the session is initialised again with the
                        // chosen offer. This path skips the running-task check of
                        // executeSetTckSessionIfCan, so pending tasks are cancelled first.
                        CmnBuyProcess$BpInitTckSessionParam initTckSessionParam = origBpState2.createInitTckSessionParam(result.offerInd);
                        getTaskHandler().cancelAllTasks();
                        getTaskHandler().executeTask(TASK_INIT_TCK_SESSION, initTckSessionParam, null, false);
                    }
                }
            } else if(result == null || result.param.mustSelectOffer || result.mustStartPurchaseFromScratch) {
                // Reached on cancellation, when offer selection was mandatory, when the purchase
                // must restart, or when no result came back. The basket closes without animation.
                finish();
                overridePendingTransition(0, 0);
            }
        } else if (requestCode == 520) {
            PassengersActivityData result = ActivityUtils.getResultParcelable(intent);
            if(result != null && priceData != null) {
                // A null result, such as a cancelled passengers screen, leaves the basket
                // unchanged.
                executeSetTckSessionIfCan(priceData.createSetParamWtPass(result.passengers), true);
            }
        } else if (requestCode == 532) {
            AgeActivityData result = ActivityUtils.getResultParcelable(intent);
            if(result != null && priceData != null) {
                // executeSetTckSessionIfCan returns false when another task is running. The age
                // error then cannot be resubmitted, so the basket closes, just as it does for a
                // missing result or missing basket.
                if(!executeSetTckSessionIfCan(priceData.createSetParamWtPass(result.passengers), true)) {
                    finish();
                }
            } else {
                finish();
            }
        } else if (requestCode == 524
                || requestCode == 525
                || requestCode == 526
                || requestCode == 527
                || requestCode == 528
                || requestCode == 529
                || requestCode == 530
                || requestCode == 539
                || requestCode == 540) {
            // Each of these screens returns complete price data. When present, it replaces
            // priceData without a server call, after all running tasks are cancelled.
            IpwsBuyProcess$IpwsCompletePriceData optResulPriceData = ActivityUtils.getResultParcelable(intent);
            if(optResulPriceData != null) {
                getTaskHandler().cancelAllTasks();
                priceData = optResulPriceData;

                if(!TextUtils.isEmpty(priceData.sWarning))
                    getSimpleDialogs().showMsgNoTitle(priceData.sWarning);

                // Redraws only when refreshContentVisibility reports the basket as shown, because
                // setupContent requires non-null priceData.
                if(refreshContentVisibility()) setupContent();

            } else if (requestCode == 528) {
                if(origBpState2.optChangeResResult != null) {
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so the passenger summary matches the database.
        listData = gct.getFavHistDb().getPassengerListData();

        // New requests start only when no task is running. A request still in flight from before
        // the pause is not duplicated.
        if(!getTaskHandler().containsAnyTask()) {
            // Without a basket, a session starts. INIT is used when there is no return journey,
            // when vlakPlusInfo demands it, or when a reservation is being changed; otherwise SET
            // is built from the state. Both pass offer index -1.
            if(priceData == null) {
                if(origBpState2.journeyBack == null || origBpState2.vlakPlusInfo.mustCallInitTckEvenWtJourneyBack || origBpState2.optChangeResResult != null) {
                    getTaskHandler().executeTask(TASK_INIT_TCK_SESSION, origBpState2.createInitTckSessionParam(-1), null, false);
                } else {
                    getTaskHandler().executeTask(TASK_SET_TCK_SESSION, origBpState2.createSetTckSessionParam(-1), null, false);
                }
            } else {
                // With a basket, each resume reloads it through GetTckPriceData. The result is
                // parsed from the "d" object using the language value stored on the task under
                // "IpwsParam.BUNDLE_LANG".
                getTaskHandler().executeTask(TASK_GET_TCK_PRICE_DATA, new IpwsCommon$IpwsParamSessionSimple(3, "GetTckPriceData", new JSONObject()) {
                    @Override
                    protected Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                        return new IpwsBuyProcess$IpwsCompletePriceData(json.getJSONObject("d"), (int)task.getProcessObj("IpwsParam.BUNDLE_LANG"));
                    }
                }, null, false);
            }
        }

        // Called right after starting a task, so the loading overlay or the progress bar shows
        // while the request runs.
        if(refreshContentVisibility()) setupContent();

        // Also runs for a basket restored from state or intent, since the task results may not
        // change it.
        showDelayedTrainWarningIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "ss", the key that onCreate reads on recreation.
        outState.putParcelable("ss", new SavedState(priceData, mustReservePossibleSeen, delayedTrainDialogShown));
    }

    @Override
    public String getOptTrackScreenName() {
        // Screen name reported for analytics tracking.
        return "EShopBasket";
    }

    /**
     * Handles every task result by tag. setupContent stays true unless a branch opened another
     * screen or an error ended the flow. The shared tail after the branches uses it to open the
     * age screen, redraw and check the delayed-train warning.
     */
    @Override
    public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult result, Bundle reuseData) {
        boolean setupContent = true;

        if(tag.equals(TASK_INIT_TCK_SESSION)) {
            if(result.isValidResult()) {
                CmnBuyProcess$BpInitTckSessionResult r = (CmnBuyProcess$BpInitTckSessionResult)result;
                // A non-empty offer list means a ticket type must be chosen first. The ticket-type
                // screen gets the offers and the state, cloned with any partial price data, and
                // reports back with code 523.
                if(r.result.aoPriceOffer.size() > 0) {
                    startActivityForResult(BpTicketTypeActivity.createIntent(this, new BpTicketTypeActivity.BpTicketTypeActivityParam(r.result.aoPriceOffer, true, false, r.result.oPriceData != null ? origBpState2.cloneWithPriceData(r.result.oPriceData) : origBpState2)), 523);
                    setupContent = false;
                } else {
                    // True when this INIT produced the first basket of this instance. Two of the
                    // automatic-reservation conditions below depend on it.
                    boolean firstSelectionDone = priceData == null;
                    priceData = r.result.oPriceData;
                    if(!TextUtils.isEmpty(priceData.sWarning)) getSimpleDialogs().showMsgNoTitle(r.result.oPriceData.sWarning);

                    // && binds tighter than ||, so the reservation screen opens for any of three
                    // reasons. The first is a first basket in added-services-only mode with bit 1
                    // of iAddedServices set. The second is reservation bits 0x40 or 0x100 not seen
                    // yet. The third is a first basket with preselected places. For example,
                    // priceData was null and selectedPlaces has 2 entries: the screen opens
                    // whatever the flags are.
                    if (firstSelectionDone && origBpState2.isAddServicesOnly() && (r.result.oPriceData.iAddedServices & 1) != 0
                            || !mustReservePossibleSeen && (r.result.oPriceData.iFlags & 0x140) != 0
                            || firstSelectionDone && origBpState2.selectedPlaces.size() > 0) {
                        // The flag is set only when the reservation bits are present, so a later
                        // result with the same bits does not reopen the screen.
                        if ((r.result.oPriceData.iFlags & 0x140) != 0) mustReservePossibleSeen = true;
                        startActivityForResult(BpReservationActivity.createIntent(this, priceData.isAddedServicesOnly(), false, origBpState2.selectedPlaces), 528);
                        overridePendingTransition(0, 0);
                        setupContent = false;
                    }

                }
            } else {
                // An INIT failure leaves nothing to draw, so the redraw is skipped.
                getSimpleDialogs().showErrorMsg(gct, result, true);
                setupContent = false;
            }
        } else if (tag.equals(TASK_GET_TCK_PRICE_OFFERS)) {
            if(!result.isValidResult()) {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            } else {
                // The value is the immutable offer list built by the parser in
                // executeGetTckPriceOffersIfCan.
                ImmutableList<IpwsBuyProcess$IpwsPriceDataOffer> aoPriceOffer = ((IpwsCommon$IpwsResultSession<ImmutableList<IpwsBuyProcess$IpwsPriceDataOffer>>)result).getValue();
                startActivityForResult(BpTicketTypeActivity.createIntent(this,
                        new BpTicketTypeActivity.BpTicketTypeActivityParam(
                                aoPriceOffer,
                                false,
                                reuseData.getBoolean("forVlakPlus"),
                                priceData != null ? origBpState2.cloneWithPriceData(priceData) : origBpState2
                        )), 523);
                setupContent = false;
            }
        } else if (tag.equals(TASK_GET_TCK_PRICE_DATA)) {
            if(!result.isValidResult()) {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            } else {
                priceData = ((IpwsCommon$IpwsResultSession<IpwsBuyProcess$IpwsCompletePriceData>)result).getValue();
                if(!TextUtils.isEmpty(priceData.sWarning)) getSimpleDialogs().showMsgNoTitle(priceData.sWarning);
                // Same automatic-reservation rule as INIT, but only the flag condition applies. No
                // preselected places are passed.
                if(!mustReservePossibleSeen && (priceData.iFlags & 0x140) != 0) {
                    mustReservePossibleSeen = true;
                    startActivityForResult(BpReservationActivity.createIntent(this, priceData.isAddedServicesOnly(), false, ImmutableList.of()), 527);
                    overridePendingTransition(0, 0);
                    setupContent = false;
                }
            }
        } else if (tag.equals(TASK_SET_TCK_SESSION)) {
            // The previous basket is kept so its return-connection handle can be compared with the
            // new one after the result is applied.
            IpwsBuyProcess$IpwsCompletePriceData oldPriceData = this.priceData;
            if(!result.isValidResult()) {
                // The error is reported either way. Without a previous basket the redraw is
                // skipped and the progress bar stays. With one, the old basket is redrawn.
                getSimpleDialogs().showErrorMsg(gct, result, priceData == null);
                if(priceData == null) setupContent = false;
            } else {
                IpwsBuyProcess$IpwsTckSessionResult r = ((IpwsCommon$IpwsResultSession<IpwsBuyProcess$IpwsTckSessionResult>)result).getValue();
                // As for INIT, a non-empty offer list sends the user to the ticket-type screen
                // before any basket is stored.
                if(r.aoPriceOffer.size() > 0) {
                    startActivityForResult(BpTicketTypeActivity.createIntent(this, new BpTicketTypeActivity.BpTicketTypeActivityParam(r.aoPriceOffer, true, false, r.oPriceData != null ? origBpState2.cloneWithPriceData(r.oPriceData) : origBpState2)), 523);
                    setupContent = false;
                } else {
                    priceData = r.oPriceData;
                    if(!TextUtils.isEmpty(priceData.sWarning)) getSimpleDialogs().showMsgNoTitle(priceData.sWarning);
                    if (!mustReservePossibleSeen && (r.oPriceData.iFlags & 0x140) != 0) {
                        mustReservePossibleSeen = true;
                        startActivityForResult(BpReservationActivity.createIntent(this, priceData.isAddedServicesOnly(), false, ImmutableList.of()), 527);
                        overridePendingTransition(0, 0);
                        setupContent = false;
                    }
                }
            }
            // Journey cards are rebuilt only when the return handle changed. For example, after
            // the remove-way-back SET with handle 0, setupJourneys drops the return card.
            if(oldPriceData != null && priceData != null && oldPriceData.iConnHandleBack != priceData.iConnHandleBack) {
                setupJourneys();
            }
        } else if (tag.equals(TASK_REMOVE_TCK_RESERVATIONS) || tag.equals(TASK_REMOVE_TCK_ADDITIONAL_SERVICE)) {
            // Both removal requests return complete price data and are handled the same way.
            if(result.isValidResult()) {
                priceData = ((IpwsCommon$IpwsResultSession<IpwsBuyProcess$IpwsCompletePriceData>)result).getValue();
                if(!TextUtils.isEmpty(priceData.sWarning)) getSimpleDialogs().showMsgNoTitle(priceData.sWarning);
            } else {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            }
        } else {
            // Any other tag is a programming error.
            throw new Exceptions$NotImplementedException();
        }

        // Reached only when the flow stays on the basket. An age error in the new basket opens the
        // age screen, provided nothing is running. Otherwise the basket is redrawn if it is
        // visible. The delayed-train check runs in both cases.
        if(setupContent) {
            if(priceData != null && priceData.oAgeError != null && !getTaskHandler().containsAnyTask()) {
                startActivityForResult(BpAgeActivity.createIntent(this, new BpAgeFragment.AgeActivityData(priceData.aoPassenger, priceData.oAgeError, null)), 532);
                overridePendingTransition(0, 0);
            } else if(refreshContentVisibility()) {
                setupContent();
            }
            showDelayedTrainWarningIfNeeded();
        }
    }

    @Override
    public void onPromptDialogDone(String dlgTag, boolean btnNegative, Bundle data) {
        if(dlgTag.equals(DIALOG_DELAYED_TRAIN)) {
            // A negative answer closes the basket; any other answer keeps it open.
            if (btnNegative) {
                finish();
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    private void setupJourneys() {
        // Journey cards always sit before a fixed last child of rootJourneys. Removing count minus
        // one views from index 0 clears all cards and keeps that child.
        views.rootJourneys.removeViews(0, views.rootJourneys.getChildCount() - 1); // keep the last child

        addJourney(origBpState2.journeyThere);
        // The return journey is shown while no basket exists, or when the basket has both a
        // non-zero return handle and a non-zero return id. After the return journey is removed,
        // the handle is 0 and only the outbound card remains.
        if(origBpState2.journeyBack != null && (priceData == null || priceData.iConnHandleBack != 0 && priceData.iConnIDBack != 0)) {
            addJourney(origBpState2.journeyBack);
        }
    }

    /**
     * Inflates one journey card and fills in the departure of the first train and the arrival of
     * the last train. It adds two path segments and the interchange count, and inserts the card
     * before the fixed last child.
     */
    private void addJourney(final BpClasses$BpJourneyInfo journeyInfo) {
        View v = getLayoutInflater().inflate(R.layout.bp_basket_journey, views.rootJourneys, false);

        View rootStation1 = v.findViewById(R.id.root_station1);
        TextView txtStation1 = v.findViewById(R.id.txt_station1);
        TextView txtTime1 = v.findViewById(R.id.txt_time1);
        View rootStation2 = v.findViewById(R.id.root_station2);
        TextView txtStation2 = v.findViewById(R.id.txt_station2);
        TextView txtTime2 = v.findViewById(R.id.txt_time2);
        PathSegment pathSegment1 = v.findViewById(R.id.path_segment_1);
        PathSegment pathSegment2 = v.findViewById(R.id.path_segment_2);
        TextView txtInterchangesCount = v.findViewById(R.id.txt_interchanges_count);

        txtStation1.setText(journeyInfo.getFirstTrain().getStationName1());
        txtTime1.setText(CustomHtml.fromHtml(getString(R.string.departure) + ":" + CustomHtml.getHardSpaces2(2) +
                CustomHtml.getBoldTag(TimeAndDistanceUtils.getDateTimeToString(this, journeyInfo.getFirstTrain().getDateTimeDep1(), false))));

        txtStation2.setText(journeyInfo.getLastTrain().getStationName2());
        txtTime2.setText(CustomHtml.fromHtml(getString(R.string.arrival) + ":" + CustomHtml.getHardSpaces2(2) +
                CustomHtml.getBoldTag(TimeAndDistanceUtils.getDateTimeToString(this, journeyInfo.getLastTrain().getDateTimeArr2(), false))));

        final int symbolRectHeight = getResources().getDimensionPixelSize(R.dimen.line_height_normal);

        // Both segments share one mutable builder. pathSegment1 must be built before
        // setLineType(0) changes the line type for pathSegment2.
        final PathSegmentState.Builder b = new PathSegmentState.Builder()
                .setSymbolColor(Color.WHITE)
                .setLineColor(Color.WHITE)
                .setBgColor(getResources().getColor(R.color.primary_normal))
                .setSymbolType(2)
                .setLineType(1)
                .setSymbolRectHeight(symbolRectHeight)
                .setNextSymbolRectHeight(symbolRectHeight)
                .setNextSymbolType(2);
        pathSegment1.setState(b.build());
        pathSegment2.setState(b
                .setLineType(0)
                .build());

        // Interchanges are the train count minus one. 3 train ids show "2x " plus the interchange
        // text, and a single train shows the no-interchange text.
        txtInterchangesCount.setText(journeyInfo.trainIds.size() == 1 ? getString(R.string.bp_basket_no_interchange) : (journeyInfo.trainIds.size() - 1) + "x " + getString(R.string.bp_basket_interchange));

        // Reads priceData at click time, so the detail screen gets a price request for the current
        // basket.
        OnClickListener onJourneyClick = v1 -> {
            if(priceData == null) return;
            if(getTaskHandler().containsAnyTask()) return;
            startActivity(FjDetailActivity2.createIntent(v1.getContext(), journeyInfo.createFjDetailActivityParam(priceData.createPriceRequest()), 0));
        };
        rootStation1.setOnClickListener(onJourneyClick);
        rootStation2.setOnClickListener(onJourneyClick);

        // Inserted at count minus one so the fixed child stays last.
        views.rootJourneys.addView(v, views.rootJourneys.getChildCount() - 1);
    }

    /**
     * Shows one of three states. The basket can be idle, or visible under the click-swallowing
     * loading frame while a task runs, or only the progress bar is shown. The progress-only state
     * applies when priceData is null or the pending SET task carries the hide marker. Returns true
     * only when the basket is shown, which tells callers that setupContent can run.
     */
    private boolean refreshContentVisibility() {
        if(priceData != null) {
            TaskInterfaces$ITask setTckTask = getTaskHandler().getTask(TASK_SET_TCK_SESSION);
            if(setTckTask == null || setTckTask.getProcessObj(PROCESS_OBJ_HIDE_CONTENT) == null) {
                // frameLoading covers the basket, so its buttons cannot be used until the task
                // finishes.
                if (getTaskHandler().containsAnyTask()) { // je loading
                    views.progressBar.setVisibility(View.GONE);
                    views.nestedScrollView.setVisibility(View.VISIBLE);
                    views.frameLoading.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    views.progressBar.setVisibility(View.GONE);
                    views.nestedScrollView.setVisibility(View.VISIBLE);
                    views.frameLoading.setVisibility(View.GONE);
                    return true;
                }
            }
        }

        views.progressBar.setVisibility(View.VISIBLE);
        views.nestedScrollView.setVisibility(View.GONE);
        views.frameLoading.setVisibility(View.GONE);
        return false;
    }

    /**
     * Builds every section of the basket from the price data. Rows and buttons are reused by
     * index, missing ones are inflated and surplus ones removed, so repeated calls do not pile up
     * views.
     */
    private void setupContent() {
        // Callers check refreshContentVisibility first, and it returns true only with a basket.
        if(priceData == null) throw new IllegalStateException();

        // While a SET request is pending without the hide marker, drawing uses a copy derived by
        // cloneWt from that request's parameters. This local shadows the field, and the lambdas
        // below that use priceData capture this copy, not the field.
        TaskInterfaces$ITask setTckTask = getTaskHandler().getTask(TASK_SET_TCK_SESSION);
        final IpwsBuyProcess$IpwsCompletePriceData priceData;
        if(setTckTask == null) {
            priceData = this.priceData;
        } else {
            IpwsBuyProcess$IpwsSetTckSessionParam param = (IpwsBuyProcess$IpwsSetTckSessionParam)setTckTask.getParam();
            priceData = this.priceData.cloneWt(param);
        }

        // The ticket section is hidden completely while an existing reservation is being changed.
        if(origBpState2.optChangeResResult == null) {
            views.rootTicketsTitle.setVisibility(View.VISIBLE);
            if (priceData.aoSelectedTickets.size() > 0) {
                views.txtTicketSubtitle.setVisibility(View.GONE);
                views.rootTickets.setVisibility(View.VISIBLE);
                views.btnTicketAction.setText(R.string.bp_basket_dont_want_ticket);
                views.btnTicketAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_primary_normal_24dp, 0, 0, 0);
                // The remove button sends SET with document type 2, and the add button below sends
                // type 1.
                views.btnTicketAction.setOnClickListener(v -> executeSetTckSessionIfCan(priceData.createSetParamWtDocType(2), false));

                for (int i = 0; i < priceData.aoSelectedTickets.size(); i++) {
                    // rootTicketsInner keeps a fixed last child, with ticket rows at indices 0 to
                    // n-1. The loop makes sure at least i+2 children exist before index i is read.
                    // With 2 tickets and a single child present, it inflates until there are 3.
                    while (views.rootTicketsInner.getChildCount() <= i + 1) {
                        View v = getLayoutInflater().inflate(R.layout.bp_basket_ticket, views.rootTicketsInner, false);
                        views.rootTicketsInner.addView(v, views.rootTicketsInner.getChildCount() - 1);
                    }

                    IpwsBuyProcess$IpwsPriceDataTicketRow ticket = priceData.aoSelectedTickets.get(i);

                    View rootTicket = views.rootTicketsInner.getChildAt(i);

                    // The count prefix is added only when the count is not 1, for example "3x
                    // Title". Any detail text goes on a second line in micro text size.
                    String summaryText = (ticket.iCount != 1 ? ticket.iCount + "x " : "") + ticket.sTitle;
                    if (!TextUtils.isEmpty(ticket.sText))
                        summaryText += "\n" + CustomHtml.getTextSizeTag(ticket.sText, getResources().getDimensionPixelSize(R.dimen.text_micro));
                    TextView txtTicketText = rootTicket.findViewById(R.id.txt_ticket_text);
                    txtTicketText.setText(CustomHtml.fromHtml(summaryText));

                    TextView txtTicketPrice = rootTicket.findViewById(R.id.txt_ticket_price);
                    // A negative price shows an empty price field.
                    txtTicketPrice.setText(ticket.iPriceHal < 0 ? "" : StringUtils.getPriceText(this, ticket.iPriceHal));
                }
                // Removes the surplus rows just before the fixed last child until tickets plus one
                // views remain.
                while (views.rootTicketsInner.getChildCount() > priceData.aoSelectedTickets.size() + 1) {
                    views.rootTicketsInner.removeViewAt(views.rootTicketsInner.getChildCount() - 2);
                }

                views.txtTickerWarning.setVisibility(priceData.bPartialCd ? View.VISIBLE : View.GONE);
            } else {
                views.txtTicketSubtitle.setVisibility(View.VISIBLE);
                views.rootTickets.setVisibility(View.GONE);
                views.btnTicketAction.setText(R.string.bp_basket_add_ticket);
                views.btnTicketAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_primary_normal_24dp, 0, 0, 0);
                views.btnTicketAction.setOnClickListener(v -> executeSetTckSessionIfCan(priceData.createSetParamWtDocType(1), false));
            }
        } else {
            views.rootTicketsTitle.setVisibility(View.GONE);
            views.txtTicketSubtitle.setVisibility(View.GONE);
            views.rootTickets.setVisibility(View.GONE);
        }

        if(priceData.aoSelectedReservations.size() > 0) {
            // The remove button appears only when the server allows removal and no reservation
            // change is in progress.
            if(priceData.getCanRemoveReservations() && origBpState2.optChangeResResult == null) {
                views.btnResAction.setVisibility(View.VISIBLE);
                views.btnResAction.setText(R.string.bp_basket_dont_want_res);
                views.btnResAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_primary_normal_24dp, 0, 0, 0);
                views.btnResAction.setOnClickListener(v -> {
                    if(this.priceData == null) return;
                    if(getTaskHandler().containsAnyTask()) return;
                    // RemoveTckReservations takes an empty JSON body and returns complete price
                    // data.
                    IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(3, "RemoveTckReservations", new JSONObject()) {
                        @Override
                        protected IpwsBuyProcess$IpwsCompletePriceData parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                            return new IpwsBuyProcess$IpwsCompletePriceData(json.getJSONObject("d"), (int)task.getProcessObj("IpwsParam.BUNDLE_LANG"));
                        }
                    };

                    getTaskHandler().executeTask(TASK_REMOVE_TCK_RESERVATIONS, param, null, false);
                    // Switches to the loading overlay right after the task starts.
                    refreshContentVisibility();
                });
            } else {
                views.btnResAction.setVisibility(View.GONE);
            }

            views.txtResSubtitle.setVisibility(View.GONE);
            views.rootReservations.setVisibility(View.VISIBLE);

            // Sums the passenger counts. The total is used only to decide whether reservations
            // show a count prefix.
            int passCount = 0;
            for(IpwsBuyProcess$IpwsPriceRequestPassenger pr : priceData.aoPassenger)
                passCount += pr.iCount;

            for (int i = 0; i < priceData.aoSelectedReservations.size(); i++) {
                // rootReservationsInner has no fixed child. Inflating with the container as root
                // attaches each new row at the end.
                while (views.rootReservationsInner.getChildCount() <= i) {
                    getLayoutInflater().inflate(R.layout.bp_basket_ticket, views.rootReservationsInner);
                }

                IpwsBuyProcess$IpwsPriceDataReservationRow reservation = priceData.aoSelectedReservations.get(i);
                View rootReservation = views.rootReservationsInner.getChildAt(i);

                // The prefix is left out only for one reservation with one passenger. With iCount
                // 1 and 2 passengers the row reads "1x Title".
                String summaryText = (reservation.iCount == 1 && passCount == 1 ? "" : reservation.iCount + "x ") + reservation.sTitle;
                if (!TextUtils.isEmpty(reservation.sText))
                    summaryText += "\n" + CustomHtml.getTextSizeTag(reservation.sText, getResources().getDimensionPixelSize(R.dimen.text_micro));
                TextView txtTicketText = rootReservation.findViewById(R.id.txt_ticket_text);
                txtTicketText.setText(CustomHtml.fromHtml(summaryText));

                TextView txtTicketPrice = rootReservation.findViewById(R.id.txt_ticket_price);
                txtTicketPrice.setText(reservation.iPriceHal < 0 ? "" : StringUtils.getPriceText(this, reservation.iPriceHal));
            }
            while (views.rootReservationsInner.getChildCount() > priceData.aoSelectedReservations.size()) {
                views.rootReservationsInner.removeViewAt(views.rootReservationsInner.getChildCount() - 1);
            }
        } else {
            views.txtResSubtitle.setVisibility(View.VISIBLE);
            views.rootReservations.setVisibility(View.GONE);

            // Bit 1 of iAddedServices allows adding a reservation. Bit 0x20 of iFlags selects the
            // alternative subtitle text.
            if((priceData.iAddedServices & 1) != 0) {
                views.btnResAction.setVisibility(View.VISIBLE);
                views.btnResAction.setText(R.string.bp_basket_add_res);
                views.btnResAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_primary_normal_24dp, 0, 0, 0);
                views.txtResSubtitle.setText((priceData.iFlags & 0x20) != 0 ? R.string.bp_basket_add_res_desc_for_free : R.string.bp_basket_add_res_desc);
                views.btnResAction.setOnClickListener(v -> {
                    if (this.priceData != null) {
                        startActivityForResult(BpReservationActivity.createIntent(v.getContext(), priceData.isAddedServicesOnly(), false, ImmutableList.of()), 527);
                    }
                });
            } else {
                views.btnResAction.setVisibility(View.GONE);
                views.txtResSubtitle.setText(R.string.bp_basket_add_res_unvavail);
            }
        }

        // The listener is detached while the radio buttons are set from the data, so that doing so
        // sends no SET request. It is attached again after the enabled states are set.
        views.rgClass.setOnCheckedChangeListener(null);
        IpwsBuyProcess$IpwsPriceRequestClass oClass = priceData.oSelectedClass;
        // Business takes precedence. Otherwise class 1 is checked, and any other class value
        // checks class 2.
        if(oClass.bBusiness) {
            views.rbClassBusiness.setChecked(true);
        } else if (oClass.iClass == 1) {
            views.rbClass1.setChecked(true);
        } else {
            views.rbClass2.setChecked(true);
        }

        // Normally bit 1 of iFlags enables class 1 and bit 4 enables business, while class 2 keeps
        // its state. While a reservation is being changed, only the checked button stays enabled.
        if(origBpState2.optChangeResResult == null) {
            views.rbClass1.setEnabled((priceData.iFlags & 1) != 0);
            views.rbClassBusiness.setEnabled((priceData.iFlags & 4) != 0);
        } else {
            views.rbClass2.setEnabled(views.rbClass2.isChecked());
            views.rbClass1.setEnabled(views.rbClass1.isChecked());
            views.rbClassBusiness.setEnabled(views.rbClassBusiness.isChecked());
        }

        // In change mode, the class value then disables the others as well. iClass 1 with
        // bBusiness false leaves only rbClass1 enabled.
        if(origBpState2.optChangeResResult != null) {
            if (priceData.oSelectedClass.iClass != 2) {
                views.rbClass2.setEnabled(false);
            }
            if (priceData.oSelectedClass.iClass != 1 || priceData.oSelectedClass.bBusiness) {
                views.rbClass1.setEnabled(false);
            }
            if (priceData.oSelectedClass.iClass != 1 || !priceData.oSelectedClass.bBusiness) {
                views.rbClassBusiness.setEnabled(false);
            }
        }
        views.rgClass.setOnCheckedChangeListener(onRgClassCheckedChange);

        if(origBpState2.optChangeResResult == null) {
            views.txtPassengersTitle.setVisibility(View.VISIBLE);
            views.rootPassengers.setVisibility(View.VISIBLE);
            views.txtPassengers.setText(CustomHtml.fromHtml(StringUtils.getPassengersSelectionTextHtml(this, listData, priceData.aoPassenger, false)));
        } else {
            views.txtPassengersTitle.setVisibility(View.GONE);
            views.rootPassengers.setVisibility(View.GONE);
        }


        if(origBpState2.optChangeResResult == null) {
            views.btnAddRemoveWayBack.setVisibility(View.VISIBLE);
            // Label and icon follow iConnHandleBack, the same test the click handler uses to
            // choose between adding and removing.
            views.btnAddRemoveWayBack.setText(priceData.iConnHandleBack == 0 ? R.string.bp_basket_add_way_back : R.string.bp_basket_remove_way_back);
            views.btnAddRemoveWayBack.setCompoundDrawablesWithIntrinsicBounds(priceData.iConnHandleBack == 0 ? R.drawable.ic_add_white_24dp : R.drawable.ic_clear_white_24dp, 0, 0, 0);
        } else {
            views.btnAddRemoveWayBack.setVisibility(View.GONE);
        }

        // Counts the buttons drawn so far and gives the index of the next one. Buttons appear in
        // the order of the checks below, not in bit order.
        int addServiceBtnCount = 0;
        if(origBpState2.optChangeResResult == null) {
            if ((priceData.iAddedServices & 0x80) != 0) {
                // The serviceEnum argument equals the bit tested here (0x80 is 128).
                // addOrSetupBtnAddService uses it to look up the same bit in
                // iSelectedAddedServices.
                addOrSetupBtnAddService(addServiceBtnCount, 128, R.string.bp_catering_payed_short, R.drawable.ic_catering_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(BpCateringActivity.createIntent(v.getContext(), 1, this.priceData.getPassengersCount()), 526);
                });
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 0x100) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 256, R.string.bp_catering_berth_short, R.drawable.ic_catering_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(BpCateringActivity.createIntent(v.getContext(), 2, this.priceData.getPassengersCount()), 526);
                });
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 0x200) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 512, R.string.bp_catering_couchette_short, R.drawable.ic_catering_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(BpCateringActivity.createIntent(v.getContext(), 3, this.priceData.getPassengersCount()), 526);
                });
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 4) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 4, R.string.bp_bikes, R.drawable.ic_bike_white, v -> startActivityForResult(BpBikeActivity.createIntent(v.getContext()), 529));
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 2) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 2, R.string.bp_luggage, R.drawable.ic_luggage_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(BpLuggageActivity.createIntent(v.getContext(), this.priceData), 524);
                });
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 8) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 8, R.string.bp_dog, R.drawable.ic_dog_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(BpDogActivity.createIntent(v.getContext(), this.priceData), 525);
                });
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 0x20) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 32, R.string.bp_catering_short, R.drawable.ic_catering_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(BpCateringActivity.createIntent(v.getContext(), 0, this.priceData.getPassengersCount()), 526);
                });
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 0x40) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 64, R.string.bp_parking_short, R.drawable.ic_parking_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(BpParkingActivity.createIntent(v.getContext()), 530);
                });
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 0x1000) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 4096, R.string.bp_cd_bike_short, R.drawable.ic_bike_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(CdBikeParamActivity.createIntent(v.getContext(), true), 539);
                });
                addServiceBtnCount++;
            }
            if ((priceData.iAddedServices & 0x2000) != 0) {
                addOrSetupBtnAddService(addServiceBtnCount, 8192, R.string.bp_insurance_short, R.drawable.ic_insurance_white, v -> {
                    if (this.priceData != null)
                        startActivityForResult(BpInsuranceActivity.createIntent(v.getContext()), 540);
                });
                addServiceBtnCount++;
            }
        }
        // Drops buttons beyond the ones drawn. In change mode none are drawn, so the container
        // empties and the section hides.
        while(views.rootAddServices.getChildCount() > addServiceBtnCount) {
            views.rootAddServices.removeViewAt(views.rootAddServices.getChildCount() - 1);
        }
        if(views.rootAddServices.getChildCount() > 0) {
            views.txtAddedServicesTitle.setVisibility(View.VISIBLE);
            views.rootAddServices.setVisibility(View.VISIBLE);
        } else {
            views.txtAddedServicesTitle.setVisibility(View.GONE);
            views.rootAddServices.setVisibility(View.GONE);
        }

        if(origBpState2.optChangeResResult == null) {
            // When any row is removable, the rows that are not keep an invisible remove button
            // that still takes its space, and their right padding drops to 0. When no row is
            // removable, there is no button and the padding is box_padding_hor.
            boolean mustAddSeparator = false;
            for(IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow r : priceData.aoSelectedServices)
                if (r.bCanRemove) mustAddSeparator = true;
            for (int i = 0; i < priceData.aoSelectedServices.size(); i++) {
                while (views.rootServices.getChildCount() <= i) {
                    getLayoutInflater().inflate(R.layout.bp_basket_service, views.rootServices);
                }

                IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow row = priceData.aoSelectedServices.get(i);

                BpBasketServiceBinding vb = BpBasketServiceBinding.bind(views.rootServices.getChildAt(i));
                int iconId;
                // Picks the icon by service type. Unlisted types get resource 0, which leaves the
                // image empty.
                switch (row.iServiceType) {
                    case 1:
                    case 9:
                        iconId = R.drawable.ic_bike_white;
                        break;
                    case 2:
                        iconId = R.drawable.ic_luggage_white;
                        break;
                    case 3:
                        iconId = R.drawable.ic_dog_white;
                        break;
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        iconId = R.drawable.ic_catering_white;
                        break;
                    case 5:
                        iconId = R.drawable.ic_parking_white;
                        break;
                    case 10:
                        iconId = R.drawable.ic_insurance_white;
                        break;
                    default:
                        iconId = 0;
                        break;
                }
                vb.imgServiceIcon.setImageResource(iconId);

                // Inflates or removes inner rows until there are exactly as many as aoRows.
                while(vb.rootServiceInner.getChildCount() < row.aoRows.size()) {
                    getLayoutInflater().inflate(R.layout.bp_basket_service_inner, vb.rootServiceInner);
                }
                while(vb.rootServiceInner.getChildCount() > row.aoRows.size()) {
                    vb.rootServiceInner.removeViewAt(vb.rootServiceInner.getChildCount() - 1);
                }
                for (int innerInd = 0; innerInd < row.aoRows.size(); innerInd++) {
                    IpwsBuyProcess$IpwsPriceDataRow r = row.aoRows.get(innerInd);
                    BpBasketServiceInnerBinding vbInner = BpBasketServiceInnerBinding.bind(vb.rootServiceInner.getChildAt(innerInd));

                    // Same prefix rule as tickets: "2x Title" for a count of 2, no prefix for 1.
                    String summaryText = (r.iCount != 1 ? r.iCount + "x " : "") + r.sTitle;
                    if (!TextUtils.isEmpty(r.sText))
                        summaryText += "\n" + CustomHtml.getTextSizeTag(r.sText, getResources().getDimensionPixelSize(R.dimen.text_micro));
                    vbInner.txtTicketText.setText(CustomHtml.fromHtml(summaryText));

                    vbInner.txtTicketPrice.setText(r.iPriceHal < 0 ? "" : StringUtils.getPriceText(this, r.iPriceHal));
                }

                vb.rootServiceInner.setPadding(vb.rootServiceInner.getPaddingLeft(), vb.rootServiceInner.getPaddingTop(), mustAddSeparator ? 0 : getResources().getDimensionPixelOffset(R.dimen.box_padding_hor), vb.rootServiceInner.getPaddingBottom());

                if (row.bCanRemove) {
                    vb.btnServiceRemove.setVisibility(View.VISIBLE);
                    vb.btnServiceRemove.setOnClickListener(v -> {
                        if (this.priceData == null) return;
                        if (getTaskHandler().containsAnyTask()) return;
                        JSONObject json = new JSONObject();
                        // iServiceType tells the server which service to remove.
                        JSONUtils.put(json, "iServiceType", row.iServiceType);

                        // RemoveTckAdditionalService returns complete price data, parsed like the
                        // other basket requests.
                        IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(3, "RemoveTckAdditionalService", json) {
                            @Override
                            protected IpwsBuyProcess$IpwsCompletePriceData parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                                return new IpwsBuyProcess$IpwsCompletePriceData(json.getJSONObject("d"), (int)task.getProcessObj("IpwsParam.BUNDLE_LANG"));
                            }
                        };

                        getTaskHandler().executeTask(TASK_REMOVE_TCK_RESERVATIONS, param, null, false);
                        refreshContentVisibility();
                    });
                } else {
                    vb.btnServiceRemove.setVisibility(mustAddSeparator ? View.INVISIBLE : View.GONE);
                }
            }
        }
        // In change mode the loop above does not run, so this removes every service view and the
        // section is hidden.
        while(views.rootServices.getChildCount() > priceData.aoSelectedServices.size()) {
            views.rootServices.removeViewAt(views.rootServices.getChildCount() - 1);
        }
        views.rootServices.setVisibility(views.rootServices.getChildCount() > 0 ? View.VISIBLE : View.GONE);


        // Builds the promo button text: a bold title, a spacer made from a newline at about 4 sp,
        // then each offer's title and discount description, with a blank line between offers.
        if(priceData.aoPromoOffer.size() > 0) {
            StringBuilder sb = new StringBuilder(CustomHtml.getBoldTag(getString(R.string.bp_basket_vlak_plus_title)));
            sb.append("\n");
            sb.append(CustomHtml.getTextSizeTag("\n", Math.round(ViewUtils.getPixelsFromSp(this, 4))));

            for(int i = 0; i < priceData.aoPromoOffer.size(); i++) {
                IpwsBuyProcess$IpwsPriceDataOffer offer = priceData.aoPromoOffer.get(i);
                if(i > 0) sb.append("\n\n");
                sb.append(offer.sTitle);
                sb.append("\n");
                sb.append(offer.oPromo.sDiscountDesc);
            }

            views.btnVlakPlus.setVisibility(View.VISIBLE);
            views.btnVlakPlus.setText(CustomHtml.fromHtml(sb.toString()));
        } else {
            views.btnVlakPlus.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(priceData.sErrMessage)) {
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(priceData.sErrMessage);
        } else {
            txtError.setVisibility(View.GONE);
        }

        // The double-points badge shows only when points are positive and the bonus flag is set.
        views.txtBenefitsDoublePoints.setVisibility(priceData.iLoyaltyPoints <= 0 || !priceData.bHasLoyaltyBonusPoints ? View.GONE : View.VISIBLE);

        // With bit 0x10 of iFlags set, a non-negative price gives an enabled pay button. A
        // positive price replaces "^d^" in the label, and zero shows the free-of-charge text. A
        // negative price hides the button. Without the bit, a disabled button shows a price of
        // zero.
        if((priceData.iFlags & 0x10) != 0) {
            if (priceData.iPriceHal >= 0) {
                views.btnPay.setVisibility(View.VISIBLE);
                views.btnPay.setEnabled(true);
                StringBuilder sb = new StringBuilder();
                if (priceData.iPriceHal > 0) {
                    sb.append(getString(R.string.bp_basket_to_pay_x).replace("^d^", StringUtils.getPriceText(this, priceData.iPriceHal)));
                } else {
                    sb.append(getString(R.string.bp_basket_to_pick_free_of_charge));
                }

                if (priceData.bLoyaltyProgram && priceData.iLoyaltyPoints > 0) {
                    sb.append(CustomHtml.getHardSpaces2(3));

                    // The point badge pads the count with non-breaking spaces, so 120 points
                    // render as "  120b  " on an accent-coloured rounded background.
                    sb.append(CustomHtml.getBgRoundedRectTag("\u00a0\u00a0" + priceData.iLoyaltyPoints + "b\u00a0\u00a0", getResources().getDimensionPixelSize(R.dimen.text_xmicro), ContextCompat.getColor(this, R.color.accent), -1, false, 0, null, false));

                }

                views.btnPay.setText(CustomHtml.fromHtml(sb.toString()));
            } else {
                views.btnPay.setVisibility(View.GONE);
            }

        } else {
            views.btnPay.setVisibility(View.VISIBLE);
            views.btnPay.setEnabled(false);
            views.btnPay.setText(getString(R.string.bp_basket_to_pay_x).replace("^d^", StringUtils.getPriceText(this, 0)));
        }


    }

    /**
     * Sets up the added-service button at position ind, inflating buttons until that index exists.
     * A service already selected shows the more icon, a badge and a blue background; otherwise it
     * shows a plus on grey. The check reads the field, not the pending-request copy in
     * setupContent. For example, serviceEnum 4 with iSelectedAddedServices 6 gives 6 & 4 = 4, so
     * the service counts as selected.
     */
    private void addOrSetupBtnAddService(int ind, int serviceEnum, int labelId, int imgId, OnClickListener l) {
        boolean isInEshop = (priceData.iSelectedAddedServices & serviceEnum) != 0;

        while(views.rootAddServices.getChildCount() <= ind) {
            getLayoutInflater().inflate(R.layout.bp_basket_service_button, views.rootAddServices);
        }

        View v = views.rootAddServices.getChildAt(ind);

        ((TextView)v.findViewById(R.id.txt_caption)).setText(labelId);
        ((ImageView)v.findViewById(R.id.img_service)).setImageResource(imgId);
        ((ImageView)v.findViewById(R.id.img_action)).setImageResource(isInEshop ? R.drawable.ic_more_horiz_black_24dp : R.drawable.ic_plus);
        v.findViewById(R.id.txt_badge).setVisibility(isInEshop ? View.VISIBLE : View.GONE);
        View rootBtn = v.findViewById(R.id.root_button);
        rootBtn.setOnClickListener(l);
        // Content description reads "add", the service label, then the button suffix, for
        // accessibility services.
        rootBtn.setContentDescription(getString(R.string.add) + " " + getString(labelId) + ", " + getString(R.string.content_description_button));
        ViewUtils.setBackgroundResourceKeepPadding(rootBtn, isInEshop ? R.drawable.btn_blue : R.drawable.btn_grey_xdark);
    }


    /**
     * Builds the requested class from the radio buttons, business first, then class 1, otherwise
     * class 2. It then sends a SET request that keeps the old basket visible under the overlay.
     */
    private final RadioGroup.OnCheckedChangeListener onRgClassCheckedChange = (group, checkedId) -> {
        if(priceData == null) return;

        IpwsBuyProcess$IpwsPriceRequestClass selectedClass = views.rbClassBusiness.isChecked() ? new IpwsBuyProcess$IpwsPriceRequestClass(1, true) : views.rbClass1.isChecked() ? new IpwsBuyProcess$IpwsPriceRequestClass(1, false) : new IpwsBuyProcess$IpwsPriceRequestClass(2, false);
        executeSetTckSessionIfCan(priceData.createSetParamWtSelectedClass(selectedClass), false);
    };

    /**
     * Does nothing without a basket or while a task is running. The parser turns each element of
     * the "d" array into an offer and returns them as an immutable list.
     */
    private void executeGetTckPriceOffersIfCan(boolean forVlakPlus) {
        if(priceData == null) return;
        if(getTaskHandler().containsAnyTask()) return;
        IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(3, "GetTckPriceOffers", new JSONObject()) {
            @Override
            protected ImmutableList<IpwsBuyProcess$IpwsPriceDataOffer> parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                JSONArray jsonArr = JSONUtils.optJSONArraytNotNull(json, "d");
                ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataOffer> priceOffers = ImmutableList.builder();
                for(int i = 0; i < jsonArr.length(); i++)
                    priceOffers.add(new IpwsBuyProcess$IpwsPriceDataOffer(jsonArr.getJSONObject(i)));
                return priceOffers.build();
            }
        };

        // reuseData carries forVlakPlus to onTaskCompleted, which passes it on to the ticket-type
        // screen.
        Bundle reuseData = new Bundle();
        reuseData.putBoolean("forVlakPlus", forVlakPlus);

        getTaskHandler().executeTask(TASK_GET_TCK_PRICE_OFFERS, param, reuseData, false);
        refreshContentVisibility();
    }

    /**
     * Returns false without starting anything when a task is running. The age-result path relies
     * on that false to close the basket.
     */
    private boolean executeSetTckSessionIfCan(final IpwsBuyProcess$IpwsSetTckSessionParam setTckSessionParam, boolean hideContent) {
        if(getTaskHandler().containsAnyTask()) return false;

        getTaskHandler().executeTask(TASK_SET_TCK_SESSION, setTckSessionParam, null, false);
        // The hide marker is attached to the task the handler returns for the SET tag, and only if
        // it returns one.
        if(hideContent) {
            TaskInterfaces$ITask task = getTaskHandler().getTask(TASK_SET_TCK_SESSION);
            if(task != null) task.putProcessObj(PROCESS_OBJ_HIDE_CONTENT, PROCESS_OBJ_HIDE_CONTENT);
        }

        // Shows the loading overlay or the progress bar at once, depending on the marker just set.
        refreshContentVisibility();
        return true;
    }


    /**
     * Bit 0x80 of iFlags triggers the prompt. The flag is set right after showing it, before the
     * user answers, so later results and resumes do not show it again.
     */
    private void showDelayedTrainWarningIfNeeded() {
        if(priceData != null && (priceData.iFlags & 0x80) != 0) {
            if(!delayedTrainDialogShown) {
                PromptDialog.show(getFragmentManagerForDialogs(), null, DIALOG_DELAYED_TRAIN, DIALOG_DELAYED_TRAIN,
                        getString(R.string.bp_basket_delayed_train_warning_title), getString(R.string.bp_basket_delayed_train_warning),
                        true, true, true, null, getString(R.string.text_continue), getString(R.string.text_back), true);
                delayedTrainDialogShown = true;
            }
        }
    }


}
