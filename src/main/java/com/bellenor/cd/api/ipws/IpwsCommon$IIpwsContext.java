/*
 * Interface that the IPWS request, error and result types cast their task context to. IpwsParam
 * reads the server info and the short-timeout permission from it and feeds the measured server
 * time back through setIpwsTime, while IpwsError resolves its localized messages through the
 * inherited Android context.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

public interface IpwsCommon$IIpwsContext extends TaskInterfaces$ITaskContext {
	String getInstallId();
	
	int getNotifInterchange();
	int getNotifGetOff();
	int getNotifInitialAdvance();
	int getNotifDelay();
	int getNotificationMask();

	boolean updateLoginInfoIfCan(String login, String pass, IpwsSessionAndLogin$IpwsLoginInfo loginInfo);
	CommonClasses$Couple tryGetLoginEmailPassword();
	
	String getSessionId();
	void setSessionId(String sessionId);
	
	void logoutUser();

	IpwsCommon$IpwsServerInfo getIpwsServerInfo();
	/**
	 * IpwsParam checks this both before it enters the short-timeout mode and when it decides
	 * whether mode 1 falls back to mode 2.
	 */
	boolean canApplyShortTimeoutsToWsTasks();
	
	IpwsTickets$IpwsSynchronizeTicketsParam createSynchronizeTicketParam();
	IpwsTickets$IpwsTicketRecord tryFindTicketInDb(String ticketNumber);

	String tryGetFirebaseTokenRegisteredAtIpws();
	void setFirebaseTokenRegisteredAtIpws(String token);
	void logExceptionToCrashlytics(Exception e);

	CmnCommon$FileIdent saveFile(final byte[] fileContent, final int fileType);
	
	/**
	 * IpwsParam.createResult passes the server time in milliseconds and, as localTime, the
	 * elapsed-realtime midpoint of the request.
	 */
	void setIpwsTime(final long serverTime, final long localTime);
}
