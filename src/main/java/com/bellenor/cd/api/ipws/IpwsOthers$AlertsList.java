/*
 * Holds an ordered, immutable list of alerts that is built from a JSON array or read back from the
 * binary data stream, and written back to that stream with its hash code after the items. The hash
 * code is computed from the items when built from JSON or as DEFAULT, and read from the stream
 * otherwise. Because of this, save and the stream constructor must keep the same order: list
 * first, then int. Lookups by key scan the list from the start and return the first match.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;

public class IpwsOthers$AlertsList extends ApiBase$ApiParcelable
{
	/**
	 * Shared empty instance; its hash code is the item hash of an empty list.
	 */
	public static final IpwsOthers$AlertsList DEFAULT = new IpwsOthers$AlertsList(ImmutableList.<IpwsOthers$IpwsAlert>of());
	public final ImmutableList<IpwsOthers$IpwsAlert> alerts;
	
	/**
	 * Cached so that hashCode() never walks the list again.
	 */
	public final int hashCode;

	
	
	private IpwsOthers$AlertsList(ImmutableList<IpwsOthers$IpwsAlert> alerts)
	{
		this.alerts = alerts;

		this.hashCode = EqualsUtils.itemsHashCode(alerts);
	}
	
	/**
	 * Keeps the JSON order; throws JSONException when any element is not an object.
	 */
	public IpwsOthers$AlertsList(JSONArray oJson) throws JSONException
	{
		ImmutableList.Builder<IpwsOthers$IpwsAlert> builder = ImmutableList.builder();
		for(int i = 0; i < oJson.length(); i++)
		{
			builder.add(new IpwsOthers$IpwsAlert(oJson.getJSONObject(i)));
		}
		this.alerts = builder.build();

		this.hashCode = EqualsUtils.itemsHashCode(alerts);
	}



	
	public IpwsOthers$AlertsList(ApiDataIO$ApiDataInput in)
	{
		this.alerts = in.readImmutableList(IpwsOthers$IpwsAlert.CREATOR);
		// the hash code is stored with the data
		this.hashCode = in.readInt();
	}

	
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
	{
		@Override
		public IpwsOthers$AlertsList[] newArray(int size)
		{
			return new IpwsOthers$AlertsList[size];
		}

		@Override
		public IpwsOthers$AlertsList create(ApiDataIO$ApiDataInput in)
		{
			return new IpwsOthers$AlertsList(in);
		}
	};
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		out.write(alerts, flags);
		out.write(hashCode);
	}

	
	
	@Override
	public int hashCode()
	{
		return hashCode;
	}
	
	@Override
	public boolean equals(Object oOther)
	{
		if(this == oOther) return true;
		if(!(oOther instanceof IpwsOthers$AlertsList)) return false;
		IpwsOthers$AlertsList oo = (IpwsOthers$AlertsList)oOther;
		// Equality needs equal items and equal cached hash codes, so a list read from a stream
		// with a different stored hash compares unequal even when its items match.
		return EqualsUtils.itemsEqual(alerts, oo.alerts) && hashCode == oo.hashCode;
	}

	
	
	/**
	 * Returns the index of the first alert whose key equals alertKey, or -1. For example, keys
	 * (5,1),(7,0) searched for (7,0) give 1.
	 */
	public int findAlertIndByKey(IpwsOthers$IpwsAlertKey alertKey)
	{
		for(int i = 0; i < alerts.size(); i++)
		{
			IpwsOthers$IpwsAlert it = alerts.get(i);
			if(EqualsUtils.equalsCheckNull(it.key, alertKey))
			{
				return i;
			}
		}
		return -1;
	}
	
	public IpwsOthers$IpwsAlert findAlertByKey(IpwsOthers$IpwsAlertKey alertKey)
	{
		int indexOf = findAlertIndByKey(alertKey);
		// A miss gives null rather than throwing.
		return indexOf < 0 ? null : alerts.get(indexOf);
	}
}
