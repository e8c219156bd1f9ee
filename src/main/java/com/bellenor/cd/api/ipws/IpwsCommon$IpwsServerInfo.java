/*
 * Pairs an IPWS server type with its base URL. The type decides which HTTP client IpwsParam
 * builds.
 */
package com.bellenor.cd.api.ipws;

public class IpwsCommon$IpwsServerInfo {
	public final IpwsCommon$IpwsServerType type;
	public final String url;
	

	public IpwsCommon$IpwsServerInfo(IpwsCommon$IpwsServerType type, String url) {
		this.type = type;
		this.url = url;
	}
	
	/**
	 * Only PUBLIC and PUBLIC_V32 count as production.
	 */
	public static boolean isProductionServer(final IpwsCommon$IpwsServerType type) {
		return type == IpwsCommon$IpwsServerType.PUBLIC || type == IpwsCommon$IpwsServerType.PUBLIC_V32;
	}
}
