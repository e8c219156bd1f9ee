/*
 * Identifies a connection by its ordered list of train identifiers. It can be serialized through
 * the ApiDataIO streams and used as a map key, thanks to item-wise equality and a cached hash.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

public class CmnCommon$ConnId extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<CmnCommon$ConnId>() {
		@Override public CmnCommon$ConnId create(ApiDataIO$ApiDataInput in) { return new CmnCommon$ConnId(in); }
		@Override public CmnCommon$ConnId[] newArray(int size) { return new CmnCommon$ConnId[size]; }
	};
	
	public final ImmutableList trainIds;
	
	/**
	 * Cached hash; HASHCODE_INVALID marks it as not yet computed.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;
	
	
	public CmnCommon$ConnId(ImmutableList trainIds)
	{		
		this.trainIds = trainIds;
	}
	
	
	public CmnCommon$ConnId(ApiDataIO$ApiDataInput in)
	{
		trainIds = in.readImmutableListWithNames();
	}
	


	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		dest.writeWithNames(trainIds, flags);
	}
	



	@Override
	public int hashCode()
	{
		if (_hash == EqualsUtils.HASHCODE_INVALID)
		{
			int result = 17;

			result = 29 * result + EqualsUtils.itemsHashCode(trainIds);

			// If the computed hash equals the sentinel, it is replaced with the replacement value,
			// so the cache is never mistaken for empty and recomputed on every call.
			_hash = (result == EqualsUtils.HASHCODE_INVALID) ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : result;
		}

		return _hash;
	}

	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof CmnCommon$ConnId))
			return false;

		CmnCommon$ConnId o = (CmnCommon$ConnId)obj;
		
		// Compares the lists element by element, consistent with itemsHashCode above.
		if (!EqualsUtils.itemsEqual(trainIds, o.trainIds)) return false;
				
		return true;
	}

}
