/*
 * Builds the session request that submits any refund implementing IIpwsRefundData. The refund data
 * supplies the subpath, the body key and the body content. The response's "d" object is parsed
 * into an IpwsRefundResult.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsProcessRefundParam extends IpwsCommon$IpwsParamSession {
   public final com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundData refundData;

   public IpwsRefunds$IpwsProcessRefundParam(com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundData refundData) {
      super(3);
      this.refundData = refundData;
   }

   protected String getSubPath() {
      return this.refundData.getUrlSubpath();
   }

   protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oRoot) throws JSONException {
      oRoot.put(this.refundData.getJsonPropName(), this.refundData.createJSON());
      return oRoot;
   }

   /**
    * Narrows the return type to IpwsRefundResult and passes the context on to the result's
    * constructor along with the "d" object.
    */
   protected com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundResult parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oRoot) throws JSONException {
      return new IpwsRefunds$IpwsRefundResult(ctx, JSONUtils.optJSONObjectNotNull(oRoot, "d"));
   }
}
