/*
 * Activates a VlakPlus ticket by combining a scanned or supplied QR code with the device's current
 * location and sending both to the server. startActivation gets the QR text (from the scanner or
 * the caller), continueWithQrCode makes sure fine-location permission is granted, and
 * executeGetLocationForVlakPlus starts a location task. onGetLocationEvent builds the
 * "ActivateVlakPlus" request once a usable position is found, and onTaskCompleted stores the
 * returned ticket history and opens MainActivity. The QR code and the pending-permission flag are
 * kept in fields and in the saved instance state because the later steps run in separate callbacks
 * and may run after the fragment is recreated.
 */
package com.bellenor.cd.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketsHistory;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.activity.QRCodeScanActivity;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.PermissionDeniedDialog;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseRetainFragment;
import com.bellenor.liban.location.LocPointEx;
import com.bellenor.liban.location.LocationHandler;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VlakPlusActivationFragment extends BaseRetainFragment implements TaskInterfaces$ITaskResultListener, LocationHandler.LocationHandlerListener
{
    private static final String TAG = VlakPlusActivationFragment.class.getSimpleName();

    public static String FRAGMENT_TAG = VlakPlusActivationFragment.class.getName();

    /**
     * Helpers and state set up in onCreate and used by every step of the flow.
     */
    private GlobalContext gct;
    private SimpleDialogs simpleDialogs;
    private TaskHandler taskHandler;
    private LocationHandler locationHandler;
    /**
     * True while a location permission request is outstanding, so continueWithQrCode does not
     * start a second request; the permission receiver clears it.
     */
    private boolean gettingPermission;
    /**
     * The ticket being activated, read from the "ticket" argument set by newInstance; its
     * sTransCode, sEmail and sAzakID go into the request.
     */
    private IpwsTickets$IpwsTicketRecord ticket;

    /**
     * QR text kept between continueWithQrCode and onGetLocationEvent, which reads it when it
     * builds the request.
     */
    private String vlakPlusQrCode;

    /**
     * Handles permission results for this fragment; it is registered only between onStart and
     * onStop.
     */
    private final BaseActivity.OnRequestPermissionsResultReceiver onRequestPermissionsResultReceiver = new BaseActivity.OnRequestPermissionsResultReceiver() {
        @Override
        public void onRequestPermissionsResultReceived(Context context, int requestCode, String[] permissions, int[] grantResults) {
            gettingPermission = false;

            switch (requestCode) {
                // Request code 100 is the one passed to requestPermissions in continueWithQrCode;
                // a grant resumes the flow by fetching the location.
                case 100: {
                    if (!ContextUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getText(R.string.permission_denied_access_fine_loc), false);
                    } else {
                        executeGetLocationForVlakPlus();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Stores the ticket under "ticket"; onCreate reads it with getArguments() without a null
     * check, so instances must be created here.
     */
    public static VlakPlusActivationFragment newInstance(IpwsTickets$IpwsTicketRecord oTicket)
    {
        VlakPlusActivationFragment frag = new VlakPlusActivationFragment();
        Bundle args = new Bundle();
        args.putParcelable("ticket", oTicket);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        gct = GlobalContext.get();
        // Dialogs, task handler and location handler come from the view model rather than being
        // created here.
        BaseViewModel viewModel = BaseViewModel.loadFor(this);
        simpleDialogs = viewModel.getSimpleDialogs();
        taskHandler = viewModel.getTaskHandler();
        locationHandler = viewModel.getLocationHandler();
        ticket = getArguments().getParcelable("ticket");
        // Restores the flag and QR code so a flow interrupted by recreation (for example by the
        // permission dialog) can continue.
        if (savedInstanceState != null)
        {
            gettingPermission = savedInstanceState.getBoolean("gettingPermission");
            vlakPlusQrCode = savedInstanceState.getString("vlakPlusQrCode");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Request code 534 matches the scanner launch in startActivation; a cancelled scan is
            // ignored and nothing else happens.
            case 534:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    QRCodeScanActivity.QRCodeScanActivityResult result = ActivityUtils.getResultParcelable(data);
                    continueWithQrCode(result.qrCodeContent);
                }
                break;
            }
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onRequestPermissionsResultReceiver.register(getContext());
    }


    @Override
    public void onStop() {
        super.onStop();
        onRequestPermissionsResultReceiver.unregister(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("gettingPermission", gettingPermission);
        outState.putString("vlakPlusQrCode", vlakPlusQrCode);
    }

    /**
     * If fragments cannot be committed yet, the call is queued and retried with the same argument.
     * When a task is already in the task handler, the call does nothing. An empty or null
     * vlakPlusTicket opens the QR scanner; otherwise the text is used directly as the QR code.
     */
    public void startActivation(@Nullable String vlakPlusTicket)
    {
        if (!isReadyToCommitFragments())
        {
            addPendingTask(() ->
            {
                startActivation(vlakPlusTicket);
            });
            return;
        }

        if (!taskHandler.containsAnyTask())
        {
            if (TextUtils.isEmpty(vlakPlusTicket))
            {
                startActivityForResult(QRCodeScanActivity.createIntent(getContext(),
                        getString(R.string.bp_vlak_plus_ticket_activation),
                        getString(R.string.bp_vlak_plus_ticket_activation_toast),
                        "VlakPlusQrScanner"), 534);
            } else
            {
                continueWithQrCode(vlakPlusTicket);
            }
        }
    }

    /**
     * Does nothing while a permission request is pending. Otherwise it stores the QR code first,
     * so the code is available whether the location fetch starts now or after the permission
     * result arrives.
     */
    private void continueWithQrCode(String qrCode)
    {
        if (!gettingPermission) {
            this.vlakPlusQrCode = qrCode;
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!gettingPermission) {
                    gettingPermission = true;
                    // Coarse location is requested with fine location, but the receiver only
                    // checks fine location.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                }
            } else {
                executeGetLocationForVlakPlus();
            }
        }
    }

    private void executeGetLocationForVlakPlus()
    {
        // Cancels the task under the same id before starting a new one, so a repeated activation
        // does not leave an earlier location task running.
        locationHandler.cancelLocationTask("LOCATION_TASK_VLAK_PLUS");
        simpleDialogs.showProgressDialog(getString(R.string.getting_loc_progress), false);
        locationHandler.runGetLocation(getContext(), "LOCATION_TASK_VLAK_PLUS", null, 3, 20*1000, 1000000000, 1e6f, 30, 0, false, true);
    }

    /**
     * Only the "LOCATION_TASK_VLAK_PLUS" id is handled, and any other id throws. It returns 0
     * after the flow ends here, either with an error message or by starting the activation task,
     * and 2 while it keeps waiting for a better position.
     */
    @Override
    public int onGetLocationEvent(LocationHandler.ILocationTask locatoinTask, int event)
    {
        switch (locatoinTask.getId())
        {
            case "LOCATION_TASK_VLAK_PLUS":
            {
                // For event 1, provider states 1 and 2 end the flow with the provider-disabled or
                // out-of-service message. Other states fall through to the position check.
                if (event == 1)
                {
                    int providerState = locatoinTask.getProviderState();
                    if (providerState == 1) {
                        simpleDialogs.hideProgressDialog();
                        simpleDialogs.showErrorMsg(getString(R.string.getting_loc_provider_disabled));
                        return 0;

                    } else if (providerState == 2) {
                        simpleDialogs.hideProgressDialog();
                        simpleDialogs.showErrorMsg(getString(R.string.getting_loc_provider_out_of_service));
                        return 0;
                    }
                }

                LocPointEx currentBestLocation = locatoinTask.getCurrentBestLocPointEx();
                // event 2 means the location request timed out
                if (LocationHandler.isAcceptableLocPointEx(currentBestLocation, 30 * 1000, 200f)
                        || (event == 2 && currentBestLocation.isValid()))
                {
                    LogUtils.d(TAG, "onGetLocationEvent: found target position - finishing: " + currentBestLocation.toString());
                    simpleDialogs.hideProgressDialog();
                    try
                    {
                        // The latitude is sent as dCoorX and the longitude as dCoorY, together
                        // with the synchronize parameters from the tickets database.
                        IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(0, "ActivateVlakPlus",
                                new JSONObject()
                                    .put("oSynchronizeParam", gct.getTicketsDb().createSynchronizeTicketsParam().createJSON())
                                    .put("sTransCode", ticket.sTransCode)
                                    .put("sEmail", ticket.sEmail)
                                    .put("sAzakID", ticket.sAzakID)
                                    .put("sQrData", vlakPlusQrCode)
                                    .put("dCoorX", currentBestLocation.getLocPoint().getLatitude())
                                    .put("dCoorY", currentBestLocation.getLocPoint().getLongitude())
                        ) {
                            @Override
                            protected IpwsTickets$IpwsTicketsHistory parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                                // The response body is read from its "d" object into an
                                // IpwsTicketsHistory, which onTaskCompleted takes back out with
                                // getValue().
                                return new IpwsTickets$IpwsTicketsHistory(ctx, JSONUtils.optJSONObjectNotNull(json, "d"));
                            }
                        };
                        simpleDialogs.showProgressDialog(getString(R.string.loading), false);
                        // The task id must match the case in onTaskCompleted.
                        taskHandler.executeTask("TASK_ACTIVATE_VLAK_PLUS", param, null, false);
                    } catch (JSONException ex) {
                        // A failure while building the JSON is rethrown unchecked instead of being
                        // shown to the user.
                        throw new RuntimeException(ex);
                    }
                    return 0;
                } else if (event == 2) {
                    simpleDialogs.hideProgressDialog();
                    simpleDialogs.showErrorMsg(getString(R.string.getting_loc_timeout));
                    return 0;
                } else {
                    return 2;
                }
            }
            default:
            {
                throw new Exceptions$NotImplementedException();
            }

        }
    }

    /**
     * Only "TASK_ACTIVATE_VLAK_PLUS" is expected, and any other id throws. The progress dialog is
     * hidden in both the success and the error case.
     */
    @Override
    public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, @Nullable Bundle args)
    {
        switch (taskId)
        {
            case "TASK_ACTIVATE_VLAK_PLUS":
            {
                simpleDialogs.hideProgressDialog();
                if (result.isValidResult()) {
                    IpwsCommon$IpwsResultSession resSession = (IpwsCommon$IpwsResultSession)result;
                    IpwsTickets$IpwsTicketsHistory data = (IpwsTickets$IpwsTicketsHistory)resSession.getValue();

                    // uloz aktivovane jizdenky do databaze jako jizdenky v historii
                    gct.getTicketsDb().setTicketsHistory(data, resSession.loginEmail, true);

                    // An empty aoCreated list is passed as null; otherwise a new ArrayList copy is
                    // passed.
                    startActivity(MainActivity.createIntent(getContext(), 4, 5, data.aoCreated.isEmpty() ? null : new ArrayList<>(data.aoCreated)));
                }
                else
                {
                    // On failure the stored tickets are left unchanged and only an error message
                    // is shown.
                    simpleDialogs.showErrorMsg(gct, result, false);
                }
                break;
            }
            default:
            {
                throw new Exceptions$NotImplementedException();
            }
        }
    }
}
