package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjAlgId;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjFindJourneysParam;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjPlaceVia;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationConnectionParams;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.dialog.DateTimePickerDialog;
import com.bellenor.cd.app.fragment.FjResultFragment;
import com.bellenor.cd.app.view.FjDateTimeView;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateTime;

/**
 * Search step inside a purchase: the places are given by the purchase state and only the date/time
 * (and departure/arrival) can be chosen. With an outward journey in the state it searches the way
 * back (prices are asked for together with the outward connection); in a reservation change
 * without one it searches the outward journey from the change parameters. The search opens
 * FjResultActivity with the state, which continues to the basket.
 */
public class BpFjParamActivity extends BaseActivityWithActionBar implements DateTimePickerDialog.OnDateTimePickerDialogDoneListener {
	private static final String BUNDLE_BP_STATE = "bpState";
	private static final String BUNDLE_DEF_DATE_TIME = "defDateTime";

	private GlobalContext gct;
	private BpClasses$BpState2 bpState;
	private boolean isJourneyThere;
	private FavHistDb.FjRecord record;

	private FjDateTimeView fjDateTimeView;

	/**
	 * defDateTime: the proposed departure, or TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC for a
	 * default derived from the state.
	 */
	public static Intent createIntent(Context context, BpClasses$BpState2 bpState, DateTime defDateTime) {
		return new Intent(context, BpFjParamActivity.class)
				.putExtra(BUNDLE_BP_STATE, bpState)
				.putExtra(BUNDLE_DEF_DATE_TIME, defDateTime != null ? defDateTime.getMillis() : TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC.getMillis());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gct = GlobalContext.get();

		bpState = getIntent().getParcelableExtra(BUNDLE_BP_STATE);
		isJourneyThere = bpState.journeyThere == null;
		record = createRecord(bpState);

		ScrollView scrollView = new ScrollView(this);
		View form = getLayoutInflater().inflate(R.layout.fj_param_form, scrollView, false);
		scrollView.addView(form);
		setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setTitle(isJourneyThere ? R.string.fj_detail_choose_journey_there : R.string.fj_detail_choose_journey_back);

		// Places, passengers and class belong to the purchase, so only date/time stays editable.
		Button btnFrom = form.findViewById(R.id.btn_from);
		Button btnTo = form.findViewById(R.id.btn_to);
		btnFrom.setText(record.getFrom().getFullName(gct));
		btnTo.setText(record.getTo().getFullName(gct));
		btnFrom.setEnabled(false);
		btnTo.setEnabled(false);
		form.findViewById(R.id.btn_from_nearby).setVisibility(View.GONE);
		form.findViewById(R.id.btn_to_nearby).setVisibility(View.GONE);
		form.findViewById(R.id.btn_switch_dir).setVisibility(View.GONE);
		form.findViewById(R.id.btn_more).setVisibility(View.GONE);
		form.findViewById(R.id.btn_more_badge).setVisibility(View.GONE);
		form.findViewById(R.id.btn_passengers).setVisibility(View.GONE);
		form.findViewById(R.id.btn_class).setVisibility(View.GONE);

		fjDateTimeView = form.findViewById(R.id.fj_date_time_view);
		if (savedInstanceState != null) {
			fjDateTimeView.setByArrival(savedInstanceState.getBoolean("byArrival"));
			fjDateTimeView.setStartDateTime(new DateTime(savedInstanceState.getLong("startDateTime")));
		}
		else {
			fjDateTimeView.setStartDateTime(getDefaultDateTime(new DateTime(getIntent().getLongExtra(BUNDLE_DEF_DATE_TIME, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC.getMillis()))));
		}
		fjDateTimeView.setOnBtnStartDateTimeClickListener(v -> {
			DateTime dt = fjDateTimeView.getStartDateTime();
			DateTimePickerDialog.newInstance(getText(R.string.prompt_date_and_time), EqualsUtils.equalsCheckNull(dt, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) ? new DateTime() : dt)
					.show(getSupportFragmentManager(), DateTimePickerDialog.FRAGMENT_TAG);
		});

		form.findViewById(R.id.btn_search).setOnClickListener(v -> {
			DateTime dt = fjDateTimeView.getStartDateTime();
			CmnFindJourneys$FjFindJourneysParam fjParam = new CmnFindJourneys$FjFindJourneysParam(new CmnFindJourneys$FjAlgId(),
					record.createFjCommonParam(EqualsUtils.equalsCheckNull(dt, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) ? new DateTime() : dt,
							fjDateTimeView.getByArrival(), createPriceRequest()));
			startActivity(FjResultActivity.createIntent(v.getContext(),
					new FjResultFragment.FjResultFragmentParam(record, fjParam, false, bpState), 1));
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("byArrival", fjDateTimeView.getByArrival());
		outState.putLong("startDateTime", fjDateTimeView.getStartDateTime().getMillis());
	}

	@Override
	public void onDateTimePickerDialogDone(DateTime dateTime, boolean isCanceled) {
		if (!isCanceled) {
			fjDateTimeView.setStartDateTime(dateTime);
		}
	}

	@Override
	public String getOptTrackScreenName() {
		return isJourneyThere ? "BuyProcessParamThere" : "BuyProcessParamBack";
	}

	/**
	 * Outward search of a reservation change: the change parameters. Way back: the change
	 * parameters for the way back if there are any, else the outward journey reversed.
	 */
	private static FavHistDb.FjRecord createRecord(BpClasses$BpState2 bpState) {
		IpwsRefunds$IpwsChangeReservationResult chr = bpState.optChangeResResult;
		if (bpState.journeyThere == null) {
			return FavHistDb.FjRecord.createFrom(chr.oThereConnectionParams);
		}
		if (chr != null && chr.oBackConnectionParams != null) {
			return FavHistDb.FjRecord.createFrom(chr.oBackConnectionParams);
		}
		FavHistDb.FjRecord there = bpState.journeyThere.fjRecord;
		ImmutableList<CmnFindJourneys$FjPlaceVia> vias = there.getVias().reverse();
		BaseClasses$IPlace from = there.getTo();
		BaseClasses$IPlace to = there.getFrom();
		return new FavHistDb.FjRecord(from, to, vias, there.createFjExtParam());
	}

	private DateTime getDefaultDateTime(DateTime defDateTime) {
		if (!defDateTime.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
			return defDateTime;
		}
		DateTime ret = null;
		IpwsRefunds$IpwsChangeReservationResult chr = bpState.optChangeResResult;
		IpwsRefunds$IpwsChangeReservationConnectionParams chrParams = chr == null ? null : (isJourneyThere ? chr.oThereConnectionParams : chr.oBackConnectionParams);
		if (chrParams != null && chrParams.oLimit != null) {
			ret = chrParams.oLimit.dtFromDepartLowerBound;
		}
		else if (!isJourneyThere) {
			// The way back can start when the outward journey has arrived.
			ret = bpState.journeyThere.getLastTrain().getDateTimeArr2();
		}
		// A proposal in the past is replaced by "now".
		if (ret == null || ret.isBeforeNow()) {
			return TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
		}
		return ret;
	}

	/**
	 * The way back is priced together with the outward connection (its handle and id).
	 */
	private IpwsBuyProcess$IpwsPriceRequest createPriceRequest() {
		if (isJourneyThere) {
			return new IpwsBuyProcess$IpwsPriceRequest(bpState.passengers, bpState.requestClass, bpState.docType, bpState.vlakPlusInfo.actionId);
		}
		return new IpwsBuyProcess$IpwsPriceRequest(bpState.passengers, bpState.journeyThere.handle, bpState.journeyThere.connID,
				bpState.requestClass, bpState.docType, bpState.vlakPlusInfo.actionId);
	}
}
