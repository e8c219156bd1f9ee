/*
 * Holds a parsed authentication response: a nested challenge object and a payment-finish string,
 * both taken from one JSON object.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsAuthenticate {
   public final IpwsBuyProcess$IpwsAuthenticateSdkChallenge oSdkChallenge;
   public final String sPaymentFinishResponse;

   public IpwsBuyProcess$IpwsAuthenticate(JSONObject root) {
      // The challenge object is built on every call, from whatever optJSONObjectNotNull returns
      // for the key.
      this.oSdkChallenge = new IpwsBuyProcess$IpwsAuthenticateSdkChallenge(JSONUtils.optJSONObjectNotNull(root, "oSdkChallenge"));
      this.sPaymentFinishResponse = JSONUtils.optStringNotNull(root, "sPaymentFinishResponse");
   }
}
