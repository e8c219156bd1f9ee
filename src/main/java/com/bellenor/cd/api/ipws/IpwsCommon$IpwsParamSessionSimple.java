/*
 * Session param for calls whose request body is a fixed JSON object. The URL sub path is given in
 * the constructor, and every key of the given params is merged into the request content.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsCommon$IpwsParamSessionSimple<T> extends IpwsCommon$IpwsParamSession<T> {
	public final String subPath;
	public final JSONObject params;
	
	public IpwsCommon$IpwsParamSessionSimple(final int shortTimeoutsMode, final String subPath, final JSONObject params) {
		super(shortTimeoutsMode);
		this.subPath = subPath;
		this.params = params;
	}

	@Override
	protected String getSubPath() {
		return this.subPath;
	}

	/**
	 * Each key of params is copied into jInner, replacing any key of the same name there, such as
	 * "iLang". The params object itself is left unchanged.
	 */
	@Override
	protected JSONObject getPostContentSession(final IpwsCommon$IIpwsContext ctx, final TaskInterfaces$ITask task, final JSONObject jInner) throws JSONException {
		Iterator<String> it = params.keys();
		
		while(it.hasNext()) {
			String key = it.next();
			jInner.put(key, params.get(key));
		}
		
		return jInner;
	}
}
