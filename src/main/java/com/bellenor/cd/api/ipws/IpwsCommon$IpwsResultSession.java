/*
 * Result of a session call that also carries the session ID and login email returned with it.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskErrors$ITaskError;

public class IpwsCommon$IpwsResultSession<T> extends IpwsCommon$IpwsResult<T> {
	public final String sessionId;
	public final String loginEmail;

	public IpwsCommon$IpwsResultSession(IpwsCommon$IpwsParamSession param, TaskErrors$ITaskError error, Object value, final String sessionId, final String loginEmail) {
		super(param, error, value);
		
		this.sessionId = sessionId;
		this.loginEmail = loginEmail;
	}
}
