/*
 * Shows a screen for choosing sleeping places on a train, then returns the chosen booking as the
 * activity result. The caller passes a parcelable init info and a reservation type flag through
 * createIntent. onCreate reads both, picks the compartment list for that flag, fills the pickers
 * from the current reservation and wires listeners. Each listener calls fixDynamicViewsVisibility,
 * which derives which optional controls are shown from the selected compartment, the counts and
 * the shared-coupe checkbox. The confirm button reads only the visible controls and builds the
 * result with cloneWithBeds. The two position panels keep their state by hand across recreation.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsKeyAndText;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceRes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceResInitInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceResPositions;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.view.CustomNumberPicker;
import com.bellenor.cd.app.view.PopupMenuButton;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpBedActivityBinding;
import cz.cd.mujvlak.an.databinding.BpBedCustomPositionsBinding;

public class BpBedActivity extends BaseActivityWithActionBar
{
	/**
	 * Builds the launch intent; the flag must be 32, 64 or 128, because onCreate throws
	 * NotImplementedException for any other value.
	 */
	public static Intent createIntent(Context context, IpwsBuyProcess$IpwsTrainPlaceResInitInfo oInitInfo, int trainReservationTypeFlags)
	{
		return new Intent(context, BpBedActivity.class)
				.putExtra("info", oInitInfo)
				.putExtra("trainReservationTypeFlags", trainReservationTypeFlags);
	}
	
	
	/**
	 * Read from the intent in onCreate; the source of train names, the place count, the
	 * compartment lists and the preset choices.
	 */
	private IpwsBuyProcess$IpwsTrainPlaceResInitInfo info;
	private int trainReservationTypeFlags;
	
	private BpBedActivityBinding views;
	/**
	 * The compartment list for the current flag; the popup button's index points into it.
	 */
	private ImmutableList<IpwsBuyProcess$IpwsKeyAndText> compartmentTypes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		views = BpBedActivityBinding.inflate(getLayoutInflater());
		setContentView(views.getRoot());
		
		// The views are bound before the extras are read, and info is used below without a null
		// check, so the intent must carry "info".
		info = getIntent().getParcelableExtra("info");
		trainReservationTypeFlags = getIntent().getIntExtra("trainReservationTypeFlags", 0);

		views.txtTrain.setText(CmnUtils$CmnTripUtils.generateTrainName(info.oPlaceResInfo.oResInfo.sType, info.oPlaceResInfo.oResInfo.sNum1, info.oPlaceResInfo.oResInfo.sNum2));
		views.txtFromTo.setText(info.oPlaceResInfo.oResInfo.sFromName + " - " + info.oPlaceResInfo.oResInfo.sToName);
		
		// The flag chooses both the compartment list and the title, e.g. 64 gives
		// aoBerthCompartmentTypes and bp_bed_berths.
		final int trainReservationTypeBody;
		switch (trainReservationTypeFlags)
		{
		case 32:
			compartmentTypes = info.aoCouchetteCompartmentTypes;
			trainReservationTypeBody = R.string.bp_bed_couchettes;
			break;
		case 64:
			compartmentTypes = info.aoBerthCompartmentTypes;
			trainReservationTypeBody = R.string.bp_bed_berths;
			break;
		case 128:
			compartmentTypes = info.aoBerthDeluxeCompartmentTypes;
			trainReservationTypeBody = R.string.bp_bed_berths_deluxe;
			break;
		default:
			throw new Exceptions$NotImplementedException();		
		}
		setTitle(trainReservationTypeBody);
		
		boolean isCouchette = trainReservationTypeFlags == 32;
		int totalPlacesCount = info.oPlaceResInfo.oPlaceRes.iNumPlaces;
		
		// The framework's own state saving is turned off for this panel; onSaveInstanceState and
		// onRestoreInstanceState save its hierarchy under "womenState".
		views.rootCustomPositionsWomen.getRoot().setSaveEnabled(false); // we will save it manually during onSaveInstanceState/onRestoreInstanceState
		views.rootCustomPositionsWomen.checkboxCustomPositions.setOnCheckedChangeListener((buttonView, isChecked) -> {
			views.rootCustomPositionsWomen.rootCustomPositionsExpPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			fixDynamicViewsVisibility();
		});
		// After a position picker changes, the other two women's pickers are trimmed so the three
		// together do not exceed the women count. The picker that was changed is left alone.
		views.rootCustomPositionsWomen.numberPickerTop.setOnValueChangeListener((picker, oldVal, newVal) -> {
			fixCustomPositionsCounts(views.rootCustomPositionsWomen, picker, views.numberPickerWomenCount.getValue());
		});
		views.rootCustomPositionsWomen.numberPickerMiddle.setOnValueChangeListener((picker, oldVal, newVal) -> {
			fixCustomPositionsCounts(views.rootCustomPositionsWomen, picker, views.numberPickerWomenCount.getValue());
		});
		views.rootCustomPositionsWomen.numberPickerBottom.setOnValueChangeListener((picker, oldVal, newVal) -> {
			fixCustomPositionsCounts(views.rootCustomPositionsWomen, picker, views.numberPickerWomenCount.getValue());
		});
		
		views.rootCustomPositionsMen.getRoot().setSaveEnabled(false); // we will save it manually during onSaveInstanceState/onRestoreInstanceState
		views.rootCustomPositionsMen.checkboxCustomPositions.setOnCheckedChangeListener((buttonView, isChecked) -> {
			views.rootCustomPositionsMen.rootCustomPositionsExpPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			fixDynamicViewsVisibility();
		});
		views.rootCustomPositionsMen.numberPickerTop.setOnValueChangeListener((picker, oldVal, newVal) -> {
			// In the couchette case the men row is hidden and this panel holds the positions for
			// every place, so the limit falls back to totalPlacesCount.
			fixCustomPositionsCounts(views.rootCustomPositionsMen, picker, views.rootMenCount.getVisibility() == View.VISIBLE ? views.numberPickerMenCount.getValue() : totalPlacesCount);
		});
		views.rootCustomPositionsMen.numberPickerMiddle.setOnValueChangeListener((picker, oldVal, newVal) -> {
			fixCustomPositionsCounts(views.rootCustomPositionsMen, picker, views.rootMenCount.getVisibility() == View.VISIBLE ? views.numberPickerMenCount.getValue() : totalPlacesCount);
		});
		views.rootCustomPositionsMen.numberPickerBottom.setOnValueChangeListener((picker, oldVal, newVal) -> {
			fixCustomPositionsCounts(views.rootCustomPositionsMen, picker, views.rootMenCount.getVisibility() == View.VISIBLE ? views.numberPickerMenCount.getValue() : totalPlacesCount);
		});
		
		// Only on first creation; after recreation the pickers are left as they were restored.
		if (savedInstanceState == null)
		{
			views.numberPickerWomenCount.setMaxValue(totalPlacesCount);			
			views.numberPickerMenCount.setMaxValue(totalPlacesCount);		
		}
		
		// Berths get separate women and men counts. Couchettes hide both count rows and use only
		// the men's position panel.
		if (!isCouchette)
		{
			views.rootWomenCount.setVisibility(View.VISIBLE);
			views.rootMenCount.setVisibility(View.VISIBLE);
			views.dividerMen.setVisibility(View.VISIBLE);
			
			if (savedInstanceState == null)
			{			
				IpwsBuyProcess$IpwsTrainPlaceRes oPlaceRes = info.oPlaceResInfo.oPlaceRes;
				
				{ // set numberPickerWomenCount and numberPickerMenCount values
					int womenCount = oPlaceRes.iBerthFemaleCount;
					int menCount = oPlaceRes.iBerthMaleCount;
					
					// The stored split is used only if it covers every place. For example, 1 woman
					// and 1 man with 3 places is replaced by 0 women and 3 men.
					if (womenCount + menCount == totalPlacesCount)
					{
						views.numberPickerWomenCount.setValue(womenCount);
						views.numberPickerMenCount.setValue(menCount);
					}
					else
					{
						views.numberPickerWomenCount.setValue(0);
						views.numberPickerMenCount.setValue(totalPlacesCount);
					}
				}
				
				
				initCustomPosition(views.rootCustomPositionsWomen, oPlaceRes.oBerthFemalePositions);
				initCustomPosition(views.rootCustomPositionsMen, oPlaceRes.oBerthMalePositions);
				
				// Runs after the counts are set, so each panel's limits follow the final counts
				// and any preset positions over those limits get trimmed.
				setupCustomPositionsMaxCounts(views.rootCustomPositionsWomen, views.numberPickerWomenCount.getValue());
				setupCustomPositionsMaxCounts(views.rootCustomPositionsMen, views.numberPickerMenCount.getValue());
			}
			
			// The women and men counts always add up to totalPlacesCount. Each listener sets the
			// other picker to the remainder, e.g. 4 places and 1 woman gives 3 men.
			views.numberPickerWomenCount.setOnValueChangeListener((picker, oldVal, newVal) -> {
				fixDynamicViewsVisibility();
				setupCustomPositionsMaxCounts(views.rootCustomPositionsWomen, newVal);
				
				views.numberPickerMenCount.setValue(totalPlacesCount - newVal);
			});
			views.numberPickerMenCount.setOnValueChangeListener((picker, oldVal, newVal) -> {
				fixDynamicViewsVisibility();
				setupCustomPositionsMaxCounts(views.rootCustomPositionsMen, newVal);
				
				views.numberPickerWomenCount.setValue(totalPlacesCount - newVal);
			});
		}
		else
		{
			views.rootWomenCount.setVisibility(View.GONE);
			views.rootMenCount.setVisibility(View.GONE);
			views.dividerMen.setVisibility(View.GONE);
			
			if (savedInstanceState == null)
			{
				IpwsBuyProcess$IpwsTrainPlaceRes oPlaceRes = info.oPlaceResInfo.oPlaceRes;
				
				initCustomPosition(views.rootCustomPositionsMen, oPlaceRes.oCouchettePositions);
				setupCustomPositionsMaxCounts(views.rootCustomPositionsMen, totalPlacesCount);	
			}
		}
		// Hidden to start with; fixDynamicViewsVisibility, called from onResume and from the
		// listeners, decides whether it shows.
		views.checkboxRequestCommonCoupe.setVisibility(View.GONE);
		views.dividerRequestCommonCoupe.setVisibility(View.GONE);
		
		if (savedInstanceState == null)
			views.checkboxRequestCommonCoupe.setChecked(info.oPlaceResInfo.oPlaceRes.bBerthTogether);
		
		views.checkboxRequestCommonCoupe.setOnCheckedChangeListener((buttonView, isChecked) -> {
			fixDynamicViewsVisibility();
		});
		
		// Index -1 means nothing is selected, and getItemText then returns an empty string.
		views.pmbBedCompartment.setPopupMenuButtonAdapter(-1, new PopupMenuButton.IPopupMenuButtonAdapter()
		{
			@Override
			public int getItemsCount()
			{
				return compartmentTypes.size();
			}
			@Override
			public CharSequence getItemText(int position)
			{
				if (position < 0)
					return "";
				IpwsBuyProcess$IpwsKeyAndText oTmp = compartmentTypes.get(position);
				return oTmp.sText;
			}
		});
		if (savedInstanceState == null)
		{
			// Uses the first entry by default, or -1 if the list is empty. An entry whose key
			// matches the reservation's iCompartmentType wins over the default.
			int defIndex = -1;
			if (compartmentTypes.size() > 0)
				defIndex = 0;
			
			for (int i = 0; i < compartmentTypes.size(); i++)
			{
				IpwsBuyProcess$IpwsKeyAndText oTmp = compartmentTypes.get(i);
				if (oTmp.iKey == info.oPlaceResInfo.oPlaceRes.iCompartmentType)
				{
					defIndex = i;
					break;
				}
			}		
			
			views.pmbBedCompartment.setSelectedInd(defIndex);
		}
		views.pmbBedCompartment.setOnPopupMenuSelectedIndChangedListener((ind) -> {
			fixDynamicViewsVisibility();
		});
		
		var oPlaceRes = info.oPlaceResInfo.oPlaceRes;		
		// Clicks are ignored until a valid compartment index is selected. Hidden controls add
		// nothing: counts become 0, the coupe flag becomes false and hidden panels give null.
		// Couchette positions go in the first positions argument; the berth men and women
		// positions go in the last two.
		views.btnConfirmSelection.setOnClickListener((v) -> {
			if (views.pmbBedCompartment.getSelectedInd() >= 0 && views.pmbBedCompartment.getSelectedInd() < compartmentTypes.size())
			{
				ActivityUtils.setResultParcelable(this, Activity.RESULT_OK, oPlaceRes.cloneWithBeds(
						trainReservationTypeFlags, 
						compartmentTypes.get(views.pmbBedCompartment.getSelectedInd()).iKey, 
						views.rootMenCount.getVisibility() == View.VISIBLE ? views.numberPickerMenCount.getValue() : 0, 
						views.rootWomenCount.getVisibility() == View.VISIBLE ? views.numberPickerWomenCount.getValue() : 0, 
						views.checkboxRequestCommonCoupe.getVisibility() == View.VISIBLE && views.checkboxRequestCommonCoupe.isChecked(),
						isCouchette ? createCustomPositions(views.rootCustomPositionsMen) : null,
						!isCouchette ? createCustomPositions(views.rootCustomPositionsMen) : null,
						!isCouchette ? createCustomPositions(views.rootCustomPositionsWomen) : null
						));
				finish();
			}
		});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Matches the keys written in onSaveInstanceState; it relies on those keys being there
		// whenever a bundle is restored.
		views.rootCustomPositionsWomen.getRoot().restoreHierarchyState(savedInstanceState.getSparseParcelableArray("womenState"));
		views.rootCustomPositionsMen.getRoot().restoreHierarchyState(savedInstanceState.getSparseParcelableArray("menState"));
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs after any state restore, so the shown controls always match the restored values.
		fixDynamicViewsVisibility();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Both panels use the same binding layout, so their child views share IDs. Each one is
		// saved to its own SparseArray so the states stay apart.
		SparseArray<Parcelable> oWomenState = new SparseArray<>();
		views.rootCustomPositionsWomen.getRoot().saveHierarchyState(oWomenState);
		outState.putSparseParcelableArray("womenState", oWomenState);
		SparseArray<Parcelable> oMenState = new SparseArray<>();
		views.rootCustomPositionsMen.getRoot().saveHierarchyState(oMenState);
		outState.putSparseParcelableArray("menState", oMenState);
	}
	
	
	@Override
	public String getOptTrackScreenName()
	{
		// Flag 32 is tracked as couchette; 64 and 128 are both tracked as berth.
		return trainReservationTypeFlags == 32 ? "EShopCouchette" : "EShopBerth";
	}
	
	
	
	/**
	 * Presets the panel only if it is visible right now and at least one count is positive;
	 * otherwise the custom-positions checkbox is cleared.
	 */
	private void initCustomPosition(BpBedCustomPositionsBinding oRoot, IpwsBuyProcess$IpwsTrainPlaceResPositions oItem)
	{
		if (oItem != null && (oItem.iTop > 0 || oItem.iMiddle > 0 || oItem.iBottom > 0) && oRoot.getRoot().getVisibility() == View.VISIBLE)
		{
			oRoot.checkboxCustomPositions.setChecked(true);
			
			oRoot.numberPickerTop.setValue(oItem.iTop);
			oRoot.numberPickerMiddle.setValue(oItem.iMiddle);
			oRoot.numberPickerBottom.setValue(oItem.iBottom);
		}
		else
		{
			oRoot.checkboxCustomPositions.setChecked(false);
		}		
	}
	/**
	 * Returns null unless both the panel and its expanded section are visible and at least one
	 * position count is positive.
	 */
	private IpwsBuyProcess$IpwsTrainPlaceResPositions createCustomPositions(BpBedCustomPositionsBinding oRoot)
	{
		if (oRoot.getRoot().getVisibility() == View.VISIBLE && oRoot.rootCustomPositionsExpPanel.getVisibility() == View.VISIBLE)
		{
			if (oRoot.numberPickerTop.getValue() > 0 || oRoot.numberPickerMiddle.getValue() > 0 || oRoot.numberPickerBottom.getValue() > 0)
			{
				return new IpwsBuyProcess$IpwsTrainPlaceResPositions(oRoot.numberPickerTop.getValue(), oRoot.numberPickerMiddle.getValue(), oRoot.numberPickerBottom.getValue());
			}
		}
		return null;
	}
	private void setupCustomPositionsMaxCounts(BpBedCustomPositionsBinding oRoot, int maxCount)
	{
		// Each position can ask for at most 2 places, and never more than the group size. With 3
		// women each picker's limit is 2; with 1 woman it is 1.
		oRoot.numberPickerTop.setMaxValue(Math.min(maxCount, 2));
		oRoot.numberPickerMiddle.setMaxValue(Math.min(maxCount, 2));
		oRoot.numberPickerBottom.setMaxValue(Math.min(maxCount, 2));
		
		// Passing null means no picker is protected, so trimming starts from top.
		fixCustomPositionsCounts(oRoot, null, maxCount);
	}
	
	/**
	 * Cuts the top, then middle, then bottom picker by one at a time until the sum fits maxCount,
	 * and skips the picker that was just changed. Example: maxCount 2, top 2, middle 1 just
	 * raised, bottom 0 gives top 1, middle 1. If only the changed picker is left above zero, the
	 * loop stops with the sum still too high.
	 */
	private void fixCustomPositionsCounts(BpBedCustomPositionsBinding oRoot, CustomNumberPicker changedView, int maxCount)
	{
		// check that max count is not exceeded
		while (oRoot.numberPickerTop.getValue() + oRoot.numberPickerMiddle.getValue() + oRoot.numberPickerBottom.getValue() > maxCount)
		{
			if (oRoot.numberPickerTop.getValue() > 0 && oRoot.numberPickerTop != changedView)
				oRoot.numberPickerTop.setValue(oRoot.numberPickerTop.getValue() - 1);
			else if (oRoot.numberPickerMiddle.getValue() > 0 && oRoot.numberPickerMiddle != changedView)
				oRoot.numberPickerMiddle.setValue(oRoot.numberPickerMiddle.getValue() - 1);
			else if (oRoot.numberPickerBottom.getValue() > 0 && oRoot.numberPickerBottom != changedView)
				oRoot.numberPickerBottom.setValue(oRoot.numberPickerBottom.getValue() - 1);
			else
				break; // cannot decrement more
		}
	}
	private void fixDynamicViewsVisibility()
	{
		if (views.pmbBedCompartment.getSelectedInd() >= 0)
		{
			int compartmentType;
			{
				IpwsBuyProcess$IpwsKeyAndText oTmp = compartmentTypes.get(views.pmbBedCompartment.getSelectedInd());			
				// Maps the selected entry's key to a local category; any key not listed becomes
				// OTHERS.
				switch (oTmp.iKey)
				{
				case 1_048_576:
					compartmentType = BpBedCompartmentType.LOCK;
					break;
				case 2_097_152:
					compartmentType = BpBedCompartmentType.COUPLE;
					break;
				case 8_388_608:
					compartmentType = BpBedCompartmentType.FAMILY;
					break;
				default:
					compartmentType = BpBedCompartmentType.OTHERS;
					break;
				}
			}
			
			// The category value also works as a minimum place count: LOCK never shows the
			// checkbox, COUPLE needs at least 2 places, FAMILY at least 3 and OTHERS at least 4.
			// Couchettes never show it.
			boolean showCommonCoupeCheckbox = trainReservationTypeFlags != 32 && 
					compartmentType != BpBedCompartmentType.LOCK && 
					(compartmentType <= info.oPlaceResInfo.oPlaceRes.iNumPlaces);
			if (showCommonCoupeCheckbox)
			{
				views.checkboxRequestCommonCoupe.setVisibility(View.VISIBLE);
				views.dividerRequestCommonCoupe.setVisibility(View.VISIBLE);
			}
			else
			{
				views.checkboxRequestCommonCoupe.setVisibility(View.GONE);
				views.dividerRequestCommonCoupe.setVisibility(View.GONE);
				// Clearing the hidden checkbox makes sure a hidden shared-coupe request is never
				// sent with the result.
				views.checkboxRequestCommonCoupe.setChecked(false);
			}
		}
		else
		{
			views.checkboxRequestCommonCoupe.setVisibility(View.GONE);
			views.dividerRequestCommonCoupe.setVisibility(View.GONE);
			views.checkboxRequestCommonCoupe.setChecked(false);
		}
		
		// Position panels are hidden when a shared coupe is requested, or when bit 4 of
		// info.iFlags is clear.
		if (views.checkboxRequestCommonCoupe.getVisibility() == View.VISIBLE && views.checkboxRequestCommonCoupe.isChecked() || ((info.iFlags & 4) == 0))
		{
			views.rootCustomPositionsWomen.getRoot().setVisibility(View.GONE);
			views.rootCustomPositionsMen.getRoot().setVisibility(View.GONE);
		}
		else
		{
			// The women panel needs berths and at least one woman. The men panel shows when the
			// men row is hidden (couchettes) or when the men count is above zero.
			views.rootCustomPositionsWomen.getRoot().setVisibility(trainReservationTypeFlags != 32 && views.numberPickerWomenCount.getValue() > 0 ? View.VISIBLE : View.GONE);
			views.rootCustomPositionsMen.getRoot().setVisibility(views.rootMenCount.getVisibility() != View.VISIBLE || views.numberPickerMenCount.getValue() > 0 ? View.VISIBLE : View.GONE);			
		}
		
		// Unchecking a hidden panel also collapses its expanded section through the checkbox
		// listener, so createCustomPositions returns null for it.
		if (views.rootCustomPositionsWomen.getRoot().getVisibility() != View.VISIBLE)
			views.rootCustomPositionsWomen.checkboxCustomPositions.setChecked(false);
		if (views.rootCustomPositionsMen.getRoot().getVisibility() != View.VISIBLE)
			views.rootCustomPositionsMen.checkboxCustomPositions.setChecked(false);

		((ViewGroup.MarginLayoutParams)views.dividerMen.getLayoutParams()).topMargin = ViewUtils.getPixelsFromDp(this, views.rootCustomPositionsWomen.getRoot().getVisibility() == View.VISIBLE && !views.rootCustomPositionsWomen.checkboxCustomPositions.isChecked() ? 4 : 20);
		views.dividerMen.requestLayout();
		
		((ViewGroup.MarginLayoutParams)views.btnConfirmSelection.getLayoutParams()).topMargin = ViewUtils.getPixelsFromDp(this, views.rootCustomPositionsMen.getRoot().getVisibility() == View.VISIBLE && !views.rootCustomPositionsMen.checkboxCustomPositions.isChecked() ? 8 : 24);
		views.btnConfirmSelection.requestLayout();
	}
	
	
	/**
	 * The values of these constants are compared with the place count in
	 * fixDynamicViewsVisibility, so changing them changes when the shared-coupe checkbox appears.
	 */
	private static class BpBedCompartmentType
	{
		public final static int OTHERS = 4;
		public final static int LOCK = 1;
		public final static int COUPLE = 2;
		public final static int FAMILY = 3;
	}
}
