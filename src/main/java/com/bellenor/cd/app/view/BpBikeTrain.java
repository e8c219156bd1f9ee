/*
 * Shows one train's bike reservation: route, train type and number, a bike-type spinner and the
 * errors carried by its price. The constructor reads everything from the init info and keeps the
 * reservation and price as replaceable state. When the user picks a different bike type, the
 * reservation is cloned with that type and the listener is told. The owner later hands in
 * server-confirmed data through setResPriceConfirmed. isTryingToReserve hides the errors while
 * set, and it is the only value carried through saved state; every other value comes from the
 * constructor.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsKeyAndText;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainBikeRes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainBikeResInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainBikeResInitInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResError;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResPrice;
import com.bellenor.cd.app.html.CustomHtml;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpErrorMessageBinding;

import java.util.ArrayList;

public class BpBikeTrain extends LinearLayout {

    private final boolean nextTrainIsJourneyBack;
    private final int trainId;
    private final IpwsBuyProcess$IpwsTrainResInfo trainResInfo;
    private final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> bikeTypes;
    /**
     * Maps a bike-type key to its position in bikeTypes and in the spinner, which are built in the
     * same order.
     */
    private final SparseIntArray mapBikeTypeToInd;

    private IpwsBuyProcess$IpwsTrainBikeRes trainBikeRes;
    private IpwsBuyProcess$IpwsTrainResPrice trainResPrice;
    /**
     * While true, refreshGui hides the price errors.
     */
    private boolean isTryingToReserve = false;

    private OnBikeResAttrsChangedListener onBikeResAttrsChangedListener;

    private final TextView txtFrom, txtTo, txtTrainTypeNumber, txtTrainName;
    private final Spinner spinnerType;
    private final ViewGroup rootErrors;
    private final TextView txtWayBack;

    public BpBikeTrain(Context context, IpwsBuyProcess$IpwsTrainBikeResInitInfo initInfo, boolean nextTrainIsJourneyBack) {
        super(context);

        LayoutInflater.from(context)
                .inflate(R.layout.bp_bike_train, this);

        setOrientation(VERTICAL);

        txtFrom = (TextView)findViewById(R.id.txt_from);
        txtTo = (TextView)findViewById(R.id.txt_to);
        txtTrainTypeNumber = (TextView)findViewById(R.id.txt_train_type_number);
        txtTrainName = (TextView)findViewById(R.id.txt_train_name);
        spinnerType = (Spinner)findViewById(R.id.spinner_type);
        rootErrors = (ViewGroup)findViewById(R.id.root_errors);
        txtWayBack = (TextView)findViewById(R.id.txt_way_back);

        this.trainId = initInfo.oBikeResInfo.oBikeRes.iTrainId;
        this.nextTrainIsJourneyBack = nextTrainIsJourneyBack;
        this.trainResInfo = initInfo.oBikeResInfo.oResInfo;
        this.bikeTypes = initInfo.aoBikeTypes;

        this.mapBikeTypeToInd = new SparseIntArray();
        for (int i = 0; i < bikeTypes.size(); i++) {
            mapBikeTypeToInd.put(bikeTypes.get(i).iKey, i);
        }

        this.trainBikeRes = initInfo.oBikeResInfo.oBikeRes;
        this.trainResPrice = initInfo.oBikeResInfo.oPrice;

        txtFrom.setText(trainResInfo.sFromName);
        txtTo.setText(trainResInfo.sToName);
        // trim drops the separator when one side is empty, e.g. "" + " " + "123" gives "123".
        txtTrainTypeNumber.setText((trainResInfo.sType + " " + trainResInfo.sNum1).trim());
        txtTrainName.setText(trainResInfo.sNum2);
        txtWayBack.setVisibility(!nextTrainIsJourneyBack ? GONE : VISIBLE);

        ArrayList<String> bikeTypesDisplay = new ArrayList<>();
        for (IpwsBuyProcess$IpwsKeyAndText bt : bikeTypes) {
            bikeTypesDisplay.add(bt.sText);
        }

        ArrayAdapter<String> spinnerBikeTypeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_multiline, bikeTypesDisplay);
        spinnerBikeTypeAdapter.setDropDownViewResource(R.layout.spinner_item_multiline_dialog);
        spinnerType.setAdapter(spinnerBikeTypeAdapter);

        spinnerType.setOnItemSelectedListener(onSpinnerTypeItemSelectedListener);

        // Runs after the adapter is set so the spinner shows the reservation's bike type and the
        // error rows match the price.
        refreshGui();
    }

    public int getTrainId() {
        return trainId;
    }

    public IpwsBuyProcess$IpwsTrainBikeRes getTrainBikeRes() {
        return trainBikeRes;
    }

    public IpwsBuyProcess$IpwsTrainResPrice getTrainResPrice() {
        return trainResPrice;
    }

    public boolean getNextTrainIsJourneyBack() {
        return nextTrainIsJourneyBack;
    }

    /**
     * Bundles the current reservation, train info, price and bike types into the init-info type
     * the constructor reads.
     */
    public IpwsBuyProcess$IpwsTrainBikeResInitInfo createTrainBikeResInitInfo() {
        return new IpwsBuyProcess$IpwsTrainBikeResInitInfo(new IpwsBuyProcess$IpwsTrainBikeResInfo(trainBikeRes, trainResInfo, trainResPrice), bikeTypes);
    }

    /**
     * Throws IllegalStateException when the confirmed reservation or price belongs to a different
     * train than the one held, and otherwise replaces both, ends the reserving state and redraws.
     */
    public void setResPriceConfirmed(IpwsBuyProcess$IpwsTrainBikeRes confirmedTrainBikeRes, IpwsBuyProcess$IpwsTrainResPrice confirmedResPrice) {
        if (trainBikeRes.iTrainId != confirmedTrainBikeRes.iTrainId || trainResPrice.iTrainId != confirmedResPrice.iTrainId) {
            throw new IllegalStateException();
        }

        this.trainBikeRes = confirmedTrainBikeRes;
        this.trainResPrice = confirmedResPrice;
        this.isTryingToReserve = false;

        refreshGui();
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setIsTryingToReserve(boolean isTryingToReserve) {
        if (this.isTryingToReserve != isTryingToReserve) {
            this.isTryingToReserve = isTryingToReserve;
            refreshGui();
        }
    }

    public void setOnBikeResAttrsChangedListener(OnBikeResAttrsChangedListener onBikeResAttrsChangedListener) {
        this.onBikeResAttrsChangedListener = onBikeResAttrsChangedListener;
    }

    private void refreshGui() {
        // Yields -1 when the reservation's bike type is not among the offered types.
        int bikeTypeInd = mapBikeTypeToInd.get(trainBikeRes.iBikeType, -1);

        // Detach the listener so the programmatic selection is not reported as a user change
        spinnerType.setOnItemSelectedListener(null);

        spinnerType.setSelection(bikeTypeInd);

        spinnerType.setOnItemSelectedListener(onSpinnerTypeItemSelectedListener);

        // Error rows are shown only when the price has errors and no reservation attempt is in
        // progress.
        if (trainResPrice.aoErrors.size() > 0 && !isTryingToReserve) {
            rootErrors.setVisibility(VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Existing rows are reused and the count is adjusted to match the errors; e.g. 3 rows
            // and 1 error remove the last two.
            while (rootErrors.getChildCount() < trainResPrice.aoErrors.size()) {
                inflater.inflate(R.layout.bp_error_message, rootErrors);
            }
            while (rootErrors.getChildCount() > trainResPrice.aoErrors.size()) {
                rootErrors.removeViewAt(rootErrors.getChildCount() - 1);
            }
            for (int i = 0; i < trainResPrice.aoErrors.size(); i++) {
                IpwsBuyProcess$IpwsTrainResError err = trainResPrice.aoErrors.get(i);
                BpErrorMessageBinding tmpBinding = BpErrorMessageBinding.bind(rootErrors.getChildAt(i));

                // Builds a bold title and the text separated by a newline, or either one alone
                // when the other is empty, and an error with neither gives empty text.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(err.sTitle)) {
                    sb.append(CustomHtml.getBoldTag(err.sTitle));
                }
                if (!TextUtils.isEmpty(err.sText)) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(err.sText);
                }

                tmpBinding.txtError.setText(CustomHtml.fromHtml(sb.toString()));
            }

        } else {
            rootErrors.setVisibility(GONE);
        }
    }

    private final AdapterView.OnItemSelectedListener onSpinnerTypeItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A position whose key equals the current bike type changes nothing, so only a real
            // change clones the reservation and notifies the listener.
            int bt = bikeTypes.get(position).iKey;
            if (bt != trainBikeRes.iBikeType) {
                trainBikeRes = trainBikeRes.cloneWtBikeType(bt);
                if (onBikeResAttrsChangedListener != null) {
                    onBikeResAttrsChangedListener.onBikeResAttrsChangedListener(BpBikeTrain.this);
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };


    @Override
    protected Parcelable onSaveInstanceState() {
        // Only isTryingToReserve is saved; the reservation data is rebuilt by whoever constructs
        // the view.
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.isTryingToReserve = isTryingToReserve;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through the setter so the error area is redrawn when the flag changes.
        setIsTryingToReserve(ss.isTryingToReserve);
    }

    private static class SavedState extends BaseSavedState {

        boolean isTryingToReserve;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.isTryingToReserve = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written as one byte, 1 for true and 0 for false, and read back as nonzero means
            // true.
            out.writeByte(this.isTryingToReserve ? (byte) 1 : (byte) 0);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Called with this view after the user selects a different bike type, once the new reservation
     * is available from getTrainBikeRes.
     */
    public interface OnBikeResAttrsChangedListener {
        void onBikeResAttrsChangedListener(BpBikeTrain bikeTrain);
    }
}
