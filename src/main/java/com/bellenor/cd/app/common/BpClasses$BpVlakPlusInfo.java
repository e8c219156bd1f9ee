/*
 * Small immutable value carried in the buying state: an action id and a flag, serialized as an int
 * followed by a boolean in that order. DEFAULT holds id 0 and false and is the value a
 * reservation-change state starts with.
 */
package com.bellenor.cd.app.common;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class BpClasses$BpVlakPlusInfo extends ApiBase$ApiParcelable
{
	public static final BpClasses$BpVlakPlusInfo DEFAULT = new BpClasses$BpVlakPlusInfo(0, false);

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public BpClasses$BpVlakPlusInfo create(ApiDataIO$ApiDataInput in) { return new BpClasses$BpVlakPlusInfo(in); }
		@Override public BpClasses$BpVlakPlusInfo[] newArray(int size) { return new BpClasses$BpVlakPlusInfo[size]; } };

	public final int actionId;
	public final boolean mustCallInitTckEvenWtJourneyBack;
	
	public BpClasses$BpVlakPlusInfo(int actionId, boolean mustCallInitTckEvenWtJourneyBack)
	{
		this.actionId = actionId;
		this.mustCallInitTckEvenWtJourneyBack = mustCallInitTckEvenWtJourneyBack;
	}
	
	
	public BpClasses$BpVlakPlusInfo(ApiDataIO$ApiDataInput in)
	{
		this.actionId = in.readInt();
		this.mustCallInitTckEvenWtJourneyBack = in.readBoolean();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{	
		out.write(this.actionId);
		out.write(this.mustCallInitTckEvenWtJourneyBack);
	}
	
	public BpClasses$BpVlakPlusInfo cloneWtActionId(int actionId)
	{
		// Returns this when the id is unchanged, so callers may get the same instance back;
		// otherwise builds a new value with the flag carried over.
		if(actionId == this.actionId) return this;
		else return new BpClasses$BpVlakPlusInfo(actionId, this.mustCallInitTckEvenWtJourneyBack);
	}
}
