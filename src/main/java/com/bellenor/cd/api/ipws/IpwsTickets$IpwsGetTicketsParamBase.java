/*
 * Shared base for ticket requests. It stores the synchronize parameters, adds them to the posted
 * session JSON under oSynchronizeParam, and parses the reply's "d" object into an
 * IpwsTicketsHistory. Subclasses supply the sub-path and may add fields after calling
 * super.getPostContentSession.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;
import com.bellenor.liban.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsTickets$IpwsGetTicketsParamBase extends IpwsCommon$IpwsParamSession {
    public final IpwsTickets$IpwsSynchronizeTicketsParam oSynchronizeParam;

    public IpwsTickets$IpwsGetTicketsParamBase(IpwsTickets$IpwsSynchronizeTicketsParam oSynchronizeParam) {
        super(3);
        this.oSynchronizeParam = oSynchronizeParam;
    }

    @Override
    public JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject o) throws JSONException {
        // The log line names the concrete subclass under the SyncTickets tag, which tells the
        // requests apart in logs.
        LogUtils.d("SyncTickets", getClass().getSimpleName() + " - getPostContentSession()");
        o.put("oSynchronizeParam", this.oSynchronizeParam.createJSON());
        return o;
    }

    @Override
    protected IpwsTickets$IpwsTicketsHistory parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject result) throws JSONException {
        // A reply lacking "d" still yields a history, built from the non-null object
        // optJSONObjectNotNull supplies.
        return new IpwsTickets$IpwsTicketsHistory(ctx, JSONUtils.optJSONObjectNotNull(result, "d"));
    }
}
