/*
 * Builds the refund-parameters screen for a railway ticket and adds a price breakdown below the
 * content of the parent class. Setup and original refund data come from the intent extras written
 * by createIntent and are returned through getSetup and getOrigRefundData. Each change of the
 * refund reason picks the amount at that index of setup.oSetups.aoAmount and shows or hides the
 * possible-refund, deduction and refund rows from its values.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAmount;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnRailwayTicketSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketRefund;
import com.bellenor.cd.app.utils.StringUtils;

import cz.cd.mujvlak.an.databinding.BpRefundParamsRailwayTicketPriceBreakdownBinding;

public class BpRefundParamsRailwayTicketActivity extends BpRefundParamsActivity {
    private IpwsRefunds$IpwsReturnRailwayTicketSetup setup;
    private IpwsRefunds$IpwsReturnTicketRefund origRefundData;

    /**
     * Views of the price breakdown, inflated into contentRoot after super.onCreate.
     */
    private BpRefundParamsRailwayTicketPriceBreakdownBinding priceBreakdownViews;

    public static Intent createIntent(Context context, IpwsRefunds$IpwsReturnRailwayTicketSetup setup, IpwsRefunds$IpwsReturnTicketRefund origRefundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings) {
        return BpRefundParamsActivity.setupIntent(new Intent(context, BpRefundParamsRailwayTicketActivity.class), attachmentSettings)
                .putExtra("setup", setup)
                .putExtra("refundData", origRefundData)
                .putExtra("attachmentSettings", attachmentSettings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the getters already return them during it.
        this.setup = getIntent().getParcelableExtra("setup");
        this.origRefundData = getIntent().getParcelableExtra("refundData");

        super.onCreate(savedInstanceState);

        priceBreakdownViews = BpRefundParamsRailwayTicketPriceBreakdownBinding.inflate(getLayoutInflater(), contentRoot, true);
    }

    @Override
    public String getOptTrackScreenName() {
        return "RefundReturnRailwayTicketParams";
    }

    @Override
    protected IpwsRefunds$IpwsReturnRailwayTicketSetup getSetup() { return setup; }
    @Override
    protected IpwsRefunds$IpwsReturnTicketRefund getOrigRefundData() { return origRefundData; }


    @Override
    protected void onReasonChanged(int selReason) {
        super.onReasonChanged(selReason);

        // A negative index means no reason is chosen: amount is null, so every value passed below
        // is -1 and all three rows are hidden.
        IpwsRefunds$IpwsRefundAmount amount = selReason < 0 ? null : setup.oSetups.aoAmount.get(selReason);
        boolean amountOk = amount != null && (amount.iRefundHal >= 0 || amount.iRefundLP >= 0);

        // Possible refund and deduction go through replaceZero, so a 0 hides their row; the refund
        // row still shows 0, for example hal 0 and LP -1 stays visible.
        setupPriceText(priceBreakdownViews.rootPossibleRefund, priceBreakdownViews.txtPossibleRefund, amountOk ? replaceZero(amount.iPossibleRefundHal) : -1, amountOk ? replaceZero(amount.iPossibleRefundLP) : -1);
        setupPriceText(priceBreakdownViews.rootDeduction, priceBreakdownViews.txtDeduction, amountOk ? replaceZero(amount.iDeductionHal) : -1, amountOk ? replaceZero(amount.iDeductionLP) : -1);
        setupPriceText(priceBreakdownViews.rootRefund, priceBreakdownViews.txtRefund, amountOk ? amount.iRefundHal : -1, amountOk ? amount.iRefundLP : -1);
    }
    /**
     * Shows the row when either part is zero or more; the row is hidden only when both are
     * negative.
     */
    private void setupPriceText(View rootView, TextView textView, int hal, int lp) {
        if (hal >= 0 || lp >= 0) {
            rootView.setVisibility(View.VISIBLE);
            textView.setText(StringUtils.getRefundText(this, hal, lp));
        } else
            rootView.setVisibility(View.GONE);
    }
    private int replaceZero(int val) {
        return val == 0 ? -1 : val;
    }
}
