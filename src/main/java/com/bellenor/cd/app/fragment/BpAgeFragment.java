/*
 * Shows one age picker for each unit of every price-request passenger whose age was rejected, lets
 * the user type an age through a text dialog, and builds a new passenger list from the picked
 * ages. onActivityCreated reads the stored passenger list data and the parcelled AgeActivityData,
 * then inflates a caption and the pickers for each rejected passenger. Each picker is appended to
 * numberPickers, and its position there is the index used in dialog arguments and in the saved
 * "ages" list. createCurrentData drops the rejected passengers and appends one single-count
 * passenger per picker.
 */
package com.bellenor.cd.app.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassenger;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestAgeError;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.EnterTextDialog;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.CustomNumberPicker;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.fragment.BaseFragment;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpAgeCaptionBinding;
import cz.cd.mujvlak.an.databinding.BpAgeFragmentBinding;
import cz.cd.mujvlak.an.databinding.BpAgePickerBinding;

import java.util.ArrayList;
import java.util.Collections;

public class BpAgeFragment extends BaseFragment implements EnterTextDialog.OnEnterTextDialogDone {
    public static final String FRAGMENT_TAG = "BpAgeFragment";

    /**
     * Stores the data under "activityData", which onActivityCreated reads back without a null
     * check, so the fragment must be created through this method.
     */
    public static BpAgeFragment newInstance(AgeActivityData activityData) {
        Bundle args = new Bundle();
        args.putParcelable("activityData", activityData);
        BpAgeFragment fragment = new BpAgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The position in this list links a picker to its "ind" dialog argument and to its entry in
     * the saved "ages" list, so pickers must be built in the same order on every creation.
     */
    private final ArrayList<CustomNumberPicker> numberPickers = new ArrayList<>();
    private GlobalContext gct;
    private BpAgeFragmentBinding views;
    private AgeActivityData activityData;
    private IpwsBuyProcess$IpwsPassengerListData listData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = BpAgeFragmentBinding.inflate(inflater, container, false);
        return views.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gct = GlobalContext.get();
        listData = gct.getFavHistDb().getPassengerListData();

        activityData = getArguments().getParcelable("activityData");
        // Holds the picker values from onSaveInstanceState when the fragment is being recreated,
        // and null on a first start.
        ArrayList<Integer> savedAges = savedInstanceState != null ? savedInstanceState.getIntegerArrayList("ages") : null;

        views.rootItems.removeAllViews();

        for (int i = 0; i < activityData.ageError.aiWrongPassengerIndexes.size(); i++) {
            IpwsBuyProcess$IpwsPriceRequestPassenger passenger = activityData.passengers.get(activityData.ageError.aiWrongPassengerIndexes.get(i));
            IpwsBuyProcess$IpwsPassenger passengerInfo = listData.getPassengerById(passenger.oPassenger.iPassengerId);
            // A passenger id missing from the list data ends the screen with an error toast, and
            // the return stops any further pickers being built.
            if (passengerInfo == null) {
                Toast.makeText(getContext(), R.string.err_unknown_error, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
            BpAgeCaptionBinding cViews = BpAgeCaptionBinding.inflate(getLayoutInflater(), views.rootItems, true);
            // For example, a passenger with count 2 gets a caption starting "2x " followed by its
            // title.
            cViews.txtTitle.setText(passenger.iCount + "x " + passengerInfo.sTitle);
            cViews.txtSubtitle.setText(StringUtils.getPassengerCardsText(getContext(), listData, passenger.oPassenger));

            // A passenger with count 3 gets three pickers, and createCurrentData later turns each
            // into its own passenger with count 1.
            for (int j = 0; j < passenger.iCount; j++) {
                BpAgePickerBinding cpViews = BpAgePickerBinding.inflate(getLayoutInflater(), views.rootItems, true);
                final CustomNumberPicker numberPicker = cpViews.numberPicker;
                // Every picker has the same id, so a saved picker state would be restored into all
                // of them; the ages are saved by onSaveInstanceState instead.
                numberPicker.setSaveEnabled(false);
                // This is the index the picker will have once it is added at the end of this loop
                // body.
                final int ind = numberPickers.size();
                // The range is the passenger's age limits cut to 0..150, so limits of -5 and 200
                // give a picker from 0 to 150.
                numberPicker.setMinValue(Math.max(0, passengerInfo.iAgeFrom));
                numberPicker.setMaxValue(Math.min(150, passengerInfo.iAgeTo));
                // A restored age is matched by position, so it relies on the same passengers and
                // counts being built as before the save.
                numberPicker.setValue(savedAges != null ? savedAges.get(ind) : passengerInfo.iAgeFrom);
                // The tag keeps the source passenger so createCurrentData can copy its oPassenger.
                numberPicker.setTag(passenger);
                numberPicker.setOnValueClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putInt("ind", ind);
                        // The "^d^" mark in the prompt is replaced by the range, for example "6 -
                        // " followed by the plural text for the maximum. The "ind" argument comes
                        // back in onEnterTextDialogDone to find this picker.
                        EnterTextDialog.show(getFragmentManagerForDialogs(), null, null, "", "", getString(R.string.bp_age_prompt).replace("^d^", numberPicker.getMinValue() + " - " + getResources().getQuantityString(R.plurals.bp_age, numberPicker.getMaxValue(), numberPicker.getMaxValue())), "", "", false, InputType.TYPE_CLASS_NUMBER, args);
                    }
                });

                numberPickers.add(numberPicker);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ArrayList<Integer> ages = new ArrayList<>();
        for (CustomNumberPicker p : numberPickers) {
            ages.add(p.getValue());
        }
        // These values are read back as savedAges in onActivityCreated.
        outState.putIntegerArrayList("ages", ages);
    }


    @Override
    public void onEnterTextDialogDone(String requestId, boolean isCanceled, String value, Bundle args) {
        if (!isCanceled) {
            // -1 marks an invalid entry and stays if the text is not a number.
            int v = -1;

            try {
                v = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                // Ignorovat
            }

            CustomNumberPicker p = numberPickers.get(args.getInt("ind"));
            // Entering 30 into a picker limited to 6..26 gives -1 and the error toast. The minimum
            // is never below 0, so any v of 0 or more is in range.
            v = v < p.getMinValue() || v > p.getMaxValue() ? -1 : v;

            if (v >= 0) {
                p.setValue(v);
            } else {
                Toast.makeText(getContext(), R.string.bp_age_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    public AgeActivityData createCurrentData() {
        ArrayList<IpwsBuyProcess$IpwsPriceRequestPassenger> tmp = new ArrayList<>(activityData.passengers);
        // Setting rejected entries to null first, before removing them, keeps the later indexes
        // pointing at the right passengers.
        for (int erroredIndex : activityData.ageError.aiWrongPassengerIndexes) {
            tmp.set(erroredIndex, null);
        }
        // This removes only the null elements
        tmp.removeAll(Collections.singleton(null));

        // New passengers are appended after all the untouched ones, so the original order of the
        // list is not kept.
        for (CustomNumberPicker p : numberPickers) {
            IpwsBuyProcess$IpwsPriceRequestPassenger tag = (IpwsBuyProcess$IpwsPriceRequestPassenger)p.getTag();
            tmp.add(new IpwsBuyProcess$IpwsPriceRequestPassenger(tag.oPassenger, 1, p.getValue()));
        }

        // Only the passenger list changes; ageError and tag are carried over.
        return activityData.cloneWtPassengers(ImmutableList.copyOf(tmp));
    }

    /**
     * Parcelable input for this screen: the full passenger list, the age error giving the indexes
     * of rejected passengers, and an optional tag that is passed through unchanged.
     */
    public static class AgeActivityData extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<AgeActivityData> CREATOR = new ApiBase$ApiCreator<AgeActivityData>() {
            @Override
            public AgeActivityData create(ApiDataIO$ApiDataInput in) {
                return new AgeActivityData(in);
            }

            @Override
            public AgeActivityData[] newArray(int size) {
                return new AgeActivityData[size];
            }
        };

        public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers;
        public final IpwsBuyProcess$IpwsPriceRequestAgeError ageError;
        public final ApiBase$IApiParcelable tag;

        public AgeActivityData(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers, IpwsBuyProcess$IpwsPriceRequestAgeError ageError, ApiBase$IApiParcelable tag) {
            this.passengers = passengers;
            this.ageError = ageError;
            this.tag = tag;
        }

        /**
         * Fields are read in the same order that save writes them, and the two must stay in step.
         */
        public AgeActivityData(ApiDataIO$ApiDataInput in) {
            passengers = in.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
            ageError = in.readObject(IpwsBuyProcess$IpwsPriceRequestAgeError.CREATOR);
            // The tag is optional and is written with its name, so it can be absent and still read
            // back as the right type.
            tag = in.readOptParcelableWithName();
        }

        @Override
        public void save(final ApiDataIO$ApiDataOutput out, int flags) {
            out.write(passengers, flags);
            out.write(ageError, flags);
            out.writeOptWithName(tag, flags);
        }

        public AgeActivityData cloneWtPassengers(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> passengers) {
            return new AgeActivityData(passengers, ageError, tag);
        }
    }
}
