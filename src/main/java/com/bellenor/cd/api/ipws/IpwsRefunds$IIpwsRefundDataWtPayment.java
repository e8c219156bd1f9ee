/*
 * Refund data that records a payment choice and can be copied with a different payment value.
 */
package com.bellenor.cd.api.ipws;

public interface IpwsRefunds$IIpwsRefundDataWtPayment extends IpwsRefunds$IIpwsRefundData {
	int getIRefundReason();
	IpwsRefunds$IIpwsRefundDataWtPayment cloneWtPayment(int iRefundPayment);
}
