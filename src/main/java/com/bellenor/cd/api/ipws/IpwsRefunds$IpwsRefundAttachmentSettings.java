/*
 * Carries attachment limits: a maximum file size, a maximum file count and a list of allowed type
 * strings. It is read from a JSON object or from a binary stream and written back by save. Both
 * the JSON path and the stream path fill every field, and the type list is immutable once it is
 * built.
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

public class IpwsRefunds$IpwsRefundAttachmentSettings extends ApiBase$ApiParcelable {

	public final long iMaxFileSize;
	public final int iMaxFiles;
	public final ImmutableList<String> asAttachnmentTypes;

	public IpwsRefunds$IpwsRefundAttachmentSettings(JSONObject oJ) throws JSONException {
		// optLong and optInt give 0 when a key is absent or is not a number, so both limits
		// default to 0.
		this.iMaxFileSize = oJ.optLong("iMaxFileSize");
		this.iMaxFiles = oJ.optInt("iMaxFiles");

		final ImmutableList.Builder<String> b = new ImmutableList.Builder<String>();
		final JSONArray asJ = JSONUtils.optJSONArraytNotNull(oJ, "asAttachnmentTypes");
		for (int i = 0; i < asJ.length(); i++) {
			b.add(asJ.getString(i));
		}
		this.asAttachnmentTypes = b.build();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		dataOutput.write(iMaxFileSize);
		dataOutput.write(iMaxFiles);
		dataOutput.writeStrings(asAttachnmentTypes);
	}

	public static final ApiBase$ApiCreator<IpwsRefunds$IpwsRefundAttachmentSettings> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsRefundAttachmentSettings>() {
		@Override
		public IpwsRefunds$IpwsRefundAttachmentSettings create(ApiDataIO$ApiDataInput dataInput) {
			return new IpwsRefunds$IpwsRefundAttachmentSettings(dataInput);
		}
		@Override
		public IpwsRefunds$IpwsRefundAttachmentSettings[] newArray(int size) {
			return new IpwsRefunds$IpwsRefundAttachmentSettings[size];
		}
	};
	
	public IpwsRefunds$IpwsRefundAttachmentSettings(ApiDataIO$ApiDataInput dataInput) {
		// Reads a long, then an int, then the string list, in the order save writes them. Changing
		// the type of iMaxFileSize on only one side would misalign every later field.
		this.iMaxFileSize = dataInput.readLong();
		this.iMaxFiles = dataInput.readInt();
		this.asAttachnmentTypes = dataInput.readStrings();
	}
}
