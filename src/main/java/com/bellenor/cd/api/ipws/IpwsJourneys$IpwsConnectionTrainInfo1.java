/*
 * Train leg used inside listed connections, carrying only the base fields plus two station code
 * strings. It can be built from server JSON or from the binary stream and written back with save.
 * The base fields always come first, and the two code strings follow in the fixed order shown.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsConnectionTrainInfo1 extends IpwsJourneys$IpwsConnectionTrainInfoBase {
		public final BaseClasses$FixedCodeString sStationFixedCodes1, sStationFixedCodes2;

		public IpwsJourneys$IpwsConnectionTrainInfo1(JSONObject jObj) throws JSONException {
			super(jObj);
			// Only the main string is taken from JSON; the extension argument is null, so no
			// extension key is consulted for station codes.
			this.sStationFixedCodes1 = new BaseClasses$FixedCodeString(JSONUtils.optStringNotNull(jObj, "sStationFixedCodes1"), null);
			this.sStationFixedCodes2 = new BaseClasses$FixedCodeString(JSONUtils.optStringNotNull(jObj, "sStationFixedCodes2"), null);
		}
		
		/**
		 * Unlike the detailed train, there is no version check here: both code objects are always
		 * read straight after the base part.
		 */
		public IpwsJourneys$IpwsConnectionTrainInfo1(ApiDataIO$ApiDataInput in) {
			super(in);
			this.sStationFixedCodes1 = (BaseClasses$FixedCodeString) in.readObject(BaseClasses$FixedCodeString.CREATOR);
			this.sStationFixedCodes2 = (BaseClasses$FixedCodeString) in.readObject(BaseClasses$FixedCodeString.CREATOR);
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			super.save(out, flags);
			out.write(sStationFixedCodes1, flags);
			out.write(sStationFixedCodes2, flags);
		}

		@Override public BaseClasses$FixedCodeString getSStationFixedCodes1() { return sStationFixedCodes1; }
		@Override public BaseClasses$FixedCodeString getSStationFixedCodes2() { return sStationFixedCodes2; }
		
		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public IpwsJourneys$IpwsConnectionTrainInfo1 create(ApiDataIO$ApiDataInput in) {
				return new IpwsJourneys$IpwsConnectionTrainInfo1(in);
			}
			
			@Override
			public IpwsJourneys$IpwsConnectionTrainInfo1[] newArray(int length) {
				return new IpwsJourneys$IpwsConnectionTrainInfo1[length];
			}
		};
	}
