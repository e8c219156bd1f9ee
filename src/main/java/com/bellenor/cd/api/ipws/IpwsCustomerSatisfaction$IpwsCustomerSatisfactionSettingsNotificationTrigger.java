/*
 * Holds how often a satisfaction prompt may recur and the daily minute window for it, parsed from
 * JSON or taken from a built-in fallback.
 */
package com.bellenor.cd.api.ipws;

import org.json.JSONObject;

public class IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger {
        /**
         * The fallback is 263520 minutes (183 days) between prompts and a window from 480 to 1200
         * minutes, that is 8:00 to 20:00. The fields are public and mutable, so changing this
         * shared instance changes it for every user.
         */
        public static final IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger DEFAULT = new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger(60 * 24 * 183, 8 * 60, 20 * 60);

        public int iEveryMinutes;
        public int iDayMinutesFrom;
        public int iDayMinutesTo;

        private IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger(int iEveryMinutes, int iDayMinutesFrom, int iDayMinutesTo) {
            this.iEveryMinutes = iEveryMinutes;
            this.iDayMinutesFrom = iDayMinutesFrom;
            this.iDayMinutesTo = iDayMinutesTo;
        }

        /**
         * Absent keys yield 0 through optInt.
         */
        public IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger(JSONObject json) {
            this.iEveryMinutes = json.optInt("iEveryMinutes");
            this.iDayMinutesFrom = json.optInt("iDayMinutesFrom");
            this.iDayMinutesTo = json.optInt("iDayMinutesTo");
        }
    }
