/*
 * Selectable IPWS server targets; isProductionServer groups two of them.
 */
package com.bellenor.cd.api.ipws;

public enum IpwsCommon$IpwsServerType {
	DEVEL_V16,
	DEVEL_AZAK2,
	PUBLIC,
	CUSTOM,
	DEVEL_V32,
	DEVEL_V32_2,
	DEVEL_AZAK3,
	DEVEL_141,
	PUBLIC_V32
}
