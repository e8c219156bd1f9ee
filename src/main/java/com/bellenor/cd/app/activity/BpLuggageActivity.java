/*
 * Luggage version of the base selection screen: it names the three service operations, parses the
 * first two responses into luggage state and the confirm response into complete price data, and
 * supplies the luggage icon and texts. The price check and the confirm send the same JSON of count
 * and direction built by createJson.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IIpwsLuggDog;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsCompletePriceData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsLuggage;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import cz.cd.mujvlak.an.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BpLuggageActivity extends BpLuggDogBaseActivity
{
	/**
	 * Builds the launch intent and puts the price data where the base onCreate reads it.
	 */
	public static Intent createIntent(Context context, IpwsBuyProcess$IpwsCompletePriceData priceData)
	{
		Intent intent = new Intent(context, BpLuggageActivity.class);
		BpLuggDogBaseActivity.setupIntent(intent, priceData);
		return intent;
	}

	@Override public String getOptTrackScreenName() { return "EShopLuggage"; }
	
	@Override protected IpwsCommon$IpwsParam createParamGet()
	{
		// Parses the "d" object of the response into the luggage state shown when the screen
		// opens.
		return new IpwsCommon$IpwsParamSessionSimple(0, "GetLuggage", new JSONObject())
		{
			@Override protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException
			{
				return new IpwsBuyProcess$IpwsLuggage(JSONUtils.optJSONObjectNotNull(json, "d"));
			};
		};
	}
	
	@Override protected IpwsCommon$IpwsParam createParamTryReserve(IpwsBuyProcess$IIpwsLuggDog resState)
	{
		return new IpwsCommon$IpwsParamSessionSimple(3, "GetLuggagePrice", createJson(resState))
		{
			// Only the price check overrides the delay time, setting it to 1000.
			@Override protected int getDelayTime() {	return 1000;	}
			@Override protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException
			{
				return new IpwsBuyProcess$IpwsLuggage(JSONUtils.optJSONObjectNotNull(json, "d"));
			};
		};
	}
	
	@Override protected IpwsCommon$IpwsParam createParamSet(IpwsBuyProcess$IIpwsLuggDog resState)
	{
		return new IpwsCommon$IpwsParamSessionSimple(3, "SetTckLuggage", createJson(resState))
		{
			@Override protected Object parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask task, JSONObject json) throws JSONException
			{
				// The language stored in the task under "IpwsParam.BUNDLE_LANG" is cast to Integer
				// and unboxed, so a missing or non-Integer value makes this parse fail.
				return new IpwsBuyProcess$IpwsCompletePriceData(JSONUtils.optJSONObjectNotNull(json, "d"), ((Integer)task.getProcessObj("IpwsParam.BUNDLE_LANG")).intValue());
			};
		};
	}
	
	/**
	 * JSONException from put is rethrown unchecked because the param factory methods declare no
	 * checked exceptions.
	 */
	private JSONObject createJson(IpwsBuyProcess$IIpwsLuggDog resState)
	{
		try
		{
			return new JSONObject()
				.put("iNumLuggage", resState.getINum())
				.put("iDirection", resState.getIDirection());
		}
		catch (JSONException ex) { throw new RuntimeException(ex); }
	}

	/**
	 * The base onCreate uses these resource ids for the icon and title, and the price area uses
	 * the "no" text when the count is 0.
	 */
	@Override protected int getIconRid() { return R.drawable.ic_luggage_grey_big; }	
	@Override protected int getTextNoRid() { return R.string.bp_luggage_no; }	
	@Override protected int getTitleCountRid() { return R.string.bp_luggage_count; }	
}
