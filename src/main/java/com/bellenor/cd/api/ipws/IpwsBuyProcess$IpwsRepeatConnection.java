/*
 * Identifies one connection by a handle and an ID, together with its list of trains. It is built
 * from JSON or from the binary stream, and written back to the stream in the order handle, ID,
 * trains.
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

public class IpwsBuyProcess$IpwsRepeatConnection extends ApiBase$ApiParcelable {

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsRepeatConnection> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsRepeatConnection>() {
        @Override
        public IpwsBuyProcess$IpwsRepeatConnection create(ApiDataIO$ApiDataInput p) {
            return new IpwsBuyProcess$IpwsRepeatConnection(p);
        }

        @Override
        public IpwsBuyProcess$IpwsRepeatConnection[] newArray(int n) {
            return new IpwsBuyProcess$IpwsRepeatConnection[n];
        }
    };

	public final int iHandle;
    public final int iID;
    /**
     * Immutable list, so the sequence of trains cannot change after construction.
     */
    public final ImmutableList<IpwsJourneys$IpwsConnectionTrainInfoSimple> aoTrains;

	public IpwsBuyProcess$IpwsRepeatConnection(JSONObject oData) throws JSONException {
		// optInt gives 0 when the key is missing, so an absent handle or ID reads as 0.
		iHandle = oData.optInt("iHandle");
		iID = oData.optInt("iID");
		ImmutableList.Builder<IpwsJourneys$IpwsConnectionTrainInfoSimple> loItemsTrains = ImmutableList.builder();
		JSONArray aoArrTrains = JSONUtils.optJSONArraytNotNull(oData, "aoTrains");
		// Trains keep the JSON array order. An entry that is not an object makes getJSONObject
		// throw JSONException.
		for (int i = 0; i < aoArrTrains.length(); i++)
			loItemsTrains.add(new IpwsJourneys$IpwsConnectionTrainInfoSimple(aoArrTrains.getJSONObject(i)));

		aoTrains = loItemsTrains.build();
	}

    public IpwsBuyProcess$IpwsRepeatConnection(ApiDataIO$ApiDataInput p) {
    	super();
        // Reads in the same order that save writes, so both sides must change together.
        iHandle = p.readInt();
        iID = p.readInt();
        aoTrains = p.readImmutableList(IpwsJourneys$IpwsConnectionTrainInfoSimple.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput p, int flags) {
        p.write(iHandle);
        p.write(iID);
        p.write(aoTrains, flags);
    }
}
