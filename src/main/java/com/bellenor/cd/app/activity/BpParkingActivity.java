/*
 * Shows the parking voucher offer and lets the user add it by choosing a duration interval,
 * entering a car registration and accepting the terms. The offer is fetched with
 * "GetTckParkingVoucher" into voucher, which is saved across recreation. setupGui shows a loading
 * view until the offer exists, then fills the form. Changes to the duration, registration or terms
 * checkbox run validateForm to enable or disable the add button, and refreshFooter also updates
 * the price. Adding sends "SetTckParkingVoucher" with the chosen interval id and registration, and
 * the returned price data becomes the activity result before the screen finishes.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsParkingVoucher;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsSelectedParkingVoucher;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpParkingActivityBinding;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class BpParkingActivity extends BaseActivityWithActionBar implements TaskInterfaces$ITaskResultListener {

    private BpParkingActivityBinding views;
    private GlobalContext gct;
    /**
     * Offer loaded from the server. It is null until the fetch completes and is restored from the
     * saved bundle after recreation.
     */
    private IpwsBuyProcess$IpwsParkingVoucher voucher;

    public static Intent createIntent(Context context)  {
        return new Intent(context, BpParkingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        views = BpParkingActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        gct = GlobalContext.get();

        // Restoring the voucher here lets the fetch further down be skipped after recreation.
        if (savedInstanceState != null) {
            voucher = savedInstanceState.getParcelable("voucher");
        }

        // A different duration has a different price, so the footer and button are refreshed.
        views.pmbDuration.setOnPopupMenuSelectedIndChangedListener(selectedInd -> refreshFooter());

        views.editSpz.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
            @Override
            public void afterTextChanged(Editable s) {
                views.btnAdd.setEnabled(validateForm());
            }
        });

        views.checkboxEula.setMovementMethod(BetterLinkMovementMethod.getInstance());

        // Ticking or unticking the terms re-evaluates the button through refreshFooter.
        views.checkboxEula.setOnCheckedChangeListener((buttonView, isChecked) -> refreshFooter());

        views.btnAdd.setOnClickListener(v -> {
            // Re-validates at tap time and ignores taps while any task is running, so a second tap
            // during the request is ignored.
            if (validateForm() && !getTaskHandler().containsAnyTask()) {
                // The registration is trimmed the same way validateForm trims it, so the value
                // that was checked is the value sent.
                IpwsBuyProcess$IpwsSelectedParkingVoucher sel = new IpwsBuyProcess$IpwsSelectedParkingVoucher(voucher.aoInterval.get(views.pmbDuration.getSelectedInd()).sId, views.editSpz.getText().toString().trim());

                try {
                    JSONObject jsonParam = new JSONObject().put("oSelectedParkingVoucher", sel.createJSON());

                    IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsCompletePriceData> param = new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsCompletePriceData>(0, "SetTckParkingVoucher", jsonParam) {
                        @Override
                        protected IpwsBuyProcess$IpwsCompletePriceData parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject resultJson) throws JSONException {
                            // Parsing the price data needs the language stored in the task's
                            // process objects under this key.
                            int lang = (Integer)task.getProcessObj("IpwsParam.BUNDLE_LANG");
                            return new IpwsBuyProcess$IpwsCompletePriceData(JSONUtils.optJSONObjectNotNull(resultJson, "d"), lang);
                        }
                    };

                    // A progress dialog is shown only for the add request, because the initial
                    // fetch uses the loading view instead.
                    getSimpleDialogs().showProgressDialog(getResources().getString(R.string.loading), false);
                    getTaskHandler().executeTask("TASK_SET_PARKING_VOUCHER", param, null, false);
                } catch (JSONException ex) {
                    throw new Exceptions$NotImplementedException(ex);
                }
            }
        });

        // Fetches the offer only when none was restored and no task with this key is already
        // registered with the task handler.
        if (voucher == null && !getTaskHandler().containsTask("TASK_GET_PARKING_VOUCHER")) {
            JSONObject jsonParam = new JSONObject();

            IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsParkingVoucher> param = new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsParkingVoucher>(0, "GetTckParkingVoucher", jsonParam) {
                @Override
                protected IpwsBuyProcess$IpwsParkingVoucher parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject resultJson) throws JSONException {
                    return new IpwsBuyProcess$IpwsParkingVoucher(JSONUtils.optJSONObjectNotNull(resultJson, "d"));
                }
            };

            getTaskHandler().executeTask("TASK_GET_PARKING_VOUCHER", param, null, false);
        }

        // Runs here as well as after a successful fetch, so the screen immediately shows either
        // the loading view or the restored offer.
        setupGui();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("voucher", voucher);
    }

    @Override
    public String getOptTrackScreenName() {
        return "EShopParking";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskCompleted(String taskKey, TaskInterfaces$ITaskResult result, Bundle processObjs) {
        // A successful fetch stores the offer and rebuilds the form, and a failed one shows the
        // error.
        if (taskKey.equals("TASK_GET_PARKING_VOUCHER")) {
            if (result.isValidResult()) {
                voucher = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsParkingVoucher>)result).getValue();
                setupGui();
            }
            else {
                getSimpleDialogs().showErrorMsg(gct, result, true);
            }
        }
        else if (taskKey.equals("TASK_SET_PARKING_VOUCHER")) {
            // Hidden for both outcomes of the add request, matching the dialog shown when it
            // started.
            getSimpleDialogs().hideProgressDialog();

            if (result.isValidResult()) {
                ActivityUtils.setResultParcelable(this, RESULT_OK, ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsCompletePriceData>)result).getValue());
                finish();
            }
            else {
                getSimpleDialogs().showErrorMsg(gct, result, false);
            }
        }
        else {
            // Any other task key throws.
            throw new Exceptions$NotImplementedException();
        }
    }

    private void setupGui() {
        if (voucher == null) {
            views.loadingView.setVisibility(View.VISIBLE);
            views.scrollView.setVisibility(View.GONE);
        }
        else {
            views.loadingView.setVisibility(View.GONE);
            views.scrollView.setVisibility(View.VISIBLE);

            views.txtStation.setText(voucher.sStationName);
            // The terms text is an HTML string resource whose ^d^ placeholder is replaced by the
            // agreement URL before rendering. The movement method set in onCreate makes that link
            // clickable.
            views.checkboxEula.setText(CustomHtml.fromHtml(getString(R.string.bp_parking_eula).replace("^d^", voucher.sAgreementUrl)));

            // Starts from the interval the offer marks as selected, and falls back to the first
            // one when none is marked (-1 with three intervals becomes 0). With an empty list the
            // index stays negative, which keeps the price at "---" and the add button disabled.
            int selectedIntervalInd = voucher.getSelectedIntervalInd();
            if (selectedIntervalInd < 0 && voucher.aoInterval.size() > 0) {
                selectedIntervalInd = 0;
            }
            views.pmbDuration.setPopupMenuButtonAdapter(selectedIntervalInd, new PopupMenuButton.IPopupMenuButtonAdapter() {
                @Override
                public int getItemsCount() {
                    return voucher.aoInterval.size();
                }

                @Override
                public CharSequence getItemText(int ind) {
                    // Each entry shows the interval name followed by the validity start, with ^d^
                    // in the resource replaced by sValidFrom. A negative index yields an empty
                    // label.
                    return ind < 0 ? "" : voucher.aoInterval.get(ind).sName + " " + getString(R.string.bp_parking_from).replace("^d^", voucher.sValidFrom);
                }
            });

            // Prefills the registration from an earlier selection, and setting the text fires the
            // watcher, which re-validates.
            if (voucher.oSelected != null) {
                views.editSpz.setText(voucher.oSelected.sCarRegistration);
            }

            refreshFooter();
        }
    }

    private void refreshFooter() {
        int selectedInd = views.pmbDuration.getSelectedInd();

        // Shows "---" when there is no selection or offer. Otherwise it shows "+ " followed by the
        // chosen interval's price formatted from iPriceHal.
        views.txtPrice.setText(selectedInd < 0 || voucher == null ? "---" : "+ " + StringUtils.getPriceText(this, voucher.aoInterval.get(selectedInd).iPriceHal));
        views.btnAdd.setEnabled(validateForm());
    }

    private boolean validateForm() {
        String spz = views.editSpz.getText().toString().trim();

        // The form needs a selected duration, a registration that is not blank after trimming, and
        // the terms ticked.
        if (views.pmbDuration.getSelectedInd() < 0 || spz.length() == 0 || !views.checkboxEula.isChecked()) return false;
        // Also rejects a choice identical to the selection already stored on the offer (same
        // interval id and same registration), so the button stays disabled until one of them
        // changes.
        if (voucher.oSelected != null && EqualsUtils.equalsCheckNull(voucher.oSelected.sIntervalId, voucher.aoInterval.get(views.pmbDuration.getSelectedInd()).sId) && EqualsUtils.equalsCheckNull(voucher.oSelected.sCarRegistration, spz)) return false;

        // Only letters and digits are allowed, so "1AB2345" passes while "1AB 2345" and "1AB-2345"
        // fail. Character.isLetterOrDigit also accepts non-ASCII letters and digits.
        for (int i = 0; i < spz.length(); i++) {
            char curChar = spz.charAt(i);
            if (!Character.isLetterOrDigit(curChar)) return false;
        }

        return true;
    }

}
