/*
 * Holds the outcome of a card pairing request: an IpwsSessionAndLogin$IpwsUserAccountIKList and
 * iPairedCardIndex. Both pairing requests build it from the JSON "d" member, and it can also be
 * read from the stream. save() writes the list and then the int, in the order the stream
 * constructor reads them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsPairIKResult extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsPairIKResult> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsPairIKResult>() {
			public IpwsInkarta$IpwsPairIKResult create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsPairIKResult(oIn);
			}
			public IpwsInkarta$IpwsPairIKResult[] newArray(int size) {
				return new IpwsInkarta$IpwsPairIKResult[size];
			}
        };

		public final IpwsSessionAndLogin$IpwsUserAccountIKList oIKList;
        public final int iPairedCardIndex;

        public IpwsInkarta$IpwsPairIKResult(JSONObject o) throws JSONException {
            oIKList = new IpwsSessionAndLogin$IpwsUserAccountIKList(JSONUtils.optJSONObjectNotNull(o, "oIKList"));
            // optInt gives 0 when the member is missing, which cannot be told apart from a real 0.
            iPairedCardIndex = o.optInt("iPairedCardIndex");
        }
        public IpwsInkarta$IpwsPairIKResult(ApiDataIO$ApiDataInput oIn) {
            oIKList = oIn.readObject(IpwsSessionAndLogin$IpwsUserAccountIKList.CREATOR);
            iPairedCardIndex = oIn.readInt();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(oIKList, iFlags);
            oOut.write(iPairedCardIndex);
        }
    }
