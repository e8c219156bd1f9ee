/*
 * Holds one ticket's activation states as a string with one character per day, counted from the
 * presale start, together with its transaction code and type. It is read from JSON or from stored
 * data, and save writes fields in the same order they are read. getDayState turns a selected date
 * into a day offset and returns the digit found at that offset.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.json.JSONObject;

public class IpwsSharedTickets$IpwsSharedTicketActivationInterval extends ApiBase$ApiParcelable
{
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsSharedTickets$IpwsSharedTicketActivationInterval create(ApiDataIO$ApiDataInput input) {
            return new IpwsSharedTickets$IpwsSharedTicketActivationInterval(input);
        }

        @Override
        public IpwsSharedTickets$IpwsSharedTicketActivationInterval[] newArray(int size) {
            return new IpwsSharedTickets$IpwsSharedTicketActivationInterval[size];
        }
    };
	
	public final String sTransCode;
	public final String sDayStates;
	public final int iType;
		
	public IpwsSharedTickets$IpwsSharedTicketActivationInterval(JSONObject json) {
		this.sTransCode = JSONUtils.optStringNotNull(json, "sTransCode");
		this.sDayStates = JSONUtils.optStringNotNull(json, "sDayStates");
		this.iType = json.optInt("iType");
	}

    public IpwsSharedTickets$IpwsSharedTicketActivationInterval(ApiDataIO$ApiDataInput input) {
        this.sTransCode = input.readString();
        this.sDayStates = input.readString();
        // iType is missing from data of version 266 or lower and defaults to 0. It is read last,
        // matching its place in save.
        this.iType = input.getDataAppVersionCode() <= 266 ? 0 : input.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        output.write(sTransCode);
        output.write(sDayStates);
        output.write(iType);
    }

    public int getDayState(LocalDate dtPresalePeriodFrom, LocalDate dtSelectedDay) {
        // one digit per day, counted from the start of the presale period
        final int iDayRel = Days.daysBetween(dtPresalePeriodFrom, dtSelectedDay).getDays();
        // Days before the presale start, or past the end of the string, give 0. For example, with
        // sDayStates "0120", day D+2 yields offset 2 and returns 2, while D+5 yields offset 5,
        // which is at least the length 4, and returns 0. A character that is not a digit makes
        // parseInt throw NumberFormatException.
        if (iDayRel < 0 || iDayRel >= sDayStates.length()) {
            return 0;
        }
        return Integer.parseInt(sDayStates.substring(iDayRel, iDayRel + 1));
    }
}
