/*
 * A refund setup for screens that ask for a reason: an optional list of reasons, plus labels read
 * from the given Context.
 */
package com.bellenor.cd.api.ipws;

import android.content.Context;

import com.google.common.collect.ImmutableList;

public interface IpwsRefunds$IIpwsRefundSetupWtReason extends IpwsRefunds$IIpwsRefundSetup {
	ImmutableList<IpwsRefunds$IpwsRefundReason> getAoRefundReasonIfAny();
	String getReasonTitle(Context ctx);
	String getReasonDescTitle(Context ctx);
	String getReasonDescHint(Context ctx);
	String getAddAttachmentText(Context ctx);
}
