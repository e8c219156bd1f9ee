/*
 * Shows one train's seat reservation inside a purchase flow: the stations, the train type and
 * number, a check box or a count picker for the number of places, a button that opens a menu of
 * reservation types, a description, server errors, and a loading or price line. The constructor
 * copies a reservation init info into fields and draws both halves of the GUI. User edits produce
 * a new place reservation, which is stored, redrawn and reported to the owner through
 * OwnerCallbacks. The owner pushes results back through setPlaceResBeforeTryReserve,
 * setResPriceConfirmed and onTryingToReserveChanged, and can read the current state back with
 * createTrainPlaceResInitInfo. One refresh method draws what depends on the place reservation, and
 * the other draws what depends on the owner's trying-to-reserve state and on the price.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsKeyAndText;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceRes;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceResInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainPlaceResInitInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResError;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTrainResPriceWithDesc;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.view.LoadingView;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.BpErrorMessageBinding;

public class BpReservationTrain extends LinearLayout
{ 
	/**
	 * True from the moment the seat menu is shown until it is dismissed; it is the only value this
	 * view saves, so the menu can be reopened after a restore.
	 */
	private boolean seatsPopupShown = false;
	
	// callbacks
	private final OwnerCallbacks ownerCallbacks;
	// GUI	
    private final TextView txtFrom;
	private final TextView txtTo;
    private final View rootTrain;
    private final CheckBox checkbox;
    private final TextView txtTrainTypeNumber;
	private final TextView txtTrainName;
	private final View rootPeopleCount;
	private final CustomNumberPicker pickerPeopleCount;
	private final Button btnSeats;
	private final View rootDesc;
	private final TextView txtResDesc;
	private final Button btnEdit;
	private final ViewGroup rootErrors;
	private final LoadingView loadingViewState;
	private final TextView txtWayBack;
	// static data
	private final int trainId;
    /**
     * When true, txtWayBack is shown above this train.
     */
    private final boolean nextTrainIsJourneyBack;
	private final int trainReservationFlags;
	/**
	 * Clamped to at least 0 in the constructor, so it never holds a negative value.
	 */
	private final int minPassengersCount;
	/**
	 * Upper bound for the picker, and the number of places requested when the check box is
	 * checked.
	 */
	private int maxPassengersCount;
    /**
     * Bit set read by showSeatsPopup: each set bit adds a menu item whose id is that bit, used
     * only when sjtResTypes is empty.
     */
    private final int resTypeFlags;
	/**
	 * When non-empty, these entries replace the flag-based seat menu, and the chosen key is
	 * reported as the sjt reservation type.
	 */
	private final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> sjtResTypes;
	private final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> compartments;
	private final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> placeTypes;
	private final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> couchetteCompartmentTypes;
	private final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> berthCompartmentTypes;
	private final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> berthDeluxeCompartmentTypes;
    // train data
	private final IpwsBuyProcess$IpwsTrainResInfo trainResInfo;
    private final long stationFromKey, stationToKey;
	// dynamic data
	private IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes;
	/**
	 * Price, description and error list shown by refreshResDescLoadingViewAndTxtError; a negative
	 * iPriceHal hides the price line.
	 */
	private IpwsBuyProcess$IpwsTrainResPriceWithDesc trainResPrice;
	
	
    public BpReservationTrain(Context context, IpwsBuyProcess$IpwsTrainPlaceResInitInfo trainPlaceResInitInfo, boolean nextTrainIsJourneyBack, OwnerCallbacks ownerCallbacks)
    {
        super(context);
		this.ownerCallbacks = ownerCallbacks;

        // Inflates the layout into this view itself, so the findViewById calls below find children
        // of this view.
        LayoutInflater.from(context).inflate(R.layout.bp_reservation_train, this);
		setOrientation(VERTICAL);

    	// GUI init
    	txtFrom = findViewById(R.id.txt_from);
		txtTo = findViewById(R.id.txt_to);
		rootTrain = findViewById(R.id.root_train);
		checkbox = findViewById(R.id.checkbox);
		txtTrainTypeNumber = findViewById(R.id.txt_train_type_number);
		txtTrainName = findViewById(R.id.txt_train_name);
		rootPeopleCount = findViewById(R.id.root_people_count);
		pickerPeopleCount = findViewById(R.id.picker_people_count);
		// Every train's check box and picker have the same ids, so their saved states would be
		// restored into all trains; the screen saves each train's reservation and rebuilds it.
		checkbox.setSaveEnabled(false);
		pickerPeopleCount.setSaveEnabled(false);
		btnSeats = findViewById(R.id.btn_seats);
		rootDesc = findViewById(R.id.root_desc);
		txtResDesc = findViewById(R.id.txt_res_desc);
		btnEdit = findViewById(R.id.btn_edit);
		rootErrors = findViewById(R.id.root_errors);
		loadingViewState = findViewById(R.id.loading_view_state);
		txtWayBack = findViewById(R.id.txt_way_back);
        
        // static data from reservation
        this.trainId = trainPlaceResInitInfo.oPlaceResInfo.oPlaceRes.iTrainId;
        this.nextTrainIsJourneyBack = nextTrainIsJourneyBack;
        this.trainReservationFlags = trainPlaceResInitInfo.iFlags;
        // A negative minimum from the server becomes 0.
        this.minPassengersCount = Math.max(0, trainPlaceResInitInfo.iMinPassengersCount);
        this.maxPassengersCount = trainPlaceResInitInfo.iMaxPassengersCount;
        this.resTypeFlags = trainPlaceResInitInfo.iResTypes;
        this.sjtResTypes = trainPlaceResInitInfo.aoSjtResTypes;
		this.compartments = trainPlaceResInitInfo.aoCompartments;
		this.placeTypes = trainPlaceResInitInfo.aoPlaceTypes;
		this.couchetteCompartmentTypes = trainPlaceResInitInfo.aoCouchetteCompartmentTypes;
		this.berthCompartmentTypes = trainPlaceResInitInfo.aoBerthCompartmentTypes;
		this.berthDeluxeCompartmentTypes = trainPlaceResInitInfo.aoBerthDeluxeCompartmentTypes;
        // train data
        this.trainResInfo = trainPlaceResInitInfo.oPlaceResInfo.oResInfo;
        this.stationFromKey = trainPlaceResInitInfo.iFromKey;
        this.stationToKey = trainPlaceResInitInfo.iToKey;
        // dynamic data
        this.trainPlaceRes = trainPlaceResInitInfo.oPlaceResInfo.oPlaceRes;
        this.trainResPrice = trainPlaceResInitInfo.oPlaceResInfo.oPrice;
        
        // setup
        txtFrom.setText(trainResInfo.sFromName);
        txtTo.setText(trainResInfo.sToName);        
        // trim drops the separating space when one part is empty, e.g. type "R" and number "" give
        // "R".
        txtTrainTypeNumber.setText((trainResInfo.sType + ' ' + trainResInfo.sNum1).trim());
        txtTrainName.setText(trainResInfo.sNum2);
        txtWayBack.setVisibility(nextTrainIsJourneyBack ? View.VISIBLE : View.GONE);
        
        // listeners
        rootTrain.setOnClickListener((View v) -> checkbox.toggle());
        btnSeats.setOnClickListener((View v) -> showSeatsPopup());
        // Reports the current type and sjt type unchanged with fromEdit true, so the owner can
        // reopen editing of this train.
        btnEdit.setOnClickListener((View v) -> {
            if (ownerCallbacks != null)
            	ownerCallbacks.onResTypeChanged(BpReservationTrain.this, trainPlaceRes.iType, trainPlaceRes.iSjtResType, true);
        });
        
        // other init
        refreshGuiExceptResDescLoadingViewAndTxtError();
        refreshResDescLoadingViewAndTxtError();
    }
    
    public int getTrainId()
    {    	
    	return trainId;
    }

	public IpwsBuyProcess$IpwsTrainResInfo getTrainResInfo()
	{
    	return trainResInfo;
    }
    
    public IpwsBuyProcess$IpwsTrainPlaceRes getTrainPlaceRes()
    {    	
    	return trainPlaceRes;
    }

	public IpwsBuyProcess$IpwsTrainResPriceWithDesc getTrainResPrice()
	{
    	return trainResPrice;
    }

    public boolean getNextTrainIsJourneyBack()
    {
    	return nextTrainIsJourneyBack;
    }

	public long getStationFromKey()
	{
    	return stationFromKey;
	}

	public long getStationToKey()
	{
    	return stationToKey;
	}

	public int getTrainReservationFlags()
	{
    	return trainReservationFlags;
	}

	public int getMaxPassengersCount()
	{
    	return maxPassengersCount;
	}

    /**
     * Packs the current place reservation, price and static data into the shape the constructor
     * reads, so passing the result to the constructor rebuilds an equivalent view.
     */
    public IpwsBuyProcess$IpwsTrainPlaceResInitInfo createTrainPlaceResInitInfo()
    {
    	return new IpwsBuyProcess$IpwsTrainPlaceResInitInfo(new IpwsBuyProcess$IpwsTrainPlaceResInfo(trainPlaceRes, trainResInfo, trainResPrice),
				trainReservationFlags, resTypeFlags, sjtResTypes, compartments, placeTypes, couchetteCompartmentTypes,
				berthCompartmentTypes, berthDeluxeCompartmentTypes, minPassengersCount, maxPassengersCount, stationFromKey, stationToKey);
    }

    /**
     * Was changed?
     */
	public boolean setPlaceResBeforeTryReserve(IpwsBuyProcess$IpwsTrainPlaceRes value)
	{
		// Returns true only when value differs from the current reservation; a different train id
		// means the value belongs to another train and is rejected.
		if (trainPlaceRes.iTrainId != value.iTrainId)
			throw new IllegalStateException();
		
		if (!trainPlaceRes.equals(value))
		{
			// On a change, the price is replaced by a copy marked invalid and only the
			// place-dependent GUI is redrawn; description, errors and price text wait for
			// onTryingToReserveChanged.
			trainPlaceRes = value;
			// invalidate price
			trainResPrice = trainResPrice.cloneWithInvalidPrice();
			
	        refreshGuiExceptResDescLoadingViewAndTxtError();	
			return true;
		}
		else
			return false;
	}

	/**
	 * Takes the confirmed reservation and price; both must carry this train's id.
	 */
	public void setResPriceConfirmed(IpwsBuyProcess$IpwsTrainPlaceRes newTrainPlaceRes, IpwsBuyProcess$IpwsTrainResPriceWithDesc newTrainResPrice)
	{
		IpwsBuyProcess$IpwsTrainPlaceRes oldTrainPlaceRes = trainPlaceRes;
		if (trainPlaceRes.iTrainId != newTrainPlaceRes.iTrainId || trainResPrice.iTrainId != newTrainResPrice.iTrainId)
			throw new IllegalStateException();
		
		trainPlaceRes = newTrainPlaceRes;
		trainResPrice = newTrainResPrice;
				
		// Null-tolerant comparison; only the place-dependent GUI is redrawn, and only when the
		// reservation changed, since the price-dependent part is redrawn by
		// onTryingToReserveChanged.
		if (!EqualsUtils.equalsCheckNull(oldTrainPlaceRes, newTrainPlaceRes))
			refreshGuiExceptResDescLoadingViewAndTxtError();
	}

	/**
	 * The owner calls this whenever its trying-to-reserve state for a train changes, so the
	 * description, errors and loading line follow it.
	 */
	public void onTryingToReserveChanged()
	{
		refreshResDescLoadingViewAndTxtError();
	}

    
    /*
     *  Checked changed listener
     */
    
    private final CompoundButton.OnCheckedChangeListener onCheckBoxCheckedChangeListener = (CompoundButton buttonView, boolean isChecked) -> changeReservationAttrs(trainPlaceRes.cloneWithNumPlaces(isChecked ? maxPassengersCount : 0));
    
    /*
     *  Value changed listener
     */

    private final CustomNumberPicker.OnValueChangeListener onPeopleCountChangeListener = (CustomNumberPicker picker, int oldVal, int newVal) -> changeReservationAttrs(trainPlaceRes.cloneWithNumPlaces(newVal));

    
    /*
     * Change attrs
     */
    
    private void changeReservationAttrs(IpwsBuyProcess$IpwsTrainPlaceRes newTrainPlaceRes)
    {
    	// New values come from the two listener fields: a checked box asks for maxPassengersCount
    	// places and an unchecked one for 0, while the picker passes its new value.
    	if (trainId != newTrainPlaceRes.iTrainId)
    		throw new IllegalStateException();
    	
		trainPlaceRes = newTrainPlaceRes;
        // The reservation is stored and redrawn before the owner is told, so the owner reading
        // getTrainPlaceRes in the callback sees the new value.
        refreshGuiExceptResDescLoadingViewAndTxtError();
        ownerCallbacks.onReservationAttrsChangedListener(this);
    }
        
    
    /*
     * Show seat options popup menu
     */
    
    private void showSeatsPopup()
    {   	
    	// Builds the menu fresh on each call, so it always reflects the current lists and flags.
    	PopupMenu menu = new PopupMenu(btnSeats.getContext(), btnSeats);
		Menu menuItems = menu.getMenu();    	
		
    	// SJT
    	if (sjtResTypes.size() > 0)
    	{
    		// SJT entries use their key as the item id; a click reports type 1 with that key as
    		// the sjt type.
    		for (IpwsBuyProcess$IpwsKeyAndText type : sjtResTypes)
    			menuItems.add(0, type.iKey, 0, type.sText);
    		
    		menu.setOnMenuItemClickListener((MenuItem item) -> {
                if (ownerCallbacks != null)
                	ownerCallbacks.onResTypeChanged(BpReservationTrain.this, 
                			1, item.getItemId(), false);
                return true;
            });   
    	}
    	else
    	{
        	// Each set bit adds one item whose id is the bit, e.g. flags 10 (bits 2 and 8) add the
        	// on-schema and designated-seat items; a click reports the id as the type with sjt
        	// type 0.
        	if ((resTypeFlags & 1) != 0)    			
        		menuItems.add(0, 1, 0, R.string.bp_reservation_chosen_place_auto);
        	if ((resTypeFlags & 2) != 0)
        		menuItems.add(0, 2, 0, R.string.bp_reservation_chosen_place_on_schema);
        	if ((resTypeFlags & 8) != 0)
        		menuItems.add(0, 8, 0, R.string.bp_reservation_designated_seat);
        	if ((resTypeFlags & 16) != 0)
        		menuItems.add(0, 16, 0, R.string.bp_reservation_adjacent_seat);
        	if ((resTypeFlags & 32) != 0)
        		menuItems.add(0, 32, 0, R.string.bp_reservation_chosen_place_couchette);
        	if ((resTypeFlags & 64) != 0)
        		menuItems.add(0, 64, 0, R.string.bp_reservation_chosen_place_berth);
        	if ((resTypeFlags & 128) != 0)
        		menuItems.add(0, 128, 0, R.string.bp_reservation_chosen_place_berth_deluxe);
        	
    		menu.setOnMenuItemClickListener((MenuItem item) -> {
                if (ownerCallbacks != null)
                	ownerCallbacks.onResTypeChanged(BpReservationTrain.this, item.getItemId(), 0, false);
                return true;
            });    
    	}
    	
        // Any dismissal, by a choice or by backing out, clears the flag that is saved with the
        // state.
        menu.setOnDismissListener((menuObject) -> seatsPopupShown = false);

    	// An empty menu is never shown, so the flag stays false.
    	if (menuItems.size() > 0)
        {
        	menu.show();
        	seatsPopupShown = true;
        }
    }
    
    
    /*
     * GUI refresh
     */
    
    private void refreshGuiExceptResDescLoadingViewAndTxtError()
    {
    	// Local copy of the field so the whole redraw uses one reservation value.
    	IpwsBuyProcess$IpwsTrainPlaceRes trainPlaceRes = this.trainPlaceRes;
    	// which reservation plans are supported
    	boolean autoReservationSupported = (trainReservationFlags & 1) != 0;
    	boolean manualReservationSupported = (trainReservationFlags & 2) != 0;
    	
    	// reservation - checkbox + number of people    	
    	checkbox.setOnCheckedChangeListener(null);
		pickerPeopleCount.setOnValueChangeListener(null);

		// With neither bit set the check box is hidden and the row ignores taps.
		if (!autoReservationSupported && !manualReservationSupported)
    	{
    		checkbox.setVisibility(GONE);
    		rootTrain.setClickable(false);
    		rootTrain.setFocusable(false);
    	}
    	else 
    	{
    		checkbox.setVisibility(VISIBLE);
    		checkbox.setChecked(trainPlaceRes.iNumPlaces > 0);

    		// With bit 2 set, the check box is disabled and the picker gets no listener, so the
    		// count shown here cannot be changed from this view.
    		if (manualReservationSupported)
            {
    			checkbox.setEnabled(false);
    			rootTrain.setClickable(false);
            	rootTrain.setFocusable(false);

            	pickerPeopleCount.setValue(trainPlaceRes.iNumPlaces);
            	// The minimum is never negative after the constructor's clamp, so in practice only
            	// a negative maximum selects the else branch, which pins the range to the current
            	// count.
            	if (minPassengersCount >= 0 && maxPassengersCount >= 0)
            	{
            		int minPassengers = minPassengersCount;
                	int maxPassengers = maxPassengersCount;
                	pickerPeopleCount.setMinValue(minPassengers);
            		pickerPeopleCount.setMaxValue(maxPassengers);                		
                }
            	else
                {
                	pickerPeopleCount.setMinValue(trainPlaceRes.iNumPlaces);
                	pickerPeopleCount.setMaxValue(trainPlaceRes.iNumPlaces);
                }
            }
    		else
            {
            	// Auto-only mode: the check box switches between 0 and the maximum, and the picker
            	// picks the count once checked.
            	checkbox.setEnabled(true);
            	checkbox.setOnCheckedChangeListener(onCheckBoxCheckedChangeListener);
            	rootTrain.setClickable(true);
            	rootTrain.setFocusable(true);

            	pickerPeopleCount.setValue(trainPlaceRes.iNumPlaces);
        		// The picker never goes below 1 because 0 places is expressed by unchecking, e.g.
        		// minimum 0 and maximum 4 give a range of 1 to 4.
        		pickerPeopleCount.setMinValue(Math.max(1, minPassengersCount));
        		pickerPeopleCount.setMaxValue(maxPassengersCount);
        		pickerPeopleCount.setOnValueChangeListener(onPeopleCountChangeListener);
            }
    	}
    	    	
    	// reservation - who, what and details
        if (trainPlaceRes.iNumPlaces > 0 && autoReservationSupported)
        {
        	// The picker, seat button and description appear only when places are requested and
        	// bit 1 of the train flags is set.
        	rootPeopleCount.setVisibility(View.VISIBLE);
        	btnSeats.setVisibility(View.VISIBLE);
        	
        	// For type 1 with an sjt type, the button shows the matching sjt text; if several
        	// entries match, the last one wins, and if none matches the text is empty.
        	if ((trainPlaceRes.iType == 1) && (trainPlaceRes.iSjtResType != 0))
            {
            	String text = "";
            	for (IpwsBuyProcess$IpwsKeyAndText type : sjtResTypes)
            	{
            		if (type.iKey == trainPlaceRes.iSjtResType)
            			text = type.sText;
            	}
            	btnSeats.setText(text);
            }
            else
            {
            	int strId;
            	// Each type maps to its own label, and an unknown type falls back to the
            	// automatic-placement label.
            	switch (trainPlaceRes.iType)
            	{
            	case 1:
					strId = R.string.bp_reservation_chosen_place_auto; 
					break;
				case 2: 
					strId = R.string.bp_reservation_chosen_place_on_schema; 
					break;
				case 8: 
					strId = R.string.bp_reservation_designated_seat; 
					break;
				case 16: 
					strId = R.string.bp_reservation_adjacent_seat; 
					break;
				case 32: 
					strId = R.string.bp_reservation_chosen_place_couchette; 
					break;
				case 64:
					strId = R.string.bp_reservation_chosen_place_berth; 
					break;
				case 128: 
					strId = R.string.bp_reservation_chosen_place_berth_deluxe; 
					break;
            	default: 
					strId = R.string.bp_reservation_chosen_place_auto;
            	}
            	btnSeats.setText(strId);
            }
        	
        	boolean descVisible;
        	// For type 1 the description is hidden when sjt types exist or no compartments are
        	// listed; for every other type it is shown.
        	if (trainPlaceRes.iType == 1 && 
        			(sjtResTypes.size() != 0 ||
        			compartments.size() <= 0))
        		descVisible = false;
        	else        			
        		descVisible = true;

        	rootDesc.setVisibility(descVisible ? View.VISIBLE : View.GONE);
        }
        else
        {
        	// With no places requested, or bit 1 not set, all the detail controls are hidden.
        	rootPeopleCount.setVisibility(View.GONE);
        	btnSeats.setVisibility(View.GONE);
        	rootDesc.setVisibility(View.GONE);        	
        }	              
    }
    
    
    /**
     * Asks the owner for the trying-to-reserve state on each call; while it is true the
     * description is blanked and errors are hidden.
     */
    private void refreshResDescLoadingViewAndTxtError()
    {
    	boolean isTryingToReserve = ownerCallbacks.isTryingToReserve(BpReservationTrain.this);
    	
    	// description
    	txtResDesc.setText(isTryingToReserve ? "" : trainResPrice.sDesc);
    	
    	// errors
    	if (trainResPrice.aoErrors.size() > 0 && checkbox.isChecked() && !isTryingToReserve)
    	{
    		// Errors are shown only when the list is non-empty, the check box is checked and no
    		// reservation attempt is running.
    		rootErrors.setVisibility(View.VISIBLE);

			final LayoutInflater inflater = LayoutInflater.from(getContext());
    		// Error views are reused: missing ones are inflated and extra ones removed from the
    		// end, e.g. 1 existing view and 3 errors inflate 2 more.
    		while (rootErrors.getChildCount() < trainResPrice.aoErrors.size())
        		inflater.inflate(R.layout.bp_error_message, rootErrors);
    		while (rootErrors.getChildCount() > trainResPrice.aoErrors.size())
        		rootErrors.removeViewAt(rootErrors.getChildCount() - 1);
    		
    		for (int i = 0; i < trainResPrice.aoErrors.size(); i++)
    		{
        		final IpwsBuyProcess$IpwsTrainResError trainResError = trainResPrice.aoErrors.get(i);
        		
        		// Binds the already inflated child at the same index as the error.
        		BpErrorMessageBinding bindingError = BpErrorMessageBinding.bind(rootErrors.getChildAt(i));

				// Either part may be empty; the title is made bold, and a line break separates it
				// from the text only when both are present.
				StringBuilder sb = new StringBuilder();

				if(!TextUtils.isEmpty(trainResError.sTitle))
					sb.append(CustomHtml.getBoldTag(trainResError.sTitle));

				if(!TextUtils.isEmpty(trainResError.sText)) {
					if(sb.length() > 0)
						sb.append("\n");
					sb.append(trainResError.sText);
				}

				bindingError.txtError.setText(CustomHtml.fromHtml(sb.toString()));
			}
			
    	}
    	else
        	rootErrors.setVisibility(View.GONE);         	

		// loading view + state
    	if (isTryingToReserve)
        {
    		// During an attempt the line shows a progress bar and the availability-check text in
    		// the primary colour.
    		loadingViewState.setVisibility(View.VISIBLE);
    		loadingViewState.setProgresBarVisible(true);
    		loadingViewState.setText(R.string.bp_checking_availability);
    		loadingViewState.getTextView().setTextColor(getResources().getColor(R.color.primary_normal));
        }
    	else if (trainPlaceRes.iNumPlaces > 0 && trainResPrice.iPriceHal >= 0)
        {
    		// Otherwise the price is shown only when places are requested and the price is not
    		// negative, as the train price label followed by the formatted amount.
    		loadingViewState.setVisibility(View.VISIBLE);
    		loadingViewState.setProgresBarVisible(false);
    		loadingViewState.setText(GlobalContext.get().getAndroidContext().getString(R.string.bp_reservation_price_for_train) + ": " + StringUtils.getPriceText(loadingViewState.getContext(), trainResPrice.iPriceHal));
			loadingViewState.getTextView().setTextColor(getResources().getColor(R.color.text_primary));
		}
    	else
        	loadingViewState.setVisibility(View.GONE);
    }
    
    
    /*
     * Callbacks interface
     */
    
    public interface OwnerCallbacks
    {
    	/**
    	 * Called after the user changes the number of places through the check box or picker.
    	 */
    	void onReservationAttrsChangedListener(BpReservationTrain bpReservationTrain);
    	/**
    	 * fromEdit is true from the edit button and false from a seat menu choice; iType is a menu
    	 * item id or 1 for sjt choices.
    	 */
    	void onResTypeChanged(BpReservationTrain bpReservationTrain, int iType, int sjtResType, boolean fromEdit);
    	/**
    	 * Queried by every call of refreshResDescLoadingViewAndTxtError.
    	 */
    	boolean isTryingToReserve(BpReservationTrain bpReservationTrain);
    }
    
    // SaveState -------------

	@Override
    protected Parcelable onSaveInstanceState()
	{
		// Only the popup flag is added here; the check box and picker have saving disabled, so
		// their values come from the owner.
		Parcelable parcelable = super.onSaveInstanceState();
		SavedState savedState = new SavedState(parcelable);
		savedState.seatsPopupShown = seatsPopupShown;
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcelable)
	{
		// The cast expects the SavedState produced by onSaveInstanceState above.
		SavedState savedState = (SavedState)parcelable;
		super.onRestoreInstanceState(savedState.getSuperState());

		if(savedState.seatsPopupShown)
		{
			// Posted so the menu opens after the view is laid out; the window token check skips it
			// if the button is not attached to a window.
			btnSeats.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(btnSeats.getWindowToken() != null)
						showSeatsPopup();
				}
			});
		}
	}

	/**
	 * Parcelable wrapper carrying the seat-menu flag on top of the LinearLayout state.
	 */
	private static class SavedState extends BaseSavedState
	{
		boolean seatsPopupShown;

		public SavedState(Parcelable parcelable)
		{
			super(parcelable);
		}

		private SavedState(Parcel parcel)
		{
			super(parcel);
			// Reads the flag as one byte, after the super state, in the same order writeToParcel
			// writes it.
			seatsPopupShown = parcel.readByte() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeByte((byte)(seatsPopupShown ? 1 : 0));
		}

		/**
		 * The Parcelable creator the framework uses to rebuild SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}
}
