/*
 * Extends the basic train info with the full detail that a train-data request returns:
 * identifiers, route stops, connecting and next trains, position points, ordering, fixed codes,
 * remarks, exception data and flags. The constructor reads every value from one JSON object and
 * builds each array into an immutable list in server order. It recursively parses an optional
 * oNext object into another instance, so a reply can form a chain. The ignoreChangeStation
 * argument is applied to every link of that chain.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTrains$IpwsTrainDataInfo extends IpwsTrains$IpwsTrainInfo {
	public final String sNum3;
	public final String sNumIds;
	public final String sCombID;
	public final int iHandle;
	public final int iID;
	public final int iConnTrain;
	
	/**
	 * -1 when the key is absent or when change-station data is ignored.
	 */
	public final int iInStation;
	/**
	 * 0 when the key is absent or when change-station data is ignored.
	 */
	public final int iChangeStation;
	public final ImmutableList<IpwsJourneys$IpwsConnectionTrainInfo> aoConnTrains;
	
	/**
	 * The request classes treat an empty list here as a failed call.
	 */
	public final ImmutableList<IpwsTrains$IpwsTrainRouteInfo> aoRoute;
	public final ImmutableList<IpwsJourneys$IpwsConnectionTrainInfo> aoNxTrain;
	public final ImmutableList<IpwsCommon$IpwsTrainPos> aoTrainPos;
	public final String sOrdering;
	public final int iOrderingStationIndex;
	public final ImmutableList<IpwsTrains$IpwsFixedCodeInfo> aoFixedCode;
	public final ImmutableList<String> asRemarks;
	public final ImmutableList<IpwsCommon$IpwsExceptionExclusionData> aoExceptionExclusion;
	public final int iFlags;
	
	/**
	 * The next link in the chain, or null when the reply has no oNext.
	 */
	public final IpwsTrains$IpwsTrainDataInfo oNext;
	public final int iOperationalFlags;
	public final int iOccupancyLevel;
		
	public IpwsTrains$IpwsTrainDataInfo(JSONObject oParams, boolean ignoreChangeStation) throws JSONException {
		super(oParams);
		
		this.sNum3 = JSONUtils.optStringNotNull(oParams, "sNum3");
		this.sNumIds = JSONUtils.optStringNotNull(oParams, "sNumIds");
		this.sCombID = JSONUtils.optStringNotNull(oParams, "sCombID");
		this.iHandle = oParams.optInt("iHandle");
		this.iID = oParams.optInt("iID");
		this.iConnTrain = oParams.optInt("iConnTrain");
		
		// An absent iInStation reads as -1, not 0. With ignoreChangeStation set, both fields take
		// their absent defaults: a server iInStation of 3 and iChangeStation of 2 become -1 and 0.
		this.iInStation = ignoreChangeStation ? -1 : oParams.optInt("iInStation", -1);
		this.iChangeStation = ignoreChangeStation ? 0 : oParams.optInt("iChangeStation");
		
		ImmutableList.Builder<IpwsJourneys$IpwsConnectionTrainInfo> aoConnTrainsBuilder = ImmutableList.builder();
		// Each array below is walked by index and collected into an immutable list that keeps the
		// server order. Any element that should be an object but is not throws JSONException and
		// aborts the whole parse.
		JSONArray aoConnTrains = JSONUtils.optJSONArraytNotNull(oParams, "aoConnTrains");
		for (int i = 0; i < aoConnTrains.length(); i++)
			aoConnTrainsBuilder.add(new IpwsJourneys$IpwsConnectionTrainInfo(aoConnTrains.getJSONObject(i)));
		this.aoConnTrains = aoConnTrainsBuilder.build();
		
		ImmutableList.Builder<IpwsTrains$IpwsTrainRouteInfo> aoRouteBuilder = ImmutableList.builder();
		JSONArray aoRoute = JSONUtils.optJSONArraytNotNull(oParams, "aoRoute");
		for (int i = 0; i < aoRoute.length(); i++) {
			JSONObject oRoute = aoRoute.getJSONObject(i);
			// Each stop parses its own times, codes and optional weather; see
			// IpwsTrains$IpwsTrainRouteInfo.
			aoRouteBuilder.add(new IpwsTrains$IpwsTrainRouteInfo(oRoute));
		}
		this.aoRoute = aoRouteBuilder.build();
		
		ImmutableList.Builder<IpwsJourneys$IpwsConnectionTrainInfo> aoNxTrainBuilder = ImmutableList.builder();
		JSONArray aoNxTrain = JSONUtils.optJSONArraytNotNull(oParams, "aoNxTrain");
		for (int i = 0; i < aoNxTrain.length(); i++)
			aoNxTrainBuilder.add(new IpwsJourneys$IpwsConnectionTrainInfo(aoNxTrain.getJSONObject(i)));
		this.aoNxTrain = aoNxTrainBuilder.build();
		
		ImmutableList.Builder<IpwsCommon$IpwsTrainPos> aoTrainPosBuilder = ImmutableList.builder();
		JSONArray aoTrainPos = JSONUtils.optJSONArraytNotNull(oParams, "aoTrainPos");
		for (int i = 0; i < aoTrainPos.length(); i++)
			aoTrainPosBuilder.add(new IpwsCommon$IpwsTrainPos(aoTrainPos.getJSONObject(i)));
		this.aoTrainPos = aoTrainPosBuilder.build();
		
		this.sOrdering = JSONUtils.optStringNotNull(oParams, "sOrdering");
		this.iOrderingStationIndex = oParams.optInt("iOrderingStationIndex");
		
		ImmutableList.Builder<IpwsTrains$IpwsFixedCodeInfo> aoFixedCodeBuilder = ImmutableList.builder();
		JSONArray aoFixedCode = JSONUtils.optJSONArraytNotNull(oParams, "aoFixedCode");
		for (int i = 0; i < aoFixedCode.length(); i++)
			aoFixedCodeBuilder.add(new IpwsTrains$IpwsFixedCodeInfo(aoFixedCode.getJSONObject(i)));
		this.aoFixedCode = aoFixedCodeBuilder.build();
		
		ImmutableList.Builder<String> asRemarksBuilder = ImmutableList.builder();
		JSONArray asRemarks = JSONUtils.optJSONArraytNotNull(oParams, "asRemarks");
		// Remarks are read as plain strings, one per array element.
		for (int i = 0; i < asRemarks.length(); i++)
			asRemarksBuilder.add(asRemarks.getString(i));
		this.asRemarks = asRemarksBuilder.build();
		
		ImmutableList.Builder<IpwsCommon$IpwsExceptionExclusionData> aoExceptionExclusionBuilder = ImmutableList.builder();
		JSONArray aoExceptionExclusion = JSONUtils.optJSONArraytNotNull(oParams, "aoExceptionExclusion");
		for (int i = 0; i < aoExceptionExclusion.length(); i++)
			aoExceptionExclusionBuilder.add(new IpwsCommon$IpwsExceptionExclusionData(aoExceptionExclusion.getJSONObject(i)));
		this.aoExceptionExclusion = aoExceptionExclusionBuilder.build();
		
		this.iFlags = oParams.optInt("iFlags");
		
		// isNull is true both for a missing key and for JSON null, so either one ends the chain.
		// The same ignoreChangeStation is passed down, and the constructor recurses once per link.
		this.oNext = (!oParams.isNull("oNext")) ? new IpwsTrains$IpwsTrainDataInfo(oParams.getJSONObject("oNext"), ignoreChangeStation) : null;
		
		this.iOperationalFlags = oParams.optInt("iOperationalFlags");
		
		this.iOccupancyLevel = oParams.optInt("iOccupancyLevel");
	}
}
