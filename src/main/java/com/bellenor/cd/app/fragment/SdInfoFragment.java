/*
 * Shows the details of one station, taken from the station record and the offline flag that
 * newInstance puts into the fragment arguments. onCreateView only looks up the views.
 * onActivityCreated reads the arguments back and fills those views through refreshGui, so the
 * views must already exist when refreshGui runs. For an offline result, only the station name and
 * a generic caption are shown, next to the no-connection view. Otherwise the region, check-in
 * text, DMS coordinates, line labels and transit-system notes are built. onStart calls
 * refreshAction on the no-connection view each time the fragment starts.
 */
package com.bellenor.cd.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellenor.cd.api.cmn.CmnStations$StationInfo;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.view.NoConnectionView;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class SdInfoFragment extends BaseFragment  {
	public static final String FRAGMENT_TAG = SdInfoFragment.class.getSimpleName();

	private TextView txtStation;
	private NoConnectionView noConnectionView;
	private View rootContent, dividerHeader;
	private TextView txtHeaderCaption, txtCheckinInfo, txtLatitude, txtLongitude, txtTransitSystemsCaption;
	private ViewGroup rootContentBottom, rootLines;

	private CmnStations$StationInfo stationInfo;
	private boolean isOfflineResult;


	/**
	 * The keys "stationInfo" and "isOfflineResult" must match the ones read in onActivityCreated.
	 */
	public static SdInfoFragment newInstance(CmnStations$StationInfo stationInfo, boolean isOfflineResult) {
		Bundle args = new Bundle();
		args.putParcelable("stationInfo", stationInfo);
		args.putBoolean("isOfflineResult", isOfflineResult);
		SdInfoFragment ret = new SdInfoFragment();
		ret.setArguments(args);
		return ret;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sd_info_fragment, container, false);
		
		txtStation = (TextView) root.findViewById(R.id.txt_station);
		noConnectionView = (NoConnectionView) root.findViewById(R.id.no_connection_view);		
		rootContent = root.findViewById(R.id.root_content);
		txtHeaderCaption = (TextView) root.findViewById(R.id.txt_header_caption);
		dividerHeader = root.findViewById(R.id.divider_header);
		txtCheckinInfo = (TextView) root.findViewById(R.id.txt_checkin_info);
		rootContentBottom = (ViewGroup) root.findViewById(R.id.root_content_bottom);
		txtLatitude = (TextView) root.findViewById(R.id.txt_latitude);
		txtLongitude = (TextView) root.findViewById(R.id.txt_longitude);
		rootLines = (ViewGroup) root.findViewById(R.id.root_lines);

		txtTransitSystemsCaption = (TextView) root.findViewById(R.id.txt_transit_systems_caption);
				
		return root;
	}
	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The arguments are read here, after onCreateView has bound every view that refreshGui
		// writes to.
		stationInfo = getArguments().getParcelable("stationInfo");
		isOfflineResult = getArguments().getBoolean("isOfflineResult");

		refreshGui();
	}
	@Override
	public void onStart() {
		super.onStart();
				
		noConnectionView.refreshAction();
	}
	
    /**  Metody  ****************************************************************/
	private void refreshGui() {
		// Returns early when the fragment has no activity, because the activity supplies the
		// inflater and the dp conversion below.
		if(getActivity() == null) return;

		FragmentActivity activity = getActivity();
		LayoutInflater inflater = getActivity().getLayoutInflater();

		txtStation.setText(stationInfo.getName());
		
		// Offline: rootContent is hidden, so none of the detailed fields are visible and only the
		// name and the fixed caption remain.
		if(isOfflineResult) {
			noConnectionView.setVisibility(View.VISIBLE);
			dividerHeader.setVisibility(View.VISIBLE);
			rootContent.setVisibility(View.GONE);
			
			txtHeaderCaption.setText(R.string.sd_info_caption);
		}
		else {
			noConnectionView.setVisibility(View.GONE);
			dividerHeader.setVisibility(View.GONE);
			rootContent.setVisibility(View.VISIBLE);
			
			txtHeaderCaption.setText(stationInfo.getRegion());
			txtCheckinInfo.setText(stationInfo.getCheckinInfo());
			txtLatitude.setText(stationInfo.getLocPoint().getLatitudeStringDMS());
			txtLongitude.setText(stationInfo.getLocPoint().getLongitudeStringDMS());

			// Clears the old line labels so that a repeated refresh does not duplicate them.
			rootLines.removeAllViews();

			for(String line : stationInfo.getLines()) {
				// Each line gets its own inflated label. It is inflated with attach=false so it
				// takes rootLines' layout params, and addView then appends it.
				TextView itemView = (TextView) inflater.inflate(R.layout.line_number_view, rootLines, false);
				itemView.setText(line);
				rootLines.addView(itemView);
			}

			{
				// The top margin is 8 dp converted to pixels. The bottom margin comes from a
				// dimension resource and goes only on the last note.
				int marginTop = ViewUtils.getPixelsFromDp(activity, 8);
				int marginBottom = getResources().getDimensionPixelOffset(R.dimen.form_padding_vert_small);

				// Every child after the caption is a generated note, and the loop removes them
				// while the views up to the caption stay. Example: caption at index 2 and 5
				// children, so indices 3 and 4 are removed until the count is 3.
				int addViewIndex = rootContentBottom.indexOfChild(txtTransitSystemsCaption) + 1;

				while(addViewIndex < rootContentBottom.getChildCount())
					rootContentBottom.removeViewAt(addViewIndex);

				// With an empty list, the caption is hidden and no notes are added.
				if(stationInfo.getTransitSystems().size() == 0) {
					txtTransitSystemsCaption.setVisibility(View.GONE);
				}
				else {
					txtTransitSystemsCaption.setVisibility(View.VISIBLE);

					for(int i = 0; i < stationInfo.getTransitSystems().size(); i++) {
						// Each entry passes through replaceEmbeddedTtFontEntities before
						// CustomHtml.fromHtml turns it into styled text.
						String txt = CustomHtml.replaceEmbeddedTtFontEntities(stationInfo.getTransitSystems().get(i));

						View textView = inflater.inflate(R.layout.text_note_inverse, rootContentBottom, false);
						((TextView) textView.findViewById(R.id.text)).setText(CustomHtml.fromHtml(txt));

						((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = marginTop;
						// Only the last note gets the bottom margin. With 3 entries, i=2 gives i+1
						// == 3.
						if(i + 1 == stationInfo.getTransitSystems().size())
							((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).bottomMargin = marginBottom;

						// Clears the padding the inflated note layout carries, so that only the
						// margins set above space the notes.
						textView.setPadding(0, 0, 0, 0);
						rootContentBottom.addView(textView);
					}
				}
			}
		}
	}
}
