/*
 * Version-check request. It posts the ident-list body built by the base class, adding no fields of
 * its own, to the "checkversions" path, and parses the reply into a CvResult. Error results carry
 * no node list.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.google.common.collect.ImmutableList;

import org.json.JSONException;
import org.json.JSONObject;

public class CgwsCheckVersions$CgwsCvParam extends CgwsBase$CgwsTtParam
{
	public CgwsCheckVersions$CgwsCvParam(ImmutableList ttIdents, ImmutableList autocompleteOnly, String deviceToken)
	{
		super(ttIdents, autocompleteOnly, deviceToken);
	}
	
	@Override
	protected String getSubPath() { return "checkversions"; }
	@Override
	public CgwsCheckVersions$CgwsCvResult createResult(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject res) throws JSONException
	{
		return new CgwsCheckVersions$CgwsCvResult(this, task, res);
	}
	@Override
	public CgwsCheckVersions$CgwsCvResult createErrorResult(TaskErrors$ITaskError error)
	{
		// The node list is null, so callers must check validity before reading getCvNodes.
		return new CgwsCheckVersions$CgwsCvResult(this, error, null);
	}
	@Override
	public JSONObject getPostContentTt(
			CgwsBase$ICgwsContext ctx,
			TaskInterfaces$ITask task,
			JSONObject postContent) {
		
		return postContent;
	}	
}
