/*
 * Shows a station's name and, unless the result is marked offline, a list of its accessibility
 * services. newInstance stores the station and the offline flag as arguments, and
 * onActivityCreated reads them and fills the views through refreshGui. An offline result shows the
 * no-connection view in place of the list. Only services with a known icon get a row, using a
 * one-line or two-line layout depending on their generated description. Consecutive rows with the
 * same logo show the icon once, with dividers between logo groups and after the last row.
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

import androidx.fragment.app.FragmentActivity;

import com.bellenor.cd.api.cmn.CmnStations$StationInfo;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsStationService;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.view.NoConnectionView;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class SdAccessibilityFragment extends BaseFragment {

	/**
	 * The tag equals the simple class name, for finding this fragment in a fragment manager.
	 */
	public static final String FRAGMENT_TAG = SdAccessibilityFragment.class.getSimpleName();
	
	private CmnStations$StationInfo stationInfo;
	private boolean isOfflineResult;
			
	private TextView txtStation;
	private NoConnectionView noConnectionView;	
	private ViewGroup rootContent;
	
	public static SdAccessibilityFragment newInstance(CmnStations$StationInfo stationInfo, boolean isOfflineResult) {
		Bundle arguments = new Bundle();		
		arguments.putParcelable("stationInfo", stationInfo);
		arguments.putBoolean("isOfflineResult", isOfflineResult);
		
		SdAccessibilityFragment f = new SdAccessibilityFragment();
		f.setArguments(arguments);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sd_accessibility_fragment, container, false);
		
		txtStation = (TextView)root.findViewById(R.id.txt_station);
		noConnectionView = (NoConnectionView)root.findViewById(R.id.no_connection_view);
		rootContent = (ViewGroup)root.findViewById(R.id.root_content);
		
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Requires creation through newInstance, which sets both arguments.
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
		// Without an attached activity there is no inflater or context, so nothing is drawn.
		if (getActivity() == null) {
			return;
		}

		FragmentActivity activity = getActivity();
		LayoutInflater inflater = getActivity().getLayoutInflater();

		txtStation.setText(stationInfo.getName());
				
		if (isOfflineResult) {
			noConnectionView.setVisibility(View.VISIBLE);
			rootContent.setVisibility(View.GONE);
		} else {
			noConnectionView.setVisibility(View.GONE);
			rootContent.setVisibility(View.VISIBLE);
			
			// Rows are rebuilt from scratch each time, so earlier rows and dividers never pile up.
			rootContent.removeAllViews();

			String lastLogo = null;
			for (int i = 0; i < stationInfo.getAccessibilities().size(); i++) {
				final IpwsStations$IpwsStationService service = stationInfo.getAccessibilities().get(i);
				// Services with no known icon get no row and leave lastLogo unchanged, so they do
				// not split a logo group.
				if (IconUtils.hasStationServiceIcon(service.sLogo)) {
					String descHtml = StringUtils.generateHtmlDesc(activity, service, true);
					
					View item;
					// An empty description uses the one-line layout, and only the two-line layout
					// is later searched for text2.
					if (descHtml.length() == 0) {
						item = inflater.inflate(R.layout.services_item1, rootContent, false);
					} else {
						item = inflater.inflate(R.layout.services_item2, rootContent, false);
					}
	
					ImageView imgIcon = item.findViewById(R.id.icon);
					// consecutive services with the same logo show the icon only once
					if (EqualsUtils.equalsCheckNull(lastLogo, service.sLogo)) {
						imgIcon.setVisibility(View.INVISIBLE);
					} else {
						imgIcon.setVisibility(View.VISIBLE);
						imgIcon.setImageResource(IconUtils.tryGetStationServiceRid(service.sLogo));
						// A divider marks each change of logo, but never above the first displayed row.
						if (rootContent.getChildCount() > 0) {
							addDivider(activity);
						}
					}
					lastLogo = service.sLogo;
					
					TextView txtName = item.findViewById(R.id.text1);
					txtName.setText(service.sName);
					
					if (descHtml.length() > 0) {
						TextView txtDesc = item.findViewById(R.id.text2);
						txtDesc.setText(CustomHtml.fromHtml(descHtml));
					}
							
					rootContent.addView(item);
					
					// The trailing divider is added only when the list's last service itself gets
					// a row; if that service has no icon, no closing divider appears.
					if (i + 1 == stationInfo.getAccessibilities().size()) {
						addDivider(activity);			
					}
				}
			}		
		}
	}
	
	/**
	 * Adds a 1 dp full-width line inset on both sides by the form's horizontal padding.
	 */
	private void addDivider(Context ctx) {
		View div = new View(ctx);
		div.setBackgroundColor(ctx.getResources().getColor(R.color.secondary_normal_light));
		LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.getPixelsFromDp(ctx, 1));
		divLp.leftMargin = ctx.getResources().getDimensionPixelOffset(R.dimen.form_padding_hor);
		divLp.rightMargin = ctx.getResources().getDimensionPixelOffset(R.dimen.form_padding_hor);
		rootContent.addView(div, divLp);
	}
}
