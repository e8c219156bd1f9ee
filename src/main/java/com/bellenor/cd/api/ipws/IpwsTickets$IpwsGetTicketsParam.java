/*
 * Request for the GetTickets sub-path; it sends only the synchronize parameters the base class
 * adds and parses the reply into a tickets history.
 */
package com.bellenor.cd.api.ipws;

public class IpwsTickets$IpwsGetTicketsParam extends IpwsTickets$IpwsGetTicketsParamBase {
    public IpwsTickets$IpwsGetTicketsParam(IpwsTickets$IpwsSynchronizeTicketsParam oSynchronizeParam) {
        super(oSynchronizeParam);
    }

    @Override
    public String getSubPath() {
        return "GetTickets";
    }
}
