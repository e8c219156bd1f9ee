/*
 * Builds the refund-parameters screen for a partial refund of a return ticket, where each part of
 * the ticket can be switched on or off separately. onCreate takes the setup and the original
 * refund data from the intent extras that createIntent writes. For each item in setup.aoItem it
 * adds the ticket row, the outbound and return train rows, and one footer switch. The switches are
 * kept in partialTicketSwitches in the same order as setup.aoItem, so index i means the same item
 * in every loop here. Every switch change recomputes the total shown to the user and whether
 * Continue is enabled. The switch states survive recreation through SavedState, and on Continue
 * they are copied into the items of the refund data passed on to the parent class.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundData;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAmount;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketPartialRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsReturnTicketPartialSetup;
import com.bellenor.cd.app.fragment.TicketsParamFragment;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class BpRefundParamsPartialTicketActivity extends BpRefundParamsActivity {
    /**
     * Partial-refund setup read from the "setup" extra; its aoItem list decides how many switches
     * are built and how they are indexed.
     */
    private IpwsRefunds$IpwsReturnTicketPartialSetup setup;
    /**
     * Original refund data read from the "refundData" extra and returned by getOrigRefundData.
     */
    private IpwsRefunds$IpwsReturnTicketPartialRefund origRefundData;
    /**
     * One switch per entry of setup.aoItem, in the same order; setupPartialRefundTotal,
     * onSaveInstanceState and onBtnContinueClick all depend on that pairing by index.
     */
    private ArrayList<TicketsParamFragment.ItemFooterSwitch> partialTicketSwitches = new ArrayList<>();

    /**
     * Footer text view showing the summed refund of the selected parts; it is looked up only after
     * the footer layout is inflated.
     */
    private TextView txtPartialToRefundTotal;

    /**
     * Builds the launch intent; the "setup" and "refundData" keys are the ones onCreate reads
     * back.
     */
    public static Intent createIntent(Context context, IpwsRefunds$IpwsReturnTicketPartialSetup setup, IpwsRefunds$IpwsReturnTicketPartialRefund origRefundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings) {
        return BpRefundParamsActivity.setupIntent(new Intent(context, BpRefundParamsPartialTicketActivity.class), attachmentSettings)
                .putExtra("setup", setup)
                .putExtra("refundData", origRefundData)
                .putExtra("attachmentSettings", attachmentSettings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so getSetup and getOrigRefundData already
        // return them while the parent class is being created.
        this.setup = getIntent().getParcelableExtra("setup");
        this.origRefundData = getIntent().getParcelableExtra("refundData");

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        // The inherited contentRoot is used only after super.onCreate; header, rows and footer are
        // appended to it in display order.
        inflater.inflate(R.layout.bp_refund_partial_ticket_header, contentRoot);

        CompoundButton.OnCheckedChangeListener swListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setupPartialRefundTotal();
            }
        };

        // The state is stored under the class name by onSaveInstanceState; on a first start there
        // is no bundle, so each switch falls back to the item's bIsSelected.
        SavedState savedState = savedInstanceState != null ? savedInstanceState.getParcelable(BpRefundParamsPartialTicketActivity.class.getName()) : null;

        // items
        for (int i = 0; i < setup.aoItem.size(); i++) {
            IpwsRefunds$IpwsReturnTicketPartialSetup.IpwsItemData ioItem = setup.aoItem.get(i);

            contentRoot.addView(new TicketsParamFragment.ItemSeparator().getView(null, contentRoot, inflater));

            // ticket
            TicketsParamFragment.ItemTicket iTicket = new TicketsParamFragment.ItemTicket(this, 0, ioItem, null, false, true, false);
            contentRoot.addView(iTicket.getView(null, contentRoot, inflater));

            // there
            for (int iTrain = 0; iTrain < ioItem.aoThere.size(); iTrain++) {
                inflater.inflate(R.layout.bp_refund_partial_ticker_divider, contentRoot);
                TicketsParamFragment.ItemTrain iTrain2 = new TicketsParamFragment.ItemTrain(this, ioItem.aoThere, iTrain, false, false, null, ImmutableList.of());
                contentRoot.addView(iTrain2.getView(null, contentRoot, inflater));
            }
            // back
            for (int iTrain = 0; iTrain < ioItem.aoBack.size(); iTrain++) {
                inflater.inflate(R.layout.bp_refund_partial_ticker_divider, contentRoot);
                TicketsParamFragment.ItemTrain iTrain2 = new TicketsParamFragment.ItemTrain(this, ioItem.aoBack, iTrain, false, false, null, ImmutableList.of());
                contentRoot.addView(iTrain2.getView(null, contentRoot, inflater));
            }

            // switch
            inflater.inflate(R.layout.bp_refund_partial_ticker_divider, contentRoot);

            String title;
            CharSequence desc;

            // When bit 2 of iFlags is set, the title and the description both use the
            // refund-applied text and the item's amount is not shown.
            if ((ioItem.iFlags & 2) != 0) {
                desc = title = getString(R.string.bp_refund_partial_ticket_refund_applied);
            } else {
                IpwsRefunds$IpwsRefundAmount ioAmount = ioItem.oAmount;

                // The same formatted amount goes into both the bold accent-coloured description
                // and the title, each time in place of the ^d^ placeholder.
                String refundVal = StringUtils.getRefundText(this, ioAmount.iRefundHal, ioAmount.iRefundLP);

                desc = CustomHtml.fromHtml(CustomHtml.getFontColorTag(
                        CustomHtml.getBoldTag(getString(R.string.bp_refund_partial_ticket_will_refund).replace("^d^", refundVal)),
                        getResources().getColor(R.color.accent)));

                title = getString(R.string.bp_refund_partial_ticket_to_refund).replace("^d^", refundVal);
            }

            // The third argument is true only when bit 1 of iFlags is clear; the saved value at
            // index i is used only when a saved state exists.
            TicketsParamFragment.ItemFooterSwitch iSwitch = new TicketsParamFragment.ItemFooterSwitch(title , desc, (ioItem.iFlags & 1) == 0,
                    savedState != null ? savedState.partialTicketItemsSelected.get(i) : ioItem.bIsSelected, swListener);

            contentRoot.addView(iSwitch.getView(null, contentRoot, inflater));
            partialTicketSwitches.add(iSwitch);
        }

        inflater.inflate(R.layout.bp_refund_partial_ticket_footer, contentRoot);

        txtPartialToRefundTotal = (TextView) findViewById(R.id.txt_partial_to_refund_total);

        // Called only after every switch is added and the total view is found, because it reads
        // each switch by item index and writes to that view.
        setupPartialRefundTotal();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ImmutableList.Builder<Boolean> selectedBuilder = ImmutableList.builder();
        for (TicketsParamFragment.ItemFooterSwitch itemSwitch : this.partialTicketSwitches)
            selectedBuilder.add(itemSwitch.getIsSwitchChecked());
        // Saves one boolean per switch, in item order, so onCreate can restore switch i from index
        // i.
        outState.putParcelable(BpRefundParamsPartialTicketActivity.class.getName(), new SavedState(selectedBuilder.build()));
    }

    @Override
    public String getOptTrackScreenName() {
        return "RefundReturnTicketPartialParams";
    }

    @Override
    protected IpwsRefunds$IpwsReturnTicketPartialSetup getSetup() { return setup; }

    @Override
    protected IpwsRefunds$IpwsReturnTicketPartialRefund getOrigRefundData() { return origRefundData; }


    @Override
    protected void onBtnContinueClick(IpwsRefunds$IIpwsRefundData sourceData) {
        ImmutableList.Builder<IpwsRefunds$IpwsReturnTicketPartialSetup.IpwsItemData> ipwsItemsBuilder = ImmutableList.builder();
        boolean atLeastOneSelected = false;
        for (int i = 0; i < setup.aoItem.size(); i++) {
            // Each item is cloned with the current state of its switch, so the data passed on to
            // the parent class matches what the user sees.
            ipwsItemsBuilder.add(setup.aoItem.get(i).cloneWtSelected(partialTicketSwitches.get(i).getIsSwitchChecked()));
            atLeastOneSelected |= partialTicketSwitches.get(i).getIsSwitchChecked();
        }
        // If no part is selected the click is ignored and super is never called.
        if (!atLeastOneSelected)
            return;


        // The source data is cast to the partial-refund type and replaced by a copy that carries
        // the updated items.
        super.onBtnContinueClick(((IpwsRefunds$IpwsReturnTicketPartialRefund)sourceData).cloneWtItems(ipwsItemsBuilder.build()));
    }

    /**
     * Sums the refund of the selected parts, shows the sum, and enables Continue only when some
     * parts are selected but not all of them.
     */
    private void setupPartialRefundTotal() {
        int allPartsSum_iRefundHal = 0;
        int allPartsSum_iRefundLP = 0;
        boolean atLeastOneSelected = false;
        boolean allPartsSelected = true;
        boolean allPartsSum_fits = true;

        for (int i = 0; i < setup.aoItem.size(); i++) {
            if (partialTicketSwitches.get(i).getIsSwitchChecked()) {
                atLeastOneSelected = true;

                IpwsRefunds$IpwsRefundAmount ioAmount = setup.aoItem.get(i).oAmount;

                // Negative amounts count as 0; for example selected parts with iRefundHal 300 and
                // -1 add up to 300.
                allPartsSum_iRefundHal += Math.max(0, ioAmount.iRefundHal);
                allPartsSum_iRefundLP += Math.max(0, ioAmount.iRefundLP);
                // Stays true only if every selected part has bWasFree; with nothing selected it
                // stays true.
                allPartsSum_fits &= ioAmount.bWasFree;

            } else
                allPartsSelected = false;
        }


        // A zero sum is shown as an amount only when fits is true; for example one selected part
        // with both amounts -1 and bWasFree false sums to 0 and 0, so the unknown-amount text
        // appears.
        if (allPartsSum_iRefundHal > 0 || allPartsSum_iRefundLP > 0 ||
                (allPartsSum_iRefundHal == 0 && allPartsSum_iRefundLP == 0 && allPartsSum_fits)) {
            txtPartialToRefundTotal.setText(StringUtils.getRefundText(this, allPartsSum_iRefundHal, allPartsSum_iRefundLP));
        } else
            txtPartialToRefundTotal.setText(R.string.bp_refund_unknown_amount);

        // For example with two parts and only the first selected Continue is enabled; with both
        // selected, or with neither, it is disabled.
        btnContinue.setEnabled(atLeastOneSelected && !allPartsSelected);
    }


    /**
     * Parcelable holder for the switch states; the list has one boolean per item of setup.aoItem,
     * in the same order.
     */
    public static class SavedState extends ApiBase$ApiParcelable {
        public final ImmutableList<Boolean> partialTicketItemsSelected;

        public SavedState(ImmutableList<Boolean> partialTicketItemsSelected) {
            this.partialTicketItemsSelected = partialTicketItemsSelected;
        }

        public SavedState(ApiDataIO$ApiDataInput in) {
            // Reads the booleans in the same order save writes them.
            this.partialTicketItemsSelected = in.readBooleans();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput out, int i) {
            out.writeBooleans(this.partialTicketItemsSelected);
        }

        /**
         * Rebuilds a SavedState from the data stream through the constructor that reads it.
         */
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<SavedState>() {
            @Override
            public SavedState create(ApiDataIO$ApiDataInput in) { return new SavedState(in); }
            @Override
            public SavedState[] newArray(int size) { return new SavedState[size]; }
        };
    }
}
