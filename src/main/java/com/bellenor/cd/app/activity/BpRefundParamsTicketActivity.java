package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketSetup;

/**
 * Refund-parameters screen for a plain ticket: it takes the setup and the original refund data
 * from the intent extras that createIntent writes and hands them to the parent class through
 * getSetup and getOrigRefundData, adding only its own tracking screen name.
 */
public class BpRefundParamsTicketActivity extends BpRefundParamsActivity {
    private IpwsRefunds$IpwsReturnTicketSetup setup;
    private IpwsRefunds$IpwsReturnTicketRefund origRefundData;

    public static Intent createIntent(Context context, IpwsRefunds$IpwsReturnTicketSetup setup, IpwsRefunds$IpwsReturnTicketRefund origRefundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings) {
        return BpRefundParamsActivity.setupIntent(new Intent(context, BpRefundParamsTicketActivity.class), attachmentSettings)
                .putExtra("setup", setup)
                .putExtra("refundData", origRefundData)
                .putExtra("attachmentSettings", attachmentSettings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so the getters already return them while the
        // parent class is being created.
        this.setup = getIntent().getParcelableExtra("setup");
        this.origRefundData = getIntent().getParcelableExtra("refundData");

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getOptTrackScreenName() {
        return "RefundReturnTicketParams";
    }

    @Override
    protected IpwsRefunds$IpwsReturnTicketSetup getSetup() { return setup; }
    @Override
    protected IpwsRefunds$IpwsReturnTicketRefund getOrigRefundData() { return origRefundData; }
}
