/*
 * Marker parameter type for these calls; it adds nothing to the web-service parameter.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.ws.WsBase$IWsParam;

public interface CgwsBase$ICgwsParam extends WsBase$IWsParam { }
