/*
 * Support-report upload. It posts "Data" and "RefId" to the "uploadsupportrequestdata" path on a
 * different host and service than the base URL. Because it returns a fresh object, only these two
 * fields are sent, still wrapped under "param" by the base class.
 */
package com.bellenor.cd.api.cgws;

import android.net.Uri;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

public class CgwsSendReport$CgwsSrParam extends CgwsBase$CgwsParam
{
	private final String data;
	private final String refId;
	
	public CgwsSendReport$CgwsSrParam(String data, String refId) 
	{
		this.data = data;
		this.refId = refId;
	}

	@Override
	protected String getUrl()
	{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https").authority("wsandroid.example").path("ServiceContractV7.svc/" + getSubPath() + "/");		
		return builder.toString();
	}
	@Override
	public JSONObject getPostContent(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject postContent) throws JSONException
	{
		// The incoming body holding the common app, language and device fields is not used.
		JSONObject resObj = new JSONObject();
		
		resObj.put("Data", data);
		resObj.put("RefId", refId);
		return resObj;
	}
	@Override
	public String getSubPath() { return "uploadsupportrequestdata"; }
	@Override
	public CgwsSendReport$CgwsSrResult createResult(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject res)
	{
		// Nothing is parsed beyond the error code, so this cannot throw JSONException.
		return new CgwsSendReport$CgwsSrResult(this, task, ctx, res);
	}
	@Override
	public CgwsSendReport$CgwsSrResult createErrorResult(TaskErrors$ITaskError error) { return new CgwsSendReport$CgwsSrResult(this, error); }
}
