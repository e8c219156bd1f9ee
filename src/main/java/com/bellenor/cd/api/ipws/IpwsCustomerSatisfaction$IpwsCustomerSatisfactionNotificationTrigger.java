/*
 * Describes when and how a satisfaction prompt should appear: an id, two timestamps, a daily
 * window in minutes and the text to show. It is built either from a JSON object or from the
 * library stream. save writes the same six fields in the order the stream constructor reads them,
 * so the two must change together.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger extends ApiBase$ApiParcelable {
        public final static ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger create(ApiDataIO$ApiDataInput source) {
                return new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger(source);
            }

            @Override
            public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger[] newArray(int size) {
                return new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger[size];
            }
        };

        public final String sId;
        public final DateTime dtShow;
        public final DateTime dtShowMax;
        /**
         * The two minute fields are minutes into the day that bound the daily window, for example
         * 480 for 8:00.
         */
        public final int iDayMinutesFrom;
        public final int iDayMinutesTo;
        public final String sNotificationText;

        /**
         * Missing string keys become non-null through optStringNotNull before date conversion, so
         * an absent date takes whatever IpwsUtils.convertJSONToDateTime returns for that value.
         * Missing minute keys default to 0 through optInt.
         */
        public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger(JSONObject json) {
            this.sId = JSONUtils.optStringNotNull(json, "sId");
            this.dtShow = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(json, "dtShow"));
            this.dtShowMax = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(json, "dtShowMax"));
            this.iDayMinutesFrom = json.optInt("iDayMinutesFrom");
            this.iDayMinutesTo = json.optInt("iDayMinutesTo");
            this.sNotificationText = JSONUtils.optStringNotNull(json, "sNotificationText");
        }

        /**
         * Reads string, two dates, two ints and a string in the exact order save writes them; any
         * change must be mirrored in save.
         */
        public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionNotificationTrigger(ApiDataIO$ApiDataInput source) {
            this.sId = source.readString();
            this.dtShow = source.readDateTime();
            this.dtShowMax = source.readDateTime();
            this.iDayMinutesFrom = source.readInt();
            this.iDayMinutesTo = source.readInt();
            this.sNotificationText = source.readString();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput target, int flags) {
            target.write(this.sId);
            target.write(this.dtShow);
            target.write(this.dtShowMax);
            target.write(this.iDayMinutesFrom);
            target.write(this.iDayMinutesTo);
            target.write(this.sNotificationText);
        }
    }
