/*
 * Copies four string fields of a challenge out of a JSON object into final fields: the server
 * transaction id, the ACS reference number, the ACS transaction id and the ACS signed content. It
 * supports only JSON parsing, with no stream form.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsAuthenticateSdkChallenge {
   public final String sThreeDSServerTransId;
   public final String sAcsReferenceNumber;
   public final String sAcsTransId;
   public final String sAcsSignedContent;

   /**
    * Each string is read through optStringNotNull, the same helper the other parse-only classes
    * use for text.
    */
   public IpwsBuyProcess$IpwsAuthenticateSdkChallenge(JSONObject root) {
      this.sThreeDSServerTransId = JSONUtils.optStringNotNull(root, "sThreeDSServerTransId");
      this.sAcsReferenceNumber = JSONUtils.optStringNotNull(root, "sAcsReferenceNumber");
      this.sAcsTransId = JSONUtils.optStringNotNull(root, "sAcsTransId");
      this.sAcsSignedContent = JSONUtils.optStringNotNull(root, "sAcsSignedContent");
   }
}
