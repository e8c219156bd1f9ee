/*
 * Carries a list of passenger indexes flagged as wrong. The list is built from a JSON object's
 * "aiWrongPassengerIndexes" array or from the binary stream, and it is written back to the stream
 * as a plain integer list.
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

public class IpwsBuyProcess$IpwsPriceRequestAgeError extends ApiBase$ApiParcelable {

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequestAgeError> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceRequestAgeError>() {
        @Override
        public IpwsBuyProcess$IpwsPriceRequestAgeError create(ApiDataIO$ApiDataInput p) {
            return new IpwsBuyProcess$IpwsPriceRequestAgeError(p);
        }

        @Override
        public IpwsBuyProcess$IpwsPriceRequestAgeError[] newArray(int n) {
            return new IpwsBuyProcess$IpwsPriceRequestAgeError[n];
        }
    };

	public final ImmutableList<Integer> aiWrongPassengerIndexes;

	public IpwsBuyProcess$IpwsPriceRequestAgeError(JSONObject oData) throws JSONException {
		ImmutableList.Builder<Integer> loWrongIndexes = ImmutableList.builder();
		JSONArray aiArray = JSONUtils.optJSONArraytNotNull(oData, "aiWrongPassengerIndexes");
		// Entries are copied in array order. getInt throws JSONException on an entry that can't be
		// read as an integer, so the whole constructor fails instead of skipping that entry.
		for (int i = 0; i < aiArray.length(); i++)
			loWrongIndexes.add(aiArray.getInt(i));

		aiWrongPassengerIndexes = loWrongIndexes.build();
	}

    public IpwsBuyProcess$IpwsPriceRequestAgeError(ApiDataIO$ApiDataInput p) {
    	super();
    	aiWrongPassengerIndexes = p.readIntegers();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput p, int flags) {
        // Only the index list is written, which matches the single readIntegers call in the stream
        // constructor.
        p.writeIntegers(aiWrongPassengerIndexes);
    }
}
