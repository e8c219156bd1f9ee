/*
 * Removes a connection subscription through the DeregisterConnection endpoint using the inherited
 * sDesc body, and reports isDeregisterConnection as true.
 */
package com.bellenor.cd.api.ipws;

public class IpwsNotifications$IpwsDeregisterConnectionParam extends IpwsNotifications$IpwsDeregisterConnOrTrainParam {
	public IpwsNotifications$IpwsDeregisterConnectionParam(String sDesc)  {
		super(sDesc);
	}
	
	@Override
	protected String getSubPath() { return "DeregisterConnection"; }
	@Override
	public boolean isDeregisterConnection() { return true; }
}
