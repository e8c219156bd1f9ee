/*
 * Result of one IPWS call. It holds the parsed value typed by T, its error, and the wall-clock
 * time it was created. Cache rules come from the param together with a 30-second freshness window.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.ws.WsBase$WsResult;

public class IpwsCommon$IpwsResult<T> extends WsBase$WsResult {
	private final Object value;
	private final long timeStamp;
	
	
	public IpwsCommon$IpwsResult(IpwsCommon$IpwsParam param, TaskErrors$ITaskError error, Object value) {
		super(param, error);
		this.value = value;
		this.timeStamp = System.currentTimeMillis();
	}

	/**
	 * This returns -1 when the error is not an IpwsError, the same value used for an unparsable
	 * code.
	 */
	public int getIpwsErrCodeIfCan() {
		return (IpwsCommon$IpwsError.isIpwsError(getError())) ? ((IpwsCommon$IpwsError)getError()).id : -1;
	}
	
	@Override
	public final boolean isCacheableResult() {
		return isValidResult() && ((IpwsCommon$IpwsParam)getParam()).isCacheableIfValid();
	}
	
	/**
	 * A cached result counts as fresh only for 30 seconds of wall-clock time after it was created.
	 */
	@Override
	public boolean canUseCachedResultNow() {
		return Math.abs(System.currentTimeMillis() - timeStamp) < 30000;
	}

	@SuppressWarnings("unchecked")
	public T getValue() {
		return (T)value;
	}
}
