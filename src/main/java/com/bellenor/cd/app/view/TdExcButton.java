/*
 * Shows a button summarising a train's exceptions and exclusions and opens the operational-info
 * page when tapped. The constructor fixes the look (background, white text, padding, a very high
 * line limit), and setTrainDetail rebuilds the label and click handler only when a different
 * detail arrives. Exceptions are compared with the last-seen update time stored in the common
 * database, so the label can also flag exceptions changed since the user last viewed them.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.bellenor.cd.api.cmn.CmnTrains$TrainDetail;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.app.common.CommonClasses$ITdActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.utils.EqualsUtils;

import cz.cd.mujvlak.an.R;

import java.util.Iterator;

import org.joda.time.base.AbstractInstant;

public class TdExcButton extends Button {
	private CmnTrains$TrainDetail trainDetail;

    public TdExcButton(Context context) {
        this(context, null);
    }

    public TdExcButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TdExcButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.setBackgroundResource(R.drawable.btn_orange_wt_arrow);
        
        this.setTextColor(getResources().getColor(android.R.color.white));
        // The right padding uses the arrow-width dimension instead of the horizontal padding, so
        // the text keeps clear of the right edge of the background.
        final int padHor = getResources().getDimensionPixelOffset(R.dimen.box_padding_hor),
        	padVer = getResources().getDimensionPixelOffset(R.dimen.box_padding_vert),
        	arrowWidth = getResources().getDimensionPixelOffset(R.dimen.box_arrow_right_width);
        setPadding(padHor, padVer, arrowWidth, padVer);
        // A very large line limit lets the multi-line HTML label grow instead of being cut off.
        this.setMaxLines(20000);
    }
    
    public void setTrainDetail(final CommonClasses$ITdActivity activity, CmnTrains$TrainDetail trainDetail) {
    	// An equal detail leaves the button untouched, including its click listener and the
    	// activity it captured.
    	if (!EqualsUtils.equalsCheckNull(this.trainDetail, trainDetail)) {
    		this.trainDetail = trainDetail;
    		
    		int exceptionCount = 0, newExceptionCount = 0, exclusionsCount = 0;
    		Iterator iterator = trainDetail.getRestrictions().iterator();
    		while (iterator.hasNext()) {
    			IpwsCommon$IpwsExceptionExclusionData d = (IpwsCommon$IpwsExceptionExclusionData) iterator.next();
    			if (d.bException) {
    				exceptionCount++;
    				AbstractInstant lastSeenUpdate = GlobalContext.get().getCommonDb().tryGetTrainExceptionUpdateSeen(d.sDetailUrl);
    				// An exception counts as new only if it was seen before and updated since; an
    				// exception never seen (null) is not counted.
    				if (lastSeenUpdate != null && lastSeenUpdate.isBefore(d.dtUpdated)) newExceptionCount++;
    			} else {
    				exclusionsCount++;
    			}
    		}

    		Context ctx = getContext();
    		StringBuilder optText = new StringBuilder();
    		// Example: 2 exceptions (1 updated) and 3 exclusions give two lines: "2x" exception
    		// text with "(1x" updated text ")", then "3x" exclusion text.
    		if (exceptionCount > 0) {
    			optText.append(exceptionCount + "x " + ctx.getString(R.string.exc_exception).toLowerCase());
	    		if (newExceptionCount > 0) optText.append(" (" + newExceptionCount + "x " + ctx.getString(R.string.td_exc_on_path_exception_updated) + ")");
    		}
    		if (exclusionsCount > 0) {
	    		if (optText.length() > 0) optText.append("\n");
	    		optText.append(exclusionsCount + "x " + ctx.getString(R.string.exc_exclustion).toLowerCase());
    		}
    		
    		String htmlText = ctx.getString(R.string.td_exc_on_path);
    		// With no restrictions the label is only the title, with no colon or smaller-text
    		// block.
    		if (optText.length() > 0)
    			htmlText += ( ":<BR />" + CustomHtml.getTextSizeTag(optText.toString(), ctx.getResources().getDimensionPixelSize(R.dimen.text_micro)) );
    		
    		setText(CustomHtml.fromHtml(htmlText));
    		
    		this.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				activity.showOperInfoPage();
    			}
    		});
    	}
    }
}
