/*
 * Shows a station's map in a WebView under a header with the station name and region, loading the
 * station's mapUrl. onCreateView binds the views, reads the station from the arguments, enables
 * JavaScript and ties the horizontal progress bar to the load progress. onResume starts the load,
 * and pageLoaded keeps it to one load per created view.
 */
package com.bellenor.cd.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnStations$StationInfo;
import com.bellenor.liban.fragment.BaseFragment;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.SdMapFragmentBinding;

public class SdMapFragment extends BaseFragment {
	public static final String FRAGMENT_TAG = SdMapFragment.class.getSimpleName();

	private SdMapFragmentBinding views;

	private CmnStations$StationInfo stationInfo;
	private boolean pageLoaded = false;

	public static SdMapFragment newInstance(CmnStations$StationInfo stationInfo) {
		Bundle args = new Bundle();
		args.putParcelable("stationInfo", stationInfo);
		SdMapFragment ret = new SdMapFragment();
		ret.setArguments(args);
		return ret;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The binding is inflated with the fragment's own getLayoutInflater rather than the
		// inflater parameter. The station is read from the arguments that newInstance stored under
		// "stationInfo".
		views = SdMapFragmentBinding.inflate(getLayoutInflater(), container, false);
		stationInfo = getArguments().getParcelable("stationInfo");

		((TextView)views.getRoot().findViewById(R.id.txt_station)).setText(stationInfo.getName());
		views.txtHeaderCaption.setText(stationInfo.getRegion());

		// Lets page scripts run and open windows without a user gesture.
		views.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		views.webView.getSettings().setJavaScriptEnabled(true);

		views.webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// Values 0–99 show the bar at that value (for example, 40 shows 40). Value 100
				// means loading is finished and hides it.
				if(progress >= 0 && progress < 100) {
					views.progressBarHorizontal.setVisibility(View.VISIBLE);
					views.progressBarHorizontal.setProgress(progress);
				}
				else
					views.progressBarHorizontal.setVisibility(View.GONE);
			}
		});

		// Reset for each new view, so a recreated WebView loads the map again on the next
		// onResume.
		pageLoaded = false;

		return views.getRoot();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Loads only on the first resume after the view was created, so a pause and resume does
		// not reload the page.
		if(!pageLoaded) {
			pageLoaded = true;
			views.webView.loadUrl(stationInfo.mapUrl);
		}
	}	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("tmp", true);
	}
}
