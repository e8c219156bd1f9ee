/*
 * Carries a flag word and a duplicate-card validity timestamp that come with a product setup. It
 * can be read from JSON or from the binary stream, and save() writes the two fields back in the
 * same order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKNewCardData extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKNewCardData> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKNewCardData>() {
			public IpwsInkarta$IpwsIKNewCardData create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKNewCardData(oIn);
			}
			public IpwsInkarta$IpwsIKNewCardData[] newArray(int size) {
				return new IpwsInkarta$IpwsIKNewCardData[size];
			}
        };

		public final int iFlags;
        public final DateTime dtDuplicateValidTo;

        public IpwsInkarta$IpwsIKNewCardData(JSONObject o)  {
            // optInt yields 0 when "iFlags" is missing or not numeric.
            iFlags = o.optInt("iFlags");
            dtDuplicateValidTo = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtDuplicateValidTo"));
        }
        public IpwsInkarta$IpwsIKNewCardData(ApiDataIO$ApiDataInput oIn) {
            iFlags = oIn.readInt();
            dtDuplicateValidTo = oIn.readDateTime();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            // this.iFlags is needed because the parameter of save() shadows the field; the bare
            // name would store the serialisation flags instead.
            oOut.write(this.iFlags);
            oOut.write(dtDuplicateValidTo);
        }
    }
