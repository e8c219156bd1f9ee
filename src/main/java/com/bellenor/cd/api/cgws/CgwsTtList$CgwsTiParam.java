/*
 * Catalogue request. It posts the base class's ident-list body unchanged to the "ttcatalogue" path
 * and parses the reply into a TiResult. Error results carry a null node list.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.google.common.collect.ImmutableList;

import org.json.JSONException;
import org.json.JSONObject;

public class CgwsTtList$CgwsTiParam extends CgwsBase$CgwsTtParam
{
	public CgwsTtList$CgwsTiParam(ImmutableList ttIdents, ImmutableList autocompleteOnly, String deviceToken)
	{
		super(ttIdents, autocompleteOnly, deviceToken);
	}
	
	@Override
	protected String getSubPath() { return "ttcatalogue"; }
	@Override
	protected CgwsTtList$CgwsTiResult createResult(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject res) throws JSONException
	{
		return new CgwsTtList$CgwsTiResult(this, task, res);
	}
	@Override
	public CgwsTtList$CgwsTiResult createErrorResult(TaskErrors$ITaskError error)
	{
		// With a null list, getTiNodes must only be read after checking validity.
		return new CgwsTtList$CgwsTiResult(this, error, null);
	}
	@Override
	protected JSONObject getPostContentTt(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject postContent) { return postContent; }
	
}
