/*
 * Holds the state of luggage on one ticket: the count, the chosen direction, the price, an error
 * text, an upper limit and the directions on offer. It is parsed from server JSON or restored from
 * the API data stream. The IIpwsLuggDog getters expose it under generic names, so code written
 * against that interface can handle luggage without knowing the concrete type. Changes go through
 * cloneWithDir and cloneWithNum, each of which copies every other field unchanged.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Luggage entry for the buy process, the luggage twin of IpwsDogs (GetLuggage,
     * GetLuggagePrice, SetTckLuggage).
     */
    public class IpwsBuyProcess$IpwsLuggage extends ApiBase$ApiParcelable implements IpwsBuyProcess$IIpwsLuggDog {
        public final int iNumLuggage;
        public final int iDirection;
        public final int iPriceHal;
        public final String sErrMessage;
        public final int iMaxLuggage;
        public final ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoDirections;


        public IpwsBuyProcess$IpwsLuggage(int iNumLuggage, int iDirection, int iPriceHal, String sErrMessage, int iMaxLuggage, ImmutableList<IpwsBuyProcess$IpwsKeyAndText> aoDirections) {
        	this.iNumLuggage = iNumLuggage;
        	this.iDirection = iDirection;
        	this.iPriceHal = iPriceHal;
        	this.sErrMessage = sErrMessage;
        	this.iMaxLuggage = iMaxLuggage;
        	this.aoDirections = aoDirections;
        }

        public IpwsBuyProcess$IpwsLuggage(JSONObject oJson) throws JSONException {
            this.iNumLuggage = oJson.optInt("iNumLuggage");
            this.iDirection = oJson.optInt("iDirection");
            // optInt gives 0 for any missing number here, so an absent price reads the same as a
            // price of zero.
            this.iPriceHal = oJson.optInt("iPriceHal");
            this.sErrMessage = JSONUtils.optStringNotNull(oJson, "sErrMessage");
            this.iMaxLuggage = oJson.optInt("iMaxLuggage");
            ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText> aoDirections = new ImmutableList.Builder<IpwsBuyProcess$IpwsKeyAndText>();
            // The loop below calls length() on this array without a null check. It relies on
            // optJSONArraytNotNull returning an array even when the key is absent.
            JSONArray aoDirectionsJson = JSONUtils.optJSONArraytNotNull(oJson, "aoDirections");
            // getJSONObject throws JSONException when an element is not an object. That is why
            // this constructor declares the exception, while the other JSON constructors in these
            // files that use only opt calls do not.
            for (int i = 0; i < aoDirectionsJson.length(); i++) aoDirections.add(new IpwsBuyProcess$IpwsKeyAndText(aoDirectionsJson.getJSONObject(i)));
            this.aoDirections = aoDirections.build();
        }


        public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsLuggage> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsLuggage>() {
        	public IpwsBuyProcess$IpwsLuggage create(ApiDataIO$ApiDataInput in) {
        		return new IpwsBuyProcess$IpwsLuggage(in);
        	}
        	public IpwsBuyProcess$IpwsLuggage[] newArray(int size) {
        		return new IpwsBuyProcess$IpwsLuggage[size];
        	}
        };
        /**
         * The write order must match the read constructor below field for field. aoDirections goes
         * last and takes the flags, because the list writer passes them on to each item's save.
         */
        @Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
        	out.write(iNumLuggage);
        	out.write(iDirection);
        	out.write(iPriceHal);
        	out.write(sErrMessage);
        	out.write(iMaxLuggage);
        	out.write(aoDirections, flags);
        }
        /**
         * Reads in the same order that save writes. The list is rebuilt through the CREATOR of
         * IpwsKeyAndText.
         */
        public IpwsBuyProcess$IpwsLuggage(ApiDataIO$ApiDataInput in) {
        	iNumLuggage = in.readInt();
        	iDirection = in.readInt();
        	iPriceHal = in.readInt();
        	sErrMessage = in.readString();
        	iMaxLuggage = in.readInt();
        	aoDirections = in.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
        }

		@Override public int getIDirection() {
			return iDirection;
		}
		@Override public int getIPriceHal() {
			return iPriceHal;
		}
		@Override public String getSErrMessage() {
			return sErrMessage;
		}
		/**
		 * Gives iMaxLuggage under the interface's generic name for the upper limit of the count.
		 */
		@Override public int getIMaxCount() {
			return iMaxLuggage;
		}
		@Override public ImmutableList<IpwsBuyProcess$IpwsKeyAndText> getAoDirections() {
			return aoDirections;
		}
		@Override public int getINum() {
			return iNumLuggage;
		}
		@Override
		public IpwsBuyProcess$IpwsLuggage cloneWithDir(int direction) {
			// Copies every field but the direction. iPriceHal and sErrMessage are carried over as
			// they were, not recomputed.
			return new IpwsBuyProcess$IpwsLuggage(iNumLuggage, direction, iPriceHal, sErrMessage, iMaxLuggage, aoDirections);
		}
		@Override
		public IpwsBuyProcess$IpwsLuggage cloneWithNum(int num) {
			// num is stored as given and is not checked against iMaxLuggage.
			return new IpwsBuyProcess$IpwsLuggage(num, iDirection, iPriceHal, sErrMessage, iMaxLuggage, aoDirections);
		}
    }
