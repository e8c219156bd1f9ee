/*
 * A clickable row that shows one train's departure time, delay, type icon and name, platform and
 * direction. The constructor inflates the layout and binds the text views. setNextTrain fills them
 * from a train detail and picks a background by the row's place in a list. It also installs a
 * click handler that opens TdActivity for the journey's following train index.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnCommon$TrainPosition;
import com.bellenor.cd.api.cmn.CmnFindJourneys$FjTrainDetail;
import com.bellenor.cd.api.cmn.CmnTrains$GetTrainDetailParamFromFj;
import com.bellenor.cd.api.cmn.CmnTrains$TrainStopArrId;
import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.TdActivity;
import com.bellenor.cd.app.common.FavHistDb;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class NextTrainView extends RelativeLayout {
    private final TextView txtTime;
    private final TextView txtDelay;
    private final TextView txtTrainName;
    private final TextView txtPlatform;
    private final TextView txtDirection;

    public NextTrainView(Context context) {
        this(context, null);
    }

    public NextTrainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NextTrainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.next_train_view, this);
        
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtDelay = (TextView) findViewById(R.id.txt_delay);
        txtTrainName = (TextView) findViewById(R.id.txt_train_name);
        txtPlatform = (TextView) findViewById(R.id.txt_platform);
        txtDirection = (TextView) findViewById(R.id.txt_direction);
        
        setBackgroundResource(R.drawable.btn_white);
        // Padding is zeroed after the background is set, because setting a background resource can
        // apply the drawable's own padding.
        setPadding(0, 0, 0, 0);    
        setClickable(true);
        setFocusable(true);
    }
    
    public void setNextTrain(final CmnTrains$GetTrainDetailParamFromFj param,
    		final FavHistDb.FjRecord optFjRecord, final String combId, final CmnFindJourneys$FjTrainDetail trainDetail,
    		boolean isFirst, boolean isLast, final int bottomNavFuncType) {
		txtTime.setText(TimeAndDistanceUtils.getTimeToString(getContext(), trainDetail.getTrainId().getId().getDateTimeDep1()));

		// -1 marks an unknown delay. A value is read only when exactly one position is reported,
		// so zero or several positions leave the delay text empty.
		int delay = -1;
		if (trainDetail.getPositions().size() == 1) {
			CmnCommon$TrainPosition tp = trainDetail.getPositions().get(0);
			delay = tp.getDelayMinutesValidNotNegative();
		}
		// Negative results count as no data. For example, 3 gives "+3m" in the delay_false colour,
		// and 5 or more uses delay_true.
		if (delay >= 0) {
			txtDelay.setText("+" + delay + "m");
			txtDelay.setTextColor(getResources().getColor(
					delay < 5 ? R.color.delay_false : R.color.delay_true));
		}
		else {
			txtDelay.setText("");
		}

		// The icon goes on the left side only, and its resource is chosen by transport type at
		// medium size.
		txtTrainName.setCompoundDrawablesWithIntrinsicBounds(IconUtils.getDetailTrTypeIconResId(IconUtils.DetailTrTypeSize.MEDIUM, trainDetail.getTrainId().getId().getTransportDetail().iType), 0, 0, 0);
		txtTrainName.setText(CmnUtils$CmnTripUtils.generateTrainName(trainDetail.getType(),
    			trainDetail.getTrainId().getId().getTrainNumber(),
    			trainDetail.getName(), trainDetail.getNumIds(), ""));
		txtPlatform.setText(trainDetail.getPlatformFrom());
		txtDirection.setText(getContext().getString(R.string.direction) + ": " + trainDetail.getTrainId().getId().getStationName2());

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CmnCommon$ITrainIdDepArr nextTrainIdArr;
				String nextTrainParam;
				// if the next train is already the one in the journey, no explicit train id is passed
				if (EqualsUtils.equalsCheckNull(param.getTrainIds().get(param.getTrainInd() + 1), trainDetail.getTrainId().getId())) {
					nextTrainIdArr = null;
					nextTrainParam = null;
				}
				else {
					nextTrainIdArr = trainDetail.getTrainId().getId();
					// Otherwise the train is identified both by its id and by a string encoded
					// from combId, getTtIndex and getTrainIndex.
					nextTrainParam = CmnUtils$CmnTripUtils.encodeIpwsTrainId(combId, trainDetail.getTtIndex(),
							trainDetail.getTrainIndex());
				}

				// The new request reuses the handle, conn id and train list but advances the train
				// index by one, so index 0 opens the detail at index 1.
				getContext().startActivity(
						TdActivity.createIntent(v.getContext(),
								new CmnTrains$GetTrainDetailParamFromFj(
										param.getHandle(),
										param.getConnId(),
										param.getTrainIds(),
										param.getTrainInd() + 1,
										nextTrainParam,
										nextTrainIdArr,
										param.createFjExtParam(),
										param.getPriceRequest(),
										true,
										CmnTrains$TrainStopArrId.INVALID,
										-1,
										2),
						bottomNavFuncType, optFjRecord));
			}
		});

		// Four backgrounds give a grouped-list look: a lone row is both first and last, and other
		// rows use the top, bottom or center pieces.
		if (isFirst) {
			if (isLast) {
				ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.btn_white_wt_arrow_green);
			}
			else {
				ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.btn_white_top_wt_arrow_green);
			}
		}
		else {
			if (isLast) {
				ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.btn_white_bottom_wt_arrow_green);
			}
			else {
				ViewUtils.setBackgroundResourceKeepPadding(this, R.drawable.btn_white_center_wt_arrow_green);
			}
		}
	}
}
