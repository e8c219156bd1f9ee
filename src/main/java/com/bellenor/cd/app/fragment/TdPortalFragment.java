/*
 * Shows a live summary of the train detail held by the hosting activity. The summary covers the
 * next stop, the stop where the rider gets out, weather and SMS tickets for that stop, a
 * connecting train from a journey search, and a restriction button. refreshGui reads the current
 * detail through CommonClasses$ITdActivity and rebuilds every section. It runs once in
 * onActivityCreated and again whenever the add-delay checkbox or the train detail changes. A
 * minute receiver, registered only between onResume and onPause, reruns just refreshTimeToArr so
 * the countdowns advance without a full rebuild. The share menu item builds a plain-text summary
 * from the same detail and opens a share dialog.
 */
package com.bellenor.cd.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjAlgId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjCommonParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPath;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromFj;
import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStop;
import com.bellenor.cd.api.cmn.CmnTrains$WeatherInfo;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.FjResultActivity;
import com.bellenor.cd.app.activity.SdActivity;
import com.bellenor.cd.app.activity.ShareDialogActivity;
import com.bellenor.cd.app.activity.SmsTicketsActivity;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.activity.base.BaseActivityWithDrawerBase;
import com.bellenor.cd.app.common.CommonClasses$ITdActivity;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.cd.app.utils.ToastUtils;
import com.bellenor.cd.app.view.NextTrainView;
import com.bellenor.cd.app.view.NoConnectionView;
import com.bellenor.cd.app.view.TdExcButton;
import com.bellenor.cd.app.view.TdHeader;
import com.bellenor.liban.base.BaseBroadcastReceivers$OnMinuteChangeReceiver;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TdPortalFragment extends BaseFragment {

	/**
	 * Used as the log tag in onCreateOptionsMenu.
	 */
	public static final String FRAGMENT_TAG = "TdPortalFragment";

	private TdHeader tdHeader;
	private NoConnectionView noConnectionView;
	private ViewGroup rootContent;
	private ViewGroup rootNextStopSection;
	private TextView txtNextStopCaption;
	private Button btnNextStop;
	private View dividerNextStop;
	private TextView txtNextStopNoInfo;
	/**
	 * Arrival-info block for the next stop; setupArrInfo fills its times and platform,
	 * refreshTimeToArr its countdown.
	 */
	private ArrInfoHolder nextStopArrInfo;
	private ViewGroup rootOutStopSection;
	private TextView txtOutStopCaption;
	private View btnOutStopChoose;
	private TextView txtOutStopNoInfo;
	private Button btnOutStop;
	private View dividerOutStop;
	private View dividerWeather;
	private View rootWeather;
	/**
	 * Arrival-info block for the out stop; unlike the next-stop block, its countdown caption is
	 * hidden once the train has reached its destination.
	 */
	private ArrInfoHolder outStopArrInfo;
	private TextView txtWeatherTemp;
	private TextView txtWeatherDesc;
	private Button btnBuySmsTicket;
	private View dividerNextTrains;
	private View rootNextTrain;
	private NextTrainView nextTrainView;
	private Button btnNextJourneys;
	private TdExcButton btnExc;

	/**
	 * Loaded in onActivityCreated and used by the stop buttons to show a message when a station
	 * detail cannot be opened.
	 */
	private SimpleDialogs simpleDialogs;

	/**
	 * Takes no arguments: every value shown is read from the host activity at refresh time.
	 */
	public static TdPortalFragment newInstance() {
		return new TdPortalFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates and binds views here; they must all be bound before refreshGui runs in
		// onActivityCreated, because it dereferences them without null checks.
		View view = inflater.inflate(R.layout.td_portal_fragment, container, false);

		tdHeader = (TdHeader) view.findViewById(R.id.td_header);

		noConnectionView = (NoConnectionView) view.findViewById(R.id.no_connection_view);
		rootContent = (ViewGroup) view.findViewById(R.id.root_content);
		rootNextStopSection = (ViewGroup) view.findViewById(R.id.root_next_stop_section);
		txtNextStopCaption = (TextView) view.findViewById(R.id.txt_next_stop_caption);
		btnNextStop = (Button) view.findViewById(R.id.btn_next_stop);
		dividerNextStop = view.findViewById(R.id.divider_next_stop);
		nextStopArrInfo = new ArrInfoHolder(view.findViewById(R.id.root_next_stop_arr_info));
		txtNextStopNoInfo = (TextView) view.findViewById(R.id.txt_next_stop_no_info);
		rootOutStopSection = (ViewGroup) view.findViewById(R.id.root_out_stop_section);
		txtOutStopCaption = (TextView) view.findViewById(R.id.txt_out_stop_caption);
		btnOutStopChoose = view.findViewById(R.id.btn_out_stop_choose);
		btnOutStop = (Button) view.findViewById(R.id.btn_out_stop);
		dividerOutStop = view.findViewById(R.id.divider_out_stop);
		outStopArrInfo = new ArrInfoHolder(view.findViewById(R.id.root_out_stop_arr_info));
		dividerWeather = view.findViewById(R.id.divider_weather);
		rootWeather = view.findViewById(R.id.root_weather);
		txtWeatherTemp = (TextView) view.findViewById(R.id.txt_weather_temp);
		txtWeatherDesc = (TextView) view.findViewById(R.id.txt_weather_desc);
		btnBuySmsTicket = (Button) view.findViewById(R.id.btn_buy_sms_ticket);
		dividerNextTrains = view.findViewById(R.id.divider_next_trains);
		rootNextTrain = view.findViewById(R.id.root_next_train);
		nextTrainView = (NextTrainView) view.findViewById(R.id.next_train_view);
		btnNextJourneys = (Button) view.findViewById(R.id.btn_next_journeys);
		txtOutStopNoInfo = (TextView) view.findViewById(R.id.txt_out_stop_no_info);
		btnExc = (TdExcButton) view.findViewById(R.id.btn_exc);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The click handlers below cast getActivity() to BaseActivityWithDrawerBase, so the host
		// is checked against that class before any refresh.
		checkActivityClass(BaseActivityWithDrawerBase.class);

		simpleDialogs = BaseViewModel.loadFor(this).getSimpleDialogs();

		// Registered here and unregistered in onDestroy, so this receiver spans the whole fragment
		// life. The minute and train-detail receivers are paired with onResume and onPause
		// instead.
		onAddDelayCheckChangedReceiver.register(getActivity());

		// First fill of the screen; later fills come from the add-delay and train-detail
		// receivers.
		refreshGui();
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		noConnectionView.refreshAction();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Countdown ticks and detail-change refreshes are received only while the fragment is
		// resumed; each registration here is matched by an unregister in onPause.
		onMinuteChangeReceiver.register(getActivity(), true);
		onTrainDetailChangedReceiver.register(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();

		onMinuteChangeReceiver.unregister(getActivity());
		onTrainDetailChangedReceiver.unregister(getActivity());
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, mirroring the registration in onActivityCreated.
		onAddDelayCheckChangedReceiver.unregister(getActivity());

		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogUtils.d("onCreateOptionsMenu", FRAGMENT_TAG);
		CmnTrains$TrainDetail currTrainDetail = ((CommonClasses$ITdActivity) getActivity()).getCurrTrainDetail();

		// The share item is offered only when a current detail exists and its transport detail
		// reports isDefault().
		if(currTrainDetail != null && currTrainDetail.getHeader().getTrainId().getTransportDetail().isDefault()) {
			inflater.inflate(R.menu.share_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share: {
				final Context context = getActivity();
				final CommonClasses$ITdActivity tdActivity = (CommonClasses$ITdActivity) getActivity();
				final CmnTrains$TrainDetail currTrainDetail = tdActivity.getCurrTrainDetail();

				// Sharing needs online data (isFromIpws) and a non-negative next-stop index,
				// because the text below reads the stop at getNextStopInd(); otherwise a toast is
				// shown instead.
				if (tdActivity.getTdResult().isFromIpws() && currTrainDetail.getNextStopInd() >= 0) {
					String depAbbrev = getString(R.string.departure_abbrev_lower);
					String arrAbbrev = getString(R.string.arrival_abbrev_lower);
					String trainName = CmnUtils$CmnTripUtils.generateTrainName(currTrainDetail.getHeader());
					String portalUrl = getString(R.string.app_url);

					StringBuilder sbShareText = new StringBuilder();
					sbShareText.append(trainName + "\n");
					// The date comes from the first stop's departure, cut to midnight; the route
					// line joins the first and last stop names.
					sbShareText.append(TimeAndDistanceUtils.getDateToStringDDMMYYYY(context, currTrainDetail.getStops().get(0).getDateTime2Valid().toDateMidnight()) + "\n");
					sbShareText.append(currTrainDetail.getStops().get(0).getName() + " > " + currTrainDetail.getStops().get(currTrainDetail.getStops().size() - 1).getName() + "\n");
					// A delay line is added only when exactly one position is known and its text
					// is non-empty; with zero or several positions there is none.
					if (currTrainDetail.getPositions().size() == 1) {
						String delayText = currTrainDetail.getPositions().get(0).generateDelayText(context);
						if (!TextUtils.isEmpty(delayText)) {
							sbShareText.append(delayText + "\n");
						}
					}
					// Works out when the result was fetched by subtracting the elapsed-realtime
					// difference from now; for example, fetched at 1 000 000 ms and now at 1 180
					// 000 ms gives a time 3 minutes ago. Elapsed realtime is measured since boot,
					// so a wall-clock change after the fetch does not skew it.
					sbShareText.append("\n" + getString(R.string.td_detail_share_portal_info_from).replace("^time^", TimeAndDistanceUtils.getDateTimeToStringDDMMYYYY_HHMM(context, new DateTime().minus(SystemClock.elapsedRealtime() - tdActivity.getTdResult().getTimeStampElapsedRealtime()))));

					CmnTrains$TrainStop nextStop = currTrainDetail.getStops().get(currTrainDetail.getNextStopInd());
					// The next stop is listed with its arrival time (getDateTime1Valid) and the
					// arrival abbreviation; the platform follows only when non-empty.
					sbShareText.append("\n- " + getString(R.string.td_next_stop) + ": " + nextStop.getName() + ", " + arrAbbrev + " " + TimeAndDistanceUtils.getTimeToString(context, nextStop.getDateTime1Valid()));
					if (!TextUtils.isEmpty(nextStop.getPlatform())) {
						sbShareText.append(", " + nextStop.getPlatform());
					}

					CmnTrains$TrainStop outStop = currTrainDetail.getStops().get(currTrainDetail.getOutStopInd());
					// The out stop is a transfer stop only when it is the journey's out stop and a
					// connecting train exists; only the first connecting train is described.
					boolean outStopIsTransferStop = ((currTrainDetail.getFjOutStopInd() == currTrainDetail.getOutStopInd() && currTrainDetail.getNextTrains().size() > 0));
					sbShareText.append("\n- " + getString(outStopIsTransferStop ? R.string.td_transfer_stop : R.string.td_final_stop) + ": " + outStop.getName() + ", " + arrAbbrev + " " + TimeAndDistanceUtils.getTimeToString(context, outStop.getDateTime1Valid()));
					if (!TextUtils.isEmpty(outStop.getPlatform())) {
						sbShareText.append(", " + outStop.getPlatform());
					}

					if (outStopIsTransferStop) {
						CmnFindJourneys$FjTrainDetail train = currTrainDetail.getNextTrains().get(0);
						// The transfer departure printed is the out stop's getDateTime2Valid, not
						// a time taken from the connecting train.
						sbShareText.append("\n- " + getString(R.string.td_detail_share_portal_transfer_to_train) + ": " + CmnUtils$CmnTripUtils.generateTrainName(train.getType(), train.getTrainId().getId().getTrainNumber(), train.getName(), train.getNumIds(), train.getCarrierAndIds()) + ", " + depAbbrev + " " + TimeAndDistanceUtils.getTimeToString(context, outStop.getDateTime2Valid()));

						if (train.getPositions().size() == 1) {
							String delayText = train.getPositions().get(0).generateDelayText(context);
							if (!TextUtils.isEmpty(delayText)) {
								sbShareText.append(", " + delayText);
							}
						}

						if (!TextUtils.isEmpty(train.getPlatformFrom())) {
							sbShareText.append(", " + train.getPlatformFrom());
						}
					}

					// Restrictions, if any, go in a separate paragraph after a blank line.
					if (currTrainDetail.getRestrictions().size() > 0) {
						sbShareText.append("\n\n" + StringUtils.getTrainRestrictionsDesc(context, currTrainDetail.getRestrictions()));
					}

					// The dialog gets the full text plus a shorter social-network text with
					// ^train^ and ^app_url^ replaced.
					startActivity(ShareDialogActivity.createIntent(context, new ShareDialogActivity.ShareDialogActivityParam(
							sbShareText.toString(),
							getString(R.string.td_detail_share_social_networks).replace("^train^", trainName).replace("^app_url^", portalUrl),
							null,
							((BaseActivity) getActivity()).getOptTrackScreenName())));
				} else {
					ToastUtils.showToastCantPerformActionNow(getActivity());
				}

				// Returns true both after sharing and after the toast, so the item counts as
				// handled either way.
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Picks one of four states. Without online data, the no-connection view is shown with its
	 * action button. When getRestrNotRunning() is 1, the content is shown with both stop sections
	 * hidden. With no next stop (index below 0), a before-departure or after-arrival message is
	 * shown. In every other case the full content is filled.
	 */
	private void refreshGui() {
		// Receivers can fire after the fragment is detached, when getActivity() is null;
		// refreshing then is skipped.
		if (getActivity() == null) { return; }

		CommonClasses$ITdActivity tdActivity = (CommonClasses$ITdActivity) getActivity();

		CmnTrains$TrainDetail currTrainDetail = tdActivity.getCurrTrainDetail();

		tdHeader.setup(this, R.string.td_header_portal, tdActivity.getTdResult().getDetails(), tdActivity.getCurrTrainDetailInd(),
                true, true, true, true);
		// Read after setup so it reflects the header's current checkbox; it decides whether
		// setupArrInfo shifts the times by the delay.
		final boolean isAddDelay = tdHeader.isAddDelay();

		Context context = getActivity();

		if (!tdActivity.getTdResult().isFromIpws()) {
			noConnectionView.setVisibility(View.VISIBLE);
			rootContent.setVisibility(View.GONE);
			noConnectionView.setIconVisible(true);
			noConnectionView.setText1Default();
			noConnectionView.setText2Default();
			noConnectionView.setText1ColorDefault();
			noConnectionView.setBtnActionVisible(true);
		} else if (currTrainDetail.getRestrNotRunning() == 1) {
			noConnectionView.setVisibility(View.GONE);
			rootContent.setVisibility(View.VISIBLE);
			rootNextStopSection.setVisibility(View.GONE);
			txtNextStopNoInfo.setVisibility(View.GONE);
			dividerNextStop.setVisibility(View.GONE);
			rootOutStopSection.setVisibility(View.GONE);
			txtOutStopNoInfo.setVisibility(View.GONE);
			dividerOutStop.setVisibility(View.GONE);
			setupBtnExc(currTrainDetail, tdActivity);
			// Returning here skips the out-stop, weather and next-train sections as well as the
			// countdown refresh at the end.
			return;
		} else if (currTrainDetail.getNextStopInd() < 0) {
			noConnectionView.setVisibility(View.VISIBLE);
			rootContent.setVisibility(View.GONE);
			noConnectionView.setIconVisible(false);
			// The message text depends on whether the train has already reached its destination.
			noConnectionView.setText1(getText(currTrainDetail.getTrainArrivedToDest() ? R.string.td_train_not_running_after_arr : R.string.td_train_not_running_before_dep));
			noConnectionView.setText2(null);
			noConnectionView.setText1Color(context.getResources().getColor(R.color.text_primary));
			noConnectionView.setBtnActionVisible(false);
		} else {
			noConnectionView.setVisibility(View.GONE);
			rootContent.setVisibility(View.VISIBLE);
			// Both dividers are reset to visible on every pass because earlier passes may have
			// hidden them.
			dividerNextStop.setVisibility(View.VISIBLE);
			dividerOutStop.setVisibility(View.VISIBLE);

			//nextStop
			if (currTrainDetail.getNextStopIsNad()) {
				rootNextStopSection.setVisibility(View.GONE);
				txtNextStopNoInfo.setVisibility(View.VISIBLE);
				dividerNextStop.setVisibility(View.VISIBLE);
			} else if (currTrainDetail.getTrainArrivedToDest()) {
				rootNextStopSection.setVisibility(View.GONE);
				txtNextStopNoInfo.setVisibility(View.GONE);
				dividerNextStop.setVisibility(View.GONE);
			} else {
				rootNextStopSection.setVisibility(View.VISIBLE);
				txtNextStopNoInfo.setVisibility(View.GONE);
				dividerNextStop.setVisibility(View.VISIBLE);

				final CmnTrains$TrainStop nextStop = currTrainDetail.getStops().get(currTrainDetail.getNextStopInd());
				// A detoured next stop gets the restriction background instead of the normal light
				// one.
				rootNextStopSection.setBackgroundColor(context.getResources().getColor(currTrainDetail.getNextStopIsDetour() ? R.color.train_restriction_bg_light : R.color.primary_light));

				// Caption priority: index 0 gives "first stop", exception start type 1 gives the
				// exception first stop, a current stop gives "current stop", anything else "next
				// stop". For example, index 3 with type 0 and not current gives "next stop".
				String stopCaption = getString(
                        currTrainDetail.getNextStopInd() == 0 ? R.string.td_first_stop :
						(nextStop.getExcStartStopType() == 1 ? R.string.td_exc_first_stop :
                                (currTrainDetail.getNextStopIsCurr() ? R.string.td_curr_stop
								: R.string.td_next_stop)));
				if (currTrainDetail.getNextStopIsDetour()) {
					// Hard spaces separate the detour label from the caption inside the HTML text.
					txtNextStopCaption.setText(CustomHtml.fromHtml(stopCaption + CustomHtml.getHardSpaces2(4) + getString(R.string.td_exc_detour)));
				} else {
					txtNextStopCaption.setText(stopCaption);
				}

				btnNextStop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The station detail opens only for stops flagged as able to provide one;
						// other stops show a message dialog.
						if (nextStop.getCanGetStationDetail()) {
							startActivity(SdActivity.createIntent(view.getContext(), new SdActivity.SdActivityParam(nextStop.getKey(), new FavHistDb.SdRecord(nextStop.getKey(), nextStop.getName()), 0, false), ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()));
						} else {
							simpleDialogs.showMsgNoTitle(getString(R.string.toast_can_get_station_detail_only_cz));
						}
					}
				});
				btnNextStop.setText(nextStop.getName());

				setupArrInfo(nextStopArrInfo, currTrainDetail, nextStop, isAddDelay, false);
			}

			//outStop
			final CmnTrains$TrainStop outStop = currTrainDetail.getStops().get(currTrainDetail.getOutStopInd());

			// With the default out stop, not the last stop and exception type not 3, only a
			// no-info text is shown. For example, with 10 stops, index 6 of type 0 shows the text;
			// index 9 shows the section, since 9 + 1 < 10 is false.
			if (currTrainDetail.getIsDefaultOutStopInd()
					&& currTrainDetail.getOutStopInd() + 1 < currTrainDetail.getStops().size()
					&& outStop.getExcStartStopType() != 3) {
				rootOutStopSection.setVisibility(View.GONE);
				txtOutStopNoInfo.setVisibility(View.VISIBLE);
				txtOutStopNoInfo.setText(R.string.td_exc_next_stop_no_info);
			} else {
				rootOutStopSection.setVisibility(View.VISIBLE);
				int optUserOrFjOutStopInd = currTrainDetail.getOptUserOrFjOutStopInd();
                // The skipped-stop note appears only when the optional index is above 0 and that
                // stop is marked skipped; an index of 0 or below gives no note.
                boolean isUserOrFjOutStopIndSkipInd = optUserOrFjOutStopInd > 0 && currTrainDetail.getStops().get(optUserOrFjOutStopInd).getSkip();
				if (isUserOrFjOutStopIndSkipInd) {
					txtOutStopNoInfo.setVisibility(View.VISIBLE);
					txtOutStopNoInfo.setText(getString(R.string.td_exc_orig_out_stop_skipped).replace("^d^", currTrainDetail.getStops().get(optUserOrFjOutStopInd).getName()));
				} else {
					txtOutStopNoInfo.setVisibility(View.GONE);
				}

				// Caption choice: after arrival, "ride terminated at"; with the default out stop,
				// "terminates at", using the exception wording when the stop has type 3 and is not
				// the last; with a user-chosen stop, "get out at".
				int outStopCaptionRes;
				if (currTrainDetail.getTrainArrivedToDest()) {
					outStopCaptionRes = R.string.td_train_terminated_ride_at;
				} else if (currTrainDetail.getIsDefaultOutStopInd()) {
					if (outStop.getExcStartStopType() == 3 && currTrainDetail.getOutStopInd() + 1 != currTrainDetail.getStops().size()) {
						outStopCaptionRes = R.string.td_exc_train_terminates_at;
					} else {
						outStopCaptionRes = R.string.td_train_terminates_at;
					}
				} else {
					outStopCaptionRes = R.string.td_get_out_at;
				}
				txtOutStopCaption.setText(outStopCaptionRes);

				// Choosing another out stop is offered only while the train has not reached its
				// destination.
				if (currTrainDetail.getTrainArrivedToDest()) {
					btnOutStopChoose.setVisibility(View.GONE);
				} else {
					btnOutStopChoose.setVisibility(View.VISIBLE);
					btnOutStopChoose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							((CommonClasses$ITdActivity) getActivity()).showOutStopsActivity();
						}
					});
				}

				btnOutStop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (outStop.getCanGetStationDetail()) {
							startActivity(SdActivity.createIntent(view.getContext(), new SdActivity.SdActivityParam(outStop.getKey(), new FavHistDb.SdRecord(outStop.getKey(), outStop.getName()), 0, false), ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()));
						} else {
							simpleDialogs.showMsgNoTitle(getString(R.string.toast_can_get_station_detail_only_cz));
						}
					}
				});
				btnOutStop.setText(outStop.getName());

				// Passing true shows the out stop's departure time in the secondary colour when no
				// delay is added.
				setupArrInfo(outStopArrInfo, currTrainDetail, outStop, isAddDelay, true);

				//weather info
				CmnTrains$WeatherInfo weatherInfo = outStop.getOptWeatherInfo();
				if (weatherInfo == null) {
					dividerWeather.setVisibility(View.GONE);
					rootWeather.setVisibility(View.GONE);
				} else {
					dividerWeather.setVisibility(View.VISIBLE);
					rootWeather.setVisibility(View.VISIBLE);

					txtWeatherTemp.setCompoundDrawablesWithIntrinsicBounds(IconUtils.tryGetWeatherIcon(weatherInfo.getIconId()), 0, 0, 0);
					// A temperature of -1000 gives empty text with no degree sign; any other value
					// is shown as the number followed by the degree-Celsius string.
					txtWeatherTemp.setText(weatherInfo.getTemperature() == -1000 ? "" : ("" + weatherInfo.getTemperature()) + getString(R.string.degree_celsius));
					txtWeatherDesc.setText(weatherInfo.getText());
				}

				// The SMS ticket button appears only when the out stop has a non-empty SMS ticket
				// city id, which is then passed to the ticket screen.
				if (!TextUtils.isEmpty(outStop.getSmsTicketCityId())) {
					btnBuySmsTicket.setVisibility(View.VISIBLE);
					btnBuySmsTicket.setOnClickListener(view -> {
						startActivity(SmsTicketsActivity.createIntent(getContext(), outStop.getSmsTicketCityId()));
					});
				} else {
					btnBuySmsTicket.setVisibility(View.GONE);
				}

				//nextTrain
				if (currTrainDetail.getFjOutStopInd() == currTrainDetail.getOutStopInd()
						&& currTrainDetail.getNextTrains().size() > 0
                        && tdActivity.getTdResult().getParam() instanceof CmnTrains$GetTrainDetailParamFromFj) {
					dividerNextTrains.setVisibility(View.VISIBLE);
					rootNextTrain.setVisibility(View.VISIBLE);

					final CmnTrains$GetTrainDetailParamFromFj param = (CmnTrains$GetTrainDetailParamFromFj) tdActivity.getTdResult().getParam();
					// The carrier part of the decoded header id is passed on so the next-train
					// view can compare carriers.
					String trainCarrierRef = CmnUtils$CmnTripUtils.decodeIpwsTrainId(currTrainDetail.getHeader().getId()).getFirst();

					// The connecting leg is the entry right after getTrainInd(); the final leg is
					// the last entry of the train id list.
					final CmnCommon$ITrainIdDepArr nextTrainId = param.getTrainIds().get(param.getTrainInd() + 1);
					final CmnCommon$ITrainIdDepArr lastTrainId = param.getTrainIds().get(param.getTrainIds().size() - 1);

					nextTrainView.setNextTrain(param, tdActivity.getOptFjRecord(), trainCarrierRef, currTrainDetail.getNextTrains().get(0), true, true, ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType());
					btnNextJourneys.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Starts a fresh search from the connecting leg's first station to the
							// final leg's arrival station, with no via stops. It departs at the
							// out stop's arrival time and reuses the original search's extended
							// and price parameters.
							BaseClasses$StopId fromStopId = new BaseClasses$StopId(nextTrainId.getStationKey1());
							BaseClasses$StopId toStopId = new BaseClasses$StopId(lastTrainId.getStationKey2());

							final FjResultFragment.FjResultFragmentParam param2 = new FjResultFragment.FjResultFragmentParam(
                                    new FavHistDb.FjRecord(new BaseClasses$Place(fromStopId, nextTrainId.getStationName1(), LocPoint.INVALID, "", "", 0, 0),
                                            new BaseClasses$Place(toStopId, lastTrainId.getStationName2(), LocPoint.INVALID, "", "", 0, 0),
                                            ImmutableList.of(),
                                            param.createFjExtParam()),
									new CmnFindJourneys$FjFindJourneysParam(
											new CmnFindJourneys$FjAlgId(),
											new CmnFindJourneys$FjCommonParam(
													new CmnFindJourneys$FjPath(fromStopId, ImmutableList.of(), toStopId),
													outStop.getDateTime1Valid(),
													false,
													param.createFjExtParam(),
													param.getPriceRequest())),
                                    false, null);
							startActivity(FjResultActivity.createIntent(view.getContext(), param2, ((BaseActivityWithDrawerBase)getActivity()).getBottomNavFuncType()));
						}
					});
					// The button text replaces ^d^ with the final leg's arrival station name.
					btnNextJourneys.setText(getString(R.string.td_next_journeys_dir).replace("^d^", lastTrainId.getStationName2()));
				} else {
					dividerNextTrains.setVisibility(View.GONE);
					rootNextTrain.setVisibility(View.GONE);
				}
			}

			// Only the full-content state reaches these two calls; the no-connection and
			// no-next-stop states leave the exception button and the countdowns as they were.
			setupBtnExc(currTrainDetail, tdActivity);

			refreshTimeToArr(currTrainDetail);
		}
	}

	/**
	 * Shows the exception button, bound to the current detail, only when the detail has any
	 * restriction.
	 */
	private void setupBtnExc(CmnTrains$TrainDetail currTrainDetail, CommonClasses$ITdActivity tdActivity) {
		if (currTrainDetail.hasAnyRestriction()) {
			btnExc.setVisibility(View.VISIBLE);
			btnExc.setTrainDetail(tdActivity, currTrainDetail);
		} else {
			btnExc.setVisibility(View.GONE);
		}
	}

	/**
	 * Time 1 is the arrival and time 2 the departure, matching their use in the share text. With
	 * add-delay on, the non-negative delay is added and the delay colour is used; for example, an
	 * arrival of 14:05 with a 3-minute delay shows 14:08. An invalid time clears the text but
	 * leaves its previous colour.
	 */
	private void setupArrInfo(final ArrInfoHolder holder, CmnTrains$TrainDetail currTrainDetail, CmnTrains$TrainStop stop, final boolean isAddDelay, boolean isOutStop) {
		Context context = holder.txtTimeToArr.getContext();

		if (!stop.isDateTime1Valid()) {
			holder.txtTime1.setText("");
		} else {
			holder.txtTime1.setText(TimeAndDistanceUtils.getTimeToString(context, stop.getDateTime1Valid().plusMinutes(isAddDelay ? currTrainDetail.getDelayMinutesValidNotNegative() : 0)));
			holder.txtTime1.setTextColor(context.getResources().getColor(isAddDelay ? R.color.delay_true : R.color.text_primary));
		}

		if (!stop.isDateTime2Valid()) {
			holder.txtTime2.setText("");
		} else {
			holder.txtTime2.setText(TimeAndDistanceUtils.getTimeToString(context, stop.getDateTime2Valid().plusMinutes(isAddDelay ? currTrainDetail.getDelayMinutesValidNotNegative() : 0)));
			holder.txtTime2.setTextColor(context.getResources().getColor(isAddDelay ? R.color.delay_true : (isOutStop ? R.color.text_secondary : R.color.text_primary)));
		}

		holder.txtPlatform.setText(stop.getPlatform());
	}

	/**
	 * After arrival, the out-stop caption is made INVISIBLE, which keeps its space in the layout,
	 * and holds a single-space placeholder. Otherwise both countdowns are computed, provided both
	 * indices are non-negative and the fragment is attached.
	 */
	private void refreshTimeToArr(CmnTrains$TrainDetail currTrainDetail) {
		if (currTrainDetail.getNextStopInd() >= 0 && currTrainDetail.getTrainArrivedToDest()) {
			outStopArrInfo.txtTimeToArrCaption.setVisibility(View.INVISIBLE);
			outStopArrInfo.txtTimeToArrCaption.setText(" ");
			outStopArrInfo.txtTimeToArr.setText("");
		} else if (currTrainDetail.getNextStopInd() >= 0 && currTrainDetail.getOutStopInd() >= 0 && getActivity() != null) {
			Context context = getActivity();
			DateTime currTime = new DateTime();

			CmnTrains$TrainStop nextStop = currTrainDetail.getStops().get(currTrainDetail.getNextStopInd());
			CmnTrains$TrainStop outStop = currTrainDetail.getStops().get(currTrainDetail.getOutStopInd());

			// A stop counts as a departure when it is the first stop, or when the train is at it
			// and it is not the last. For example, with 5 stops, current stop 2 is a departure,
			// but current stop 4 is an arrival because 4 + 1 < 5 is false.
			boolean nextStopIsDep = (currTrainDetail.getNextStopInd() == 0 || (currTrainDetail.getNextStopIsCurr() && currTrainDetail.getNextStopInd() + 1 < currTrainDetail.getStops().size()));
			boolean outStopIsDep = (currTrainDetail.getOutStopInd() == 0 ||
					((currTrainDetail.getOutStopInd() == currTrainDetail.getNextStopInd()) && currTrainDetail.getNextStopIsCurr() && currTrainDetail.getNextStopInd() + 1 < currTrainDetail.getStops().size()));

			String depAbbrevLower = getString(R.string.departure_abbrev_lower);
			String arrAbbrevLower = getString(R.string.arrival_abbrev_lower);
			nextStopArrInfo.txtTimeToArrCaption.setText((nextStopIsDep ? depAbbrevLower : arrAbbrevLower) + " " + getString(R.string.in_time));
			outStopArrInfo.txtTimeToArrCaption.setVisibility(View.VISIBLE);
			outStopArrInfo.txtTimeToArrCaption.setText((outStopIsDep ? depAbbrevLower : arrAbbrevLower) + " " + getString(R.string.in_time));

			// Departures add the non-negative delay, arrivals the signed delay. For the out stop,
			// the signed delay is used only when it is also the next stop.
			Duration difDuration = (new Duration(currTime, (nextStopIsDep ? nextStop.getDateTime2Valid() : nextStop.getDateTime1Valid()).plusMinutes(nextStopIsDep ? currTrainDetail.getDelayMinutesValidNotNegative() : currTrainDetail.getDelayMinutesValid())));
			Duration difDuration2 = (new Duration(currTime, (outStopIsDep ? outStop.getDateTime2Valid() : outStop.getDateTime1Valid()).plusMinutes(currTrainDetail.getNextStopInd() == currTrainDetail.getOutStopInd() ? currTrainDetail.getDelayMinutesValid() : currTrainDetail.getDelayMinutesValidNotNegative())));

			// Negative durations are clamped to zero. For example, an arrival at 14:10 with a
			// 2-minute delay shows 7 minutes at 14:05 and zero at 14:15.
			nextStopArrInfo.txtTimeToArr.setText(TimeAndDistanceUtils.getTimeToDepartureHM(context, difDuration.isLongerThan(Duration.ZERO) ? difDuration : Duration.ZERO));
			outStopArrInfo.txtTimeToArr.setText(TimeAndDistanceUtils.getTimeToDepartureHM(context, difDuration2.isLongerThan(Duration.ZERO) ? difDuration2 : Duration.ZERO));
		}
	}

	/**
	 * Updates the header checkbox without firing the event again, then rebuilds the whole screen
	 * so every shown time reflects the new setting.
	 */
	private final TdHeader.OnAddDelayCheckChangedReceiver onAddDelayCheckChangedReceiver = new TdHeader.OnAddDelayCheckChangedReceiver() {
		@Override
		public void onAddDelayCheckChanged(boolean checked) {
			tdHeader.setAddDelayCheckedDontFire(checked);
			refreshGui();
		}
	};

	private final BaseBroadcastReceivers$OnMinuteChangeReceiver onMinuteChangeReceiver = new BaseBroadcastReceivers$OnMinuteChangeReceiver() {
		@Override
		public void onMinuteChange() {
			// Only the countdowns are refreshed each minute; the rest of the screen changes only
			// through the other receivers.
			CmnTrains$TrainDetail currTrainDetail = ((CommonClasses$ITdActivity) getActivity()).getCurrTrainDetail();
			refreshTimeToArr(currTrainDetail);
		}
	};

	private final TdActivity.OnTrainDetailChangedReceiver onTrainDetailChangedReceiver = new TdActivity.OnTrainDetailChangedReceiver() {
		@Override
		public void onTrainDetailChanged() {
			refreshGui();
		}
	};

	/**
	 * Binds the five children of one arrival-info block; the next-stop and out-stop instances find
	 * the same child ids under different roots.
	 */
	private static class ArrInfoHolder {
		public final View root;
		public final TextView txtTimeToArrCaption;
		public final TextView txtTimeToArr;
		public final TextView txtTime1;
		public final TextView txtTime2;
		public final TextView txtPlatform;

		public ArrInfoHolder(View root) {
			this.root = root;

			txtTimeToArrCaption = (TextView) root.findViewById(R.id.txt_time_to_arr_caption);
			txtTimeToArr = (TextView) root.findViewById(R.id.txt_time_to_arr);
			txtTime1 = (TextView) root.findViewById(R.id.txt_time1);
			txtTime2 = (TextView) root.findViewById(R.id.txt_time2);
			txtPlatform = (TextView) root.findViewById(R.id.txt_platform);
		}
	}

}
