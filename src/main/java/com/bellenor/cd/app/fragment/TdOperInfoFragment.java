/*
 * Shows operational info for the train detail currently selected in the host activity. This covers
 * its last known position, rows for exceptional restrictions, and a child fragment listing the
 * ordinary restrictions. onActivityCreated reuses or creates the child list fragment and then
 * calls refreshGui. A receiver registered from onResume to onPause calls refreshGui again whenever
 * the train detail changes. refreshGui reads everything through the activity cast to
 * CommonClasses$ITdActivity and to BaseActivityWithDrawerBase, so the host must be both.
 * Restriction rows live in rootContent between dividerLastKnownPos and txtExcTrainHasNoRestr, and
 * that span is rebuilt on every refresh.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bellenor.cd.api.cmn.CmnCommon$TrainPosition;
import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.common.CommonClasses$ITdActivity;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.view.NoConnectionView;
import com.bellenor.cd.app.view.TdHeader;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class TdOperInfoFragment extends BaseFragment {

	public static final String FRAGMENT_TAG = "TdOperInfoFragment"; 
	
	private TdHeader tdHeader;
	private TextView txtCaption;
	private TextView txtStation;
	private TextView txtTime;
	private TextView txtTimeCaption;
	private ViewGroup rootContent;
	private ViewGroup rootLastKnownPos;
	
	private View dividerLastKnownPos;
	private TextView txtExcTrainHasNoRestr;
	private FrameLayout trainRestrictionsFrame;
	private TextView txtAllTrainRestrictions;
	
	private TrainRestrictionListFragment trainRestrictionListFragment;
	
	private NoConnectionView noConnectionView;
	
    public static TdOperInfoFragment newInstance() {
        return new TdOperInfoFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.td_oper_info_fragment, container, false);
        
        tdHeader = (TdHeader)view.findViewById(R.id.td_header);
        noConnectionView = (NoConnectionView)view.findViewById(R.id.no_connection_view);
        rootContent = (ViewGroup)view.findViewById(R.id.root_content);
        rootLastKnownPos = (ViewGroup)view.findViewById(R.id.root_last_known_pos);
        txtCaption = (TextView)view.findViewById(R.id.txt_caption);
        txtStation = (TextView)view.findViewById(R.id.txt_station);
        txtTimeCaption = (TextView)view.findViewById(R.id.txt_time_caption);
        txtTime = (TextView)view.findViewById(R.id.txt_time);
        dividerLastKnownPos = view.findViewById(R.id.divider_last_known_pos);
        txtExcTrainHasNoRestr = (TextView)view.findViewById(R.id.txt_exc_train_has_no_restr);
        trainRestrictionsFrame = (FrameLayout)view.findViewById(R.id.train_restrictions_frame);
        txtAllTrainRestrictions = (TextView)view.findViewById(R.id.txt_all_train_restrictions);
        // This movement method lets links inside the restriction text respond to taps.
        txtAllTrainRestrictions.setMovementMethod(BetterLinkMovementMethod.getInstance());
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// refreshGui later casts the activity to BaseActivityWithDrawerBase, so the host class is
    	// checked here first.
    	checkActivityClass(BaseActivityWithDrawerBase.class);
    	
    	FragmentManager childFragmentManager = getChildFragmentManager();
    	// The child manager is searched by tag first. After a restore it may already hold the list
    	// fragment, and this avoids stacking a second copy in the frame.
    	trainRestrictionListFragment = (TrainRestrictionListFragment)childFragmentManager.findFragmentByTag(TrainRestrictionListFragment.FRAGMENT_TAG);
    	if (trainRestrictionListFragment == null) {
	    	trainRestrictionListFragment = new TrainRestrictionListFragment();
	        
	    	childFragmentManager.beginTransaction()
	            .replace(R.id.train_restrictions_frame, trainRestrictionListFragment, TrainRestrictionListFragment.FRAGMENT_TAG)
	            .commit();
    	}

		refreshGui();
    }
    
    @Override
    public void onStart() {
    	super.onStart();

    	noConnectionView.refreshAction();
    }
    
    @Override
    public void onResume() {
    	super.onResume();

		// This is paired with the unregister in onPause, so train-detail changes refresh the
		// screen only while it is resumed.
		onTrainDetailChangedReceiver.register(getActivity());
    }
    
    @Override
    public void onPause() {
    	super.onPause();

		onTrainDetailChangedReceiver.unregister(getActivity());
    }
    
    private void refreshGui() {
    	if (getActivity() != null) {
    		CommonClasses$ITdActivity a = (CommonClasses$ITdActivity)getActivity();
	    	CmnTrains$TrainDetail td = a.getCurrTrainDetail();
	    	
	    	tdHeader.setup(this, R.string.td_oper_info_title, a.getTdResult().getDetails(), a.getCurrTrainDetailInd(), false, true, false, true);
	    	Context ctx = getActivity();
	    	
	    	// When the result did not come from IPWS, the content is hidden. The no-connection
	    	// view is then shown with its icon, default texts and action button.
	    	if (!a.getTdResult().isFromIpws()) {
	    		noConnectionView.setVisibility(View.VISIBLE);
	    		rootContent.setVisibility(View.GONE);
	    		noConnectionView.setIconVisible(true);
	    		noConnectionView.setText1Default();
	    		noConnectionView.setText2Default();
	    		noConnectionView.setBtnActionVisible(true);
	    		
	    	} else {
	    		noConnectionView.setVisibility(View.GONE);
	    		rootContent.setVisibility(View.VISIBLE);
	    		
	            // The last-known-position block appears only when there is exactly one position.
	            // With zero or several positions, the block and its divider are hidden.
	            if (td.getPositions().size() != 1) {
	            	rootLastKnownPos.setVisibility(View.GONE);
	            	dividerLastKnownPos.setVisibility(View.GONE);
	            	
	            } else {
	            	rootLastKnownPos.setVisibility(View.VISIBLE);
	            	dividerLastKnownPos.setVisibility(View.VISIBLE);
	            	
            		CmnCommon$TrainPosition p0 = td.getPositions().get(0);
	            	// The delay background is used when that position has a long delay or the
	            	// train is in a section with restrictions. Otherwise the no-delay background
	            	// is used.
	            	rootLastKnownPos.setBackgroundColor(getActivity().getResources().getColor(p0.isLongDelay() || td.isInSectionWithRestr() ? R.color.delay_true_bg : R.color.delay_false_bg));
	            	
	            	txtCaption.setText(p0.getNotDispatched() ? R.string.func_stations : R.string.td_last_known_pos);
	            	txtStation.setText(TextUtils.isEmpty(p0.getPosition()) ? "---" : p0.getPosition());
	            	// With no actual departure set (the MIN_VALUE placeholder) and the train
	            	// dispatched, the arrival caption is shown with the arrival time, or "---" if
	            	// that is also unset. In every other case the departure time or "---" is
	            	// shown, captioned as regular departure when the train is not dispatched.
	            	if (p0.getActualDep().equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) && !p0.getNotDispatched()) {
	            		 txtTimeCaption.setText(R.string.arrival);
	            		 txtTime.setText(p0.getActualArr().equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) ? "---" : TimeAndDistanceUtils.getTimeToString(ctx, p0.getActualArr()));
	            		
	            	} else {
	            		txtTimeCaption.setText(p0.getNotDispatched() ? R.string.regular_departure : R.string.departure);
	            		txtTime.setText(p0.getActualDep().equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) ? "---" : TimeAndDistanceUtils.getTimeToString(ctx, p0.getActualDep()));
	            	}
	            }
	            
	            // remove previously added restriction items between the divider and the "no restrictions" text
	            int startInd = rootContent.indexOfChild(dividerLastKnownPos) + 1;
	            int endInd = rootContent.indexOfChild(txtExcTrainHasNoRestr);
	            // Each pass removes the child at startInd, because every removal shifts the later
	            // children down. Example: divider at index 2 and text at 5 give startInd 3; three
	            // removals at index 3 clear the three old rows.
	            for (int i = startInd; i < endInd; i++) {
	            	rootContent.removeViewAt(startInd);
	            }
	            
	            boolean hasExceptionalRestrictions = false;
	            
	            // Each flag below adds one row through addTrainRestriction. Every row is inserted
	            // just before txtExcTrainHasNoRestr, so the rows appear in the order these checks
	            // run.
	            if (td.getHasDelayAnticipated() || td.getHasDelayConfirmed()) {
	            	hasExceptionalRestrictions = true;
	            	addTrainRestriction(R.drawable.ic_exc_delay_or, 
	            			CustomHtml.fromHtml(
	            					getString(R.string.td_restr_delay)
	            					+ "<BR />"
	            					+ CustomHtml.getFontColorTag(CustomHtml.getTextSizeTag(getString(td.getHasDelayAnticipated() ? R.string.td_restr_delay_anticipated : R.string.td_restr_delay_confirmed), ctx.getResources().getDimensionPixelSize(R.dimen.text_xmicro)), getResources().getColor(R.color.train_restriction))
            				));
	            }
	            
	            // The value 1 selects the whole-route text and 2 the part-route text. Any other
	            // value adds no row.
	            if (td.getRestrNotRunning() == 1) {
	            	hasExceptionalRestrictions = true;
	            	addTrainRestriction(R.drawable.ic_exc_cancel_or, R.string.td_restr_not_running_whole_route);
	            	
	            } else if (td.getRestrNotRunning() == 2) {
	            	hasExceptionalRestrictions = true;
	            	addTrainRestriction(R.drawable.ic_exc_excl_tt_or, R.string.td_restr_not_running_part_route);
	            }
	            
	            // Both substitute-traffic cases use the same icon and differ only in the
	            // whole-route or part-route text.
	            if (td.getRestrSubstTraffic() == 1) {
	            	hasExceptionalRestrictions = true;
	            	addTrainRestriction(R.drawable.ic_exc_subst_traffic_or, R.string.td_restr_subst_traffic_whole_route);
	            	
	            } else if (td.getRestrSubstTraffic() == 2) {
	            	hasExceptionalRestrictions = true;
	            	addTrainRestriction(R.drawable.ic_exc_subst_traffic_or, R.string.td_restr_subst_traffic_part_route);
	            }
	            
	            if (td.getHasDetour()) {
	            	hasExceptionalRestrictions = true;
	            	addTrainRestriction(R.drawable.ic_exc_diversion_or, R.string.td_restr_detour);
	            }
	            
	            if (td.getHasOtherMeasure()) {
	            	hasExceptionalRestrictions = true;
	            	addTrainRestriction(R.drawable.ic_exc_default_or, R.string.td_restr_other_measure);
	            }
	            
	            
	            // The "no restrictions" text shows only when none of the checks above added a row
	            // and the ordinary restriction list is empty.
	            txtExcTrainHasNoRestr.setVisibility(!hasExceptionalRestrictions && td.getRestrictions().size() <= 0 ? View.VISIBLE : View.GONE);
	            // The old rows were removed before the new ones were added, so the child at
	            // startInd is now the first new row. It gets a 10dp top margin.
	            if (hasExceptionalRestrictions) {
	            	((ViewGroup.MarginLayoutParams)rootContent.getChildAt(startInd).getLayoutParams()).topMargin = ViewUtils.getPixelsFromDp(ctx, 10);
	            }
	            
	            // restrikce
	            trainRestrictionListFragment.setTrainRestrictions(td.getRestrictions(), false, ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType());
	    	}
    	}
    }
    
	/**
	 * getText keeps any styling defined in the string resource, instead of flattening it to a
	 * plain String.
	 */
	private void addTrainRestriction(int iconRid, int textRid) {
    	addTrainRestriction(iconRid, getText(textRid));
    }
    
	private void addTrainRestriction(int iconRid, CharSequence text ){
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.td_restr_item, rootContent, false);
        
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        TextView text1 = (TextView)view.findViewById(R.id.text1);
        
        icon.setImageResource(iconRid);
        text1.setText(text);
        
        // Inserting at the current index of txtExcTrainHasNoRestr keeps that text after all added
        // rows. This is what lets the removal loop in refreshGui find them again.
        rootContent.addView(view, rootContent.indexOfChild(txtExcTrainHasNoRestr));
    }
    
    /**
     * This is held in a field so that register and unregister act on the same receiver instance.
     */
    private final TdActivity.OnTrainDetailChangedReceiver onTrainDetailChangedReceiver = new TdActivity.OnTrainDetailChangedReceiver() { @Override public void onTrainDetailChanged() {
    	refreshGui();
    }};
}
