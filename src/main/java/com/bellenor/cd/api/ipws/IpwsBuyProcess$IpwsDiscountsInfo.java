/*
 * Holds a discount offer parsed from a JSON object: a flag, a list of discount items and the raw
 * text of the object. The same values can be written to and rebuilt from the library's data
 * streams through save, the stream constructor and CREATOR. generateCodes turns the item list into
 * a list of item codes.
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

    public class IpwsBuyProcess$IpwsDiscountsInfo extends ApiBase$ApiParcelable {
        public final boolean bCanAddItem;
        public final ImmutableList<IpwsBuyProcess$IpwsDiscountsItemInfo> aoItems;

        public final String origJson;
        
        public IpwsBuyProcess$IpwsDiscountsInfo(JSONObject oJson) throws JSONException {
            // optBoolean yields false when the key is missing or is not a boolean.
            this.bCanAddItem = oJson.optBoolean("bCanAddItem");
            
            ImmutableList.Builder<IpwsBuyProcess$IpwsDiscountsItemInfo> aoItems = ImmutableList.builder();
            // Each array element must be a JSON object; getJSONObject throws JSONException
            // otherwise, and that aborts the whole constructor.
            JSONArray aoItemsJson = JSONUtils.optJSONArraytNotNull(oJson, "aoItems");
            for (int i = 0; i < aoItemsJson.length(); i++) aoItems.add(new IpwsBuyProcess$IpwsDiscountsItemInfo(aoItemsJson.getJSONObject(i)));
            this.aoItems = aoItems.build();
            // The full received object is kept as text and stored with the rest, including keys
            // not parsed above.
            this.origJson = oJson.toString();
        }
        
        
        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsDiscountsInfo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsDiscountsInfo>() { 
        	public IpwsBuyProcess$IpwsDiscountsInfo create(ApiDataIO$ApiDataInput in) { 
        		return new IpwsBuyProcess$IpwsDiscountsInfo(in); 
        	} 
        	public IpwsBuyProcess$IpwsDiscountsInfo[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsDiscountsInfo[size];
        	}
        };
        /**
         * The field order here must match the stream constructor below, or stored data is read
         * into the wrong fields.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(bCanAddItem);
        	out.write(aoItems, flags);
        	out.write(origJson);
        }
        public IpwsBuyProcess$IpwsDiscountsInfo(ApiDataIO$ApiDataInput in) {
        	bCanAddItem = in.readBoolean();
        	aoItems = in.readImmutableList(IpwsBuyProcess$IpwsDiscountsItemInfo.CREATOR);
        	origJson = in.readString();
        }
        
        /**
         * Codes come out in item order, with duplicates kept; no items gives an empty list.
         */
        public ImmutableList<String> generateCodes() {
        	ImmutableList.Builder<String> builder = ImmutableList.builder();
        	for(IpwsBuyProcess$IpwsDiscountsItemInfo item : this.aoItems) {
        		builder.add(item.sCode);
        	}
        	return builder.build();
        }
    }
