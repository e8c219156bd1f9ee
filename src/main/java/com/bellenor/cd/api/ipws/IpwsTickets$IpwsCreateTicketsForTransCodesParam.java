/*
 * Request parameter for the CreateTicketsForTransCodes sub-path. It sends the inherited
 * synchronize parameters plus the two transaction-code strings, and the base class parses the
 * reply into a tickets history as for GetTickets.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTickets$IpwsCreateTicketsForTransCodesParam extends IpwsTickets$IpwsGetTicketsParamBase {
    public final String sRetTransCodes;
    public final String sTransCodes;

    public IpwsTickets$IpwsCreateTicketsForTransCodesParam(IpwsTickets$IpwsSynchronizeTicketsParam oSynchronizeParam, String sTransCodes, String sRetTransCodes) {
        super(oSynchronizeParam);
        this.sTransCodes = sTransCodes;
        this.sRetTransCodes = sRetTransCodes;
    }

    @Override
    public String getSubPath() {
        return "CreateTicketsForTransCodes";
    }

    @Override
    public JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject o) throws JSONException {
        // The base adds oSynchronizeParam to o first; both code fields then go into that same
        // object, which is returned.
        super.getPostContentSession(ctx, task, o);
        o.put("sTransCodes", this.sTransCodes);
        o.put("sRetTransCodes", this.sRetTransCodes);
        return o;
    }
}
