/*
 * Lets the user reserve by typing a coach and seat numbers, either one seat next to which the
 * places go or one seat per reserved place. onCreate reads the reservation info and the
 * byAdjacentSeat flag, shows the train name and route, and, when exactly one seat is expected,
 * removes commas and spaces as they are typed. A shared watcher runs validateForm after each edit
 * of either field to enable or disable the confirm button. On confirm the seats are parsed and
 * counted again, a copy of the place reservation with the chosen coach and seats is returned as
 * the RESULT_OK result, and the activity finishes. On first creation the fields are filled from
 * the existing reservation if it matches the current mode.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceRes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceResInitInfo;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpReservationByPlaceNumActivityBinding;

public class BpReservationByPlaceNumActivity extends BaseActivityWithActionBar
{
    /**
     * byAdjacentSeat decides how many seats are expected: one in adjacent mode, otherwise the
     * reservation's iNumPlaces.
     */
    public static Intent createIntent(Context context, IpwsBuyProcess$IpwsTrainPlaceResInitInfo info, boolean byAdjacentSeat)
    {
        return new Intent(context, BpReservationByPlaceNumActivity.class)
                .putExtra("info", info)
                .putExtra("byAdjacentSeat", byAdjacentSeat);
    }

    private BpReservationByPlaceNumActivityBinding views;

    private IpwsBuyProcess$IpwsTrainPlaceResInitInfo info;
    private boolean byAdjacentSeat;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        views = BpReservationByPlaceNumActivityBinding.inflate(getLayoutInflater());
        setContentView(views.getRoot());

        info = getIntent().getParcelableExtra("info");

        byAdjacentSeat = getIntent().getBooleanExtra("byAdjacentSeat", false);

        // The train label is built from the reservation type and its two number parts.
        views.txtTrain.setText(CmnUtils$CmnTripUtils.generateTrainName(info.oPlaceResInfo.oResInfo.sType, info.oPlaceResInfo.oResInfo.sNum1, info.oPlaceResInfo.oResInfo.sNum2));
        views.txtFromTo.setText(info.oPlaceResInfo.oResInfo.sFromName + " - " + info.oPlaceResInfo.oResInfo.sToName);

        IpwsBuyProcess$IpwsTrainPlaceRes placeRes = info.oPlaceResInfo.oPlaceRes;

        // Single-seat mode applies when an adjacent seat is being chosen or only one place is
        // reserved. It changes the caption and hint to the singular seat wording.
        if (byAdjacentSeat || placeRes.iNumPlaces == 1)
        {
            views.formSeat.getTxtCaption().setText(R.string.bp_reservation_seat_upper_case);
            views.editSeat.setContentDescription(getString(R.string.bp_reservation_seat_num));
            views.editSeat.setHint(R.string.bp_reservation_seat_num);

            // only a single seat number is expected - strip separators
            views.editSeat.addTextChangedListener(new TextWatcher()
            {
                // Replacement pairs that map both a comma and a space to nothing.
                final String[] sources = { ",", " " };
                final CharSequence[] destinations = { "", "" };

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // The text is only rewritten when a separator is present, for example "12, 3"
                    // becomes "123". setText calls this watcher again, but the second pass finds
                    // no separator and stops. The cursor is then moved to the end.
                    int index = TextUtils.indexOf(s, ',');
                    if (index < 0)
                        index = TextUtils.indexOf(s, ' ');
                    if (index >= 0)
                    {
                        CharSequence s2 = TextUtils.replace(s, sources, destinations);
                        views.editSeat.setText(s2);
                        views.editSeat.setSelection(s2.length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });
        }

        // Shared by both fields, so changing either one updates whether confirm is enabled.
        ViewUtils.TextWatcherSimple textWatcher = new ViewUtils.TextWatcherSimple()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                views.btnConfirmSelection.setEnabled(validateForm());
            }
        };

        views.editCoach.addTextChangedListener(textWatcher);
        views.editSeat.addTextChangedListener(textWatcher);

        views.btnConfirmSelection.setOnClickListener(v ->
        {
            // The form is validated again here, so a tap with invalid input does nothing.
            if (validateForm())
            {
                ImmutableList.Builder<Integer> seats = ImmutableList.builder();
                // Seats are split on commas and trimmed, for example "4, 5" becomes [4, 5].
                // validateForm has already limited each piece to 1 to 9 digits, which fits in an
                // int.
                for (String seatStr : views.editSeat.getText().toString().split(","))
                {
                    try
                    {
                        seats.add(Integer.parseInt(seatStr.trim()));
                    }
                    catch (NumberFormatException e)
                    {
                        LogUtils.e("ByPlaceNumActivity", "Exception parsing form", e);
                        // If parsing fails, the handler returns without setting a result and the
                        // screen stays open.
                        return;
                    }
                }

                // The same count rule as validateForm: 1 seat in adjacent mode, otherwise exactly
                // iNumPlaces seats.
                if (seats.build().size() == (byAdjacentSeat ? 1 : info.oPlaceResInfo.oPlaceRes.iNumPlaces))
                {
                    // In adjacent mode only the first seat and the place count are passed on.
                    // Otherwise every entered seat is passed, with the flag set to false.
                    ActivityUtils.setResultParcelable(this, RESULT_OK, byAdjacentSeat
                            ? placeRes.cloneWithAdjacentSeat(views.editCoach.getText().toString(), seats.build().get(0), info.oPlaceResInfo.oPlaceRes.iNumPlaces)
                            : placeRes.cloneWithSelectedSeats(views.editCoach.getText().toString(), seats.build(), false));
                    finish();
                }
            }
        });

        // initial values
        if (savedInstanceState == null && !TextUtils.isEmpty(placeRes.sCoachId) && placeRes.aiPlaceNum.size() > 0 &&
                ((placeRes.iType == 16) == byAdjacentSeat))
        {
            // Prefill happens only on first creation, because restored state keeps the user's
            // edits. It needs a coach id and at least one seat, and the reservation's iType being
            // 16 must match byAdjacentSeat. Seats are joined with commas, for example [3, 4]
            // becomes "3,4".
            StringBuilder seatNums = new StringBuilder();
            for (Integer i : placeRes.aiPlaceNum)
            {
                if (seatNums.length() > 0)
                    seatNums.append(',');
                seatNums.append(i);
            }

            views.editCoach.setText(placeRes.sCoachId);
            views.editSeat.setText(seatNums.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("foo", true);
    }

    @Override
    public String getOptTrackScreenName()
    {
        // The screen name depends on the mode chosen in the intent.
        return byAdjacentSeat ? "EShopAdjacent" : "EShopDesignated";
    }

    /**
     * Valid when the coach is not empty and the seat count fits the mode. For two places, "12, 7"
     * passes, while "12,,7" fails on the empty middle piece. String.split drops trailing empty
     * pieces, so "12," counts as one seat. Each seat must be 1 to 9 digits.
     */
    private boolean validateForm()
    {
        if (views.editCoach.getText().length() == 0)
            return false;

        String[] seats = views.editSeat.getText().toString().split(",");
        if (seats.length != (byAdjacentSeat ? 1 : info.oPlaceResInfo.oPlaceRes.iNumPlaces))
            return false;

        for (String seat : seats)
        {
            String seatStrTrim = seat.trim();
            if (seatStrTrim.length() == 0 || seatStrTrim.length() > 9 || !seatStrTrim.matches("\\d+"))
                return false;
        }

        return true;
    }
}
