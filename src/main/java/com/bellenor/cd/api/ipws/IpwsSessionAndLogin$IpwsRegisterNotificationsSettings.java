/*
 * Carries five integer notification settings along two paths. createJSON emits them for the
 * CreateSession request, and save together with the reading constructor stores and restores them
 * as binary data. Both paths use the same fixed field order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsRegisterNotificationsSettings extends ApiBase$ApiParcelable {
        /**
         * Sent exactly as given; this class neither interprets its bits nor checks any of the five
         * values.
         */
        public final int iNotificationMask;
        public final int iInitialAdvance;
        public final int iDelayLimit;
        public final int iChangeAdvance;
        public final int iGetOffAdvance;


        public IpwsSessionAndLogin$IpwsRegisterNotificationsSettings(int iNotificationMask, int iInitialAdvance, int iDelayLimit, int iChangeAdvance, int iGetOffAdvance) {
            this.iNotificationMask = iNotificationMask;
            this.iInitialAdvance = iInitialAdvance;
            this.iDelayLimit = iDelayLimit;
            this.iChangeAdvance = iChangeAdvance;
            this.iGetOffAdvance = iGetOffAdvance;
        }

        /**
         * Reads the five ints in the order save writes them. There is no version gating here,
         * unlike the sibling classes, so adding a field would change the layout that every stored
         * record is read with.
         */
        public IpwsSessionAndLogin$IpwsRegisterNotificationsSettings(ApiDataIO$ApiDataInput in) {
            iNotificationMask = in.readInt();
            iInitialAdvance = in.readInt();
            iDelayLimit = in.readInt();
            iChangeAdvance = in.readInt();
            iGetOffAdvance = in.readInt();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            out.write(iNotificationMask);
            out.write(iInitialAdvance);
            out.write(iDelayLimit);
            out.write(iChangeAdvance);
            out.write(iGetOffAdvance);
        }


        /**
         * Rebuilds stored settings through the reading constructor and sizes typed arrays for bulk
         * reads.
         */
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            public IpwsSessionAndLogin$IpwsRegisterNotificationsSettings create(ApiDataIO$ApiDataInput in) { return new IpwsSessionAndLogin$IpwsRegisterNotificationsSettings(in); }
            public IpwsSessionAndLogin$IpwsRegisterNotificationsSettings[] newArray(int size) { return new IpwsSessionAndLogin$IpwsRegisterNotificationsSettings[size]; }
        };


        /**
         * Returns a fresh object on every call, so each request gets its own JSON rather than
         * sharing one instance.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("iNotificationMask", iNotificationMask);
            json.put("iInitialAdvance", iInitialAdvance);
            json.put("iDelayLimit", iDelayLimit);
            json.put("iChangeAdvance", iChangeAdvance);
            json.put("iGetOffAdvance", iGetOffAdvance);
            return json;
        }
    }
