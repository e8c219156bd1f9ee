/*
 * Lets the user pick one card for a passenger from radio buttons built at runtime, and returns the
 * pick to the caller. onCreate finds the passenger by passId in the passed list data, walks that
 * passenger's aiCardIds and adds one radio button per card with the card's iId as its view id,
 * inserting a country subhead whenever the country index changes. The checked-change listener is
 * attached in onPostCreate, after the initial check and any restored state, so those checks do not
 * end the activity; only a later user check returns a PassengersCardActivityResult and finishes.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerCard;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.ActivityUtils;

import cz.cd.mujvlak.an.R;

import java.util.Iterator;

public class PassengersCardActivity extends BaseActivity {

	public static Intent createIntent(Context context, PassengersCardActivityParam param)
    {
		// The extra key must match the one onCreate reads.
		return new Intent(context, PassengersCardActivity.class).putExtra("activityParam", param);
    }
	
	
	private PassengersCardActivityParam activityParam;
	private RadioGroup rgCards;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.passengers_card_activity);

		rgCards = (RadioGroup)findViewById(R.id.rg_cards);
		
		
		activityParam = getIntent().getParcelableExtra("activityParam");
		
		IpwsBuyProcess$IpwsPassengerListData data = activityParam.listData;
		Iterator iterator = data.getPassengerById(activityParam.passId).aiCardIds.iterator();
		
		// Starts at -1 so the first card always opens a group. Only adjacent cards sharing a
		// country share a subhead; for country indices 0,0,1 the order is subhead, card, card,
		// divider, subhead, card, and a country that reappears later gets a second subhead.
		int lastItemCountry = -1;
		while (iterator.hasNext())
		{
			Integer pcardId = (Integer)iterator.next();
			IpwsBuyProcess$IpwsPassengerCard pcard = activityParam.listData.getCardById(pcardId);
			int ci = activityParam.listData.getCountryIndByCardId(pcardId);
			// cards are grouped by country, each group gets a subhead
			if (ci != lastItemCountry)
			{
				if (lastItemCountry != -1)
					getLayoutInflater().inflate(R.layout.passengers_card_divider, rgCards);
				
				TextView sh = (TextView)getLayoutInflater().inflate(R.layout.passengers_card_subhead, rgCards, false);
				rgCards.addView(sh);
				sh.setText(data.aoCountries.get(ci).sName);
				
				lastItemCountry = ci;
			}
			
			RadioButton rb = (RadioButton)getLayoutInflater().inflate(R.layout.passengers_card_item, rgCards, false);
			rgCards.addView(rb);
			// Using the card id as the view id makes RadioGroup.check and the listener's checkedId
			// work in card ids.
			rb.setId(pcard.iId);
			rb.setText(pcard.sTitle);
		}
		
		// Applied only on first creation, so a recreated screen is not forced back to the initial
		// selection.
		if (savedInstanceState == null)
		{
			// Integer.MIN_VALUE marks no preselected card.
			if (activityParam.selectedCardId != Integer.MIN_VALUE)
				rgCards.check(activityParam.selectedCardId);
		}
	}
	
	
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		rgCards.setOnCheckedChangeListener((group, checkedId) -> {
            // -1 is RESULT_OK; the whole param goes back with the card id so the caller keeps
            // passId and currCardInd, which this screen only passes through.
            ActivityUtils.setResultParcelable(PassengersCardActivity.this, -1, new PassengersCardActivityResult(
                    activityParam, checkedId));
            finish();
        });
	}
	
	
	/**
	 * The write order in save must match the read order in the input constructor.
	 */
	public static class PassengersCardActivityParam extends ApiBase$ApiParcelable {
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public PassengersCardActivityParam create(ApiDataIO$ApiDataInput in) {
                return new PassengersCardActivityParam(in);
            }
            public PassengersCardActivityParam[] newArray(int size) {
                return new PassengersCardActivityParam[size];
            }
        };
        
		public final IpwsBuyProcess$IpwsPassengerListData listData;
		public final int passId;
		public final int selectedCardId;
		public final int currCardInd;

		
		public PassengersCardActivityParam(IpwsBuyProcess$IpwsPassengerListData listData, int passId, int selectedCardId, int currCardInd)
		{
			this.listData = listData;
			this.passId = passId;
			this.selectedCardId = selectedCardId;
			this.currCardInd = currCardInd;
		}
		
		public PassengersCardActivityParam(ApiDataIO$ApiDataInput in) {
			listData = (IpwsBuyProcess$IpwsPassengerListData)in.readObject(IpwsBuyProcess$IpwsPassengerListData.CREATOR);
			passId = in.readInt();
			selectedCardId = in.readInt();
			currCardInd = in.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(listData, flags);
			out.write(passId);
			out.write(selectedCardId);
			out.write(currCardInd);
		}
	}
	
	public static class PassengersCardActivityResult extends ApiBase$ApiParcelable {
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public PassengersCardActivityResult create(ApiDataIO$ApiDataInput in) {
                return new PassengersCardActivityResult(in);
            }
            public PassengersCardActivityResult[] newArray(int size) {
                return new PassengersCardActivityResult[size];
            }
        };

		public final PassengersCardActivityParam param;
		public final int cardId;
		
		
		public PassengersCardActivityResult(PassengersCardActivityParam param, int cardId)
		{
			this.param = param;
			this.cardId = cardId;
		}
		
		public PassengersCardActivityResult(ApiDataIO$ApiDataInput in) {
			param = (PassengersCardActivityParam)in.readObject(PassengersCardActivityParam.CREATOR);
			cardId = in.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(param, flags);
			out.write(cardId);
		}
	}


	@Override
	public String getOptTrackScreenName() {
		return "PassengerCards";
	}
}
