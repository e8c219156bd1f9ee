/*
 * Holds activation data for shared tickets: the presale start date and one day-state interval per
 * ticket. It is parsed from JSON or read from stored data, and save writes both fields in the same
 * order they are read. getDayState converts the presale date to a local day and passes it as day
 * zero to the interval at the given index.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult extends ApiBase$ApiParcelable
{
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult create(ApiDataIO$ApiDataInput input) {
            return new IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult(input);
        }

        @Override
        public IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult[] newArray(int size) {
            return new IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult[size];
        }
    };
	
	public final DateMidnight dtPresaleDate;
    /**
     * A ticket's position in this list is the iTicketInd that getDayState takes.
     */
    public final ImmutableList<IpwsSharedTickets$IpwsSharedTicketActivationInterval> aoTickets;
	
	public IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult(JSONObject json) throws JSONException {
		this.dtPresaleDate = IpwsUtils.convertJSONToDateUtc(JSONUtils.optStringNotNull(json, "dtPresaleDate"));

        ImmutableList.Builder<IpwsSharedTickets$IpwsSharedTicketActivationInterval> b = new ImmutableList.Builder<>();
        JSONArray ja = JSONUtils.optJSONArraytNotNull(json, "aoTickets");
        for(int i = 0; i < ja.length(); i++) {
            b.add(new IpwsSharedTickets$IpwsSharedTicketActivationInterval(ja.getJSONObject(i)));
        }
        this.aoTickets = b.build();
	}

    public IpwsSharedTickets$IpwsGetSharedTicketActivationDataResult(ApiDataIO$ApiDataInput input) {
        this.dtPresaleDate = input.readDateMidnight();
        this.aoTickets = input.readImmutableList(IpwsSharedTickets$IpwsSharedTicketActivationInterval.CREATOR);
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        output.write(dtPresaleDate);
        output.write(aoTickets, flags);
    }

    public int getDayState(int iTicketInd, LocalDate dtSelectedDate) {
        // An index outside the list returns 0, the same value the interval returns for a day
        // outside its range. Callers therefore see 0 for anything unknown.
        if (iTicketInd >= 0 && iTicketInd < aoTickets.size()) {
            // For example, with the presale start on day D and a selected date of D+3, the
            // interval reads its fourth character.
            return aoTickets.get(iTicketInd).getDayState(dtPresaleDate.toLocalDate(), dtSelectedDate);
        }
        else {
            return 0;
        }

    }
}
