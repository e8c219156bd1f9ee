/*
 * Dialog screen that loads setup data for a commuter ticket and then opens
 * IkappRailwayTicketParamsActivity. If the stored IK list yields a card via tryFindVikOrOik and
 * MP.tryFindAccount finds an account for it, onCreate shows a yes/no prompt; otherwise it requests
 * CT product setup without a card. Yes requests IK or CT setup with the card, and No requests CT
 * setup without one. A successful CT setup chains TASK_GET_PASSENGERS_DATA, carrying the next
 * intent in the task extras, then stores the passenger data and starts that intent.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsGetPassengerData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsCommuterTicketInfo;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsGetCTProductSetupParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsGetIKProductSetupParam;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKProductApplication;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKProductSetup;
import com.bellenor.cd.api.ipws.IpwsInkarta$IpwsIKRailwayTicketProductApplication;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.common.MP;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.EqualsUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.CtSetupDialogActivityBinding;

public class CtSetupDialogActivity extends BaseActivity implements TaskInterfaces$ITaskResultListener {

    /**
     * Each argument goes under the extra key that onCreate reads back, and the two optional values
     * may be null.
     */
    public static Intent createIntent(Context context, int ctType, String optCommuterApplicationIdent, IpwsInkarta$IpwsCommuterTicketInfo optCommuterTicketInfo) {
        return new Intent(context, CtSetupDialogActivity.class)
                .putExtra("commuterType", ctType)
                .putExtra("optCommuterApplicationIdent", optCommuterApplicationIdent)
                .putExtra("optCommuterTicketInfo", optCommuterTicketInfo);
    }


    // Init in onCreate
    private GlobalContext gct;

    private int commuterType;
    private String optCommuterApplicationIdent;
    private IpwsInkarta$IpwsCommuterTicketInfo optCommuterTicketInfo;

    private CtSetupDialogActivityBinding views;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        views = CtSetupDialogActivityBinding.inflate(getLayoutInflater(), null, false);
        setContentView(views.getRoot());
        gct = GlobalContext.get();

        // commuterType falls back to 0 when the extra is missing, which routes Yes to IK product
        // setup.
        commuterType = getIntent().getIntExtra("commuterType", 0);
        optCommuterApplicationIdent = getIntent().getStringExtra("optCommuterApplicationIdent");
        optCommuterTicketInfo = getIntent().getParcelableExtra("optCommuterTicketInfo");

        views.btnCancel.setOnClickListener(v -> CtSetupDialogActivity.this.finish());
        views.btnNo.setOnClickListener(v -> executeGetCTProductSetup(null));
        views.btnYes.setOnClickListener(v -> {
            // The card number comes from the button tag that onCreate sets when it shows the
            // prompt.
            String ikCardNum = (String) v.getTag();

            // Type 3 goes to CT product setup with the card, and every other type goes to IK
            // product setup.
            if (commuterType != 3) {
                executeGetIkProductSetup(ikCardNum);
            } else {
                executeGetCTProductSetup(ikCardNum);
            }
        });

        // When a task is already held, the screen only shows loading and waits for that result
        // instead of prompting again or starting another request.
        if (!getTaskHandler().containsAnyTask()) {
            IpwsSessionAndLogin$IpwsUserAccountIKList ikList = gct.getCommonDb().getIkList();
            IpwsSessionAndLogin$IpwsUserAccountIK ik = ikList != null ? ikList.tryFindVikOrOik() : null;

            // The prompt appears only when both the IK card and a matching account exist;
            // otherwise CT setup runs without a card.
            if (ik != null && MP.tryFindAccount(ik.sCardNum) != null) {
                views.loadingView.setVisibility(View.GONE);
                views.rootPrompt.setVisibility(View.VISIBLE);
                views.btnYes.setTag(ik.sCardNum);
            } else {
                executeGetCTProductSetup(null);
            }
        } else {
            views.loadingView.setVisibility(View.VISIBLE);
            views.rootPrompt.setVisibility(View.GONE);

        }
    }

    @Override
    public String getOptTrackScreenName() {
        return null;
    }

    @Override
    public void onTaskCompleted(String taskName, TaskInterfaces$ITaskResult iResult, Bundle extras) {
        if (taskName.equals("TASK_GET_IK_PRODUCT_SETUP")) {
            // The dialog closes first, and any follow-up screen or toast is shown from the
            // finishing activity.
            finish();
            if (iResult.isValidResult()) {
                IpwsInkarta$IpwsGetIKProductSetupParam param = (IpwsInkarta$IpwsGetIKProductSetupParam) iResult.getParam();
                IpwsInkarta$IpwsIKProductSetup result = ((IpwsCommon$IpwsResult<IpwsInkarta$IpwsIKProductSetup>)iResult).getValue();

                // Looks for the application whose sIdent matches optCommuterApplicationIdent,
                // null-aware, and that is a railway ticket application; if none matches, an
                // unknown-error toast is shown.
                for (IpwsInkarta$IpwsIKProductApplication iApp : result.aoApplications) {
                    if (EqualsUtils.equalsCheckNull(optCommuterApplicationIdent, iApp.sIdent) && iApp instanceof IpwsInkarta$IpwsIKRailwayTicketProductApplication) {
                        startActivity(IkappRailwayTicketParamsActivity.createIntent(CtSetupDialogActivity.this, param.sCardNum, (IpwsInkarta$IpwsIKRailwayTicketProductApplication) iApp, null));
                        return;
                    }
                }
                Toast.makeText(this, getString(R.string.err_unknown_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, iResult.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG).show();
            }
        } else if (taskName.equals("TASK_GET_CT_PRODUCT_SETUP")) {
            if (iResult.isValidResult()) {
                IpwsInkarta$IpwsGetCTProductSetupParam param = (IpwsInkarta$IpwsGetCTProductSetupParam) iResult.getParam();
                // This branch does not finish yet: the next intent is built now and put in the
                // extras as "intent" so that the passenger-data completion can start it.
                IpwsInkarta$IpwsIKRailwayTicketProductApplication application = ((IpwsCommon$IpwsResult<IpwsInkarta$IpwsIKRailwayTicketProductApplication>)iResult).getValue();

                Bundle nextExtras = new Bundle();
                nextExtras.putParcelable("intent", IkappRailwayTicketParamsActivity.createIntent(CtSetupDialogActivity.this, param.sCardNum, application, optCommuterTicketInfo));
                getTaskHandler().executeTask("TASK_GET_PASSENGERS_DATA", new IpwsBuyProcess$IpwsGetPassengerData(), nextExtras, false);
            } else {
                finish();
                Toast.makeText(this, iResult.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG).show();
            }
        } else if (taskName.equals("TASK_GET_PASSENGERS_DATA")) {
            // The dialog closes whatever the outcome.
            finish();

            if (iResult.isValidResult()) {
                IpwsBuyProcess$IpwsPassengerListData result = ((IpwsCommon$IpwsResult<IpwsBuyProcess$IpwsPassengerListData>)iResult).getValue();

                // The passenger list is saved to the favourites and history database before the
                // stored intent is started.
                gct.getFavHistDb().setPassengerListData(result);

                startActivity((Intent)extras.getParcelable("intent"));
            } else {
                Toast.makeText(this, iResult.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG).show();
            }
        } else {
            // Only the three tasks started here are expected, so any other name throws.
            throw new Exceptions$NotImplementedException();
        }
    }

    /**
     * Shows loading, hides the prompt and cancels any running task before requesting IK product
     * setup for the given card.
     */
    private void executeGetIkProductSetup(String ikCardNum) {
        views.loadingView.setVisibility(View.VISIBLE);
        views.rootPrompt.setVisibility(View.GONE);
        getTaskHandler().cancelAllTasks();

        getTaskHandler().executeTask("TASK_GET_IK_PRODUCT_SETUP", new IpwsInkarta$IpwsGetIKProductSetupParam(ikCardNum), null, false);
    }

    /**
     * Shows loading, hides the prompt and cancels any running task before requesting CT product
     * setup; a null card number is used for the No choice and when there is no prompt.
     */
    private void executeGetCTProductSetup(String ikCardNum) {
        views.loadingView.setVisibility(View.VISIBLE);
        views.rootPrompt.setVisibility(View.GONE);
        getTaskHandler().cancelAllTasks();

        getTaskHandler().executeTask("TASK_GET_CT_PRODUCT_SETUP", new IpwsInkarta$IpwsGetCTProductSetupParam(ikCardNum, commuterType), null, true);
    }
}
