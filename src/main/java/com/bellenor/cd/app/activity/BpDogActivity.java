/*
 * Dog step of the purchase flow, built on the shared luggage/dog base class. It gives the base
 * class three server requests, an icon and two texts. "GetDogs" loads the current dog data, and
 * "GetDogsPrice" prices a chosen dog count and direction. "SetTckDogs" stores that choice and
 * returns updated complete price data.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IIpwsLuggDog;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsDogs;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import cz.cd.mujvlak.an.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BpDogActivity extends BpLuggDogBaseActivity {
	/**
	 * setupIntent from the base class puts the given price data into the intent.
	 */
	public static Intent createIntent(Context context, IpwsBuyProcess$IpwsCompletePriceData priceData) {
		Intent intent = new Intent(context, BpDogActivity.class);
		setupIntent(intent, priceData);
		
		return intent;
	}
	
	@Override
	public String getOptTrackScreenName() {
		return "EShopDogs";
	}
	
	@Override
	protected IpwsCommon$IpwsParam createParamGet() {
		// The only request that sends an empty JSON body and passes 0 instead of 3 as its first
		// argument.
		return new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsDogs>(0, "GetDogs", new JSONObject()) {
			@Override
			protected IpwsBuyProcess$IpwsDogs parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject d) throws JSONException {
				return new IpwsBuyProcess$IpwsDogs(JSONUtils.optJSONObjectNotNull(d, "d"));
			}			
		};
	}
	
	@Override
	protected IpwsCommon$IpwsParam createParamTryReserve(IpwsBuyProcess$IIpwsLuggDog val) {
		return new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsDogs>(3, "GetDogsPrice", createJson(val)) {
			@Override
			protected IpwsBuyProcess$IpwsDogs parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject d) throws JSONException {
				return new IpwsBuyProcess$IpwsDogs(JSONUtils.optJSONObjectNotNull(d, "d"));
			}

			@Override
			protected int getDelayTime() {
				// Only the pricing request overrides the delay time, returning 1000.
				return 1000;
			}
		};
	}
	
	@Override
	protected IpwsCommon$IpwsParam createParamSet(IpwsBuyProcess$IIpwsLuggDog val) {
		return new IpwsCommon$IpwsParamSessionSimple<IpwsBuyProcess$IpwsCompletePriceData>(3, "SetTckDogs", createJson(val)) {
			@Override
			protected IpwsBuyProcess$IpwsCompletePriceData parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject d) throws JSONException {
				// The Integer stored in the task under "IpwsParam.BUNDLE_LANG" is passed along
				// with the "d" object to build the price data.
				return new IpwsBuyProcess$IpwsCompletePriceData(JSONUtils.optJSONObjectNotNull(d, "d"), (Integer)task.getProcessObj("IpwsParam.BUNDLE_LANG"));
			}
		};
	}	
	
	/**
	 * Pricing and setting send the same body, the count from getINum under "iNumDogs" and the
	 * direction from getIDirection under "iDirection"; a JSONException is rethrown wrapped in a
	 * RuntimeException.
	 */
	private JSONObject createJson(IpwsBuyProcess$IIpwsLuggDog val) {
		try {
			return new JSONObject().put("iNumDogs", val.getINum()).put("iDirection", val.getIDirection());
		} 
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected int getIconRid() {
		return R.drawable.ic_dog_grey_big;
	}

	@Override
	protected int getTextNoRid() {
		return R.string.bp_dog_no;
	}
	
	@Override
	protected int getTitleCountRid() {
		return R.string.bp_dog_count;
	}
}
