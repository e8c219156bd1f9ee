/*
 * Context contract that the common tasks rely on. It joins the task context with the IPWS, CPP and
 * CGWS contexts, and adds the online and offline switches read by Param and the error dialog, plus
 * navigation to settings and to the offline data screen.
 */
package com.bellenor.cd.api.cmn;

import android.content.Context;

import com.bellenor.cd.api.cgws.CgwsBase$ICgwsContext;
import com.bellenor.cd.api.cpp.CppCommon$ICppContext;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsCommon$IIpwsContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

public interface CmnCommon$ICmnContext extends TaskInterfaces$ITaskContext, IpwsCommon$IIpwsContext, CppCommon$ICppContext, CgwsBase$ICgwsContext
{
	IpwsBuyProcess$IpwsPriceRequest getPriceRequestFromDb();
	boolean isOnline();
	/**
	 * Callers in these files pass either the param's isAutocomplete() or false.
	 */
	boolean canExecuteOfflineTasks(boolean finds);
	boolean canExecuteOnlineTasks();
	int getFjExtParamCarrier();
	CmnFindJourneys$FjStationText getFjResultJourneyStationText(CmnFindJourneys$FjJourney fjJourney, boolean isArr);
	
	
	void startSettingsActivity(Context ctx);
	void startOfflineTtsActivity(Context ctx);
}
