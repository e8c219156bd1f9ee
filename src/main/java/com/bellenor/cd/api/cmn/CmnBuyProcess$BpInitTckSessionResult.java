/*
 * Holds the outcome of an InitTckSession task: the originating param, the error status and the
 * parsed session value. Serialisation writes the param, then the error, and then the value only
 * when the error marks the result valid. The reading constructor mirrors that order.
 */
package com.bellenor.cd.api.cmn;

import android.os.Parcel;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsTckSessionResult;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$ITaskError;

public class CmnBuyProcess$BpInitTckSessionResult extends TaskCommon$TaskResult implements ApiBase$IApiParcelable
{
	/**
	 * Null whenever the result is not valid, both when built from an error and after
	 * deserialising.
	 */
	public final IpwsBuyProcess$IpwsTckSessionResult result;
	
	public CmnBuyProcess$BpInitTckSessionResult(CmnBuyProcess$BpInitTckSessionParam param, TaskErrors$ITaskError error, IpwsBuyProcess$IpwsTckSessionResult result) {
		super(param, error);
		this.result = result;
	}
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public CmnBuyProcess$BpInitTckSessionResult create(ApiDataIO$ApiDataInput source) { return new CmnBuyProcess$BpInitTckSessionResult(source); }
		@Override public CmnBuyProcess$BpInitTckSessionResult[] newArray(int size) { return new CmnBuyProcess$BpInitTckSessionResult[size]; }
	};
	public CmnBuyProcess$BpInitTckSessionResult(ApiDataIO$ApiDataInput source)
	{
		// The param and error must be restored first, because isValidResult depends on the error
		// and decides whether a value follows in the stream.
		super((CmnBuyProcess$BpInitTckSessionParam) source.readObject(CmnBuyProcess$BpInitTckSessionParam.CREATOR), (TaskErrors$ITaskError) source.readParcelableWithName());
		if (isValidResult()) result = (IpwsBuyProcess$IpwsTckSessionResult) source.readObject(IpwsBuyProcess$IpwsTckSessionResult.CREATOR);
		else result = null;
	}
	@Override public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		dest.write((ApiBase$IApiParcelable) getParam(), flags);
		dest.writeWithName(getError(), flags);
		// Skipping the value for invalid results keeps the stream in step with the reader, which
		// also skips it.
		if (isValidResult()) dest.write(result, flags);
	}
	public int describeContents() { return ApiBase$ApiParcelable.baseDescribeContents(); }
	public void writeToParcel(Parcel dest, int flags) { ApiBase$ApiParcelable.baseWriteToParcel(this, dest, flags); }
}
