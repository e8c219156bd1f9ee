/*
 * Holds one train's description, its reservation schema, a list of integers and optional sell
 * options, built either from a JSON response or from the library's binary input. The stream
 * constructor reads fields in exactly the order save writes them, so the two must change together.
 * CREATOR lets the library rebuild an instance from that input.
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

public class IpwsBuyProcess$IpwsFSTrainSchema extends ApiBase$ApiParcelable {

    public final IpwsBuyProcess$IpwsFSTrainDesc oTrain;
    public final IpwsBuyProcess$IpwsResTrainSchema oTrainSchema;
    public final ImmutableList<Integer> aiConnTrainsWithSchema;

    public final IpwsBuyProcess$IpwsFSTrainSchemaSellOptions oSellOptions;

    public IpwsBuyProcess$IpwsFSTrainSchema(JSONObject json) throws JSONException {
        oTrain = new IpwsBuyProcess$IpwsFSTrainDesc(JSONUtils.optJSONObjectNotNull(json, "oTrain"));

        oTrainSchema = new IpwsBuyProcess$IpwsResTrainSchema(JSONUtils.optJSONObjectNotNull(json, "oTrainSchema"));

        ImmutableList.Builder<Integer> aiConnTrainsWithSchemaBldr = new ImmutableList.Builder<>();
        // Each element is read with getInt, which throws JSONException when an element cannot be
        // turned into an int, so one bad entry fails the whole object.
        JSONArray jsonArrConnTrainsWithSchemaJson = JSONUtils.optJSONArraytNotNull(json, "aiConnTrainsWithSchema");
        for (int i = 0; i < jsonArrConnTrainsWithSchemaJson.length(); i++)
            aiConnTrainsWithSchemaBldr.add(jsonArrConnTrainsWithSchemaJson.getInt(i));
        aiConnTrainsWithSchema = aiConnTrainsWithSchemaBldr.build();

        // org.json isNull is true both for a missing key and for an explicit JSON null, so either
        // case leaves oSellOptions null.
        oSellOptions = !json.isNull("oSellOptions") ? new IpwsBuyProcess$IpwsFSTrainSchemaSellOptions(JSONUtils.optJSONObjectNotNull(json, "oSellOptions")) : null;
    }

    public IpwsBuyProcess$IpwsFSTrainSchema(ApiDataIO$ApiDataInput in) {
        oTrain = in.readObject(IpwsBuyProcess$IpwsFSTrainDesc.CREATOR);
        oTrainSchema = in.readObject(IpwsBuyProcess$IpwsResTrainSchema.CREATOR);
        // Read order must mirror save: train, schema, integers, then the optional sell options.
        aiConnTrainsWithSchema = in.readIntegers();
        // Optional read pairs with writeOpt in save, which is how a null oSellOptions survives a
        // save and load.
        oSellOptions = in.readOptObject(IpwsBuyProcess$IpwsFSTrainSchemaSellOptions.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(oTrain, flags);
        out.write(oTrainSchema, flags);
        out.writeIntegers(aiConnTrainsWithSchema);
        out.writeOpt(oSellOptions, flags);
    }

    //<editor-fold defaultstate="collapsed" desc="Parcelable">
    public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSTrainSchema> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsFSTrainSchema>()
    {
        // Rebuilds an instance through the stream constructor; newArray only allocates an empty
        // typed array.
        public IpwsBuyProcess$IpwsFSTrainSchema create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsFSTrainSchema(in); }
        public IpwsBuyProcess$IpwsFSTrainSchema[] newArray(int size) { return new IpwsBuyProcess$IpwsFSTrainSchema[size]; }
    };
    //</editor-fold>
}
