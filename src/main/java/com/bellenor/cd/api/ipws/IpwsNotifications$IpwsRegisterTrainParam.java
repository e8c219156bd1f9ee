/*
 * Registers a one-off single train through the RegisterTrain endpoint using the inherited sDesc
 * body, and reports isRegisterConnection as false.
 */
package com.bellenor.cd.api.ipws;

public class IpwsNotifications$IpwsRegisterTrainParam extends IpwsNotifications$IpwsRegisterConnOrTrainParam {
	public IpwsNotifications$IpwsRegisterTrainParam(String sDesc)  {
		super(sDesc);
	}
	
	@Override
	protected String getSubPath() { return "RegisterTrain"; }
	@Override
	public boolean isRegisterConnection() { return false; }
}
