/*
 * Lets the user pick a compartment type and a place type from the lists in the reservation init
 * info, using two popup menus. It returns a modified copy of the place reservation as the result.
 * The initial selection comes from the existing reservation; a value of -1 falls back to the first
 * key in each list. Choosing the first key in both lists turns into automatic seat selection. The
 * selected ids and popup flags survive recreation through SavedState, and the result stays
 * RESULT_CANCELED unless the user confirms.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsKeyAndText;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceRes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceResInitInfo;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.ActivityUtils;

import cz.cd.mujvlak.an.R;

public class BpCompartmentActivity extends BaseActivityWithActionBar
{
    private IpwsBuyProcess$IpwsTrainPlaceResInitInfo info;
    /**
     * Keyed lookups that refreshGui uses to find the label for the selected id.
     */
    private SparseArray mapCompartments;
    private SparseArray mapPlaceTypes;

    /**
     * Holds iKey values from the lists, not positions in them.
     */
    private int compartmentId;
    private int placeTypeId;

    /**
     * Set to true when a popup opens and back to false on dismiss; carried across recreation in
     * SavedState.
     */
    private boolean compartmentPopupShown = false;
    private boolean positionPopupShown = false;

    private TextView txtTrain;
    private TextView txtFromTo;
    private Button btnCompartment;
    private Button btnPosition;
    private Button btnConfirmSelection;

    public static Intent createIntent(Context context, IpwsBuyProcess$IpwsTrainPlaceResInitInfo info)
    {
        return new Intent(context, BpCompartmentActivity.class).putExtra("info", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bp_compartment_activity);

        txtTrain = (TextView)findViewById(R.id.txt_train);
        txtFromTo = (TextView)findViewById(R.id.txt_from_to);
        btnCompartment = (Button)findViewById(R.id.btn_compartment);
        btnPosition = (Button)findViewById(R.id.btn_position);
        btnConfirmSelection = (Button)findViewById(R.id.btn_confirm_selection);

        info = getIntent().getParcelableExtra("info");

        // zkontruj dictionary
        mapCompartments = IpwsBuyProcess$IpwsKeyAndText.createSparseArray(info.aoCompartments);
        mapPlaceTypes = IpwsBuyProcess$IpwsKeyAndText.createSparseArray(info.aoPlaceTypes);

        btnCompartment.setOnClickListener(view -> showCompartmentPopup());

        btnPosition.setOnClickListener(view -> showPositionPopup());

        btnConfirmSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Pokud je to prvni definovany oddil a prvni pozice, nastavim automaticky vyber mista
                boolean isAutoSeatSelection = info.aoCompartments.size() > 0 && info.aoPlaceTypes.size() > 0 &&
                        compartmentId == info.aoCompartments.get(0).iKey && placeTypeId == info.aoPlaceTypes.get(0).iKey;

                ActivityUtils.setResultParcelable(BpCompartmentActivity.this, Activity.RESULT_OK,
                        isAutoSeatSelection ? info.oPlaceResInfo.oPlaceRes.cloneWithAutoSeatSelection(0) : info.oPlaceResInfo.oPlaceRes.cloneWithCompartment(compartmentId, placeTypeId));
                finish();
            }
        });

        // The header shows the train name and the from-to station names of the reservation.
        txtTrain.setText(CmnUtils$CmnTripUtils.generateTrainName(info.oPlaceResInfo.oResInfo.sType, info.oPlaceResInfo.oResInfo.sNum1, info.oPlaceResInfo.oResInfo.sNum2));
        txtFromTo.setText(info.oPlaceResInfo.oResInfo.sFromName + " - " + info.oPlaceResInfo.oResInfo.sToName);

        if (savedInstanceState != null)
        {
            // Restored values take precedence over the defaults taken from the reservation. The
            // saved positionId becomes placeTypeId.
            SavedState ss = savedInstanceState.getParcelable("ss");
            compartmentId = ss.compartmentId;
            placeTypeId = ss.positionId;
            compartmentPopupShown = ss.compartmentPopupShown;
            positionPopupShown = ss.positionPopupShown;
        }
        else
        {
            IpwsBuyProcess$IpwsTrainPlaceRes place = info.oPlaceResInfo.oPlaceRes;
            // A value of -1 falls back to the first listed key. If the list is empty, -1 is kept.
            compartmentId = place.iCompartmentType == -1 && info.aoCompartments.size() > 0 ? info.aoCompartments.get(0).iKey : place.iCompartmentType;
            placeTypeId = place.iPlaceType == -1 && info.aoPlaceTypes.size() > 0 ? info.aoPlaceTypes.get(0).iKey : place.iPlaceType;
        }
        // Called only after both ids are set, because the labels depend on them.
        refreshGui();

        // Makes back navigation return RESULT_CANCELED; only the confirm button replaces this
        // result.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the current selection and popup flags so onCreate can restore them.
        outState.putParcelable("ss", new SavedState(compartmentId, placeTypeId, compartmentPopupShown, positionPopupShown));
    }

    @Override
    public String getOptTrackScreenName()
    {
        return "EShopCompartment";
    }

    private void refreshGui()
    {
        // If the id has no entry in the map, the button shows the first list entry's text, or an
        // empty string when the list is empty.
        IpwsBuyProcess$IpwsKeyAndText kv = (IpwsBuyProcess$IpwsKeyAndText)mapCompartments.get(compartmentId);
        btnCompartment.setText(kv != null ? kv.sText : info.aoCompartments.size() > 0 ? info.aoCompartments.get(0).sText : "");

        kv = (IpwsBuyProcess$IpwsKeyAndText)mapPlaceTypes.get(placeTypeId);
        btnPosition.setText(kv != null ? kv.sText : info.aoPlaceTypes.size() > 0 ? info.aoPlaceTypes.get(0).sText : "");
    }

    /**
     * Each menu item id is the entry's iKey, so the click handler stores the key directly as
     * compartmentId.
     */
    private void showCompartmentPopup()
    {
        PopupMenu popup = new PopupMenu(btnCompartment.getContext(), btnCompartment);
        Menu menu = popup.getMenu();
        for (IpwsBuyProcess$IpwsKeyAndText kv : info.aoCompartments)
        {
            menu.add(Menu.NONE, kv.iKey, 0, kv.sText);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                compartmentId = item.getItemId();
                refreshGui();
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu)
            {
                compartmentPopupShown = false;
            }
        });
        popup.show();

        // Set after show(); the dismiss listener clears it again.
        compartmentPopupShown = true;
    }

    /**
     * Mirrors showCompartmentPopup for the place-type list and placeTypeId.
     */
    private void showPositionPopup()
    {
        PopupMenu popup = new PopupMenu(btnPosition.getContext(), btnPosition);
        Menu menu = popup.getMenu();
        for (IpwsBuyProcess$IpwsKeyAndText kv : info.aoPlaceTypes)
        {
            menu.add(Menu.NONE, kv.iKey, 0, kv.sText);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                placeTypeId = item.getItemId();
                refreshGui();
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu)
            {
                positionPopupShown = false;
            }
        });
        popup.show();

        positionPopupShown = true;
    }

    /**
     * Parcelable snapshot of the selection and popup flags. The constructor reads two ints and
     * then two booleans, in the same order save writes them.
     */
    private static class SavedState extends ApiBase$ApiParcelable
    {
        public final int compartmentId;
        public final int positionId;

        public final boolean compartmentPopupShown;
        public final boolean positionPopupShown;

        public SavedState(int compartmentId, int positionId, boolean compartmentPopupShown, boolean positionPopupShown)
        {
            this.compartmentId = compartmentId;
            this.positionId = positionId;

            this.compartmentPopupShown = compartmentPopupShown;
            this.positionPopupShown = positionPopupShown;
        }

        // Parcelable
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<SavedState>() {
            public SavedState create(ApiDataIO$ApiDataInput in)
            {
                return new SavedState(in);
            }
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
        public SavedState(ApiDataIO$ApiDataInput in)
        {
            this.compartmentId = in.readInt();
            this.positionId = in.readInt();
            this.compartmentPopupShown = in.readBoolean();
            this.positionPopupShown = in.readBoolean();
        }
        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags)
        {
            out.write(compartmentId);
            out.write(positionId);
            out.write(compartmentPopupShown);
            out.write(positionPopupShown);
        }
    }
}
