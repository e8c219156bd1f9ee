/*
 * Holds the coach previews of a whole train, the index of the coach shown first and a
 * data-generation string. The JSON constructor passes each preview its array index, which that
 * class uses to give coaches without an id distinct placeholder ids. The stream constructor and
 * save share a fixed field order with no version gates.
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

public class IpwsBuyProcess$IpwsResTrainSchema extends ApiBase$ApiParcelable {

    public final ImmutableList<IpwsBuyProcess$IpwsResCoachPreview> aoCoachPreviews;
    public final int iDefaultCoachIndex;
    public final String sKmenDataGen;

    public IpwsBuyProcess$IpwsResTrainSchema(JSONObject r) throws JSONException {
        {
            ImmutableList.Builder<IpwsBuyProcess$IpwsResCoachPreview> b = new ImmutableList.Builder<>();
            final JSONArray a = JSONUtils.optJSONArraytNotNull(r, "aoCoachPreviews");
            for (int i = 0; i < a.length(); i++) {
                // Passing i ties the placeholder to the coach's position in the response array, so
                // the fifth element gets index 4.
                b.add(new IpwsBuyProcess$IpwsResCoachPreview(a.getJSONObject(i), i));
            }
            this.aoCoachPreviews = b.build();
        }
        // optInt gives 0 when the key is missing, which points at the first coach; the value is
        // not checked against the list size.
        this.iDefaultCoachIndex = r.optInt("iDefaultCoachIndex");
        this.sKmenDataGen = JSONUtils.optStringNotNull(r, "sKmenDataGen");
    }

    /**
     * ApiParcelable methods and creator
     */

    public IpwsBuyProcess$IpwsResTrainSchema(ApiDataIO$ApiDataInput in) {
        this.aoCoachPreviews = in.readImmutableList(IpwsBuyProcess$IpwsResCoachPreview.CREATOR);
        this.iDefaultCoachIndex = in.readInt();
        this.sKmenDataGen = in.readString();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(this.aoCoachPreviews, flags);
        out.write(this.iDefaultCoachIndex);
        out.write(this.sKmenDataGen);
    }

    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsResTrainSchema> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsResTrainSchema>() {
        @Override
        public IpwsBuyProcess$IpwsResTrainSchema create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsResTrainSchema(in);
        }

        @Override
        public IpwsBuyProcess$IpwsResTrainSchema[] newArray(int size) {
            return new IpwsBuyProcess$IpwsResTrainSchema[size];
        }
    };
}
