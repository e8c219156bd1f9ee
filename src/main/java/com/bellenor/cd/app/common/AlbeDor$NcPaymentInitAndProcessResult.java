/*
 * Carries the outcome of the combined init-and-process payment task: its error status and, on
 * success, the server's process reply, the SDK service and the open transaction.
 */
package com.bellenor.cd.app.common;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPaymentCommonProcessResult;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.albedor.threeds.sdk.api.ThreeDS2Service;
import com.albedor.threeds.sdk.api.transaction.Transaction;

public class AlbeDor$NcPaymentInitAndProcessResult extends TaskCommon$TaskResult {
	public final IpwsBuyProcess$IpwsPaymentCommonProcessResult processResult;
	public final ThreeDS2Service threeDS2Service;
	/**
	 * All three payment fields are null when built through createErrorResult. On success the
	 * transaction is still open and belongs to the holder of this result.
	 */
	public final Transaction transaction;

	public AlbeDor$NcPaymentInitAndProcessResult(AlbeDor$NcPaymentInitAndProcessParam oParam, TaskErrors$ITaskError error,
											IpwsBuyProcess$IpwsPaymentCommonProcessResult processResult, ThreeDS2Service threeDS2Service, Transaction transaction)
	{
		super(oParam, error);
		this.processResult = processResult;
		this.threeDS2Service = threeDS2Service;
		this.transaction = transaction;
	}
}
