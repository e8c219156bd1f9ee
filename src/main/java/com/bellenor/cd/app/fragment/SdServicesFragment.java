/*
 * Shows a station's name and the list of its services. Both come from the fragment arguments.
 * newInstance puts the station info and an offline flag into a Bundle, and onActivityCreated reads
 * them back before calling refreshGui. In offline mode the no-connection view takes the place of
 * the content. Otherwise each service that has a known icon becomes one row in rootContent,
 * followed by a thin separator.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnStations$StationInfo;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsStationService;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.NoConnectionView;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class SdServicesFragment extends BaseFragment {
	
	public static final String FRAGMENT_TAG = "SdServicesFragment"; 
	
	private NoConnectionView noConnectionView;
	private TextView txtStation;
	private ViewGroup rootContent;
	private CmnStations$StationInfo stationInfo;
	private boolean isOfflineResult;
	
	/**
	 * The keys "stationInfo" and "isOfflineResult" must match the ones read in onActivityCreated.
	 * A fragment built with the plain constructor has no arguments, so getArguments() would return
	 * null there.
	 */
	public static SdServicesFragment newInstance(CmnStations$StationInfo stationInfo, boolean isOfflineResult) {
		Bundle b = new Bundle();
		b.putParcelable("stationInfo", stationInfo);
		b.putBoolean("isOfflineResult", isOfflineResult);
		
		SdServicesFragment fragment = new SdServicesFragment();
		fragment.setArguments(b);
		return fragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.sd_services_fragment, container, false);
        
        txtStation = (TextView)view.findViewById(R.id.txt_station);
        noConnectionView = (NoConnectionView)view.findViewById(R.id.no_connection_view); 
        rootContent = (ViewGroup)view.findViewById(R.id.root_content);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// The arguments are read here, after onCreateView, so every view that refreshGui touches
    	// already exists.
    	stationInfo = getArguments().getParcelable("stationInfo");
    	isOfflineResult = getArguments().getBoolean("isOfflineResult");
    	
    	refreshGui();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
		noConnectionView.refreshAction();
    }
    
	private void refreshGui() {
    	// Without an attached activity there is no context or inflater, so nothing is drawn.
    	if (getActivity() != null) {
    		Context ctx = getActivity();
    		LayoutInflater inflater = getActivity().getLayoutInflater();
    		
	        txtStation.setText(stationInfo.getName());
	        if (isOfflineResult) {
	        	noConnectionView.setVisibility(View.VISIBLE);
	        	rootContent.setVisibility(View.GONE);
	        	
	        } else {
	        	noConnectionView.setVisibility(View.GONE);
	        	rootContent.setVisibility(View.VISIBLE);
	        	// Old rows are cleared first so that calling this again does not duplicate the
	        	// service list.
	        	rootContent.removeAllViews();
	        	
	        	for (IpwsStations$IpwsStationService service : stationInfo.getServices()) {
	        		// A service whose logo has no matching icon is skipped entirely and gets
	        		// neither a row nor a separator.
	        		if (IconUtils.hasStationServiceIcon(service.sLogo)) {
	        			String htmlDesc = StringUtils.generateHtmlDesc(ctx, service, true);
	        			// An empty description selects services_item1; a non-empty one selects
	        			// services_item2. That is why text2 is filled only when htmlDesc has
	        			// content.
	        			View view = inflater.inflate(htmlDesc.length() == 0 ? R.layout.services_item1 : R.layout.services_item2, rootContent, false);
	        			
	        			((ImageView)view.findViewById(R.id.icon)).setImageResource(IconUtils.tryGetStationServiceRid(service.sLogo));
	        			((TextView)view.findViewById(R.id.text1)).setText(service.sName);
	        			if (htmlDesc.length() > 0) {
	        				((TextView)view.findViewById(R.id.text2)).setText(CustomHtml.fromHtml(htmlDesc));
	        			}
	        			
	        			rootContent.addView(view);
	        			
	        			// A separator follows every row, the last included. It is 1dp high,
	        			// converted to pixels, spans the full width and has form_padding_hor
	        			// margins on both sides.
	        			View separator = new View(ctx);
	        			separator.setBackgroundColor(ctx.getResources().getColor(R.color.secondary_normal_light));
	        			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.getPixelsFromDp(ctx, 1));
	        			lp.leftMargin = ctx.getResources().getDimensionPixelOffset(R.dimen.form_padding_hor);
	        			lp.rightMargin = ctx.getResources().getDimensionPixelOffset(R.dimen.form_padding_hor);
	        			rootContent.addView(separator, lp);
	        		}
	        	}
	        }
    	}
    }
	
}
