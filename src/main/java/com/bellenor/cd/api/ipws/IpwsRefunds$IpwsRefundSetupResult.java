/*
 * Holds the refund setups from a response together with the attachment settings. The JSON
 * constructor turns each array entry into a concrete setup through tryCreateFromJson. save writes
 * the list with names, and the stream constructor reads it back without a CREATOR, since the list
 * holds different subclasses of the abstract setup.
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

public class IpwsRefunds$IpwsRefundSetupResult extends ApiBase$ApiParcelable {

	public final ImmutableList<IpwsRefunds$IpwsRefundSetup> aoRefundSetup;
	public final IpwsRefunds$IpwsRefundAttachmentSettings oRefundAttachmentSettings;

	public IpwsRefunds$IpwsRefundSetupResult(JSONObject oJ) throws JSONException {
		final ImmutableList.Builder<IpwsRefunds$IpwsRefundSetup> b = new ImmutableList.Builder<IpwsRefunds$IpwsRefundSetup>();
		final JSONArray asJ = JSONUtils.optJSONArraytNotNull(oJ, "aoRefundSetup");
		for (int i = 0; i < asJ.length(); i++) {
			final IpwsRefunds$IpwsRefundSetup rs = IpwsRefunds$IpwsRefundSetup.tryCreateFromJson(asJ.getJSONObject(i));
			// Entries whose iRefundType has no matching subclass come back null and are dropped,
			// so the list can be shorter than the JSON array. For example, an array of types 0, 9,
			// 2 yields two setups.
			if (rs != null) {
				b.add(rs);
			}
		}
		this.aoRefundSetup = b.build();
		
		this.oRefundAttachmentSettings = new IpwsRefunds$IpwsRefundAttachmentSettings(JSONUtils.optJSONObjectNotNull(oJ, "oRefundAttachmentSettings"));
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		dataOutput.writeWithNames(aoRefundSetup, depth);
		dataOutput.write(oRefundAttachmentSettings, depth);
	}

	public static final ApiBase$ApiCreator<IpwsRefunds$IpwsRefundSetupResult> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsRefundSetupResult>() {
		@Override
		public IpwsRefunds$IpwsRefundSetupResult create(ApiDataIO$ApiDataInput dataInput) {
			return new IpwsRefunds$IpwsRefundSetupResult(dataInput);
		}
		@Override
		public IpwsRefunds$IpwsRefundSetupResult[] newArray(int size) {
			return new IpwsRefunds$IpwsRefundSetupResult[size];
		}
	};
	
	public IpwsRefunds$IpwsRefundSetupResult(ApiDataIO$ApiDataInput dataInput) {
		// Reading must match save: first the named list, then the settings object through its
		// CREATOR.
		this.aoRefundSetup = dataInput.readImmutableListWithNames();
		this.oRefundAttachmentSettings = dataInput.readObject(IpwsRefunds$IpwsRefundAttachmentSettings.CREATOR);
	}
}
