/*
 * Shows the catering on offer for each train of a journey, as fetched from the IPWS server, and
 * sends the user's choices back. onCreate starts a GetTckCatering task unless the ViewModel
 * already holds an offer or the task is running; onTaskCompleted stores the offer in Model and
 * rebuilds one BpCateringTrain view per train through setupGui. The Add button gathers the
 * selection from those views and sends SetTckCatering. A reply with price data closes the screen
 * with RESULT_OK, while a reply with a new offer rebuilds the list and keeps the choices. Each
 * train view reports changes back here so the total and the button state stay current.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCatering;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSelectedCatering;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSelectedCateringTrain;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSetCateringResult;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainCatering;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.BpCateringTrain;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BpCateringActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener, BpCateringTrain.OnTrainSelectedCateringChangedListener {
    /**
     * Read from the intent extra. Only values 0 to 3 are accepted, and any other value throws in
     * onCreate. With 0 the total price is hidden and the max-products snackbar never appears.
     */
    private int cateringType;
    /**
     * Compared against a train's iMaxProductsCount in onMaxProductsCountReached to decide whether
     * to warn.
     */
    private int passengersCount;

    private GlobalContext gct;

    private View loadingView;
    private View scrollView;
    private ViewGroup rootTrains;
    private TextView txtError;
    private View dividerTotal;
    private TextView txtTotal;
    private View btnAdd;

    /**
     * Train views currently on screen, in the same order as the model's aoTrain. setupGui clears
     * and refills it; the price total, the Add button state and the captured selection are all
     * read from it.
     */
    private final ArrayList<BpCateringTrain> trains = new ArrayList<>();

    /**
     * The extra keys must match those read in onCreate. A missing extra reads back as 0, which
     * gives the basic catering title.
     */
    public static Intent createIntent(Context cont, int cateringType, int passengersCount) {
        return new Intent(cont, BpCateringActivity.class)
                .putExtra("cateringType", cateringType)
                .putExtra("passengersCount", passengersCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bp_catering_activity);

        // Promenne
        loadingView = findViewById(R.id.loading_view);
        scrollView = findViewById(R.id.scroll_view);
        rootTrains = findViewById(R.id.root_trains);
        txtError = findViewById(R.id.txt_error);
        dividerTotal = findViewById(R.id.divider_total);
        txtTotal = findViewById(R.id.txt_total);
        btnAdd = findViewById(R.id.btn_add);

        gct = GlobalContext.get();

        cateringType = getIntent().getIntExtra("cateringType", 0);
        passengersCount = getIntent().getIntExtra("passengersCount", 0);

        if (cateringType == 0)
            setTitle(R.string.bp_catering_title);
        else if (cateringType == 1)
            setTitle(R.string.bp_catering_payed);
        else if (cateringType == 2)
            setTitle(R.string.bp_catering_berth);
        else if (cateringType == 3)
            setTitle(R.string.bp_catering_couchette);
        else
            throw new Exceptions$NotImplementedException();

        // Clicks are ignored while a set task is still pending, so a double tap sends one request.
        // Nothing is sent when captureSelectedCateringIfCan returns null, which happens when there
        // is no offer yet or no train is enabled.
        btnAdd.setOnClickListener(view -> {
            if (!getTaskHandler().containsTask(TASK_SET_CATERING)) {
                IpwsBuyProcess$IpwsSelectedCatering sc = captureSelectedCateringIfCan();
                if (sc != null) {
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("oSelectedCatering", sc.createJSON());

                        // The anonymous subclass parses the "d" object of the reply into a
                        // set-catering result and passes along the language stored on the task.
                        IpwsCommon$IpwsParamSessionSimple ipwsParam = new IpwsCommon$IpwsParamSessionSimple(3, "SetTckCatering", jo) {
                            @Override
                            protected IpwsBuyProcess$IpwsSetCateringResult parseResultJson(IpwsCommon$IIpwsContext ipwsCont, TaskInterfaces$ITask task, JSONObject jo) throws JSONException {
                                return new IpwsBuyProcess$IpwsSetCateringResult(JSONUtils.optJSONObjectNotNull(jo, "d"), (Integer) task.getProcessObj("IpwsParam.BUNDLE_LANG"));
                            }
                        };

                        // The sent selection travels with the task so that onTaskCompleted can
                        // rebuild the list with the same choices if the server answers with a new
                        // offer instead of a price.
                        Bundle passBundle = new Bundle();
                        passBundle.putParcelable("selectedCatering", sc);

                        // The progress dialog is not cancelable and is hidden in onTaskCompleted
                        // for TASK_SET_CATERING.
                        getSimpleDialogs().showProgressDialog(getResources().getText(R.string.loading), false);
                        getTaskHandler().executeTask(TASK_SET_CATERING, ipwsParam, passBundle, false);
                    } catch (JSONException e) {
                        // JSON building errors are rethrown unchecked, so the click handler needs
                        // no checked exception.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        
        // Setup model a volani na serveru
        IpwsBuyProcess$IpwsSelectedCatering selectedCatering = null;
        // Restores the selection that onSaveInstanceState stored, which may itself be null.
        if (savedInstanceState != null)
            selectedCatering = savedInstanceState.getParcelable("selectedCatering");

        // The model outlives the activity across recreation, so the offer is fetched only when
        // none is cached and no fetch is already running. This prevents a duplicate request after
        // rotation.
        if (getModel().catering == null && !getTaskHandler().containsTask(TASK_GET_CATERING)) {
            JSONObject jo = JSONUtils.put(new JSONObject(), "iCateringType", cateringType);
            IpwsCommon$IpwsParamSessionSimple ipwsParam = new IpwsCommon$IpwsParamSessionSimple(0, "GetTckCatering", jo) {
                @Override
                protected IpwsBuyProcess$IpwsCatering parseResultJson(IpwsCommon$IIpwsContext ipwsCont, TaskInterfaces$ITask task, JSONObject jo) throws JSONException {
                    return new IpwsBuyProcess$IpwsCatering(JSONUtils.optJSONObjectNotNull(jo, "d"));
                }
            };

            Bundle passBundle = new Bundle();
            // The restored selection, possibly null, is applied only once the offer arrives in
            // onTaskCompleted.
            passBundle.putParcelable("selectedCatering", selectedCatering);

            getTaskHandler().executeTask(TASK_GET_CATERING, ipwsParam, passBundle, false);
        }

        // Runs even before any data exists. With no offer it only shows the loading view; with a
        // cached offer it builds the list at once.
        setupGui(selectedCatering);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves null when nothing can be captured, so a later restore yields null as well.
        outState.putParcelable("selectedCatering", captureSelectedCateringIfCan());
    }

    @Override
    public String getOptTrackScreenName() {
        return "EShopCatering";
    }




    @Override
    public Model getModel() {
        return (Model) super.getModel();
    }



    @Override
    public Model loadModel() {
        // The ViewModel is scoped to this activity, so the cached catering survives configuration
        // changes.
        return (Model) ViewModelProviders.of(this).get(Model.class).attach(this);
    }

    //-----------------------------------------------------------------
    // region Tasky a inicializace komponent v aktivite
    //-----------------------------------------------------------------

    private final static String TASK_GET_CATERING = "TASK_GET_CATERING";
    private final static String TASK_SET_CATERING = "TASK_SET_CATERING";


    @Override
    public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult result, Bundle passBundle) {
        // Results are dispatched by task name, and an unknown name throws.
        if (taskName.equals(TASK_GET_CATERING)) {
            if (result.isValidResult()) {
                getModel().catering = (IpwsBuyProcess$IpwsCatering) ((IpwsCommon$IpwsResult) result).getValue();

                IpwsBuyProcess$IpwsSelectedCatering selectedCatering = passBundle.getParcelable("selectedCatering");

                setupGui(selectedCatering);
            }
            else {
                getSimpleDialogs().showErrorMsg(gct, result, true);
            }
        }
        else if (taskName.equals(TASK_SET_CATERING)) {
            // Hidden before the validity check so the dialog closes on both success and failure.
            getSimpleDialogs().hideProgressDialog();
            if (result.isValidResult()) {
                IpwsBuyProcess$IpwsSetCateringResult r = (IpwsBuyProcess$IpwsSetCateringResult) ((IpwsCommon$IpwsResult) result).getValue();
                // Price data takes precedence over a new offer. If both are null, nothing happens
                // and the screen stays as it is.
                if (r.oPriceData != null) {
                    ActivityUtils.setResultParcelable(this, Activity.RESULT_OK, r.oPriceData);
                    finish();
                }
                else if (r.oCatering != null) {
                    getModel().catering = r.oCatering;

                    IpwsBuyProcess$IpwsSelectedCatering selectedCatering = passBundle.getParcelable("selectedCatering");

                    setupGui(selectedCatering);
                }
            }
            else {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            }
        }
        else
            throw new Exceptions$NotImplementedException();
    }

    // endregion


    //-----------------------------------------------------------------
    // region Ostatni metody
    //-----------------------------------------------------------------

    @Override
    public void onTrainSelectedCateringChanged(BpCateringTrain train) {
        refreshTotalPrice();
        refreshBtnAddEnabled();
    }

    @Override
    public void onMaxProductsCountReached(BpCateringTrain train) {
        // Warns only for paid catering types and only when the train's limit is below the
        // passenger count. For example, a limit of 2 with 3 passengers shows the snackbar, but a
        // limit of 4 with 3 passengers does not.
        if (cateringType != 0 && train.getTrainCatering().iMaxProductsCount < passengersCount) {
            try {
                // Any exception thrown while building or showing the snackbar is swallowed.
                Snackbar.make(scrollView, R.string.bp_catering_max_products_reached, Snackbar.LENGTH_SHORT)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.delay_true))
                        .setTextColor(ContextCompat.getColor(this, android.R.color.white))
                        .show();
            }
            catch (Exception e) {
                // Ignored
            }
        }
    }

    private void setupGui(IpwsBuyProcess$IpwsSelectedCatering selectedCatering) {
        if (getModel().catering == null) {
            loadingView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        trains.clear();
        // Removes every child placed before txtError, meaning the train views and dividers from a
        // previous build, and keeps txtError and anything after it. Later inserts also use
        // txtError's index, so the new views stack above it in loop order.
        rootTrains.removeViews(0, rootTrains.indexOfChild(txtError));

        // Maps a train description to its previously chosen products. The lookup below relies on
        // oTrainDesc matching the saved oTrain as a map key; a train with no entry receives null.
        HashMap locationProductsSelectedMap = new HashMap<>();
        if (selectedCatering != null) {
            for (IpwsBuyProcess$IpwsSelectedCateringTrain train : selectedCatering.aoTrain)
                locationProductsSelectedMap.put(train.oTrain, train.aoProducts);
        }

        boolean alreadyAdded = false;
        for (int i = 0; i < getModel().catering.aoTrain.size(); i++) {
            final IpwsBuyProcess$IpwsTrainCatering trainCatering = getModel().catering.aoTrain.get(i);

            BpCateringTrain cateringTrain = (BpCateringTrain) getLayoutInflater().inflate(R.layout.bp_catering_train, rootTrains, false);
            cateringTrain.setup(cateringType, trainCatering, (ImmutableList) locationProductsSelectedMap.get(trainCatering.oTrainDesc));
            cateringTrain.setOnTrainSelectedCateringChangedListener(this);
            trains.add(cateringTrain);

            // Every train except the first is preceded by a divider.
            if (i > 0) {
                View divider = getLayoutInflater().inflate(R.layout.bp_catering_divider_way_back, rootTrains, false);
                rootTrains.addView(divider, rootTrains.indexOfChild(txtError));

                // Only the first return-direction train shows the way-back label. For trains [out,
                // out, back, back], the dividers at indexes 1 and 3 hide it and the divider at
                // index 2 shows it. A return train at index 0 gets no label because it has no
                // divider.
                if (!alreadyAdded && trainCatering.oTrainDesc.bBack) {
                    divider.findViewById(R.id.txt_way_back).setVisibility(View.VISIBLE);

                    alreadyAdded = true;
                }
                else {
                    divider.findViewById(R.id.txt_way_back).setVisibility(View.GONE);
                }
            }

            rootTrains.addView(cateringTrain, rootTrains.indexOfChild(txtError));
        }

        if (!TextUtils.isEmpty(getModel().catering.sErrMessage)) {
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(getModel().catering.sErrMessage);
        }
        else {
            txtError.setVisibility(View.GONE);
        }

        refreshTotalPrice();
        refreshBtnAddEnabled();
    }

    /**
     * The button is enabled when at least one train differs from its default, and disabled when
     * the list is empty.
     */
    private void refreshBtnAddEnabled() {
        boolean enabled = false;

        for (BpCateringTrain train : trains) {
            if (train.isDifferentFromDefault()) {
                enabled = true;
                break;
            }
        }

        btnAdd.setEnabled(enabled);
    }

    /**
     * Type 0 shows no total. The other types add up getPriceHal from every train and format the
     * sum with StringUtils.getPriceText.
     */
    private void refreshTotalPrice() {
        if (cateringType == 0) {
            dividerTotal.setVisibility(View.GONE);
            txtTotal.setVisibility(View.GONE);
            return;
        }
        else {
            dividerTotal.setVisibility(View.VISIBLE);
            txtTotal.setVisibility(View.VISIBLE);
        }

        int totalHal = 0;
        for (BpCateringTrain train : trains)
            totalHal += train.getPriceHal();

        txtTotal.setText(StringUtils.getPriceText(this, totalHal));
    }

    /**
     * Returns null when no offer is loaded or no train is enabled. Disabled trains are left out,
     * and the result wraps an immutable list tagged with the current cateringType.
     */
    private IpwsBuyProcess$IpwsSelectedCatering captureSelectedCateringIfCan() {
        if (getModel().catering != null) {
            ImmutableList.Builder<IpwsBuyProcess$IpwsSelectedCateringTrain> builder = null;

            for (BpCateringTrain train : trains) {
                if (train.getTrainCatering().bEnabled) {
                    if (builder == null)
                        builder = ImmutableList.builder();

                    builder.add(new IpwsBuyProcess$IpwsSelectedCateringTrain(train.getTrainCatering().oTrainDesc, train.generateSelectedCateringProducts(), train.getSelectedDeliveryTime()));
                }
            }

            if (builder != null)
                return new IpwsBuyProcess$IpwsSelectedCatering(cateringType, builder.build());
        }

        return null;
    }

    // endregion


    //-----------------------------------------------------------------
    // region Model a Viewmodel
    //-----------------------------------------------------------------

    public static class Model extends BaseViewModel {
        /**
         * Null until GetTckCatering succeeds. It is replaced when a SetTckCatering reply carries a
         * new oCatering.
         */
        IpwsBuyProcess$IpwsCatering catering;
    }

    // endregion


}
