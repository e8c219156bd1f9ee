/*
 * Fills the train-detail header from a list of train details and a selected index. The constructor
 * inflates the layout and caches child views, and setup then builds the train name, date and delay
 * badge, an optional radio group for switching trains, an exception title, an add-delay checkbox
 * and a marker, then collapses the delay row when nothing in it is shown. setup stores the list
 * and index that isAddDelay reads later, so isAddDelay returns false until setup has run. Checkbox
 * changes are published as a local broadcast through the nested receiver, and
 * setAddDelayCheckedDontFire sets a flag so the broadcast is skipped for programmatic changes.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.CommonClasses$ITdActivity;
import com.bellenor.cd.app.dialog.MoreTrainPositionsDialog;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class TdHeader extends LinearLayout {
    public TdHeader(Context context) {
        this(context, null);
    }

	private final TextView txtTrainName, txtExcTitle;
	private final CheckBox txtAddDelay;
	private final TextView txtHeaderCaption, txtOrderingMimo, txtDate;
	private final DelayButton btnDelay;
	private final ImageView imgOrderingMimo;
	private final View dividerHeader;
	private final RadioGroup rootMultTrains;
	private final ViewGroup rootDelay;
	
    public TdHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.td_header, this);
        
        this.setOrientation(LinearLayout.VERTICAL);

        
        txtTrainName = (TextView)this.findViewById(R.id.txt_train_name);
        txtHeaderCaption = (TextView)this.findViewById(R.id.txt_header_caption);
        rootMultTrains = (RadioGroup)this.findViewById(R.id.root_mult_trains);
        rootDelay = (ViewGroup)this.findViewById(R.id.root_delay);
        btnDelay = (DelayButton)this.findViewById(R.id.btn_delay);
        imgOrderingMimo = (ImageView)this.findViewById(R.id.img_ordering_mimo);
        txtOrderingMimo = (TextView)this.findViewById(R.id.txt_ordering_mimo);
        txtAddDelay = (CheckBox)this.findViewById(R.id.txt_add_delay);
        txtDate = (TextView)this.findViewById(R.id.txt_date);
        txtExcTitle = (TextView)this.findViewById(R.id.txt_exc_title);
        dividerHeader = this.findViewById(R.id.divider_header);
    }
    
	/**
	 * Kept from setup so isAddDelay can re-check the selected train's positions.
	 */
	private ImmutableList trainDetails;
	private int trainDetailInd;

    /**
     * trainDetailInd must be a valid index into trainDetails. Each boolean turns one optional
     * header part on, and setup may be called again, so every branch sets visibility both ways.
     */
    public void setup(final Fragment parentFragment, int headerCaptionResId, ImmutableList trainDetails, int trainDetailInd, boolean addAddDelay, boolean addMultiTrainChange, boolean addExceptionTitle, boolean addNonCdTrainWarning) {
    	final Context ctx = this.getContext();
    	final boolean shouldAddDelay, shouldAddMultTrains, shouldAddExcTitle;
    	this.trainDetails = trainDetails;
    	this.trainDetailInd = trainDetailInd;
    	final CmnTrains$TrainDetail trainDetail = (CmnTrains$TrainDetail)trainDetails.get(trainDetailInd);

    	StringBuilder header = new StringBuilder(CmnUtils$CmnTripUtils.generateTrainName(trainDetail.getHeader()));

    	// The carrier and IDs go in brackets at a smaller size, after the generated train name.
    	if (!TextUtils.isEmpty(trainDetail.getCarrierAndIds()))
    		header.append(" " + CustomHtml.getTextSizeTag("(" + trainDetail.getCarrierAndIds() + ")", this.getResources().getDimensionPixelSize(R.dimen.text_small_medium)));
		
		txtTrainName.setCompoundDrawablesWithIntrinsicBounds(IconUtils.getTrTypeIconResId(trainDetail.getHeader().getTrainId().getTransportDetail().iType), 0, 0, 0);
    	txtTrainName.setText(CustomHtml.fromHtml(header.toString()));
    	
    	btnDelay.setTrainPositions(trainDetail.getPositions());
    	
    	txtHeaderCaption.setText(headerCaptionResId);
    	// When the train has no stops the date shows "???" instead.
    	txtDate.setText(trainDetail.getStops().size() > 0 ? TimeAndDistanceUtils.getDateToStringDDMMYYYY(getContext(), trainDetail.getStops().get(0).getDateTime2Valid().toDateMidnight()) : "???");
    	
    	shouldAddMultTrains = trainDetails.size() > 1 && addMultiTrainChange;
    	if (shouldAddMultTrains) {
    		rootMultTrains.setVisibility(View.VISIBLE);
    		// Child 0 comes from the inflated layout and is kept. Buttons from an earlier setup,
    		// at index 1 and up, are removed so they are not duplicated.
    		while (rootMultTrains.getChildCount() > 1)
    			rootMultTrains.removeViewAt(1);
    		
    		RadioButton button;
    		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    		
    		// The listener is cleared so that checking the selected button while rebuilding does
    		// not report a train change to the activity.
    		rootMultTrains.setOnCheckedChangeListener(null);
    		for (int i = 0; i < trainDetails.size(); i++) {
    			CmnTrains$TrainDetail d = (CmnTrains$TrainDetail)trainDetails.get(i);
    			button = (RadioButton)layoutInflater.inflate(R.layout.td_mult_trains_button, rootMultTrains, false);
    			button.setText(CustomHtml.fromHtml(CmnUtils$CmnTripUtils.generateTrainName(d.getHeader())
    											+ "<BR />" + CustomHtml.getTextSizeTag(d.getTrainDesc(), getResources().getDimensionPixelSize(R.dimen.text_xmicro))));

    			if (i == trainDetailInd) button.setChecked(true);
    			// The ids are a fixed base plus the index, so each button has a unique id. The tag
    			// carries the index, which the listener reads back.
    			button.setId(542131 + i);
    			button.setTag(i);
    			
    			// The first button gets the top shape, the last the bottom shape, and the rest the
    			// centre shape. With two trains: index 0 is top, index 1 is bottom.
    			if (i == 0) ViewUtils.setBackgroundResourceKeepPadding(button, R.drawable.btn_white_top);
    			else if (i + 1 == trainDetails.size()) ViewUtils.setBackgroundResourceKeepPadding(button, R.drawable.btn_white_bottom);
    			else ViewUtils.setBackgroundResourceKeepPadding(button, R.drawable.btn_white_center);
    			
    			rootMultTrains.addView(button);
    		}
    		rootMultTrains.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int resId) {
					int ind = (Integer)((RadioButton)group.findViewById(resId)).getTag();
					// The activity is null once the fragment is detached, and the change is then
					// dropped.
					if (parentFragment.getActivity() != null)
						((CommonClasses$ITdActivity)parentFragment.getActivity()).setCurrTrainDetailInt(ind);
				}
			});
    		
    	} else {
    		rootMultTrains.setVisibility(View.GONE);
    	}
    	
    	shouldAddExcTitle = addExceptionTitle;
    	String excTitle = "";
    	// flag 0x20: train not operated by CD
    	if (addNonCdTrainWarning && (trainDetail.getFlags() & 0x20) != 0)
    		excTitle = ctx.getString(R.string.td_non_cd_train_warning) + "\n";
        // A train that is not running gets only that line. Otherwise the route-change and
        // substitute-traffic lines can both appear.
        if (shouldAddExcTitle) {
        	if (trainDetail.getRestrNotRunning() == 1) 
        		excTitle += "\n" + ctx.getString(R.string.td_exc_title_not_running);
        	else {
        		// A restrNotRunning value of 2 adds the route-change line only when the
        		// multi-train switcher is hidden. A detour always adds it.
        		if ((!shouldAddMultTrains && trainDetail.getRestrNotRunning() == 2) || trainDetail.getHasDetour()) 
        			excTitle += "\n" + ctx.getString(R.string.td_exc_title_changes_on_route); // changes for whole route are only for single train
        		
        		if (trainDetail.getRestrSubstTraffic() == 1) 
        			excTitle += "\n" + ctx.getString(R.string.td_exc_title_subst_traffic_whole_route);
        		else if (trainDetail.getRestrSubstTraffic() == 2) 
        			excTitle += "\n" + ctx.getString(R.string.td_exc_title_subst_traffic_part_route);
        	}
        }
        
        if (excTitle.length() > 0) {
            txtExcTitle.setVisibility(View.VISIBLE);
            // trim drops the leading newline added before the first message when there is no
            // warning line.
            txtExcTitle.setText(excTitle.trim());
        } else {
        	txtExcTitle.setVisibility(View.GONE);
        }
        
        // The positions dialog opens only when there is more than one position to choose from.
        if (trainDetail.getPositions().size() > 1) {
	        btnDelay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MoreTrainPositionsDialog.newInstance(new MoreTrainPositionsDialog.MoreTrainPositionsDialogParam(trainDetail.getPositions()))
					.show(parentFragment.getFragmentManager(), MoreTrainPositionsDialog.FRAGMENT_TAG);
				}
			});
        } else {
        	btnDelay.setOnClickListener(null);
        	// setOnClickListener makes the view clickable; a single position stays a plain badge.
        	btnDelay.setClickable(false);
        }
        
        if (!addAddDelay) {
        	txtAddDelay.setVisibility(View.GONE);
        	shouldAddDelay = false;
        } else {
        	// The checkbox needs exactly one position with a positive delay. isAddDelay repeats
        	// the same test, so a hidden checkbox never reports true.
        	if (trainDetail.getPositions().size() != 1 || trainDetail.getPositions().get(0).getDelayMinutesValidNotNegative() <= 0) {
        		txtAddDelay.setVisibility(View.GONE);
        		shouldAddDelay = false;
        	} else {
        		txtAddDelay.setVisibility(View.VISIBLE);
        		txtAddDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    				@Override
    				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    					if (!addDelayDontFire)
    						TdHeader.OnAddDelayCheckChangedReceiver.sendBroadcast(TdHeader.this.getContext(), isAddDelay());
    				}
    			});
        		
        		shouldAddDelay = true;
        	}
        }
        
        // MIMO compartment (flag 0x10)
        if ((trainDetail.getFlags() & 0x10) == 0) {
        	// no MIMO compartments
        	imgOrderingMimo.setVisibility(View.GONE);
        	txtOrderingMimo.setVisibility(View.GONE);
        } else {
        	// When the add-delay checkbox is shown, the compact image is used instead of the text
        	// marker.
        	if (shouldAddDelay) {
        		imgOrderingMimo.setVisibility(View.VISIBLE);
        		txtOrderingMimo.setVisibility(View.GONE);
        	} else {
        		imgOrderingMimo.setVisibility(View.GONE);
        		txtOrderingMimo.setVisibility(View.VISIBLE);
        	}
        }
        
        // The delay row and divider are hidden only when the switcher is shown and every element
        // in the row is hidden. Then the switcher's bottom margin drops from 10dp to 0.
        if (shouldAddMultTrains && btnDelay.getVisibility() == View.GONE
        								&& imgOrderingMimo.getVisibility() == View.GONE
        								&& txtOrderingMimo.getVisibility() == View.GONE
    									&& txtAddDelay.getVisibility() == View.GONE
    									&& txtExcTitle.getVisibility() == View.GONE) {
        	rootDelay.setVisibility(View.GONE);
            dividerHeader.setVisibility(View.GONE);
        	((MarginLayoutParams)rootMultTrains.getLayoutParams()).bottomMargin = 0;
        } else {
        	rootDelay.setVisibility(View.VISIBLE);
            dividerHeader.setVisibility(View.VISIBLE);
        	((MarginLayoutParams)rootMultTrains.getLayoutParams()).bottomMargin = ViewUtils.getPixelsFromDp(ctx, 10.0F);
        }
    }
    
    /**
     * Returns false before setup, when trainDetails is null, and for any train not showing the
     * checkbox, whatever the checkbox state.
     */
    public boolean isAddDelay() {
    	return trainDetails != null && trainDetails.size() > 0 
							&& ((CmnTrains$TrainDetail)trainDetails.get(trainDetailInd)).getPositions().size() == 1
							&& ((CmnTrains$TrainDetail)trainDetails.get(trainDetailInd)).getPositions().get(0).getDelayMinutesValidNotNegative() > 0
							&& txtAddDelay.isChecked();
    }
    
    /**
     * Set only while setAddDelayCheckedDontFire runs, so the checkbox listener skips the
     * broadcast.
     */
    private boolean addDelayDontFire;

    /**
     * CompoundButton calls its listener synchronously inside setChecked, so resetting the flag
     * afterwards is enough. The listener fires only if the checked state actually changes.
     */
    public void setAddDelayCheckedDontFire(boolean isChecked) {
    	addDelayDontFire = true;
    	this.txtAddDelay.setChecked(isChecked);
    	addDelayDontFire = false;
    }
    
    /**
     * Receives add-delay changes on a local broadcast. The action string comes from this class
     * name, and the value travels in the "addDelay" extra.
     */
    public abstract static class OnAddDelayCheckChangedReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt {
        private static final String ACTION = OnAddDelayCheckChangedReceiver.class.getName() + ".ACTION";

        public OnAddDelayCheckChangedReceiver() {
            super(ACTION);
        }

        @Override
        public boolean register(Context context) { return super.register(context); }
        
        public static void sendBroadcast(Context context, boolean isAddDelay) {
            Intent intent = new Intent(ACTION);
            intent.putExtra("addDelay", isAddDelay);
            BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, intent);
        }
        @Override public void onReceiveRegistered(Context context, Intent intent) {
        	// A missing extra is read as false.
        	onAddDelayCheckChanged(intent.getBooleanExtra("addDelay", false));
        }
        public abstract void onAddDelayCheckChanged(boolean isAddDelay);
    };
}
