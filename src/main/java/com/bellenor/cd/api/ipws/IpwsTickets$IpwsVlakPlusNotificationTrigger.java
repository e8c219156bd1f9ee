/*
 * Holds a notification text with two date-times, dtShow and dtShowMax, built directly, from JSON,
 * or from the binary stream. The direct constructor stores its arguments as given, without checks
 * such as dtShow coming before dtShowMax. The stream constructor and save keep the order dtShow,
 * dtShowMax, text.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class IpwsTickets$IpwsVlakPlusNotificationTrigger extends ApiBase$ApiParcelable {
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        @Override
        public IpwsTickets$IpwsVlakPlusNotificationTrigger create(ApiDataIO$ApiDataInput in) {
            return new IpwsTickets$IpwsVlakPlusNotificationTrigger(in);
        }

        @Override
        public IpwsTickets$IpwsVlakPlusNotificationTrigger[] newArray(int size) {
            return new IpwsTickets$IpwsVlakPlusNotificationTrigger[size];
        }
    };
    public final DateTime dtShow;
    public final DateTime dtShowMax;
    public final String sNotificationText;

    public IpwsTickets$IpwsVlakPlusNotificationTrigger(DateTime dtShow, DateTime dtShowMax, String sNotificationText) {
        this.dtShow = dtShow;
        this.dtShowMax = dtShowMax;
        this.sNotificationText = sNotificationText;
    }

    public IpwsTickets$IpwsVlakPlusNotificationTrigger(JSONObject o) {
        // Both times go through the one-argument converter, applied to the strings
        // optStringNotNull supplies even when the keys are missing.
        this.dtShow = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtShow"));
        this.dtShowMax = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtShowMax"));
        this.sNotificationText = JSONUtils.optStringNotNull(o, "sNotificationText");
    }

    public IpwsTickets$IpwsVlakPlusNotificationTrigger(ApiDataIO$ApiDataInput in) {
        this.dtShow = in.readDateTime();
        this.dtShowMax = in.readDateTime();
        this.sNotificationText = in.readString();
    }

    /**
     * Writes the fields in the order the stream constructor reads them; changing one side alone
     * would load the times and text into the wrong fields.
     */
    @Override
    public void save(ApiDataIO$ApiDataOutput output, int dest) {
        output.write(this.dtShow);
        output.write(this.dtShowMax);
        output.write(this.sNotificationText);
    }
}
