/*
 * Parameters for calls keyed by a list of idents. getPostContent adds "TtIdents", a matching
 * "AutocompleteOnly" flag array and "DeviceToken" to the common body, then hands the body to
 * getPostContentTt for call-specific fields.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CgwsBase$CgwsTtParam extends CgwsBase$CgwsParam implements CgwsBase$ICgwsParam
{
	/**
	 * Raw list; each element is cast to String when sent, so a non-String element throws
	 * ClassCastException.
	 */
	private final ImmutableList ttIdents;
	private final ImmutableList autocompleteOnly;
	
	private final String deviceToken;
	
	public CgwsBase$CgwsTtParam(ImmutableList ttIdents, ImmutableList autocompleteOnly, String deviceToken) 
	{
		this.ttIdents = ttIdents;
		this.autocompleteOnly = autocompleteOnly;
		this.deviceToken = deviceToken;
	}

	public ImmutableList<String> getTtIdents() { return ttIdents; }
	
	@Override
	protected final JSONObject getPostContent(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject postContent) throws JSONException
	{
		JSONArray array = new JSONArray();
		for (Object str : ttIdents)
			array.put((String) str);
		postContent.put("TtIdents", array);
		
		array = new JSONArray();
		for (Object b : autocompleteOnly)
			array.put(((Boolean) b).booleanValue());
		postContent.put("AutocompleteOnly", array);
		
		// A null token leaves the key out, because put with a null value removes the mapping.
		postContent.put("DeviceToken", deviceToken);
				
		postContent = getPostContentTt(ctx, task, postContent);
		return postContent;
	}	
	
	protected abstract JSONObject getPostContentTt(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject postContent);
}
