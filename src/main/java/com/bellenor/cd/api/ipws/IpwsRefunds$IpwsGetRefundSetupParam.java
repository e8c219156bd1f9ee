/*
 * Builds the session request to the "GetRefundSetup" subpath. It posts the transaction code, the
 * email and, when present, sAzakID, then parses the response's "d" object into an
 * IpwsRefundSetupResult.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsGetRefundSetupParam extends IpwsCommon$IpwsParamSession {
   public final String sTransCode;
   public final String sEmail;
   public final String sAzakID;

   public IpwsRefunds$IpwsGetRefundSetupParam(String sTransCode, String sEmail, String sAzakID) {
      super(3);
      this.sTransCode = sTransCode;
      this.sEmail = sEmail;
      this.sAzakID = sAzakID;
   }

   protected String getSubPath() {
      return "GetRefundSetup";
   }

   protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oRoot) throws JSONException {
      oRoot.put("sTransCode", this.sTransCode);
      oRoot.put("sEmail", this.sEmail);
      // TextUtils.isEmpty is true for both null and "", so in either case the sAzakID key is left
      // out of the body entirely.
      if(!TextUtils.isEmpty(this.sAzakID)) {
         oRoot.put("sAzakID", this.sAzakID);
      }

      return oRoot;
   }

   protected Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oRoot) throws JSONException {
      return new IpwsRefunds$IpwsRefundSetupResult(JSONUtils.optJSONObjectNotNull(oRoot, "d"));
   }
}
