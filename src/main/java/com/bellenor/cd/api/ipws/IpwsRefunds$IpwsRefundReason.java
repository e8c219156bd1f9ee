/*
 * Describes one refund reason: an integer type, three display texts and two flags that say whether
 * to show a reason text and an attachment. It is built from JSON or from the binary stream, and
 * save writes all six fields in declaration order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsRefunds$IpwsRefundReason extends ApiBase$ApiParcelable {

	public final int iRefundReasonType;
	public final String sText;
	public final String sNote;
	public final String sModalInfo;
	public final boolean bShowReasonText;
	public final boolean bShowAttachment;

	public IpwsRefunds$IpwsRefundReason(JSONObject oJ) {
		this.iRefundReasonType = oJ.optInt("iRefundReasonType");
		this.sText = JSONUtils.optStringNotNull(oJ, "sText");
		this.sNote = JSONUtils.optStringNotNull(oJ, "sNote");
		this.sModalInfo = JSONUtils.optStringNotNull(oJ, "sModalInfo");
		// optBoolean gives false for an absent key, so both flags default to false.
		this.bShowReasonText = oJ.optBoolean("bShowReasonText");
		this.bShowAttachment = oJ.optBoolean("bShowAttachment");
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		dataOutput.write(iRefundReasonType);
		dataOutput.write(sText);
		dataOutput.write(sNote);
		dataOutput.write(sModalInfo);
		dataOutput.write(bShowReasonText);
		dataOutput.write(bShowAttachment);
	}

	public static final ApiBase$ApiCreator<IpwsRefunds$IpwsRefundReason> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsRefundReason>() {
		@Override
		public IpwsRefunds$IpwsRefundReason create(ApiDataIO$ApiDataInput dataInput) {
			return new IpwsRefunds$IpwsRefundReason(dataInput);
		}
		@Override
		public IpwsRefunds$IpwsRefundReason[] newArray(int size) {
			return new IpwsRefunds$IpwsRefundReason[size];
		}
	};
	
	public IpwsRefunds$IpwsRefundReason(ApiDataIO$ApiDataInput dataInput) {
		this.iRefundReasonType = dataInput.readInt();
		this.sText = dataInput.readString();
		// Data written at app version code 117 or lower has no sNote or sModalInfo. Those fields
		// become empty strings, and the stream position stays on the booleans. For example, data
		// from version 117 reads an int, a string, then the two booleans, while data from version
		// 118 reads two more strings before the booleans.
		if (dataInput.getDataAppVersionCode() <= 117) {
			this.sNote = "";
			this.sModalInfo = "";
		}
		else {
			this.sNote = dataInput.readString();
			this.sModalInfo = dataInput.readString();
		}
		this.bShowReasonText = dataInput.readBoolean();
		this.bShowAttachment = dataInput.readBoolean();
	}
}
