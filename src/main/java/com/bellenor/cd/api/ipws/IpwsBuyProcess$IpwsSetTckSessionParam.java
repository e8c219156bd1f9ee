/*
 * Request parameter for the SetTckSession sub-path of a session call. It carries the document
 * type, passenger list, class, return connection handle and id, selected offer index and an action
 * id. save writes the superclass state first and then these fields in the order the stream
 * constructor reads them. getPostContentSession adds them to the JSON body, and parseResultJson
 * turns the reply's "d" object into an IpwsTckSessionResult, using the language id taken from the
 * processor task.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsSetTckSessionParam extends IpwsCommon$IpwsParamSessionParcelable {
    public final int iDocType;
    public final ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassenger;
    public final IpwsBuyProcess$IpwsPriceRequestClass oClass;
    public final int iConnHandleBack;
    public final int iConnIDBack;
    public final int iSelectedOfferIndex;
    public final int iVlakPlusActionId;

    public IpwsBuyProcess$IpwsSetTckSessionParam(int iDocType, ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> aoPassenger, IpwsBuyProcess$IpwsPriceRequestClass oClass, int iConnHandleBack, int iConnIDBack, int iSelectedOfferIndex, int iVlakPlusActionId) {
        super(3);
        this.iDocType = iDocType;
        this.aoPassenger = aoPassenger;
        this.oClass = oClass;
        this.iConnHandleBack = iConnHandleBack;
        this.iConnIDBack = iConnIDBack;
        this.iSelectedOfferIndex = iSelectedOfferIndex;
        this.iVlakPlusActionId = iVlakPlusActionId;
    }

    public IpwsBuyProcess$IpwsSetTckSessionParam(ApiDataIO$ApiDataInput in) {
        // Superclass state is read first because save writes it first.
        super(in);
        this.iDocType = in.readInt();
        this.aoPassenger = in.readImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
        this.oClass = (IpwsBuyProcess$IpwsPriceRequestClass) in.readObject(IpwsBuyProcess$IpwsPriceRequestClass.CREATOR);
        this.iConnHandleBack = in.readInt();
        this.iConnIDBack = in.readInt();
        this.iSelectedOfferIndex = in.readInt();
        // Data from version code 230 or lower has no action id and defaults to 0, while save
        // always writes it. For example, 230 gives 0 and 231 reads an int. A 0 value is then
        // omitted from the JSON body.
        this.iVlakPlusActionId = in.getDataAppVersionCode() <= 230 ? 0 : in.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        super.save(out, flags);
        out.write(iDocType);
        out.write(aoPassenger, flags);
        out.write(oClass, flags);
        out.write(iConnHandleBack);
        out.write(iConnIDBack);
        out.write(iSelectedOfferIndex);
        out.write(iVlakPlusActionId);
    }

    protected String getSubPath() { return "SetTckSession"; }

    /**
     * Adds the fields to the given object o and returns that same object. Passengers are
     * serialized in list order. oClass must be non-null, since createJSON is called on it.
     */
    protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask processorTask, JSONObject o) throws JSONException {
        o.put("iDocType", iDocType);
        JSONArray aoPassengerJson = new JSONArray();
        for (IpwsBuyProcess$IpwsPriceRequestPassenger item : aoPassenger) {
            aoPassengerJson.put(item.createJSON());
        }
        o.put("aoPassenger", aoPassengerJson);
        o.put("oClass", oClass.createJSON());
        o.put("iConnHandleBack", iConnHandleBack);
        o.put("iConnIDBack", iConnIDBack);
        o.put("iSelectedOfferIndex", iSelectedOfferIndex);
        // The key is sent only for positive ids; 0, including the default for old stream data, and
        // negative values leave it out.
        if (iVlakPlusActionId > 0) {
            o.put("iVlakPlusActionId", iVlakPlusActionId);
        }
        return o;
    }

    protected IpwsBuyProcess$IpwsTckSessionResult parseResultJson(IpwsCommon$IIpwsContext ipwsContext, TaskInterfaces$ITask processorTask, JSONObject resultDObj) throws JSONException {
        // The "BUNDLE_LANG" process object is cast to Integer and unboxed, so the task must hold
        // an Integer there; a null would throw on unboxing.
        return new IpwsBuyProcess$IpwsTckSessionResult(JSONUtils.optJSONObjectNotNull(resultDObj, "d"), ((Integer)processorTask.getProcessObj("IpwsParam.BUNDLE_LANG")).intValue());
    }

    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public IpwsBuyProcess$IpwsSetTckSessionParam create(ApiDataIO$ApiDataInput in) {
            return new IpwsBuyProcess$IpwsSetTckSessionParam(in);
        }

        public IpwsBuyProcess$IpwsSetTckSessionParam[] newArray(int size) {
            return new IpwsBuyProcess$IpwsSetTckSessionParam[size];
        }
    };
}
