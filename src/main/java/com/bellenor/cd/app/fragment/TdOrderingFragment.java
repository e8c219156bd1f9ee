/*
 * Shows the ordering and notes part of a train detail screen, built from the train detail held by
 * the hosting activity. onCreateView binds the views, and onActivityCreated wires the listeners
 * and WebView settings before calling refreshGui. refreshGui fills the header, the plan switch,
 * the ordering HTML, the ordering-station row, the free-seats button and the note views, and it
 * runs again whenever the activity reports a changed detail while the fragment is resumed.
 * Toggling the switch asks the activity to reload data. The WebView reports its page height back
 * through a JavaScript bridge so the view can be sized to fit its content.
 */
package com.bellenor.cd.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailResult;
import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStop;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.FsParamActivity;
import com.bellenor.cd.app.activity.FsSchemaActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.common.CommonClasses$ITdActivity;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.view.NoConnectionView;
import com.bellenor.cd.app.view.TdHeader;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class TdOrderingFragment extends BaseFragment {

	public static final String FRAGMENT_TAG = "TdOrderingFragment";	

	private TdHeader tdHeader;
	
	/**
	 * Container whose children after txtNotesCaption are the note views; refreshGui removes and
	 * rebuilds them on each refresh.
	 */
	private ViewGroup rootContent;
	private NoConnectionView noConnectionView;
	private View rootGetPlanOrdering;
	private SwitchCompat switchGetPlanOrdering;
	private WebView webView;
	private Button btnShowFreeSeats;
	private TextView txtNotesCaption;
	private TextView txtOrderingStationError;
	private TextView txtOrderingStation;
	private Button btnOrderingStation;




	public static TdOrderingFragment newInstance() {
		return new TdOrderingFragment();
	}
	
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.td_ordering_fragment, container, false);
		
		tdHeader = rootView.findViewById(R.id.td_header);
		rootContent = rootView.findViewById(R.id.root_content);
		noConnectionView = rootView.findViewById(R.id.no_connection_view);
		rootGetPlanOrdering = rootView.findViewById(R.id.root_get_plan_ordering);
		switchGetPlanOrdering = rootView.findViewById(R.id.switch_get_plan_ordering);
		webView = rootView.findViewById(R.id.web_view);
		btnShowFreeSeats = rootView.findViewById(R.id.btn_show_free_seats);
		txtNotesCaption = rootView.findViewById(R.id.txt_notes_caption);
		txtOrderingStationError = rootView.findViewById(R.id.txt_ordering_station_error);
		txtOrderingStation = rootView.findViewById(R.id.txt_ordering_station);
		btnOrderingStation = rootView.findViewById(R.id.btn_ordering_station);

		
		noConnectionView.setIconVisible(false);
		
		return rootView;
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Tapping anywhere on the row toggles the switch, which fires the same checked listener as
		// tapping the switch itself.
		rootGetPlanOrdering.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchGetPlanOrdering.toggle();
			}
		});
		// Runs before the listener is attached so the row's accessibility description matches the
		// switch's initial state.
		refreshOrderingSwitchContentDescription();
		switchGetPlanOrdering.setOnCheckedChangeListener(onSwitchGetPlanOrderingCheckedChangeListener);
		
		
		
		// JavaScript must be on for the onPageFinished injection below, which calls back into
		// resize through the MyApp bridge.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new WebViewClient() {
			// Load errors are shown only as a short toast carrying the WebView's error
			// description; the page area is left as is.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(GlobalContext.get().getAndroidContext(), description, Toast.LENGTH_SHORT).show();
			}

			public void onPageFinished(WebView view, String url) {
				// inject JavaScript that reports the content height back to resize()
				webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

				super.onPageFinished(view, url);
			}
		});
		// Registers this fragment under the name MyApp; page script can call only its
		// @JavascriptInterface methods, here resize.
		this.webView.addJavascriptInterface(this, "MyApp");
		this.webView.getSettings().setDefaultTextEncodingName("utf-8");
		this.webView.getSettings().setSupportZoom(false);
		this.webView.getSettings().setLoadWithOverviewMode(false);
		float density = getActivity().getResources().getDisplayMetrics().density;
		// setInitialScale takes a percentage, so density 2.0 gives 200 and one CSS pixel maps to
		// one density-independent pixel.
		this.webView.setInitialScale((int)(100*density));
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setOnTouchListener(new View.OnTouchListener() {
            float m_downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
				// Multi-touch events are consumed and never reach the WebView, which blocks pinch
				// gestures.
				if (event.getPointerCount() > 1) {
					//Multi touch detected
					return true;
				}
            	
                // ACTION_DOWN records the starting Y. CANCEL and UP fall through into MOVE, so
                // each of them resets Y to that start value. The WebView therefore sees horizontal
                // movement only and never scrolls vertically on its own; the outer layout handles
                // vertical scrolling.
                switch (event.getAction()) {
                    // when user first touches the screen we get x and y coordinate
                    case MotionEvent.ACTION_DOWN: {
                        m_downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:			
                    {
                        event.setLocation(event.getX(), m_downY);
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        // set x and y coordinates
                        event.setLocation(event.getX(), m_downY);
                    }
                    case MotionEvent.ACTION_MOVE:
                        event.setLocation(event.getX(), m_downY);
                        break;
                }

                // Returning false lets the WebView still process the adjusted event, so taps and
                // horizontal gestures keep working.
                return false;
            }
        });

		btnOrderingStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The host activity must implement CommonClasses$ITdActivity; the null check skips
                // clicks that arrive after the fragment is detached.
                if (getActivity() != null)
                    ((CommonClasses$ITdActivity)getActivity()).showOutStopsOrderingActivity();
			}
		});

        btnShowFreeSeats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Both the overall result and the currently selected train detail are needed,
                    // and the click does nothing if either is missing.
                    CmnTrains$GetTrainDetailResult tdResult = ((TdActivity)getActivity()).getTdResult();
                    CmnTrains$TrainDetail currTrainDetail = ((TdActivity)getActivity()).getCurrTrainDetail();
                    if (tdResult != null && currTrainDetail != null) {
                        FavHistDb.FjRecord optFjRecord = ((TdActivity)getActivity()).getOptFjRecord();
                        boolean hasBottomNavFunc = ((TdActivity)getActivity()).getBottomNavFuncType() != 0;
                        // With a stored FjRecord the seat schema opens directly. Otherwise the
                        // stops are copied into FsParamTrainStop items and a parameter screen
                        // opens first.
                        if (optFjRecord != null) {
                            startActivity(FsSchemaActivity.createIntent(v.getContext(), new FsSchemaActivity.FsSchemaActivityParam(
                                    tdResult.getParam().getTrainIdsDepArrIfFromFj(tdResult), currTrainDetail.getHandle(),
                                    currTrainDetail.getConnId(), currTrainDetail.getTrainIndInJourney(),
                                    ((TdActivity)getActivity()).getOptFjRecord(), tdResult.getParam().createFjExtParam(), hasBottomNavFunc, ImmutableList.of(), ImmutableList.of(), null)));
                        }
                        else {
                            ImmutableList.Builder<FsParamActivity.FsParamTrainStop> trainFsStopsBuilder = ImmutableList.builder();
                            for (CmnTrains$TrainStop trainStop : currTrainDetail.getStops())
                                trainFsStopsBuilder.add(new FsParamActivity.FsParamTrainStop(trainStop.getKey(), trainStop.getName(), trainStop.getOptDateTime1(), trainStop.getOptDateTime2()));

                            // A non-negative next-stop index is used as is. If it is negative, a
                            // train that has reached its destination uses the second-to-last stop,
                            // and any other train uses 0. For example, with nextStopInd -1, an
                            // arrived train and 10 stops, the index is 8.
                            final int trainArrivedIndex1 = currTrainDetail.getNextStopInd() < 0 ? (currTrainDetail.getTrainArrivedToDest() ? (currTrainDetail.getStops().size() - 2) : 0) : currTrainDetail.getNextStopInd();
                            startActivity(FsParamActivity.createIntent(v.getContext(), new FsParamActivity.FsParamActivityParam(
                                    currTrainDetail.getHeader().getTrainId().getTransportDetail(), currTrainDetail.getHeader().getTrainId().getTrainNumber(), trainFsStopsBuilder.build(), trainArrivedIndex1, hasBottomNavFunc)));
                        }
                    }
                }
            }
        });

        refreshGui();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Lets the no-connection view re-evaluate its action each time the fragment becomes
		// visible.
		this.noConnectionView.refreshAction();


	}



	@Override
	public void onResume() {	
		super.onResume();
		
		// Change notifications are received only between onResume and onPause, so refreshGui never
		// runs for a paused fragment through this path.
		onTrainDetailChangedReceiver.register(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		onTrainDetailChangedReceiver.unregister(getActivity());
	}


    /**
     * Called from page script on a WebView thread rather than the UI thread, so the layout change
     * is posted to the view's handler.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void resize(final float height) {
		webView.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(webView != null) {
					ViewGroup.MarginLayoutParams webViewLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
					// Converts CSS pixels to device pixels with rounding; for example, 120.3 at
					// density 2.0 gives 240.6 + 0.5 = 241.1, which becomes 241.
					int heightInPx = (int) (height * webView.getResources().getDisplayMetrics().density + 0.5f);
					// Layout params are reapplied only when the height really changes, which
					// avoids a relayout for every identical report.
					if(webViewLayoutParams.height != heightInPx) {
						webViewLayoutParams.height = heightInPx;
						webView.setLayoutParams(webViewLayoutParams);
					}
				}
			}
		});
    }

    /**
     * Rebuilds every part of the screen from the activity's current train detail. It does nothing
     * while detached or when no detail is selected yet.
     */
    private void refreshGui() {
        if (getActivity() != null) {
            final CommonClasses$ITdActivity iTdActivity = (CommonClasses$ITdActivity)getActivity();
            CmnTrains$TrainDetail currTrainDetail = iTdActivity.getCurrTrainDetail();
            FragmentActivity ctx = getActivity();
            if (currTrainDetail != null) {
                // The header uses the notes title when there is no ordering HTML and the result
                // reports isFromIpws; in every other case it uses the ordering title.
                tdHeader.setup(this, (TextUtils.isEmpty(currTrainDetail.getOrderingHtml()) && iTdActivity.getTdResult().isFromIpws()) ? R.string.td_header_notes : R.string.td_header_ordering,
                        iTdActivity.getTdResult().getDetails(), iTdActivity.getCurrTrainDetailInd(), false, false, false, false);


                // Bit 0x10 of the flags controls whether the switch row is shown. The switch is
                // checked when bit 8 is clear.
                if ((currTrainDetail.getFlags() & 0x10) != 0) {
                    rootGetPlanOrdering.setVisibility(View.VISIBLE);
                    // The listener is removed while the state is set in code, so this update does
                    // not trigger refreshTrainDetailData and start another reload.
                    switchGetPlanOrdering.setOnCheckedChangeListener(null);
                    switchGetPlanOrdering.setChecked((currTrainDetail.getFlags() & 8) == 0);
                    refreshOrderingSwitchContentDescription();
                    switchGetPlanOrdering.setOnCheckedChangeListener(onSwitchGetPlanOrderingCheckedChangeListener);
                }
                else {
                    rootGetPlanOrdering.setVisibility(View.GONE);
                }

                // Non-empty HTML is shown in the WebView. Without HTML, a result that is not
                // isFromIpws shows the no-connection view. An isFromIpws result without HTML hides
                // the HTML area and the notes caption.
                if (!TextUtils.isEmpty(currTrainDetail.getOrderingHtml())) {
                    noConnectionView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadDataWithBaseURL(null, currTrainDetail.getOrderingHtml(), "text/html", "utf-8", null);
                    txtNotesCaption.setVisibility(View.VISIBLE);
                }
                else if (!iTdActivity.getTdResult().isFromIpws()) {
                    noConnectionView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    txtNotesCaption.setVisibility(View.VISIBLE);
                }
                else {
                    noConnectionView.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    txtNotesCaption.setVisibility(View.GONE);
                }

                // The station row is hidden only when there is no HTML and either no ordering
                // station index is set or no stop has ordering.
                if (TextUtils.isEmpty(currTrainDetail.getOrderingHtml()) && (currTrainDetail.getOrderingStationIndex() < 0 || !currTrainDetail.getAnyStopHasOrdering())) {
                    txtOrderingStationError.setVisibility(View.GONE);
                    txtOrderingStation.setVisibility(View.GONE);
                    btnOrderingStation.setVisibility(View.GONE);
                }
                else {
                    if (!TextUtils.isEmpty(currTrainDetail.getOrderingHtml())) {
                        txtOrderingStationError.setVisibility(View.GONE);
                    }
                    else {
                        txtOrderingStationError.setVisibility(View.VISIBLE);
                        // The ^d^ placeholder in the message is replaced by the ordering station's
                        // name, or by ??? when the index is negative.
                        txtOrderingStationError.setText(getString(R.string.td_ordering_not_avail_for_station).replace("^d^", currTrainDetail.getOrderingStationIndex() >= 0 ? currTrainDetail.getStops().get(currTrainDetail.getOrderingStationIndex()).getName() : "???"));
                    }

                    txtOrderingStation.setVisibility(View.VISIBLE);
                    btnOrderingStation.setVisibility(View.VISIBLE);


                    if (currTrainDetail.getOrderingStationIndex() >= 0) {
                        CmnTrains$TrainStop trainStop = currTrainDetail.getStops().get(currTrainDetail.getOrderingStationIndex());
                        // The last stop shows its arrival time and any other stop its departure
                        // time. For example, with 5 stops, index 4 gives 4 + 1 >= 5, which counts
                        // as an arrival.
                        boolean isArr = currTrainDetail.getOrderingStationIndex() + 1 >= currTrainDetail.getStops().size();

                        btnOrderingStation.setText(trainStop.getName() + ", " + getString(isArr ? R.string.arrival_abbrev_lower : R.string.departure_abbrev_lower) + " "
                                + TimeAndDistanceUtils.getTimeToString(getContext(), isArr ? trainStop.getDateTime1Valid() : trainStop.getDateTime2Valid()));
                    }
                    else {
                        btnOrderingStation.setText("");
                    }
                }


                // Bit 4 of the flags decides whether the free-seats button is shown.
                if ((currTrainDetail.getFlags() & 4) != 0)
                    btnShowFreeSeats.setVisibility(View.VISIBLE);
                else
                    btnShowFreeSeats.setVisibility(View.GONE);


                // remove previous notes from rootContent
                for (int i = rootContent.indexOfChild(txtNotesCaption) + 1; i < rootContent.getChildCount();)
                    rootContent.removeViewAt(i);


                // Each note is inflated and added after the caption. Its embedded font entities
                // are replaced and its HTML is rendered into the text view.
                for (int i = 0; i < currTrainDetail.getNotes().size(); i++) {
                    final String noteStr = CustomHtml.replaceEmbeddedTtFontEntities(currTrainDetail.getNotes().get(i));

                    // The first note gets a 20dp top margin when the caption is hidden. Every
                    // other note gets 8dp.
                    View itemView = getActivity().getLayoutInflater().inflate(R.layout.text_note, rootContent, false);

                    TextView txtNoteText = itemView.findViewById(R.id.text);
                    txtNoteText.setText(CustomHtml.fromHtml(noteStr));

                    ((ViewGroup.MarginLayoutParams)itemView.getLayoutParams()).topMargin = ViewUtils.getPixelsFromDp(ctx, (i == 0 && txtNotesCaption.getVisibility() == View.GONE) ? 20 : 8);
                    rootContent.addView(itemView);
                }
            }
        }
    }

    /**
     * The description states which data the switch currently shows, for accessibility services,
     * and is refreshed after every state change.
     */
    private void refreshOrderingSwitchContentDescription() {
        rootGetPlanOrdering.setContentDescription(getString(switchGetPlanOrdering.isChecked() ? R.string.td_ordering_showing_regular : R.string.td_ordering_showing_current));
    }


	/**
	 * Kept in a field so refreshGui can detach the listener and reattach the same instance around
	 * changes made in code.
	 */
	private final CompoundButton.OnCheckedChangeListener onSwitchGetPlanOrderingCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            refreshOrderingSwitchContentDescription();
            if (getActivity() != null)
                ((CommonClasses$ITdActivity)getActivity()).refreshTrainDetailData(isChecked);
        }
    };

    /**
     * Passed to register and unregister as the same instance, so the registration from onResume is
     * the one removed in onPause.
     */
    private final TdActivity.OnTrainDetailChangedReceiver onTrainDetailChangedReceiver = new TdActivity.OnTrainDetailChangedReceiver() {
		@Override public void onTrainDetailChanged() {
			refreshGui();
		}
	};
}
