/*
 * Lets the user choose a departure stop, an arrival stop and a departure date on one train's
 * route, then opens FsSchemaActivity for that leg. The activity reads an FsParamActivityParam from
 * its launching intent and keeps three pieces of shared state: depDate, depStopInd and arrStopInd.
 * The stop buttons start OutStopsActivity for a result, and the date button opens
 * DatePickerDialog. Each accepted choice updates that state and calls refreshGui. Every stop time
 * shown or passed on is shifted by the whole-day offset between depDate and the departure stop's
 * stored date. SavedState carries the selection across activity recreation.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bellenor.cd.api.cmn.CmnCommon$TrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjExtParam;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsTransportDetail;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.dialog.DatePickerDialog;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.ActivityUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class FsParamActivity extends BaseActivityWithActionBar implements DatePickerDialog.OnDatePickerDialogDoneListener {

	public static final String INTENT_PARAM_activityParam = "activityParam";
	/**
	 * Request codes that let onActivityResult tell the departure-stop pick from the arrival-stop
	 * pick; the two values must stay distinct.
	 */
	private static final int RC_depStop = 518;
	private static final int RC_arrStop = 502;

	/**
	 * Launch payload for this activity. save writes the fields in the same order the reading
	 * constructor reads them, so adding or reordering a field means changing both.
	 */
	public static class FsParamActivityParam extends ApiBase$ApiParcelable {
		public final IpwsJourneys$IpwsTransportDetail transportDetail;
		public final String trainNum;
		public final ImmutableList<FsParamTrainStop> stops;
		/**
		 * Index into stops of the stop preselected as departure on first creation; it also sets
		 * the initial depDate.
		 */
		public final int defDepStopInd;
		public final boolean canSelectSeats;

		public FsParamActivityParam(IpwsJourneys$IpwsTransportDetail transportDetail, String trainNum, ImmutableList<FsParamTrainStop> stops,
				int defDepStopInd, boolean canSelectSeats) {
			this.transportDetail = transportDetail;
			this.trainNum = trainNum;
			this.stops = stops;
			this.defDepStopInd = defDepStopInd;
			this.canSelectSeats = canSelectSeats;
		}

		/**
		 * Reads the fields in exactly the order save writes them.
		 */
		public FsParamActivityParam(ApiDataIO$ApiDataInput src) {
			this.transportDetail = src.readObject(IpwsJourneys$IpwsTransportDetail.CREATOR);
			this.trainNum = src.readString();
			this.stops = src.readImmutableList(FsParamTrainStop.CREATOR);
			this.defDepStopInd = src.readInt();
			this.canSelectSeats = src.readBoolean();
		}

		public void save(ApiDataIO$ApiDataOutput dst, int params) {
			dst.write(this.transportDetail, params);
			dst.write(this.trainNum);
			dst.write(this.stops, params);
			dst.write(this.defDepStopInd);
			dst.write(this.canSelectSeats);
		}

		public static final ApiBase$ApiCreator<FsParamActivityParam> CREATOR = new ApiBase$ApiCreator<FsParamActivityParam>() {
			public FsParamActivityParam[] newArray(int size) {
				return new FsParamActivityParam[size];
			}

			public FsParamActivityParam create(ApiDataIO$ApiDataInput src) {
				return new FsParamActivityParam(src);
			}
		};
	}

	/**
	 * One route stop with two optional times. Arrival choices and the leg's end use optDateTime1,
	 * while departure choices, the leg's start and date arithmetic use optDateTime2.
	 */
	public static class FsParamTrainStop extends ApiBase$ApiParcelable {
		public final long stationKey;
		public final String stationName;
		public final DateTime optDateTime1;
		public final DateTime optDateTime2;

		public FsParamTrainStop(long stationKey, String stationName, DateTime optDateTime1, DateTime optDateTime2) {
			this.stationKey = stationKey;
			this.stationName = stationName;
			this.optDateTime1 = optDateTime1;
			this.optDateTime2 = optDateTime2;
		}

		public FsParamTrainStop(ApiDataIO$ApiDataInput src) {
			this.stationKey = src.readLong();
			this.stationName = src.readString();
			this.optDateTime1 = src.readDateTime();
			this.optDateTime2 = src.readDateTime();
		}

		public void save(ApiDataIO$ApiDataOutput dst, int params) {
			dst.write(this.stationKey);
			dst.write(this.stationName);
			dst.write(this.optDateTime1);
			dst.write(this.optDateTime2);
		}

		/**
		 * A time equal to TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC marks it as absent.
		 */
		public boolean isDateTime1Valid() {
			return !optDateTime1.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);
		}

		public boolean isDateTime2Valid() {
			return !optDateTime2.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);
		}

		/**
		 * Falls back to the other time when this one is absent. If both are absent, the result is
		 * the sentinel value itself.
		 */
		public DateTime getDateTime1Valid() {
			return isDateTime1Valid() ? optDateTime1 : optDateTime2;
		}

		public DateTime getDateTime2Valid() {
			return isDateTime2Valid() ? optDateTime2 : optDateTime1;
		}

		public static final ApiBase$ApiCreator<FsParamTrainStop> CREATOR = new ApiBase$ApiCreator<FsParamTrainStop>() {
			public FsParamTrainStop[] newArray(int size) {
				return new FsParamTrainStop[size];
			}

			public FsParamTrainStop create(ApiDataIO$ApiDataInput src) {
				return new FsParamTrainStop(src);
			}
		};
	}

	private FsParamActivityParam mActivityParam;
	private Button btnFrom;
	private Button btnTo;
	private Button btnWhen;
	private Button btnShowSchema;
	/**
	 * Day the user wants to travel. It may differ from the departure stop's stored date, and
	 * getDaysDiff turns that difference into a shift for all stop times.
	 */
	private DateMidnight depDate;
	/**
	 * Both indices point into mActivityParam.stops. The code keeps depStopInd before arrStopInd:
	 * btnTo lists only later stops, and a departure pick at or past the arrival resets the arrival
	 * to the last stop.
	 */
	private int depStopInd;
	private int arrStopInd;

	public static Intent createIntent(Context context, FsParamActivityParam param) {
		return new Intent(context, FsParamActivity.class).putExtra(INTENT_PARAM_activityParam, param);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fs_param_activity);

		btnFrom = (Button) findViewById(R.id.btn_from);
		btnTo = (Button) findViewById(R.id.btn_to);
		btnWhen = (Button) findViewById(R.id.btn_when);
		btnShowSchema = (Button) findViewById(R.id.btn_show_schema);

		mActivityParam = getIntent().getParcelableExtra(INTENT_PARAM_activityParam);

		// After recreation, the saved selection replaces the defaults taken from the intent.
		if (savedInstanceState != null) {
			final SavedState ss = savedInstanceState.getParcelable("ss");
			depDate = ss.depDate;
			depStopInd = ss.depStopInd;
			arrStopInd = ss.arrStopInd;
		} else {
			// On first creation, depDate is the default stop's departure day and the arrival is
			// the last stop, so getDaysDiff starts at 0.
			depDate = mActivityParam.stops.get(mActivityParam.defDepStopInd).getDateTime2Valid().toDateMidnight();
			depStopInd = mActivityParam.defDepStopInd;
			arrStopInd = mActivityParam.stops.size() - 1;
		}

		btnFrom.setOnClickListener(v -> {
			final int daysDiff = getDaysDiff();
			final ImmutableList.Builder<OutStopsActivity.OutStopsStop> data = ImmutableList.builder();
			// Offers every stop except the last, which has no later stop to travel to. Each entry
			// carries its index i, so the result maps back into stops.
			for(int i = 0; i < mActivityParam.stops.size() - 1; i++) {
				FsParamTrainStop s = mActivityParam.stops.get(i);
				data.add(new OutStopsActivity.OutStopsStop(s.stationKey, s.stationName, s.getDateTime2Valid().plusDays(daysDiff), i));
			}
			startActivityForResult(OutStopsActivity.createIntent(FsParamActivity.this, new OutStopsActivity.OutStopsActivityParam(R.string.place_from, data.build(), false, 0)), RC_depStop);
		});

		btnTo.setOnClickListener(v -> {
			final int daysDiff = getDaysDiff();
			final ImmutableList.Builder<OutStopsActivity.OutStopsStop> data = ImmutableList.builder();
			// Offers only stops after the current departure, so a valid arrival is always chosen.
			for(int i = depStopInd + 1; i < mActivityParam.stops.size(); i++) {
				FsParamTrainStop s = mActivityParam.stops.get(i);
				data.add(new OutStopsActivity.OutStopsStop(s.stationKey, s.stationName, s.getDateTime1Valid().plusDays(daysDiff), i));
			}
			startActivityForResult(OutStopsActivity.createIntent(FsParamActivity.this, new OutStopsActivity.OutStopsActivityParam(R.string.place_to, data.build(), true, 0)), RC_arrStop);
		});

		btnWhen.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog.newInstance(DatePickerDialog.FRAGMENT_TAG, getString(R.string.departure), depDate)
						.show(getFragmentManagerForDialogs(), DatePickerDialog.FRAGMENT_TAG);
			}
		});

		btnShowSchema.setOnClickListener(v -> {
			// The leg runs from the departure time at stop1 to the arrival time at stop2, and both
			// are moved by the same day offset.
			final FsParamTrainStop stop1 = mActivityParam.stops.get(depStopInd);
			final FsParamTrainStop stop2 = mActivityParam.stops.get(arrStopInd);
			final int daysDiff = getDaysDiff();
			startActivity(FsSchemaActivity.createIntent(v.getContext(), new FsSchemaActivity.FsSchemaActivityParam(ImmutableList.of(new CmnCommon$TrainIdDepArr(
					TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, mActivityParam.trainNum,
					stop1.stationKey, stop1.stationName, stop1.getDateTime2Valid().plusDays(daysDiff),
					stop2.stationKey, stop2.stationName, stop2.getDateTime1Valid().plusDays(daysDiff),
					mActivityParam.transportDetail)), 0, 0, 0, null, CmnFindJourneys$FjExtParam.createDefault(), mActivityParam.canSelectSeats, ImmutableList.of(), ImmutableList.of(), null)));
		});

		refreshGui();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_depStop) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				final OutStopsActivity.OutStopsActivityResult result = ActivityUtils.getResultParcelable(data);
				// The offset is taken before depStopInd changes, because getDaysDiff measures from
				// the current departure stop. Example: the old stop's date is a Monday and depDate
				// is Wednesday, giving 2. A new stop dated Tuesday then gives Thursday, keeping
				// the same two-day shift.
				final int daysDiff = getDaysDiff();
				depStopInd = result.getOutTripStopInd();
				// If the new departure is at or after the arrival, the arrival resets to the last
				// stop so the leg stays forward.
				if (depStopInd >= arrStopInd)
					arrStopInd = mActivityParam.stops.size() - 1;

				depDate = mActivityParam.stops.get(result.getOutTripStopInd()).getDateTime2Valid().plusDays(daysDiff).toDateMidnight();
				refreshGui();
			}

		} else if (requestCode == RC_arrStop) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				final OutStopsActivity.OutStopsActivityResult result = ActivityUtils.getResultParcelable(data);
				arrStopInd = result.getOutTripStopInd();
				refreshGui();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "ss" must match the one read in onCreate.
		outState.putParcelable("ss", new SavedState(depDate, depStopInd, arrStopInd));
	}

	public String getOptTrackScreenName() {
		return "TrainDetailSchemaForm";
	}

	/**
	 * Only reads state into the buttons, so it has to be called after every change to the
	 * selection or the date.
	 */
	private void refreshGui() {
		btnFrom.setText(mActivityParam.stops.get(depStopInd).stationName);
		btnTo.setText(mActivityParam.stops.get(arrStopInd).stationName);
		btnWhen.setText(TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, depDate));
	}
	
	/**
	 * Whole days from the departure stop's stored date to depDate. Example: the stop is dated a
	 * Monday and depDate is the following Wednesday, giving 2. The result is negative when depDate
	 * is earlier.
	 */
	private int getDaysDiff() {
		return Days.daysBetween(mActivityParam.stops.get(depStopInd).getDateTime2Valid().toDateMidnight(), depDate).getDays();
	}

	public void onDatePickerDialogDone(String tag, DateMidnight newDate, boolean canceled) {
		// DatePickerDialog.FRAGMENT_TAG is the only tag handled; any other tag throws.
		if (tag.equals(DatePickerDialog.FRAGMENT_TAG)) {
			if (canceled)
				return;

			// daysBetween is the number of calendar days from the departure stop to the last
			// stop's arrival. The earliest allowed date is today minus that span, so the shifted
			// run arrives at its last stop today or later. Example: leaving late one evening and
			// arriving the next day gives a span of 1, so yesterday is the minimum.
			DateMidnight start = mActivityParam.stops.get(depStopInd).getDateTime2Valid().toDateMidnight();
			int daysBetween = Days.daysBetween(start, mActivityParam.stops.get(mActivityParam.stops.size() - 1).getDateTime1Valid().toDateMidnight()).getDays();
			DateMidnight startMd = new DateMidnight().minusDays(daysBetween);
			if (newDate.isBefore(startMd)) {
				// Replaces the ^d^ placeholder in the message with the minimum date. depDate stays
				// unchanged, so the old choice remains.
				getSimpleDialogs().showMsgNoTitle(getString(R.string.fs_min_date_err).replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(this, startMd)));
			} else {
				this.depDate = newDate;
				refreshGui();
			}

		} else
			throw new Exceptions$NotImplementedException();
	}

	/**
	 * Selection saved across recreation. save and the reading constructor must keep the same field
	 * order.
	 */
	private static class SavedState extends ApiBase$ApiParcelable {
		public final DateMidnight depDate;
		public final int depStopInd;
		public final int arrStopInd;

		public SavedState(DateMidnight depDate, int depStopInd, int arrStopInd) {
			this.depDate = depDate;
			this.depStopInd = depStopInd;
			this.arrStopInd = arrStopInd;
		}

		public SavedState(ApiDataIO$ApiDataInput src) {
			this.depDate = src.readDateMidnight();
			this.depStopInd = src.readInt();
			this.arrStopInd = src.readInt();
		}

		public void save(ApiDataIO$ApiDataOutput dst, int params) {
			dst.write(this.depDate);
			dst.write(this.depStopInd);
			dst.write(this.arrStopInd);
		}

		public static final ApiBase$ApiCreator<SavedState> CREATOR = new ApiBase$ApiCreator<SavedState>() {
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

			public SavedState create(ApiDataIO$ApiDataInput src) {
				return new SavedState(src);
			}
		};
	}
}
