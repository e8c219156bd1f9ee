package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$CppError;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionInfo1;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionListInfo;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.tt.cg.an.wrp.WrpFindJourneysAlg;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;

/**
 * A page of found journeys, online (IPWS search handle, handle != 0) or offline (native engine,
 * handle 0). It knows how to ask for the page before or after it: online through the search
 * handle, offline by a new search moved past the first or last journey shown. When the result is
 * not valid, the journey list is empty and the other fields are 0, false or null.
 */
public class CmnFindJourneys$FjFindJourneysResult extends CmnCommon$Result {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public CmnFindJourneys$FjFindJourneysResult create(ApiDataIO$ApiDataInput in) { return new CmnFindJourneys$FjFindJourneysResult(in); }
		public CmnFindJourneys$FjFindJourneysResult[] newArray(int size) { return new CmnFindJourneys$FjFindJourneysResult[size]; }
	};

	/** IPWS search handle; 0 for an offline result. */
	public final int handle;
	public final ImmutableList<CmnFindJourneys$FjJourney> journeys;
	public final boolean allowPrev;
	public final boolean allowNext;
	/** Offline: how many journeys the next search back must skip (usable start time offset of the engine). */
	public final int prevUsableJourneysStartTimeOffset;
	/** Offline: how many journeys the next search forward must skip. */
	public final int nextUsableJourneysStartTimeOffset;
	public final String wasInfo;


	public CmnFindJourneys$FjFindJourneysResult(CmnCommon$ICmnContext ctx, CmnFindJourneys$IFjFindJourneysParam param, TaskErrors$ITaskError error, boolean offlineResult, long timeStamp,
			int handle, ImmutableList<CmnFindJourneys$FjJourney> journeys, boolean allowPrev, boolean allowNext,
			int prevUsableJourneysStartTimeOffset, int nextUsableJourneysStartTimeOffset, String wasInfo) {
		super(ctx, param, error, offlineResult, timeStamp);
		this.handle = handle;
		this.journeys = journeys != null ? journeys : ImmutableList.<CmnFindJourneys$FjJourney>of();
		this.allowPrev = allowPrev;
		this.allowNext = allowNext;
		this.prevUsableJourneysStartTimeOffset = prevUsableJourneysStartTimeOffset;
		this.nextUsableJourneysStartTimeOffset = nextUsableJourneysStartTimeOffset;
		this.wasInfo = wasInfo;
	}

	public CmnFindJourneys$FjFindJourneysResult(ApiDataIO$ApiDataInput in) {
		super(in);
		this.handle = in.readInt();
		this.journeys = in.readImmutableList(CmnFindJourneys$FjJourney.CREATOR);
		this.allowPrev = in.readBoolean();
		this.allowNext = in.readBoolean();
		this.prevUsableJourneysStartTimeOffset = in.readInt();
		this.nextUsableJourneysStartTimeOffset = in.readInt();
		this.wasInfo = in.readOptString();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
		out.write(handle);
		out.write(journeys, flags);
		out.write(allowPrev);
		out.write(allowNext);
		out.write(prevUsableJourneysStartTimeOffset);
		out.write(nextUsableJourneysStartTimeOffset);
		out.writeOpt(wasInfo);
	}

	public int getHandle() {
		return handle;
	}

	public ImmutableList<CmnFindJourneys$FjJourney> getJourneys() {
		return journeys;
	}


	/**
	 * Online page built from an IPWS answer (SearchConnectionInfo1 or GetConnectionsPage). A failed
	 * request gives an error result carrying the request's error. iResult (the search result code)
	 * needs no handling here: an empty list of connections is reported as "no journeys found".
	 */
	public static CmnCommon$IResult createFromIpws(CmnCommon$ICmnContext ctx, TaskInterfaces$ITask task, CmnFindJourneys$IFjFindJourneysParam param, IpwsCommon$IpwsResult r,
			IpwsJourneys$IpwsConnectionListInfo connInfo, int iResult, int handle, String wasInfo) {
		final long timeStamp = SystemClock.elapsedRealtime();
		if (!r.isValidResult()) {
			return new CmnFindJourneys$FjFindJourneysResult(ctx, param, r.getError(), false, timeStamp, 0, null, false, false, 0, 0, null);
		}
		if (connInfo == null || connInfo.aoConnections.isEmpty()) {
			return new CmnFindJourneys$FjFindJourneysResult(ctx, param, CppFuncBase$CppError.createNoJourneysFound(TaskErrors$TaskErrorDebugInfo.createErr(param, task)),
					false, timeStamp, 0, null, false, false, 0, 0, null);
		}

		final ImmutableList.Builder<CmnFindJourneys$FjJourney> journeys = ImmutableList.builder();
		for (IpwsJourneys$IpwsConnectionInfo1 connInfo1 : connInfo.aoConnections) {
			journeys.add(CmnFindJourneys$FjJourney.createFromIpws(ctx, connInfo1, param.getCommonParam().getPriceRequest()));
		}
		return new CmnFindJourneys$FjFindJourneysResult(ctx, param, TaskErrors$BaseError.createOk(param, task),
				false, timeStamp, handle, journeys.build(), connInfo.bAllowPrev, connInfo.bAllowNext, 0, 0, wasInfo);
	}

	/**
	 * Offline page read from the engine's search result (a WrpFjResult pointer the caller disposes).
	 */
	public static CmnCommon$IResult createFromCpp(CppCommon$CppContextWrp ctxWrp, TaskInterfaces$ITask task, CppGroups$CppGroup group, CmnFindJourneys$FjFindJourneysParam param,
			CmnFindJourneys$FjAlgId fjAlgId, long fjResultPtr) {
		final CmnCommon$ICmnContext ctx = (CmnCommon$ICmnContext)ctxWrp.context;
		final long timeStamp = SystemClock.elapsedRealtime();

		final TaskErrors$ITaskError error = getErrorFromCpp(ctxWrp, param, WrpFindJourneysAlg.WrpFjResult.getFjErrorCode(fjResultPtr),
				WrpFindJourneysAlg.WrpFjResult.getJourneyPathWtErrorInd(fjResultPtr));
		if (!error.isOk()) {
			return new CmnFindJourneys$FjFindJourneysResult(ctx, param, error, true, timeStamp, 0, null, false, false, 0, 0, null);
		}

		final int count = WrpFindJourneysAlg.WrpFjResult.getFjJourneysCount(fjResultPtr);
		final ImmutableList.Builder<CmnFindJourneys$FjJourney> journeys = ImmutableList.builder();
		for (int i = 0; i < count; i++) {
			journeys.add(CmnFindJourneys$FjJourney.createFromCpp(ctxWrp, group, WrpFindJourneysAlg.WrpFjResult.getFjJourneyAtCPtr(fjResultPtr, i)));
		}
		if (count == 0) {
			return new CmnFindJourneys$FjFindJourneysResult(ctx, param, CppFuncBase$CppError.createNoJourneysFound(ctxWrp.createDebugInfoErr()), true, timeStamp, 0, null, false, false, 0, 0, null);
		}
		return new CmnFindJourneys$FjFindJourneysResult(ctx, param, TaskErrors$BaseError.createOk(ctxWrp.createDebugInfoOk()), true, timeStamp,
				0, journeys.build(), true, true,
				WrpFindJourneysAlg.WrpFjResult.getPrevUsableJourneysStartTimeOffset(fjResultPtr),
				WrpFindJourneysAlg.WrpFjResult.getNextUsableJourneysStartTimeOffset(fjResultPtr), null);
	}

	/**
	 * Engine error codes: 0 ok, 1 no journeys, 2 start date out of range, 3 wrong path (the index
	 * tells the place: 0 from, 1..n vias, n+1 to), 4 no stop near the given location.
	 */
	private static TaskErrors$ITaskError getErrorFromCpp(CppCommon$CppContextWrp ctxWrp, CmnFindJourneys$FjFindJourneysParam param, int errorCode, int pathErrorInd) {
		switch (errorCode) {
			case 0: return TaskErrors$BaseError.createOk(ctxWrp.createDebugInfoOk());
			case 1: return CppFuncBase$CppError.createNoJourneysFound(ctxWrp.createDebugInfoErr());
			case 2: return CppFuncBase$CppError.createStartDateOutOfRange(ctxWrp.createDebugInfoErr());
			case 3: {
				final int viaCount = param.getCommonParam().getPlacesVia().size();
				if (pathErrorInd == 0) return CppFuncBase$CppError.createWrongPathFrom(ctxWrp.createDebugInfoErr());
				if (pathErrorInd == viaCount + 1) return CppFuncBase$CppError.createWrongPathTo(ctxWrp.createDebugInfoErr());
				if (pathErrorInd > 0 && pathErrorInd <= viaCount) return CppFuncBase$CppError.createWrongPathVia(ctxWrp.createDebugInfoErr());
				return CppFuncBase$CppError.createWrongPath(ctxWrp.createDebugInfoErr());
			}
			case 4: return CppFuncBase$CppError.createNoStopForGivenLocFound(ctxWrp.createDebugInfoErr());
			default: return CppFuncBase$CppError.createNoJourneysFound(ctxWrp.createDebugInfoErr());
		}
	}


	/**
	 * Param for the page before (prev) or after a shown page. With a search handle the server pages
	 * from connection connId; without one a new search starts one minute past refDateTime (the
	 * first arrival for prev, the last departure for next), skipping usableStartTimeOffset
	 * journeys, minStartDateTimeForOffline being the earliest arrival shown (prev only).
	 */
	public static CmnFindJourneys$IFjFindJourneysParam createParamFindJourneyPrevNext(CmnFindJourneys$FjCommonParam commonParam, int handle, int connId, DateTime refDateTime,
			boolean prev, boolean canExecuteOffline, DateTime minStartDateTimeForOffline, int usableStartTimeOffset, String wasInfo) {
		if (handle != 0) {
			return new CmnFindJourneys$FjFindJourneysPrevNextParamIpws(commonParam, handle, connId, prev, 0, wasInfo);
		}
		final CmnFindJourneys$FjCommonParam newCommonParam = prev
				? commonParam.cloneForPrevJourneys(refDateTime,
						minStartDateTimeForOffline == null || minStartDateTimeForOffline.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) || minStartDateTimeForOffline.isEqual(TimeAndDistanceUtils.MAX_VALUE_DATE_TIME_UTC)
								? refDateTime : minStartDateTimeForOffline,
						usableStartTimeOffset)
				: commonParam.cloneForNextJourneys(refDateTime, usableStartTimeOffset);
		return new CmnFindJourneys$FjFindJourneysParam(new CmnFindJourneys$FjAlgId(), newCommonParam, canExecuteOffline);
	}

	/**
	 * Param for the page before (prev) or after this one.
	 */
	public CmnFindJourneys$IFjFindJourneysParam createParamFindJourneyPrevNext(boolean prev, boolean canExecuteOffline) {
		final CmnFindJourneys$FjCommonParam commonParam = ((CmnFindJourneys$IFjFindJourneysParam)getParam()).getCommonParam();
		if (journeys.isEmpty()) {
			return createParamFindJourneyPrevNext(commonParam, handle, 0, commonParam.getStartDateTime(), prev, canExecuteOffline,
					commonParam.getStartDateTime(), prev ? prevUsableJourneysStartTimeOffset : nextUsableJourneysStartTimeOffset, wasInfo);
		}
		final CmnFindJourneys$FjJourney ref = journeys.get(prev ? 0 : journeys.size() - 1);
		DateTime minArr = TimeAndDistanceUtils.MAX_VALUE_DATE_TIME_UTC;
		if (prev) {
			for (CmnFindJourneys$FjJourney j : journeys) {
				if (j.getArrTime().isBefore(minArr)) minArr = j.getArrTime();
			}
		}
		return createParamFindJourneyPrevNext(commonParam, handle, ref.getConnId(), prev ? ref.getArrTime() : ref.getDepTime(), prev, canExecuteOffline,
				minArr, prev ? prevUsableJourneysStartTimeOffset : nextUsableJourneysStartTimeOffset, wasInfo);
	}
}
