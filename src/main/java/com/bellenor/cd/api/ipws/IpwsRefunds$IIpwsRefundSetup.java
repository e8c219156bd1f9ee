/*
 * Common parcelable type for refund setups, with no members of its own.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$IApiParcelable;

public interface IpwsRefunds$IIpwsRefundSetup extends ApiBase$IApiParcelable {

}
