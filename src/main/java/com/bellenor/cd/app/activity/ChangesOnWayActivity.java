/*
 * Shows what changed on a ticket after rebooking: each train is paired with its rebooking train,
 * and one item per pair shows the changed values as the old value struck through followed by the
 * new one. A further timetable-change item is added when the ticket has other changes on the way.
 * onCreate reads the ticket from the intent, marks its changes as seen in the tickets database,
 * and inflates every item into views.rootItems. getUpdatedValueHtml builds the old/new HTML and
 * reports through a mutable flag whether the values differed. The two append helpers add
 * newline-separated lines to a StringBuilder, which CustomHtml.fromHtml then renders.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTimetableChange;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTrainData;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawer;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.CommonClasses$BoolMutableWrp;
import com.bellenor.liban.utils.EqualsUtils;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.ChangesOnWayActivityBinding;
import cz.cd.mujvlak.an.databinding.ChangesOnWayItemBinding;

import org.joda.time.DateTime;

public class ChangesOnWayActivity extends BaseActivityWithDrawer {
    /**
     * The ticket goes under the "ticket" extra that onCreate reads back, and setupIntentBase
     * receives the intent together with traceDateTime.
     */
    public static Intent createIntent(Context context, IpwsTickets$IpwsTicketRecord ticket, int traceDateTime) {
        return setupIntentBase(new Intent(context, ChangesOnWayActivity.class)
                .putExtra("ticket", ticket), traceDateTime);
    }

    // Init in onCreate
    private GlobalContext gct;

    /**
     * Set in onCreate from the intent before any item is built; appendLineIfTimetableChangeHtml
     * reads it to decide whether a line needs a there/back label.
     */
    private IpwsTickets$IpwsTicketRecord ticket;
    private ChangesOnWayActivityBinding views;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        views = ChangesOnWayActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());
        gct = GlobalContext.get();

        ticket = getIntent().getParcelableExtra("ticket");


        // The ticket is marked as seen as soon as the screen is created, before any of its content
        // is rendered.
        gct.getTicketsDb().setChangesOnWaySeen(ticket);

        // Items are inflated with attachToRoot set to true, so clearing first leaves only the
        // items built in this pass.
        views.rootItems.removeAllViews();
        // One flag is shared by every getUpdatedValueHtml call in the loop, and each call
        // overwrites it, so it only reflects the most recent comparison.
        CommonClasses$BoolMutableWrp isDifferent = new CommonClasses$BoolMutableWrp();
        // The loop reads oRebookingTrain fields without a null check, so each train from
        // generateTrainsWithRebookingTrain must carry its rebooking train.
        for (IpwsTickets$IpwsTrainData train : ticket.generateTrainsWithRebookingTrain()) {
            IpwsTickets$IpwsTrainData trainRebooked = train.oRebookingTrain;

            ChangesOnWayItemBinding viewsItem = ChangesOnWayItemBinding.inflate(getLayoutInflater(), views.rootItems, true);

            // Put title
            getUpdatedValueHtml(
                    CmnUtils$CmnTripUtils.generateTrainName(train.sTrainType, train.sTrainNum, ""),
                    CmnUtils$CmnTripUtils.generateTrainName(trainRebooked.sTrainType, trainRebooked.sTrainNum, ""), isDifferent);
            // The call just above compares type and number without the train name and is made only
            // to set isDifferent; its result string is dropped. When those differ, the full names
            // are shown as old and new, otherwise only the old full name is shown. For example, "R
            // 123" on both sides shows the original name even if sTrainName changed.
            viewsItem.text1.setText(CustomHtml.fromHtml(new StringBuilder()
                    .append(isDifferent.value
                            ? getUpdatedValueHtml(
                            CmnUtils$CmnTripUtils.generateTrainName(train.sTrainType, train.sTrainNum, train.sTrainName),
                            CmnUtils$CmnTripUtils.generateTrainName(trainRebooked.sTrainType, trainRebooked.sTrainNum, trainRebooked.sTrainName), isDifferent)
                            : CmnUtils$CmnTripUtils.generateTrainName(train.sTrainType, train.sTrainNum, train.sTrainName))
                    .append(" ")
                    .append(getUpdatedValueHtml(train.oFrom.sStationName, trainRebooked.oFrom.sStationName, isDifferent))
                    .append(" - ")
                    .append(getUpdatedValueHtml(train.oTo.sStationName, trainRebooked.oTo.sStationName, isDifferent))
                    .toString()));

            // Put details
            StringBuilder sb = new StringBuilder();
            // Coach places pass 0 as the title, so their line holds only the changed value without
            // a label.
            appendLineIfValueChangedHtml(sb, StringUtils.getCoachPlacesText(this, train.aoCoachPlaces, true), StringUtils.getCoachPlacesText(this, trainRebooked.aoCoachPlaces, true), 0);
            appendLineIfValueChangedHtml(sb, train.sTrainClass, trainRebooked.sTrainClass, R.string.changes_on_way_class);
            // Times are compared as formatted strings, so a change yields a line only if it shows
            // up in the day-month-year hour-minute text.
            appendLineIfValueChangedHtml(sb, TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, train.oFrom.dtTime), TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, trainRebooked.oFrom.dtTime), R.string.departure_lower);
            appendLineIfValueChangedHtml(sb, TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, train.oTo.dtTime), TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, trainRebooked.oTo.dtTime), R.string.arrival_lower);
            // Lines are joined with "\n" by appendLineIfValueChangedHtml, and an unchanged train
            // leaves text2 empty.
            viewsItem.text2.setText(CustomHtml.fromHtml(sb.toString()));
        }


        if (ticket.hasChangesOnWayExceptRebookingTrain()) {
            // Put title
            ChangesOnWayItemBinding viewsItem = ChangesOnWayItemBinding.inflate(getLayoutInflater(), views.rootItems, true);
            viewsItem.text1.setText(R.string.changes_on_way_tt_change);


            // Put details
            if ((ticket.iFlags & 0x40) != 0) {
                // Bit 0x40 is tested first, so when it is set its message wins over the 0x80
                // branch.
                viewsItem.text2.setText(R.string.changes_on_way_tt_change_data_equal);
            } else if ((ticket.iFlags & 0x80) != 0) {
                // When 0x80 is set, bit 0x100 chooses between the no-alternative message and the
                // new-search message.
                int resId = (ticket.iFlags & 0x100) != 0 ? R.string.changes_on_way_tt_change_no_alternative : R.string.changes_on_way_tt_change_force_new_search;
                viewsItem.text2.setText(resId);
            } else {
                // Otherwise only the first departure and the last arrival of each direction are
                // checked for a timetable change.
                StringBuilder sb = new StringBuilder();
                // The size check keeps get(0) and get(size - 1) from throwing on a ticket with no
                // outbound trains.
                if (ticket.aoThere.size() > 0) {
                    IpwsTickets$IpwsTrainData trainFirst = ticket.aoThere.get(0);
                    IpwsTickets$IpwsTrainData trainLast = ticket.aoThere.get(ticket.aoThere.size() - 1);

                    appendLineIfTimetableChangeHtml(sb, trainFirst.oFromTimetableChange, trainFirst.oFrom.dtTime, R.string.departure_lower, false);
                    appendLineIfTimetableChangeHtml(sb, trainLast.oToTimetableChange, trainLast.oTo.dtTime, R.string.arrival_lower, false);
                }

                // The same check guards the return direction, whose lines pass isBack as true.
                if (ticket.aoBack.size() > 0) {
                    IpwsTickets$IpwsTrainData trainFirst = ticket.aoBack.get(0);
                    IpwsTickets$IpwsTrainData trainLast = ticket.aoBack.get(ticket.aoBack.size() - 1);

                    appendLineIfTimetableChangeHtml(sb, trainFirst.oFromTimetableChange, trainFirst.oFrom.dtTime, R.string.departure_lower, true);
                    appendLineIfTimetableChangeHtml(sb, trainLast.oToTimetableChange, trainLast.oTo.dtTime, R.string.arrival_lower, true);
                }
                viewsItem.text2.setText(CustomHtml.fromHtml(sb.toString()));
            }
        }
    }

    @Override
    public String getOptTrackScreenName() {
        return "RebookingChanges";
    }

    @Override
    protected void setBottomNavTab(int tab, boolean useLastTraceDateTime) {
        super.setBottomNavTab(tab, useLastTraceDateTime);
    }

    /**
     * When the values are equal, this returns oldValue as is and clears the flag. Otherwise it
     * sets the flag and returns the struck-through old value, a space and the new value, dropping
     * either side that is empty. For example, "Praha" to "Brno" gives the strike tag around
     * "Praha" plus " Brno", and null to "Brno" gives just "Brno".
     */
    private String getUpdatedValueHtml(String oldValue, String newValue, CommonClasses$BoolMutableWrp isDifferent) {
        if (EqualsUtils.equalsCheckNull(oldValue, newValue)) {
            isDifferent.value = false;
            return oldValue;
        }

        isDifferent.value = true;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(oldValue))
            sb.append(CustomHtml.getStrikeTag(oldValue));

        if (!TextUtils.isEmpty(newValue)) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(newValue);
        }

        return sb.toString();
    }

    /**
     * Adds a line only when the values differ and the HTML is not empty, putting a newline before
     * it if sb already has content and, when titleResourceIdOr0 is nonzero, the title and a space.
     */
    private void appendLineIfValueChangedHtml(StringBuilder sb, String oldValue, String newValue, int titleResourceIdOr0) {
        CommonClasses$BoolMutableWrp isDifferent = new CommonClasses$BoolMutableWrp();
        String valueHtml = getUpdatedValueHtml(oldValue, newValue, isDifferent);

        if (TextUtils.isEmpty(valueHtml) || !isDifferent.value) return;

        if (sb.length() > 0) {
            sb.append("\n");
        }

        if (titleResourceIdOr0 != 0) {
            sb.append(getString(titleResourceIdOr0));
            sb.append(" ");
        }

        sb.append(valueHtml);
    }

    /**
     * A null change adds nothing. If bit 1 of the change flags is set, the original time is shown
     * with the data-equal note; otherwise the original time is struck through and followed by the
     * new station time dtStation.
     */
    private void appendLineIfTimetableChangeHtml(StringBuilder sb, IpwsTickets$IpwsTimetableChange ttChange, DateTime dt, int titleResourceId, boolean isBack) {
        if (ttChange == null) return;

        if (sb.length() > 0) {
            sb.append("\n");
        }


        sb.append(getString(titleResourceId));
        // The direction label is added only when the ticket has both outbound and return trains,
        // because it would say nothing on a one-way ticket.
        if (ticket.aoThere.size() > 0 && ticket.aoBack.size() > 0) {
            sb.append(" ");
            sb.append(getString(isBack ? R.string.changes_on_way_tt_change_back : R.string.changes_on_way_tt_change_there));
        }
        sb.append(" ");

        if ((ttChange.iFlags & 1) != 0) {
            sb.append(TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, dt));
            sb.append(" ");
            sb.append(" (");
            sb.append(getString(R.string.changes_on_way_tt_change_data_equal));
            sb.append(")");
        } else {
            sb.append(CustomHtml.getStrikeTag(TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, dt)));
            sb.append(" ");
            sb.append(TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(this, ttChange.dtStation));
        }
    }
}
