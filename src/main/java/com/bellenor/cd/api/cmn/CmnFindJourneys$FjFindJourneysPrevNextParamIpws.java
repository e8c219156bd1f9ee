/*
 * Requests the previous or next page of connections from an earlier IPWS search, identified by its
 * handle and a connection id, and turns the reply into an FjFindJourneysResult. It runs only
 * online: canExecuteOffline returns false and createResultOffline throws. Its fields are
 * immutable, and save and the reading constructor serialize them in the same order. wasInfo is
 * read only from data written by app version 230 or later.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.R$string;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionListInfo;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsGetConnectionsPageParam;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$ErrCodeMsgError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.LogUtils;

public class CmnFindJourneys$FjFindJourneysPrevNextParamIpws extends CmnCommon$Param implements CmnFindJourneys$IFjFindJourneysParam {
	
	@Override
	public CmnFindJourneys$FjCommonParam getCommonParam() { return commonParam; }
	public int getHandle() { return handle; }
	public int getConnID() { return connID; }
	public boolean getPrevConn() { return prevConn; }

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CmnFindJourneys$FjFindJourneysPrevNextParamIpws create(ApiDataIO$ApiDataInput dataInput) {
			return new CmnFindJourneys$FjFindJourneysPrevNextParamIpws(dataInput);
		}
		
		@Override
		public CmnFindJourneys$FjFindJourneysPrevNextParamIpws[] newArray(int size) {
			return new CmnFindJourneys$FjFindJourneysPrevNextParamIpws[size];
		}
	};

	public CmnFindJourneys$FjFindJourneysPrevNextParamIpws(CmnFindJourneys$FjCommonParam commonParam, int handle, int connID, boolean prevConn, int refreshItemsCount, String wasInfo) {
		this.commonParam = commonParam;
		this.handle = handle;
		this.connID = connID;
		this.prevConn = prevConn;
		this.refreshItemsCount = refreshItemsCount;
		this.wasInfo = wasInfo;
	}
	
	public CmnFindJourneys$FjFindJourneysPrevNextParamIpws(ApiDataIO$ApiDataInput dataInput) {
		this.commonParam = (CmnFindJourneys$FjCommonParam) dataInput.readObject(CmnFindJourneys$FjCommonParam.CREATOR);
		this.handle = dataInput.readInt();
		this.connID = dataInput.readInt();
		this.prevConn = dataInput.readBoolean();
		this.refreshItemsCount = dataInput.readInt();
		// Data from older versions has no wasInfo, so the field stays null. writeOpt and
		// readOptString form the matching pair.
		this.wasInfo = dataInput.getDataAppVersionCode() >= 230 ? dataInput.readOptString() : null;
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
		dataOutput.write(commonParam, flags);
		dataOutput.write(handle);
		dataOutput.write(connID);
		dataOutput.write(prevConn);
		dataOutput.write(refreshItemsCount);
		dataOutput.writeOpt(wasInfo);
	}

	@Override
	public boolean isAutocomplete() { return false; }
	
	@Override
	public CmnCommon$IResult createResultOnline(CmnCommon$ICmnContext cxt, TaskInterfaces$ITask task) {
		// A handle or connID of 0 counts as invalid. The method then logs the problem and returns
		// an error result with a resource message, without calling the service.
		if(getHandle() == 0 || getConnID() == 0) {
			LogUtils.e("FjFindJourneysPrevNextParamIpws", "createResultOnline: handle or connID is invalid!");
			return this.createErrResult(cxt, new TaskErrors$ErrCodeMsgError(TaskErrors$TaskErrorDebugInfo.createErr(this, task), 
					cxt.getAndroidContext().getString(R$string.err_handle_or_conn_id_invalid)),
					false, SystemClock.elapsedRealtime());
		}

		// A refreshItemsCount of 0 or less makes a plain paging request for 8 items. A positive n
		// asks for n-1 items and sets the refresh argument to 1. For example, 5 gives 4 items and
		// keeps connID, while 1 gives 0 items and sends connID as 0.
		int itemsCount = refreshItemsCount <= 0 ? 8 : refreshItemsCount-1;

		IpwsCommon$IpwsResult r = new IpwsJourneys$IpwsGetConnectionsPageParam(
				resolveShortTimeoutsMode(false), 
				getHandle(), 
				itemsCount == 0 ? 0 : getConnID(), 
				getPrevConn(),
				commonParam.getExtParam().getSearchConnectionFlags(),
				commonParam.getFromDepartLowerBound(),
				commonParam.getFromDepartUpperBound(),
				commonParam.getToArriveUpperBound(),
				refreshItemsCount > 0 ? 1 : 0,
				itemsCount
		).createResult(cxt, task);

		// The result code is passed as 0. The stored handle and wasInfo are forwarded, so the page
		// result carries the values of the first search.
		return CmnFindJourneys$FjFindJourneysResult.createFromIpws(cxt, task, this, r, (IpwsJourneys$IpwsConnectionListInfo) r.getValue(), 0, this.handle, wasInfo);
	}

	@Override
	public CmnCommon$IResult createResultOffline(CmnCommon$ICmnContext cxt, TaskInterfaces$ITask task) {
		throw new Exceptions$NotImplementedException();
	}
	
	@Override
	public CmnCommon$IResult createErrResult(CmnCommon$ICmnContext cxt, TaskErrors$ITaskError err, boolean canBeMultipleCopiesInCpp, long createStartTime) {
		// canBeMultipleCopiesInCpp is ignored here, and false is always passed.
		return new CmnFindJourneys$FjFindJourneysResult(cxt, this, err, false, createStartTime, 0, null, false, false, 0, 0, null);
	}
	
	@Override
	public boolean canExecuteOffline() { return false; }
	
	private final CmnFindJourneys$FjCommonParam commonParam;
	private final int handle;
	private final int connID;
	private final boolean prevConn;
	private final int refreshItemsCount;
	private final String wasInfo;
}
