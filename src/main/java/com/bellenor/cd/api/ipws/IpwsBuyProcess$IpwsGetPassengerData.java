/*
 * Session request for the "GetPassengerData" sub-path that sends only the post object prepared by
 * the base class and parses the response into a passenger list.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsGetPassengerData extends IpwsCommon$IpwsParamSession<IpwsBuyProcess$IpwsPassengerListData> {

    public IpwsBuyProcess$IpwsGetPassengerData() {
        super(3);
    }

    @Override
    protected String getSubPath() {
        return "GetPassengerData";
    }

    @Override
    protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject postObj) {
        // Adds no fields, so the request body is exactly what the session base class prepared.
        return postObj;
    }

    @Override
    protected IpwsBuyProcess$IpwsPassengerListData parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
        // The payload sits under the response's "d" key.
        return new IpwsBuyProcess$IpwsPassengerListData(JSONUtils.optJSONObjectNotNull(json, "d"));
    }
}
