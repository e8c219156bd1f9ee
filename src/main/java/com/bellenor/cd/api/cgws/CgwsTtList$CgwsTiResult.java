/*
 * Catalogue reply. The base constructor reads the error code first, and the "TiNodes" array is
 * parsed only when isValidResult then holds, one node per element in order. Otherwise, and for
 * results built from a given error, the list is null.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgwsTtList$CgwsTiResult extends CgwsBase$CgwsResult
{
	private final ImmutableList<CgwsTtList$CgwsTiNode> tiNodes;
	
    public CgwsTtList$CgwsTiResult(CgwsTtList$CgwsTiParam param, TaskErrors$ITaskError error, ImmutableList<CgwsTtList$CgwsTiNode> tiNodes) { super(param, error); this.tiNodes = tiNodes; }
    public CgwsTtList$CgwsTiResult(CgwsTtList$CgwsTiParam param, TaskInterfaces$ITask task, JSONObject json) throws JSONException
    {
    	super(param, task, json);
    	
    	if (this.isValidResult())
    	{
    		ImmutableList.Builder<CgwsTtList$CgwsTiNode> tiNodes = new ImmutableList.Builder<>();
	    	
			// A success reply without "TiNodes", or with a malformed entry, throws here and
			// becomes an unexpected-result error upstream.
			JSONArray array = json.getJSONArray("TiNodes");
	    	for (int i = 0; i < array.length(); i++)
	    		tiNodes.add(new CgwsTtList$CgwsTiNode(array.getJSONObject(i)));
	    	
	    	this.tiNodes = tiNodes.build();
    	}
    	else
    		this.tiNodes = null;
    }
    
    /**
     * Null unless the reply was valid.
     */
    public ImmutableList<CgwsTtList$CgwsTiNode> getTiNodes() { return tiNodes; }
}
