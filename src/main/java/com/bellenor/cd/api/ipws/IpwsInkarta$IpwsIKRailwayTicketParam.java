/*
 * Carries the inputs for pricing or buying a railway ticket: application identifier, tariff,
 * endpoints, via index, start date, class, pupil-card and iZTPType settings, and an optional
 * passenger. The caller builds it, it is kept in the binary stream, and createJSON() turns it into
 * request JSON that the price and buy requests put into their bodies. equals() and hashCode()
 * cover the same ten fields, so equal instances always hash alike.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKRailwayTicketParam extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKRailwayTicketParam> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKRailwayTicketParam>() {
			public IpwsInkarta$IpwsIKRailwayTicketParam create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKRailwayTicketParam(oIn);
			}
			public IpwsInkarta$IpwsIKRailwayTicketParam[] newArray(int size) {
				return new IpwsInkarta$IpwsIKRailwayTicketParam[size];
			}
        };

		public final String sAppIdent;
        public final String sTariff;
        public final String sFrom;
        public final String sTo;
        public final int iViaIndex;
        public final DateMidnight dtValidFrom;
        public final int iClass;
        public final boolean bHasPupilCard;
        public final int iZTPType;
        /**
         * May be null: it is written with writeOpt, read with readOptObject and left out of the
         * JSON when absent.
         */
        public final IpwsBuyProcess$IpwsPriceRequestPassenger oPassenger;

        public IpwsInkarta$IpwsIKRailwayTicketParam(String sAppIdent, String sTariff, String sFrom, String sTo, int iViaIndex, DateMidnight dtValidFrom, int iClass, boolean bHasPupilCard, int iZTPType, IpwsBuyProcess$IpwsPriceRequestPassenger oPassenger) {
            this.sAppIdent = sAppIdent;
            this.sTariff = sTariff;
            this.sFrom = sFrom;
            this.sTo = sTo;
            this.iViaIndex = iViaIndex;
            this.dtValidFrom = dtValidFrom;
            this.iClass = iClass;
            this.bHasPupilCard = bHasPupilCard;
            this.iZTPType = iZTPType;
            this.oPassenger = oPassenger;
        }
        public IpwsInkarta$IpwsIKRailwayTicketParam(ApiDataIO$ApiDataInput oIn) {
            sAppIdent = oIn.readString();
            sTariff = oIn.readString();
            sFrom = oIn.readString();
            sTo = oIn.readString();
            iViaIndex = oIn.readInt();
            dtValidFrom = oIn.readDateMidnight();
            iClass = oIn.readInt();
            bHasPupilCard = oIn.readBoolean();
            iZTPType = oIn.readInt();
            // When getDataAppVersionCode() is 191 or lower, the stream holds no passenger and the
            // field is null. Otherwise an optional object is read, which may itself be null. This
            // must remain the last read, to match the last write in save().
            oPassenger = oIn.getDataAppVersionCode() <= 191 ? null : oIn.readOptObject(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(sAppIdent);
            oOut.write(sTariff);
            oOut.write(sFrom);
            oOut.write(sTo);
            oOut.write(iViaIndex);
            oOut.write(dtValidFrom);
            oOut.write(iClass);
            oOut.write(bHasPupilCard);
            oOut.write(iZTPType);
            oOut.writeOpt(oPassenger, iFlags);
        }

        /**
         * Builds a fresh JSONObject on each call. IpwsUtils.convertDateToJSON converts dtValidFrom
         * to its JSON string form, and org.json drops any string field set to null instead of
         * sending it.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject oJson = new JSONObject();
            oJson.put("sAppIdent", sAppIdent);
            oJson.put("sTariff", sTariff);
            oJson.put("sFrom", sFrom);
            oJson.put("sTo", sTo);
            oJson.put("iViaIndex", iViaIndex);
            oJson.put("dtValidFrom", IpwsUtils.convertDateToJSON(dtValidFrom));
            oJson.put("iClass", iClass);
            oJson.put("bHasPupilCard", bHasPupilCard);
            oJson.put("iZTPType", iZTPType);
            if (this.oPassenger != null) {
                oJson.put("oPassenger", this.oPassenger.createJSON());
            }
            return oJson;
        }

        @Override
        public int hashCode() {
            // Seed-and-multiply hash: starting from 17, the running value is multiplied by 29
            // before each field's hash is added, so the result depends on field order, and int
            // overflow simply wraps. bHasPupilCard adds 1 or 0 and the int fields add their own
            // value. Two params that differ only in iClass, 1 against 2, therefore differ by 29
            // cubed, 24389, because three fields follow iClass.
            int result = 17;
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sAppIdent);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sTariff);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sFrom);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sTo);
            result = 29 * result + iViaIndex;
            result = 29 * result + EqualsUtils.hashCodeCheckNull(dtValidFrom);
            result = 29 * result + iClass;
            result = 29 * result + (bHasPupilCard ? 1 : 0);
            result = 29 * result + iZTPType;
            result = 29 * result + EqualsUtils.hashCodeCheckNull(oPassenger);
            return result;
        }

        @Override
        public boolean equals(Object oOther) {
            // Object fields are compared with EqualsUtils null-aware checks and primitives with
            // ==, over exactly the fields hashCode() uses, which keeps the two methods consistent.
            // A subclass instance also passes the instanceof test.
            if (this == oOther) return true;
            if (!(oOther instanceof IpwsInkarta$IpwsIKRailwayTicketParam)) return false;

            IpwsInkarta$IpwsIKRailwayTicketParam oParam = (IpwsInkarta$IpwsIKRailwayTicketParam)oOther;

            if (!EqualsUtils.equalsCheckNull(sAppIdent, oParam.sAppIdent)) return false;
            if (!EqualsUtils.equalsCheckNull(sTariff, oParam.sTariff)) return false;
            if (!EqualsUtils.equalsCheckNull(sFrom, oParam.sFrom)) return false;
            if (!EqualsUtils.equalsCheckNull(sTo, oParam.sTo)) return false;
            if (iViaIndex != oParam.iViaIndex) return false;
            if (!EqualsUtils.equalsCheckNull(dtValidFrom, oParam.dtValidFrom)) return false;
            if (iClass != oParam.iClass) return false;
            if (bHasPupilCard != oParam.bHasPupilCard) return false;
            if (iZTPType != oParam.iZTPType) return false;
            if (!EqualsUtils.equalsCheckNull(oPassenger, oParam.oPassenger)) return false;

            return true;
        }
    }
