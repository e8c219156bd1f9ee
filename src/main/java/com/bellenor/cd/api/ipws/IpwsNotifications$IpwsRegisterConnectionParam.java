/*
 * Registers a one-off connection through the RegisterConnection endpoint using the inherited sDesc
 * body, and reports isRegisterConnection as true.
 */
package com.bellenor.cd.api.ipws;

public class IpwsNotifications$IpwsRegisterConnectionParam extends IpwsNotifications$IpwsRegisterConnOrTrainParam {
	public IpwsNotifications$IpwsRegisterConnectionParam(String sDesc)  {
		super(sDesc);
	}
	
	@Override
	protected String getSubPath() { return "RegisterConnection"; }
	@Override
	public boolean isRegisterConnection() { return true; }
}
