/*
 * Carries the inputs for an InitTckSession call: origin, destination and via places, search flags,
 * outbound and return connection handles, passengers, class, offer index and an action id. The
 * object is serialised field by field with a version-gated reader. When the task runs,
 * createResultUncached turns these fields into one JSON request, sends it through an
 * IpwsParamSessionSimple call and parses the reply's "d" object. Success, a failed call or a JSON
 * error each end up as a CmnBuyProcess$BpInitTckSessionResult, with errors going through
 * createErrorResult.
 */
package com.bellenor.cd.api.cmn;

import android.os.Parcel;

import com.bellenor.cd.api.base.BaseClasses$IPlaceId;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestClass;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTckSessionResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSessionSimple;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmnBuyProcess$BpInitTckSessionParam extends TaskCommon$TaskParam implements ApiBase$IApiParcelable
{
	public final BaseClasses$IPlaceId placeFrom;
	/**
	 * Each entry's interchange flag decides whether its place goes into the request's "aoChange"
	 * array or its "aoVia" array.
	 */
	public final ImmutableList<CmnFindJourneys$FjPlaceViaId> placesVia;
	public final BaseClasses$IPlaceId placeTo;
	public final CmnFindJourneys$FjExtParam fjExtParam;
	public final int iConnHandleThere;
	public final int iConnIDThere;
	/**
	 * Held as raw JSON text and parsed only when the request is built, so malformed text surfaces
	 * there as a JSONException and becomes an unknown error.
	 */
	public final String oConnThereWas;
	public final int iConnHandleBack;
	public final int iConnIDBack;
	public final int iDocType;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassenger;
	public final IpwsBuyProcess$IpwsPriceRequestClass oClass;
	public final boolean bReservationChange;
	public final int iSelectedOfferIndex;
	// verze Vlak+
	public final int iVlakPlusActionId;
	/**
	 * Stores every argument as given. Null placesVia, aoPassenger, fjExtParam or oClass is not
	 * caught here but fails with a NullPointerException in createResultUncached, which catches
	 * only JSONException.
	 */
	public CmnBuyProcess$BpInitTckSessionParam(BaseClasses$IPlaceId placeFrom, ImmutableList<CmnFindJourneys$FjPlaceViaId> placesVia, BaseClasses$IPlaceId placeTo, CmnFindJourneys$FjExtParam fjExtParam,
			int iConnHandleThere, int iConnIDThere, String oConnThereWas, int iConnHandleBack, int iConnIDBack, int iDocType, ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassenger,
			IpwsBuyProcess$IpwsPriceRequestClass oClass, boolean bReservationChange, int iSelectedOfferIndex, int iVlakPlusActionId)
	{
		this.placeFrom = placeFrom;
		this.placesVia = placesVia;
		this.placeTo = placeTo;
		this.fjExtParam = fjExtParam;
		this.iConnHandleThere = iConnHandleThere;
		this.iConnIDThere = iConnIDThere;
		this.oConnThereWas = oConnThereWas;
		this.iConnHandleBack = iConnHandleBack;
		this.iConnIDBack = iConnIDBack;
		this.iDocType = iDocType;
		this.aoPassenger = aoPassenger;
		this.oClass = oClass;
		this.bReservationChange = bReservationChange;
		this.iSelectedOfferIndex = iSelectedOfferIndex;
		this.iVlakPlusActionId = iVlakPlusActionId;
	}
	/**
	 * Used by readObject in the result class to rebuild the param stored inside a serialised
	 * result.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public CmnBuyProcess$BpInitTckSessionParam create(ApiDataIO$ApiDataInput source) { return new CmnBuyProcess$BpInitTckSessionParam(source); }
		@Override public CmnBuyProcess$BpInitTckSessionParam[] newArray(int size) { return new CmnBuyProcess$BpInitTckSessionParam[size]; }
	};
	/**
	 * Reads fields in exactly the order save writes them, so reordering either side shifts every
	 * later field.
	 */
	public CmnBuyProcess$BpInitTckSessionParam(ApiDataIO$ApiDataInput source)
	{
		placeFrom = (BaseClasses$IPlaceId) source.readParcelableWithName();
		placesVia = source.readImmutableListWithNames();
		placeTo = (BaseClasses$IPlaceId) source.readParcelableWithName();
		fjExtParam = (CmnFindJourneys$FjExtParam) source.readObject(CmnFindJourneys$FjExtParam.CREATOR);
		iConnHandleThere = source.readInt();
		iConnIDThere = source.readInt();
		// Data with version code 229 skips this read and leaves the field null; 230 and later read
		// the optional string.
		if (source.getDataAppVersionCode() < 230) oConnThereWas = null;
		else oConnThereWas = source.readOptString();
		iConnHandleBack = source.readInt();
		iConnIDBack = source.readInt();
		iDocType = source.readInt();
		aoPassenger = source.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
		oClass = (IpwsBuyProcess$IpwsPriceRequestClass) source.readObject(IpwsBuyProcess$IpwsPriceRequestClass.CREATOR);
		bReservationChange = source.readBoolean();
		iSelectedOfferIndex = source.readInt();
		// Read only when the version code is strictly above 230, so data marked 230 yields 0
		// without consuming an int.
		iVlakPlusActionId = source.getDataAppVersionCode() > 230 ? source.readInt() : 0;
	}
	/**
	 * Writes every field unconditionally, including the two that the reading constructor gates on
	 * version code.
	 */
	@Override public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		dest.writeWithName(placeFrom, flags);
		dest.writeWithNames(placesVia, flags);
		dest.writeWithName(placeTo, flags);
		dest.write(fjExtParam, flags);
		dest.write(iConnHandleThere);
		dest.write(iConnIDThere);
		dest.writeOpt(oConnThereWas); // cte se az od app version code 230
		dest.write(iConnHandleBack);
		dest.write(iConnIDBack);
		dest.write(iDocType);
		dest.write(aoPassenger, flags);
		dest.write(oClass, flags);
		dest.write(bReservationChange);
		dest.write(iSelectedOfferIndex);
		dest.write(iVlakPlusActionId); // verze Vlak+
	}
	public int describeContents() { return ApiBase$ApiParcelable.baseDescribeContents(); }
	public void writeToParcel(Parcel dest, int flags) { ApiBase$ApiParcelable.baseWriteToParcel(this, dest, flags); }
	
	@Override public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext context)
	{
		// Returns the shared CmnCommon$Param settings constant, so this task runs like the other
		// common tasks.
		return CmnCommon$Param.TASK_EXECUTION_SETTINGS_CMN;
	}
	@Override public TaskInterfaces$ITaskResult createResultUncached(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task)
	{
		final CmnCommon$ICmnContext cmnContext = (CmnCommon$ICmnContext)context;
		try {
			JSONArray jsonArrayPlacesVia = new JSONArray();
			JSONArray jsonArrayPlacesInterchange = new JSONArray();
			// Resolves each via place through the global place list before converting it to JSON,
			// then sorts it by its interchange flag.
			for (CmnFindJourneys$FjPlaceViaId placeVia : placesVia) {
				JSONObject oJsonPlace = CmnUtils$CmnPlaceUtils.getGlobalListItem(cmnContext, this, task, placeVia.getPlace()).createJSON();
				if (placeVia.getIsPlaceOfInterchange()) jsonArrayPlacesInterchange.put(oJsonPlace);
				else jsonArrayPlacesVia.put(oJsonPlace);
			}
			
			JSONArray jsonArrayPassengers = new JSONArray();
			for (IpwsBuyProcess$IpwsPriceRequestPassenger passenger : aoPassenger)
				jsonArrayPassengers.put(passenger.createJSON());
			
			
			// Builds a single request object. With org.json, putting a null value drops the key,
			// so a null oConnThereWas leaves "oConnThereWas" out of the request entirely.
			final IpwsCommon$IpwsResult result = new IpwsCommon$IpwsParamSessionSimple(3, "InitTckSession",
					new JSONObject().put("oFrom", CmnUtils$CmnPlaceUtils.getGlobalListItem(cmnContext, this, task, placeFrom).createJSON()).put("oTo", CmnUtils$CmnPlaceUtils.getGlobalListItem(cmnContext, this, task, placeTo).createJSON())
					.put("aoVia", jsonArrayPlacesVia).put("aoChange", jsonArrayPlacesInterchange)
					.put("iSearchConnectionFlags", fjExtParam.getSearchConnectionFlags()).put("iMaxChange", fjExtParam.getMaxInterchanges())
					.put("iConnHandleThere", iConnHandleThere).put("oConnThereWas", oConnThereWas != null ? new JSONObject(oConnThereWas) : null).put("iConnIDThere", iConnIDThere)
					.put("iConnHandleBack", iConnHandleBack).put("iConnIDBack", iConnIDBack)
					.put("iDocType", iDocType).put("aoPassenger", jsonArrayPassengers)
					.put("oClass", oClass.createJSON()).put("bReservationChange", bReservationChange).put("iSelectedOfferIndex", iSelectedOfferIndex)
					.put("iVlakPlusActionId", iVlakPlusActionId)
			) {
				// Reads the payload from "d" and uses the language stored in the task's
				// "IpwsParam.BUNDLE_LANG" process object; unboxing fails if that object is absent.
				@Override protected IpwsBuyProcess$IpwsTckSessionResult parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask ipwsTask, JSONObject json) throws JSONException
				{
					// the response payload is wrapped in "d"
					return new IpwsBuyProcess$IpwsTckSessionResult(JSONUtils.optJSONObjectNotNull(json, "d"), ((Integer) ipwsTask.getProcessObj("IpwsParam.BUNDLE_LANG")).intValue());
				}
			}.createResult(cmnContext, task);
			
			// A valid call yields an OK result holding the parsed session value, while a failed
			// call passes its own error on to createErrorResult.
			if (result.isValidResult()) {
				final IpwsBuyProcess$IpwsTckSessionResult value = (IpwsBuyProcess$IpwsTckSessionResult) result.getValue();
				return new CmnBuyProcess$BpInitTckSessionResult(this, TaskErrors$BaseError.createOk(this, task), value);
			} else return createErrorResult(cmnContext, task, result.getError());
			
		} catch (JSONException e) {
			// Any JSON failure while building the request, such as unparsable oConnThereWas text,
			// becomes an unknown error carrying debug info.
			return createErrorResult(cmnContext, task, TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, task, e, "")));
		}
	}
	/**
	 * Error results always carry a null value, which matches the result class writing the value
	 * only for valid results.
	 */
	@Override public TaskInterfaces$ITaskResult createErrorResult(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, TaskErrors$ITaskError error)
	{
		return new CmnBuyProcess$BpInitTckSessionResult(this, error, null);
	}
}
