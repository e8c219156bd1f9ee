/*
 * A refund setup that supplies payment setup by index and computes a refund amount from
 * payment-carrying data.
 */
package com.bellenor.cd.api.ipws;

public interface IpwsRefunds$IIpwsRefundSetupWtPayment extends IpwsRefunds$IIpwsRefundSetup {
	IpwsRefunds$IpwsRefundPaymentSetup getOPaymentSetup(int i);
	IpwsRefunds$IpwsRefundAmount calculateOAmount(IpwsRefunds$IIpwsRefundDataWtPayment oData);
}
