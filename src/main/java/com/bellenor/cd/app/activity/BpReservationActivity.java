/*
 * Lets the user choose seat or berth reservations for each train of a purchase and then submits
 * them. A first server call ("GetTckPlaceReservations") returns the outbound and return trains.
 * setupGui turns them into BpReservationTrain views kept in the trains list, and until then a
 * loading view is shown. Every change to a train's selection starts a per-train
 * "TASK_TRY_RESERVE_<id>" task that prices it. The confirm button starts
 * "SetTckPlaceReservations", which waits through pendingSet while any pricing task is still
 * running. When the server returns no further prices to confirm, the returned price data becomes
 * the activity result and the activity finishes.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFSSelectedPlaces;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsFSTrain;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPlaceResInit;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSetPlaceResResult;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceRes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceResInitInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResPriceWithDesc;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.BpReservationTrain;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpReservationActivityBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpReservationActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {

    /**
     * Builds the launch intent. The immutable list is copied into an ArrayList so it can travel as
     * a parcelable list extra, which onCreate reads back under the same key.
     */
    public static Intent createIntent(Context context, boolean isResOnly, boolean mustReserve, ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> preselectedPlaces) {
        Intent intent = new Intent(context, BpReservationActivity.class);
        intent.putExtra("isResOnly", isResOnly);
        intent.putExtra("mustReserve", mustReserve);
        intent.putExtra("preselectedPlaces", new ArrayList<>(preselectedPlaces));
        return intent;
    }

    //////////////////////////////////////////
    // instance data
    //////////////////////////////////////////
    private BpReservationActivityBinding views;

    /**
     * Used as the context for error dialogs and toasts.
     */
    private GlobalContext gct;
    /**
     * Train views in display order: outbound trains first, then return trains. The view at index i
     * has id i + 1, set in addTrain, and that id is the suffix of its try-reserve task name.
     */
    private final ArrayList<BpReservationTrain> trains = new ArrayList<>();
    /**
     * Bit mask taken from the server result. Bit 1 enables the rbResCd option and bit 2 enables
     * the one-ticket option in setupGui.
     */
    private int resPossibilities = 0;
    private boolean isResOnly;
    private boolean mustReserve;
    /**
     * Set to true only by executeSetReservationsIfCan while pricing tasks are running.
     * executeTryReserve clears it, so any new edit cancels a waiting submit.
     */
    private boolean pendingSet; // nastaveni rezervaci ceka na dokonceni try-reserve tasku
    /**
     * Places chosen before this screen opened, applied to matching trains once the reservation
     * data arrives.
     */
    private ImmutableList<IpwsBuyProcess$IpwsFSSelectedPlaces> preselectedPlaces;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        views = BpReservationActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());
        gct = GlobalContext.get();

        isResOnly = getIntent().getBooleanExtra("isResOnly", false);
        mustReserve = getIntent().getBooleanExtra("mustReserve", false);
        // The list extra is read back with the key written by createIntent.
        preselectedPlaces = ImmutableList.copyOf(getIntent().<IpwsBuyProcess$IpwsFSSelectedPlaces>getParcelableArrayListExtra("preselectedPlaces"));

        // When a reservation is mandatory, the confirm button is restyled as a "continue" step.
        if (mustReserve) {
            views.btnAdd.setText(R.string.text_continue);
            ViewUtils.setBackgroundResourceKeepPadding(views.btnAdd, R.drawable.btn_green_wt_arrow);
        }

        views.rgResType.setOnCheckedChangeListener((group, checkedId) -> {
            // rychle bez kontroly zmenim vsem rezervacim typ
            final boolean oneTickedRes = checkedId == R.id.rb_res_one_ticket;
            views.editOneTicketResNum.setVisibility(oneTickedRes ? View.VISIBLE : View.GONE);
            for (BpReservationTrain t : trains) { // zmena one-ticket atributu a znovu overeni moznosti jest rezervace
                // Copies each train's request with the one-ticket flag. The typed ticket number
                // goes in only when the one-ticket option is selected; otherwise an empty string
                // is used.
                IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes = t.getTrainPlaceRes().cloneWithSjtTicketInfo(oneTickedRes, oneTickedRes ? views.editOneTicketResNum.getText().toString() : "");
                // A new try-reserve is started only when the train view accepts the new request,
                // that is, when setPlaceResBeforeTryReserve returns true.
                if (t.setPlaceResBeforeTryReserve(trainPlaceRes))
                    executeTryReserve(t, trainPlaceRes, false);
            }
        });
        views.editOneTicketResNum.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
            @Override public void afterTextChanged(Editable s) {
                // The change is applied only when the one-ticket option is selected and exactly 14
                // characters have been typed. Shorter or longer input leaves every train
                // unchanged.
                if (views.rbResOneTicket.isChecked() && s.length() == 14) {
                    String ticketId = s.toString();
                    for (BpReservationTrain t : trains) { // zmena one-ticket atributu a znovu overeni moznosti jest rezervace
                        IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes = t.getTrainPlaceRes().cloneWithSjtTicketInfo(true, ticketId);
                        if (t.setPlaceResBeforeTryReserve(trainPlaceRes))
                            executeTryReserve(t, trainPlaceRes, false);
                    }
                }
            }
        });

        // Uses the same submit path that the preselected-place flow and finished pricing tasks
        // use, so the pendingSet handling applies to the button as well.
        views.btnAdd.setOnClickListener(v -> executeSetReservationsIfCan());

        // Staying null makes setupGui show the loading view.
        IpwsBuyProcess$IpwsPlaceResInit resInit = null;
        if (savedInstanceState != null) {
            // A saved result exists only if the earlier instance had already shown train data (see
            // onSaveInstanceState). The bit mask is restored from it so setupGui enables the same
            // options.
            resInit = savedInstanceState.getParcelable("res");
            resPossibilities = resInit != null ? resInit.iResPossibilities : 0;
            pendingSet = savedInstanceState.getBoolean("pendingSet");
        }
        setupGui(resInit);
        // The fetch starts only when neither restored data nor a running task with this name
        // exists. This keeps a recreated activity from sending a second request.
        if (!getHasGetReservationsResult() && !getTaskHandler().containsTask("TASK_GET_RESERVATIONS")) {
            IpwsCommon$IpwsParamSessionSimple taskParam = new IpwsCommon$IpwsParamSessionSimple(0, "GetTckPlaceReservations", new JSONObject()) {
                @Override protected Object parseResultJson(IpwsCommon$IIpwsContext com, TaskInterfaces$ITask task, JSONObject srcJson) throws JSONException {
                    // The payload under "d" becomes the init result, which holds the outbound and
                    // return trains and the possibilities mask.
                    return new IpwsBuyProcess$IpwsPlaceResInit(JSONUtils.optJSONObjectNotNull(srcJson, "d"));
                }
            };
            getTaskHandler().executeTask("TASK_GET_RESERVATIONS", taskParam, null, false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every picker launched from onResTypeChanged uses request code 506 and returns a single
        // train request.
        if (requestCode == 506) {
            if (resultCode == RESULT_OK && data != null) {
                IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes = ActivityUtils.getResultParcelable(data);
                // najdu train
                for (BpReservationTrain t : trains) {
                    // The returned request is matched to its view by iTrainId. A result for a
                    // train no longer in the list is ignored.
                    if (t.getTrainId() == trainPlaceRes.iTrainId) {
                        if (t.setPlaceResBeforeTryReserve(trainPlaceRes))
                            executeTryReserve(t, trainPlaceRes, false);
                        break;
                    }
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toto zajisti, ze train, ktery jeste nema nastavenou cenu z try reserve, se znovu zkusi zarezervovat - napr. po otoceni
        for (BpReservationTrain t : trains) {
            // A negative iPriceHal marks a train without a known price.
            if (t.getTrainResPrice().iPriceHal < 0 && !getTaskHandler().containsTask("TASK_TRY_RESERVE_" + t.getTrainId()))
                executeTryReserve(t, t.getTrainPlaceRes(), false);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The trains are split back into outbound and return lists so that setupGui can rebuild
        // the same layout from the bundle.
        ImmutableList.Builder<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> tbuilder = ImmutableList.builder();
        ImmutableList.Builder<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> bbuilder = ImmutableList.builder();
        boolean back = false;
        for (BpReservationTrain t : trains) {
            (back ? bbuilder : tbuilder).add(t.createTrainPlaceResInitInfo());
            // The train that carries the flag stays in the outbound list, and every later train
            // goes to the return list. For example, trains A, B (flagged) and C give outbound [A,
            // B] and return [C]. This matches the flag that setupGui puts on the last outbound
            // train.
            if (t.getNextTrainIsJourneyBack())
                back = true;
        }

        IpwsBuyProcess$IpwsPlaceResInit resInit = new IpwsBuyProcess$IpwsPlaceResInit(tbuilder.build(), bbuilder.build(), resPossibilities);
        // Data is saved only once it has been shown. If the screen was still loading, the next
        // instance fetches again.
        if (getHasGetReservationsResult())
            outState.putParcelable("res", resInit);

        // Saved so that a submit waiting for pricing tasks still fires after the activity is
        // recreated.
        outState.putBoolean("pendingSet", pendingSet);
    }


    @Override
    public String getOptTrackScreenName() {
        return "EShopReservation";
    }

    @Override
    public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle extras) {
        if (taskName.equals("TASK_GET_RESERVATIONS")) {
            if (!result.isValidResult()) {
                getSimpleDialogs().showErrorMsg(gct, result, true);
            } else {
                // The result is cast to the type built by parseResultJson in onCreate.
                IpwsBuyProcess$IpwsPlaceResInit resInit = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsPlaceResInit>) result).getValue();
                resPossibilities = resInit.iResPossibilities;
                setupGui(resInit);
                // Preselected places are applied only on the first successful load, not on restore
                // from saved state.
                if (preselectedPlaces.size() > 0) {
                    Map<IpwsBuyProcess$IpwsFSTrain, IpwsBuyProcess$IpwsFSSelectedPlaces> preselPlaceMap = new HashMap<>();
                    for (IpwsBuyProcess$IpwsFSSelectedPlaces p : preselectedPlaces)
                        preselPlaceMap.put(p.oTrain, p);

                    for (BpReservationTrain t : trains) {
                        // Each train is looked up by a key made of its number and its from and to
                        // station keys. Trains without a match fall through to the flag check
                        // below.
                        IpwsBuyProcess$IpwsFSSelectedPlaces preselPlace = preselPlaceMap.get(new IpwsBuyProcess$IpwsFSTrain(t.getTrainResInfo().sNum1, t.getStationFromKey(), t.getStationToKey()));
                        IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes;
                        if (preselPlace != null) {
                            // A preselected coach and place numbers replace the train's current
                            // selection.
                            trainPlaceRes = t.getTrainPlaceRes().cloneWithSelectedSeats(preselPlace.sCoachId, preselPlace.aiPlaceNum, true);
                        } else if ((t.getTrainReservationFlags() & 1) != 0)
                            trainPlaceRes = t.getTrainPlaceRes().cloneWithNumPlaces(t.getMaxPassengersCount());
                        else
                            trainPlaceRes = null;

                        if (trainPlaceRes != null && t.setPlaceResBeforeTryReserve(trainPlaceRes))
                            executeTryReserve(t, trainPlaceRes, false);
                    }

                    // Attempts the submit right away. If any pricing task just started is still
                    // running, the submit waits through pendingSet and is retried as each one
                    // completes.
                    executeSetReservationsIfCan();
                }
            }
        } else if (taskName.startsWith("TASK_TRY_RESERVE_")) {
            // The train id is the suffix of the task name, so "TASK_TRY_RESERVE_3" gives 3.
            int trainId = Integer.parseInt(taskName.substring("TASK_TRY_RESERVE_".length()));

            for (BpReservationTrain t : trains) {
                if (t.getTrainId() == trainId) {
                    if (result.isValidResult()) {
                        // The price is paired with the request stored in the task extras, which is
                        // exactly what was priced, rather than with the view's current selection.
                        t.setResPriceConfirmed((IpwsBuyProcess$IpwsTrainPlaceRes) extras.getParcelable("res"),
                                ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsTrainResPriceWithDesc>) result).getValue());
                    } else {
                        TaskErrors$TaskError.showToast(gct, result.getError());
                    }
                    // Called on success and on failure, so the view can leave its pricing state
                    // either way.
                    t.onTryingToReserveChanged();
                    break;
                }
            }
            // Runs even when no train matched, so the total and the button reflect the finished
            // task.
            refreshTotalPriceAndConfirmEnabled();
            // The submit deferred by executeSetReservationsIfCan is retried here. It defers again
            // while other pricing tasks run.
            if (pendingSet)
                executeSetReservationsIfCan();
        } else if (taskName.equals("TASK_SET_RESERVATIONS")) {
            getSimpleDialogs().hideProgressDialog();

            if (!result.isValidResult()) {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            } else {
                IpwsBuyProcess$IpwsSetPlaceResResult resResult = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsSetPlaceResResult>) result).getValue();
                ArrayList<IpwsBuyProcess$IpwsTrainPlaceRes> resList = extras.getParcelableArrayList("resList");
                // With no prices to confirm, the submit is final: the returned price data becomes
                // the result and the activity closes.
                if (resResult.aoResPrice.size() <= 0) {
                    // zadne ceny rezervaci k potvrzeni - vracim rovnou data ceny
                    ActivityUtils.setResultParcelable(this, RESULT_OK, resResult.oPriceData);
                    finish();
                } else {
                    // Otherwise the activity stays open. Each returned price is attached to its
                    // train and to the request that was sent for that train, taken from the
                    // submitted list by train id. The view's current request is used only if that
                    // list has no entry for the id.
                    for (IpwsBuyProcess$IpwsTrainResPriceWithDesc resPriceDesc : resResult.aoResPrice) {
                        for (BpReservationTrain t : trains) {
                            if (resPriceDesc.iTrainId == t.getTrainId()) {
                                IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes = t.getTrainPlaceRes();
                                for (IpwsBuyProcess$IpwsTrainPlaceRes res : resList) {
                                    if (res.iTrainId == resPriceDesc.iTrainId) {
                                        trainPlaceRes = res;
                                        break;
                                    }
                                }

                                t.setResPriceConfirmed(trainPlaceRes, resPriceDesc);
                                t.onTryingToReserveChanged();
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }


    private boolean getHasGetReservationsResult() {
        // Scroll view visibility, set only by setupGui, acts as the flag that reservation data has
        // been received.
        return views.scrollView.getVisibility() == View.VISIBLE;
    }

    private void setupGui(IpwsBuyProcess$IpwsPlaceResInit initInfo) {
        // A null init shows only the loading view and leaves the trains untouched.
        if (initInfo == null) {
            views.loadingView.setVisibility(View.VISIBLE);
            views.scrollView.setVisibility(View.GONE);

        } else {
            views.loadingView.setVisibility(View.GONE);
            views.scrollView.setVisibility(View.VISIBLE);

            if (isResOnly) {
                views.rootResType.setVisibility(View.VISIBLE);
                // Each option is enabled only if its bit is set. When one bit is missing and the
                // other is present, the available option is checked. For example, a mask of 2
                // disables rbResCd and checks the one-ticket option.
                if ((resPossibilities & 1) != 0) {
                    views.rbResCd.setEnabled(true);
                } else {
                    views.rbResCd.setEnabled(false);
                    if ((resPossibilities & 2) != 0)
                        views.rbResOneTicket.setChecked(true);
                }
                if ((resPossibilities & 2) != 0) {
                    views.rbResOneTicket.setEnabled(true);
                } else {
                    views.rbResOneTicket.setEnabled(false);
                    if ((resPossibilities & 1) != 0)
                        views.rbResCd.setChecked(true);
                }
                // The ticket number field is visible only while the one-ticket option is checked.
                views.editOneTicketResNum.setVisibility(views.rbResOneTicket.isChecked() ? View.VISIBLE : View.GONE);
            } else {
                views.rootResType.setVisibility(View.GONE);
            }

            // Load up train data
            views.rootTrains.removeViews(0, views.rootTrains.indexOfChild(views.txtTotal));
            // Removes every train view placed before the total line and empties the list to match,
            // so setupGui can be called again without creating duplicates.
            trains.clear();
            // Only the last outbound train is flagged, and only when return trains exist.
            // onSaveInstanceState relies on this flag.
            for (int t = 0; t < initInfo.aoThere.size(); t++)
                addTrain(initInfo.aoThere.get(t), t + 1 == initInfo.aoThere.size() && initInfo.aoBack.size() > 0);

            for (int t = 0; t < initInfo.aoBack.size(); t++)
                addTrain(initInfo.aoBack.get(t), false);

            refreshTotalPriceAndConfirmEnabled();
        }
    }

    private void addTrain(final IpwsBuyProcess$IpwsTrainPlaceResInitInfo initInfo, final boolean nextTrainIsJourneyBack) {
        BpReservationTrain trainView = new BpReservationTrain(this, initInfo, nextTrainIsJourneyBack, new BpReservationTrain.OwnerCallbacks() {
            @Override
            public boolean isTryingToReserve(BpReservationTrain view) {
                // A train counts as being priced exactly while its named task exists in the task
                // handler.
                return getTaskHandler().containsTask("TASK_TRY_RESERVE_" + view.getTrainId());
            }

            @Override
            public void onReservationAttrsChangedListener(BpReservationTrain view) {
                // Attribute edits use the delayed variant, so the request waits 3000 ms before it
                // is sent.
                executeTryReserve(view, view.getTrainPlaceRes(), true);
            }

            @Override
            public void onResTypeChanged(BpReservationTrain view, int resType, final int autoSeatSelOption, boolean compartmentAllowed) {
                switch (resType) {
                    case 2:
                        // Types 2, 8, 16, 32, 64 and 128 each open a picker with request code 506,
                        // and the result returns through onActivityResult. An unlisted type
                        // throws.
                        startActivityForResult(BpSchemaActivity.createIntent(BpReservationActivity.this, view.getTrainResInfo(), view.getTrainPlaceRes()), 506);
                        break;
                    case 8:
                        startActivityForResult(BpReservationByPlaceNumActivity.createIntent(BpReservationActivity.this, view.createTrainPlaceResInitInfo(), false), 506);
                        break;
                    case 16:
                        startActivityForResult(BpReservationByPlaceNumActivity.createIntent(BpReservationActivity.this, view.createTrainPlaceResInitInfo(), true), 506);
                        break;
                    case 32:
                    case 64:
                    case 128:
                        startActivityForResult(BpBedActivity.createIntent(BpReservationActivity.this, view.createTrainPlaceResInitInfo(), resType), 506);
                        break;
                    case 1:
                        // For type 1, a compartment picker opens only when compartments are
                        // allowed and the auto-selection option is 0. Otherwise the auto-selection
                        // is applied in place and priced immediately.
                        if (compartmentAllowed && autoSeatSelOption == 0) {
                            startActivityForResult(BpCompartmentActivity.createIntent(BpReservationActivity.this, view.createTrainPlaceResInitInfo()), 506);
                        } else {
                            IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes = view.getTrainPlaceRes().cloneWithAutoSeatSelection(autoSeatSelOption);
                            if (view.setPlaceResBeforeTryReserve(trainPlaceRes))
                                executeTryReserve(view, trainPlaceRes, false);
                        }
                        break;
                    default:
                        throw new Exceptions$NotImplementedException();
                }
            }
        });
        // Ids start at 1 and follow the list order, so try-reserve task names stay unique for each
        // train.
        trainView.setId(trains.size() + 1);
        // The view is inserted before the total line, which therefore stays below all trains.
        views.rootTrains.addView(trainView, views.rootTrains.indexOfChild(views.txtTotal));
        trains.add(trainView);

        if (!TextUtils.isEmpty(trainView.getTrainPlaceRes().sSjtTicketId))
            trainView.post(() -> views.editOneTicketResNum.setText(trainView.getTrainPlaceRes().sSjtTicketId));
    }

    // Spocita celkovou cenu rezervaci (skryje ji, pokud neni znama) a povoli potvrzeni,
    // jen pokud ma kazdy vlak s rezervovanymi misty cenu nebo se ji prave zjistuje
    private void refreshTotalPriceAndConfirmEnabled() {
        int totalPriceHal = 0;
        boolean enableConfirm = true;
        for (BpReservationTrain t : trains) {
            // Trains requesting no places take no part in either the total or the button state.
            if (t.getTrainPlaceRes().iNumPlaces > 0) {
                int resCost = t.getTrainResPrice().iPriceHal;
                boolean isTryingToReserve = getTaskHandler().containsTask("TASK_TRY_RESERVE_" + t.getTrainId());
                // Confirmation stays allowed while a price is being fetched, but not when a price
                // is missing and no task is fetching it.
                if (resCost < 0 && !isTryingToReserve)
                    enableConfirm = false;
                // Once any counted train lacks a settled price, the total becomes -1 and stays
                // there. For example, prices 4000 and 2500 give 6500, but 4000 with a running task
                // gives -1 and hides the total.
                if (totalPriceHal >= 0 && resCost >= 0 && !isTryingToReserve)
                    totalPriceHal += resCost;
                else
                    totalPriceHal = -1;
            }
        }

        if (totalPriceHal < 0) {
            views.txtTotal.setVisibility(View.GONE);
        } else {
            views.txtTotal.setVisibility(View.VISIBLE);
            views.txtTotal.setText("+ " + StringUtils.getPriceText(this, totalPriceHal));
        }
        views.btnAdd.setEnabled(enableConfirm);
    }

    private void executeTryReserve(final BpReservationTrain view, final IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes, final boolean delay) {
        String taskName = "TASK_TRY_RESERVE_" + view.getTrainId();
        // Any earlier pricing task for this train is cancelled, so only the newest request's
        // result arrives.
        getTaskHandler().cancelTask(taskName);

        // A new edit cancels a submit that was waiting, because the earlier prices no longer
        // apply.
        pendingSet = false;
        // Requests for zero or fewer places start no task. Only the view and the total are
        // refreshed.
        if (trainPlaceRes.iNumPlaces > 0) {
            // Zrusim cekani ostatnich try-reserve tasku
            skipTryReserveDelays();
            try {
                IpwsCommon$IpwsParamSessionSimple tryReservePlaceTask = new IpwsCommon$IpwsParamSessionSimple(3, "TryTckReservePlace", new JSONObject()
                        .put("oRes", trainPlaceRes.createJSON()))
                {
                    @Override
                    protected int getDelayTime() {
                        // 3000 ms when called from an attribute change, otherwise no delay.
                        return delay ? 3000 : 0;
                    }

                    @Override
                    protected Object parseResultJson(IpwsCommon$IIpwsContext com, TaskInterfaces$ITask task, JSONObject srcJson) throws JSONException {
                        return new IpwsBuyProcess$IpwsTrainResPriceWithDesc(JSONUtils.optJSONObjectNotNull(srcJson, "d"));
                    }
                };

                Bundle extras = new Bundle();
                // The exact request is stored so onTaskCompleted can pair the returned price with
                // it.
                extras.putParcelable("res", trainPlaceRes);
                getTaskHandler().executeTask(taskName, tryReservePlaceTask, extras, false);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // Pro update view
        view.onTryingToReserveChanged();
        refreshTotalPriceAndConfirmEnabled();
    }

    private void executeSetReservationsIfCan() {
        // A second submit is not started while one is running.
        if (!getTaskHandler().containsTask("TASK_SET_RESERVATIONS")) {
            // Zrusim cekani try-reserve tasku
            skipTryReserveDelays();

            boolean isTryingToReserve = false;
            int totalPlaces = 0;
            boolean replace = false, isPriceInd = false;
            for (BpReservationTrain t : trains) {
                isTryingToReserve |= getTaskHandler().containsTask("TASK_TRY_RESERVE_" + t.getTrainId());
                if (t.getTrainPlaceRes().iNumPlaces > 0) {
                    totalPlaces += Math.max(0, t.getTrainPlaceRes().iNumPlaces);
                    // isPriceInd marks a counted train without a known price, and replace marks
                    // one whose price came back with errors.
                    isPriceInd |= t.getTrainResPrice().iPriceHal < 0;
                    replace |= t.getTrainResPrice().aoErrors.size() > 0;
                }
            }

            boolean showProgress;
            boolean newPendingSet = false;
            // Any running pricing task defers the submit, which is retried from onTaskCompleted as
            // those tasks finish.
            if (isTryingToReserve) {
                // nastaveni se zopakuje po dokonceni try-reserve
                showProgress = true;
                newPendingSet = true;
            } else if (mustReserve && totalPlaces == 0) {
                getSimpleDialogs().showErrorMsg(getString(R.string.bp_reservation_must_reserv));
                showProgress = false;
            } else if (!isPriceInd && (!pendingSet || !replace)) {
                try {
                    final JSONArray oRes = new JSONArray();
                    final ArrayList<IpwsBuyProcess$IpwsTrainPlaceRes> resList = new ArrayList<>();
                    // The requests for all trains are sent, including those with no places, in
                    // list order. The same list goes into the task extras for matching the
                    // returned prices.
                    for (int i = 0; i < trains.size(); i++) {
                        IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes = trains.get(i).getTrainPlaceRes();
                        oRes.put(i, trainPlaceRes.createJSON());
                        resList.add(trainPlaceRes);
                    }
                    IpwsCommon$IpwsParamSessionSimple reservationsTask = new IpwsCommon$IpwsParamSessionSimple(3, "SetTckPlaceReservations", new JSONObject().put("aoRes", oRes)) {
                        @Override
                        protected Object parseResultJson(IpwsCommon$IIpwsContext com, TaskInterfaces$ITask task, JSONObject srcJson) throws JSONException {
                            // The result parser also takes the task's language value.
                            return new IpwsBuyProcess$IpwsSetPlaceResResult(JSONUtils.optJSONObjectNotNull(srcJson, "d"), ((Integer) task.getProcessObj("IpwsParam.BUNDLE_LANG")).intValue());
                        }
                    };

                    Bundle extras = new Bundle();
                    extras.putParcelableArrayList("resList", resList);
                    getTaskHandler().executeTask("TASK_SET_RESERVATIONS", reservationsTask, extras, false);
                    showProgress = true;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                showProgress = false;
            }
            // The flag holds only while this call deferred the submit. Every other outcome clears
            // it.
            pendingSet = newPendingSet;

            if (showProgress)
                getSimpleDialogs().showProgressDialog(getString(R.string.loading), false);
            else
                getSimpleDialogs().hideProgressDialog();
        }
    }

    /**
     * Adds a skip count of 1 to the try-reserve task name of every train, whether or not that task
     * is running.
     */
    private void skipTryReserveDelays() {
        for (BpReservationTrain t : trains)
            getTaskHandler().addSkipCount("TASK_TRY_RESERVE_" + t.getTrainId(), 1);
    }
}
