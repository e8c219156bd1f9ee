/*
 * Version-check reply. The base constructor reads the error code first, and the "CvNodes" array is
 * parsed only when isValidResult then holds, one node per element in order. Otherwise, and for
 * results built from a given error, the node list is null.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgwsCheckVersions$CgwsCvResult extends CgwsBase$CgwsResult
{
    public CgwsCheckVersions$CgwsCvResult(CgwsCheckVersions$CgwsCvParam param, TaskErrors$ITaskError error, ImmutableList cvNodes) 
    {
    	super(param, error);
    	this.cvNodes = cvNodes;
    }	
	public CgwsCheckVersions$CgwsCvResult(CgwsCheckVersions$CgwsCvParam param, TaskInterfaces$ITask task, JSONObject obj) throws JSONException
	{ 
		super(param, task, obj);
		
		if (this.isValidResult())
		{
			ImmutableList.Builder<CgwsCheckVersions$CgwsCvNode> cvNodes = new ImmutableList.Builder<CgwsCheckVersions$CgwsCvNode>();
	    	
			// getJSONArray throws when the key is missing, so a success reply without "CvNodes"
			// ends as an unexpected-result error upstream.
			JSONArray array = obj.getJSONArray("CvNodes");
	    	for (int i = 0; i < array.length(); i++)
	    		cvNodes.add(new CgwsCheckVersions$CgwsCvNode(array.getJSONObject(i)));
	    	
	    	this.cvNodes = cvNodes.build();
		}
		else
			this.cvNodes = null;
	}	
	
	/**
	 * The field is a raw list, while the getter exposes it as a list of nodes.
	 */
	private final ImmutableList cvNodes;
	public ImmutableList<CgwsCheckVersions$CgwsCvNode> getCvNodes() { return cvNodes; }
}
