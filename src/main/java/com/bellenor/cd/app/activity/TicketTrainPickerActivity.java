/*
 * Shows the trains of a ticket that have a seat schema available, one tappable row each, and opens
 * FsSchemaActivity for the tapped train. Outbound trains from aoThere are inserted before the
 * rootWayBack view, and return trains from aoBack are appended after it. rootWayBack stays visible
 * only if at least one return train was added. inflateAndSetupTrain builds each row from the train
 * data.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.fragment.TicketsParamFragment;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class TicketTrainPickerActivity extends BaseActivityWithActionBar
{
    private IpwsTickets$IpwsTicketRecord ticket;

    private ViewGroup rootContent;
    private View rootWayBack;

    public static Intent createIntent(Context context, IpwsTickets$IpwsTicketRecord ticket) {
        return new Intent(context, TicketTrainPickerActivity.class)
            .putExtra("ticket", ticket);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_train_picker_activity);

        rootContent = (ViewGroup)findViewById(R.id.root_content);
        rootWayBack = findViewById(R.id.root_way_back);

        // The ticket arrives as a parcelable extra set by createIntent.
        ticket = (IpwsTickets$IpwsTicketRecord)getIntent().getParcelableExtra("ticket");

        // Set only by return trains, since it decides whether the return-way section shows.
        boolean bAdded = false;
        for (IpwsTickets$IpwsTrainData train : ticket.aoThere) {
            // A train is skipped unless its first coach place has a non-empty coach id and at
            // least one place number, and bCanShowSchema is set.
            if (train.aoCoachPlaces.size() <= 0 || train.aoCoachPlaces.get(0).aiPlaceNum.size() <= 0
                || TextUtils.isEmpty(train.aoCoachPlaces.get(0).sCoachId)
                || !train.bCanShowSchema)
            {
                continue;
            }

            View v = inflateAndSetupTrain(train);
            // Inserting at rootWayBack's index keeps outbound rows above the return section, in
            // their original order.
            rootContent.addView(v, rootContent.indexOfChild(rootWayBack));
        }
        for (IpwsTickets$IpwsTrainData train : ticket.aoBack) {
            if (train.aoCoachPlaces.size() <= 0 || train.aoCoachPlaces.get(0).aiPlaceNum.size() <= 0
                || TextUtils.isEmpty(train.aoCoachPlaces.get(0).sCoachId)
                || !train.bCanShowSchema)
            {
                continue;
            }

            View v = inflateAndSetupTrain(train);
            rootContent.addView(v);
            bAdded = true;
        }

        rootWayBack.setVisibility(bAdded ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getOptTrackScreenName() {
        return "TiketDetailTrainListSchema";
    }

    /**
     * Builds one row showing from and to stations, train name, departure and arrival times and
     * seat text, and makes it open the seat schema for this train.
     */
    private View inflateAndSetupTrain(final IpwsTickets$IpwsTrainData data) {
        View v = getLayoutInflater().inflate(R.layout.tickets_param_item_train, rootContent, false);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        // The inflated row has the parent's margin params because rootContent was passed on
        // inflation; a 1 dp bottom margin separates rows.
        lp.bottomMargin = ViewUtils.getPixelsFromDp(this, 1);

        String trainName = CmnUtils$CmnTripUtils.generateTrainName(data.sTrainType, data.sTrainNum, data.sTrainName);
        ViewUtils.setBackgroundResourceKeepPadding(v, R.drawable.btn_grey_wt_arrow_grey_padded);
        ((TextView)v.findViewById(R.id.txt_from)).setText(data.oFrom.sStationName);
        ((TextView)v.findViewById(R.id.txt_to)).setText(data.oTo.sStationName);
        ((TextView)v.findViewById(R.id.txt_train_name)).setText(trainName);

        ((TextView)v.findViewById(R.id.txt_time1)).setText(CustomHtml.fromHtml(
            CustomHtml.getFontColorTag(getString(R.string.departure_abbrev_lower), ContextCompat.getColor(this, R.color.text_secondary))
                + CustomHtml.getHardSpaces2(2) + TimeAndDistanceUtils.getTimeToString(this, data.oFrom.dtTime)));
        ((TextView)v.findViewById(R.id.txt_time2)).setText(CustomHtml.fromHtml(
            CustomHtml.getFontColorTag(getString(R.string.arrival_abbrev_lower), ContextCompat.getColor(this, R.color.text_secondary))
                + CustomHtml.getHardSpaces2(2) + TimeAndDistanceUtils.getTimeToString(this, data.oTo.dtTime)));

        // The seat text also ends the accessibility description, so screen readers announce the
        // reserved seat.
        String seatText = TicketsParamFragment.ItemTrain.createSeatText(this, data.aoCoachPlaces);
        String cd = TicketsParamFragment.ItemTrain.createContentDescription(this, trainName, data.oFrom.sStationName, data.oFrom.dtTime, data.oTo.sStationName, data.oTo.dtTime);
        Button btnSeat = (Button)v.findViewById(R.id.btn_seat);
        if (!TextUtils.isEmpty(seatText)) {
            cd += ", " + seatText;
            btnSeat.setText(seatText);
            btnSeat.setVisibility(View.VISIBLE);
            // The seat button only displays text; it takes no clicks or focus, so taps go to the
            // row's own listener.
            btnSeat.setClickable(false);
            btnSeat.setFocusable(false);
        }
        else {
            btnSeat.setVisibility(View.GONE);
        }
        v.setContentDescription(cd);

        // Opens the schema with only this train's id and the full train data.
        v.setOnClickListener(v1 -> {
            startActivity(FsSchemaActivity.createIntent(v1.getContext(), new FsSchemaActivity.FsSchemaActivityParam(
                ImmutableList.of(data.getTrainId()), 0, 0, 0, null, CmnFindJourneys$FjExtParam.createDefault(), false, ImmutableList.of(), ImmutableList.of(), data)));
        });

        return v;
    }

}
