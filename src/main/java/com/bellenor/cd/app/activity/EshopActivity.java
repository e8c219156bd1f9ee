/*
 * Shows the e-shop product list: fixed buttons for one-time tickets, SMS tickets and, for a
 * logged-in account holder, credit top-up, plus one button per side-buy ticket fetched from the
 * server. onCreate restores the fetched list from saved state or starts the
 * "TASK_GET_SIDEBUY_DATA" request, and onTaskCompleted stores its outcome in dataResult. setupGui
 * turns dataResult into the screen: null means still loading, so it is called both at the end of
 * onCreate and again when the task finishes.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsUserAccountDataInfo;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyDataResult;
import com.bellenor.cd.api.ipws.IpwsSideBuy$IpwsSideBuyTicket;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.view.ProfilePanel;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.JSONUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.EshopActivityBinding;

import org.json.JSONException;
import org.json.JSONObject;

public class EshopActivity extends BaseActivityWithDrawer implements TaskInterfaces$ITaskResultListener {
    private EshopActivityBinding views;
    private GlobalContext gct;
    /**
     * Null until the list arrives or is restored; after a failed request it holds EMPTY rather
     * than null so the progress bar is replaced.
     */
    private IpwsSideBuy$IpwsSideBuyDataResult dataResult;

    public static Intent createIntent(Context from) {
        return setupIntentBase(new Intent(from, EshopActivity.class), 4);
    }

    @Override
    public String getOptTrackScreenName() {
        return "EShopProductList";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        views = EshopActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        gct = GlobalContext.get();

        // The logged-out and logged-in profile panel taps both open MainActivity with the same
        // argument 5.
        views.profilePanel.getRoot().setCallbacks(new ProfilePanel.IProfilePanelCallbacks() {
            @Override
            public void onLoginBtnClick(View btnLogin) {
                startActivity(MainActivity.createIntent(btnLogin.getContext(), 5));
            }

            @Override
            public void onRootLoggedInClick(View rootLoginned) {
                startActivity(MainActivity.createIntent(rootLoginned.getContext(), 5));
            }
        });
        views.profilePanel.getRoot().setupGui(false, false);

        views.btnOneTimeTicket.setOnClickListener(v -> startActivity(MainActivity.createIntent(v.getContext(), 1)));
        views.btnSmsTickets.setOnClickListener(v -> startActivity(SmsTicketsActivity.createIntent(v.getContext(), null)));

        // The credit top-up button needs three things: account data, a non-null oCA inside it and
        // stored login info. If any is missing the button is GONE rather than left without a click
        // listener.
        final IpwsBuyProcess$IpwsUserAccountDataInfo userAccountDataInfo = gct.getCommonDb().getUserAccountDataInfo();
        if (userAccountDataInfo != null && userAccountDataInfo.oCA != null && gct.getCommonDb().getLoginInfo() != null) {
            views.btnBuyCdCredit.setVisibility(View.VISIBLE);
            views.btnBuyCdCredit.setOnClickListener(v -> startActivity(BpCdCreditRechargeActivity.createIntent(v.getContext())));
        } else {
            views.btnBuyCdCredit.setVisibility(View.GONE);
        }

        // The list is kept across recreation through onSaveInstanceState, so a restored activity
        // can show it without asking the server again.
        if (savedInstanceState != null) {
            dataResult = savedInstanceState.getParcelable("dataResult");
        }

        // Skipping when the handler already has a task with this tag avoids starting a second
        // request for the same list.
        if (dataResult == null && !getTaskHandler().containsTask("TASK_GET_SIDEBUY_DATA")) {
            final IpwsCommon$IpwsParamSessionSimple param = new IpwsCommon$IpwsParamSessionSimple(0, "GetSideBuyData", new JSONObject()) {
                @Override
                protected Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
                    return new IpwsSideBuy$IpwsSideBuyDataResult(JSONUtils.optJSONObjectNotNull(json, "d"));
                }
            };

            getTaskHandler().executeTask("TASK_GET_SIDEBUY_DATA", param, null, true);
        }

        setupGui();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("dataResult", dataResult);
    }

    @Override
    public void onTaskCompleted(String tag, TaskInterfaces$ITaskResult taskResult, Bundle data) {
        // Any other tag throws, so this listener handles this one request only.
        if (tag.equals("TASK_GET_SIDEBUY_DATA")) {
            if (taskResult.isValidResult()) {
                dataResult = (IpwsSideBuy$IpwsSideBuyDataResult) ((IpwsCommon$IpwsResult) taskResult).getValue();
            } else {
                // On failure the user sees the error as a long toast and gets an empty ticket list
                // instead of an endless spinner.
                dataResult = IpwsSideBuy$IpwsSideBuyDataResult.EMPTY;
                Toast.makeText(this, taskResult.getError().getDecoratedMsg(gct), Toast.LENGTH_LONG).show();
            }

            setupGui();
        } else throw new Exceptions$NotImplementedException();
    }

    private void setupGui() {
        if (dataResult == null) {
            views.progressBar.setVisibility(View.VISIBLE);
            views.rootItems.setVisibility(View.GONE);
        } else {
            views.progressBar.setVisibility(View.GONE);
            views.rootItems.setVisibility(View.VISIBLE);

            // Clearing first keeps buttons from doubling when setupGui runs again for the same
            // activity.
            views.rootSideBuyTickets.removeAllViews();
            final LayoutInflater inflater = getLayoutInflater();
            for (final IpwsSideBuy$IpwsSideBuyTicket ticket : dataResult.aoTickets) {
                final Button btn = (Button) inflater.inflate(R.layout.eshop_activity_button, views.rootItems, false);
                btn.setText(ticket.sName);
                btn.setOnClickListener(v -> {
                    // commuter type 0 = plain side-buy ticket, anything else needs commuter card setup
                    if (ticket.iCommuterType == 0) {
                        startActivity(SideBuyTicketActivity.createIntent(v.getContext(), ticket));
                    } else {
                        startActivity(CtSetupDialogActivity.createIntent(v.getContext(), ticket.iCommuterType, ticket.sCommuterApplicationIdent, null));
                    }
                });

                views.rootSideBuyTickets.addView(btn);
            }
        }
    }
}
