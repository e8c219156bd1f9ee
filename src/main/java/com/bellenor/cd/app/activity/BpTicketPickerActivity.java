/*
 * Lets the user choose a commuter or shared ticket and returns that ticket's transaction code to
 * the caller. Stored tickets of the requested type are loaded from the tickets database and listed
 * with separators between them. A button instead opens a text dialog for typing the code by hand.
 * Tapping a ticket and confirming the dialog both end in finishWithTransCode, which returns
 * RESULT_OK with the code under "RESULT_TRANS_CODE".
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.cd.app.fragment.TicketsParamFragment;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpRailwayTicketPickerActivityBinding;

import java.util.ArrayList;

public class BpTicketPickerActivity extends BaseActivityWithActionBar implements EnterTextDialog.OnEnterTextDialogDone
{
    private BpRailwayTicketPickerActivityBinding views;
    private TicketsParamFragment.Adapter adapter;

    /**
     * The type is passed through to the ticket database query. Only type 1 uses the commuter
     * wording, and every other value shows the shared-ticket texts.
     */
    public static Intent createIntent(Context context, int type)
    {
        return new Intent(context, BpTicketPickerActivity.class)
                .putExtra("ticketType", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        views = BpRailwayTicketPickerActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        final int type = getIntent().getIntExtra("ticketType", 0);
        final boolean isCommuter = type == 1;

        adapter = new TicketsParamFragment.Adapter(getLayoutInflater());

        // The dialog code "DIALOG_ENTER_TRANS_CODE" must match the case in onEnterTextDialogDone.
        // The input starts empty and asks for capital letters.
        views.btnEnterRailwayTicketTransCode.setOnClickListener(v -> EnterTextDialog.show(getFragmentManagerForDialogs(), null, "DIALOG_ENTER_TRANS_CODE", "DIALOG_ENTER_TRANS_CODE",
                getString(isCommuter ? R.string.bp_identity_commuter : R.string.shared_tickets_shared_ticket), getString(isCommuter ? R.string.bp_tickets_prompt_enter_trans_code_commuter_ticket_text : R.string.bp_tickets_prompt_enter_trans_code_shared_ticket_text), "", "", false, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, null));

        views.listView.setAdapter(adapter);
        views.listView.setOnItemClickListener((parent, view, position, id) ->
        {
            // Separator items are ignored on tap, and only ticket items finish the screen.
            TicketsParamFragment.ItemBase item = adapter.getItem(position);
            if (item instanceof TicketsParamFragment.ItemTicket)
                finishWithTransCode(((TicketsParamFragment.ItemTicket) item).ticket.getSTransCode());
        });

        ArrayList<IpwsTickets$IpwsTicketRecord> ticketRecords = GlobalContext.get().getTicketsDb().generateTicketsByType(0, type, 0);

        if (ticketRecords.size() > 0)
        {
            ImmutableList.Builder<TicketsParamFragment.ItemBase> items = ImmutableList.builder();
            // A separator goes between tickets but not after the last one, and two more are added
            // at the end. For example, 3 tickets give T,S,T,S,T,S,S, which is 7 items.
            for (int i = 0; i < ticketRecords.size(); i++)
            {
                IpwsTickets$IpwsTicketRecord ticketRecord = ticketRecords.get(i);
                items.add(new TicketsParamFragment.ItemTicket(this, 0, ticketRecord, null, true, true, true));
                if (i + 1 < ticketRecords.size())
                    items.add(new TicketsParamFragment.ItemSeparator());
            }
            items.add(new TicketsParamFragment.ItemSeparator());
            items.add(new TicketsParamFragment.ItemSeparator());
            adapter.setItems(items.build());
            views.listView.setVisibility(View.VISIBLE);
            views.txtEmpty.setVisibility(View.GONE);
        }
        else
        {
            // With no stored tickets, the list is hidden and the empty text is shown. The manual
            // entry button still works.
            views.listView.setVisibility(View.GONE);
            views.txtEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getOptTrackScreenName()
    {
        // The same screen name is reported for commuter and shared tickets.
        return "EShopIdentityCommuterList";
    }

    @Override
    public void onEnterTextDialogDone(String code, boolean isCancelled, String text, Bundle outState)
    {
        switch (code)
        {
            case "DIALOG_ENTER_TRANS_CODE":
                // A cancelled dialog leaves the picker open with no result set.
                if (!isCancelled)
                    finishWithTransCode(text);
                break;
            default:
                throw new Exceptions$NotImplementedException();
        }
    }

    private void finishWithTransCode(String transCode)
    {
        // The caller reads the code from the "RESULT_TRANS_CODE" extra.
        setResult(RESULT_OK, new Intent()
                .putExtra("RESULT_TRANS_CODE", transCode));
        finish();
    }
}
