/*
 * Describes one additional service in a price breakdown: its type, whether it can be removed, and
 * its price rows. Server JSON enters through the JSON constructor, ApiDataIO data moves through
 * the stream constructor and save, and createJSON writes back the same keys the JSON constructor
 * reads.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow extends ApiBase$ApiParcelable 
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow create(ApiDataIO$ApiDataInput dataIn) {
			return new IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow(dataIn);
		}
		@Override
		public IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow[] newArray(int size) {
			return new IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow[size];
		}
	};

	public final int iServiceType;
	public final boolean bCanRemove;
	public final ImmutableList<IpwsBuyProcess$IpwsPriceDataRow> aoRows;
	
	public IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow(JSONObject json) throws JSONException 
	{
		iServiceType = json.optInt("iServiceType");
		bCanRemove = json.optBoolean("bCanRemove");
		// The local builder has the same name as the field, so the field is assigned through
		// this.aoRows below.
		ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataRow> aoRows = new ImmutableList.Builder<IpwsBuyProcess$IpwsPriceDataRow>();
		// A missing "aoRows" array yields an empty list, and each element must be a JSON object or
		// getJSONObject throws JSONException.
		JSONArray aoRowsArr = JSONUtils.optJSONArraytNotNull(json, "aoRows");
		for (int i = 0; i < aoRowsArr.length(); i++) aoRows.add(new IpwsBuyProcess$IpwsPriceDataRow(aoRowsArr.getJSONObject(i)));
		this.aoRows = aoRows.build();
	}

	public IpwsBuyProcess$IpwsPriceDataAdditionalServiceRow(ApiDataIO$ApiDataInput dataIn)
	{
		iServiceType = dataIn.readInt();
		bCanRemove = dataIn.readBoolean();
		// The read order of type, flag and then row list matches save.
		aoRows = dataIn.readImmutableList(IpwsBuyProcess$IpwsPriceDataRow.CREATOR);
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dataOut, int flags) {
		dataOut.write(iServiceType);
		dataOut.write(bCanRemove);
		dataOut.write(aoRows, flags);
	}

	public JSONObject createJSON() throws JSONException 
	{
		JSONObject ret = new JSONObject();
		
		ret.put("iServiceType", iServiceType);
		ret.put("bCanRemove", bCanRemove);
		
		JSONArray aoRowsJA = new JSONArray();
		// Each row supplies its own JSON through IpwsPriceDataRow.createJSON, and an empty list is
		// sent as an empty array.
		for (IpwsBuyProcess$IpwsPriceDataRow oRow : aoRows) aoRowsJA.put(oRow.createJSON());
		ret.put("aoRows", aoRowsJA);
		
		return ret;
	}
}
