/*
 * Builds the session request that submits a reservation-change refund. The subpath
 * ("ChangeReservation") and the body key ("oChangeReservationRefund") both come from the refund
 * data. The response's "d" object is parsed into an IpwsChangeReservationResult.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsProcessChangeReservationParam extends IpwsCommon$IpwsParamSession {
   public final com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund refundData;

   public IpwsRefunds$IpwsProcessChangeReservationParam(com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund refundData) {
      super(3);
      this.refundData = refundData;
   }

   protected String getSubPath() {
      return this.refundData.getUrlSubpath();
   }

   protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oRoot) throws JSONException {
      // The refund's JSON holds only the transaction code, the payment and the direction; its
      // modal text is not sent.
      oRoot.put(this.refundData.getJsonPropName(), this.refundData.createJSON());
      return oRoot;
   }

   protected Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oRoot) throws JSONException {
      return new com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult(JSONUtils.optJSONObjectNotNull(oRoot, "d"));
   }
}
