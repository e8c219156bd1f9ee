/*
 * Refund data that carries a reason code, free reason text and attachments, and can be copied with
 * new values for them.
 */
package com.bellenor.cd.api.ipws;

import com.google.common.collect.ImmutableList;

public interface IpwsRefunds$IIpwsRefundDataWtReason extends IpwsRefunds$IIpwsRefundData {
	int getIRefundReason();
	String getSReasonText();
	ImmutableList<IpwsRefunds$IpwsRefundAttachment> getAoAttachment();
	IpwsRefunds$IIpwsRefundDataWtReason cloneWtReason(int iRefundReason, String sReasonText, ImmutableList aoAttachment, String sModalInfo);
}
