/*
 * Removes a single-train subscription through the DeregisterTrain endpoint using the inherited
 * sDesc body, and reports isDeregisterConnection as false.
 */
package com.bellenor.cd.api.ipws;

public class IpwsNotifications$IpwsDeregisterTrainParam extends IpwsNotifications$IpwsDeregisterConnOrTrainParam {
	public IpwsNotifications$IpwsDeregisterTrainParam(String sDesc)  {
		super(sDesc);
	}
	
	@Override
	protected String getSubPath() { return "DeregisterTrain"; }
	@Override
	public boolean isDeregisterConnection() { return false; }
}
