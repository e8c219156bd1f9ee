/*
 * Describes one refund payment choice as an integer type plus two display strings. It is built
 * from JSON and carried through the binary stream by save and by the constructor that CREATOR
 * calls. The two streaming methods must keep the same field order: the int, then sText, then
 * sInfo.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsRefunds$IpwsRefundPayment extends ApiBase$ApiParcelable {

	public final int iRefundPaymentType;
	public final String sText;
	public final String sInfo;

	public IpwsRefunds$IpwsRefundPayment(JSONObject oJ) {
		// optInt yields 0 when iRefundPaymentType is absent, so 0 is also the fallback type.
		this.iRefundPaymentType = oJ.optInt("iRefundPaymentType");
		this.sText = JSONUtils.optStringNotNull(oJ, "sText");
		this.sInfo = JSONUtils.optStringNotNull(oJ, "sInfo");
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		dataOutput.write(iRefundPaymentType);
		dataOutput.write(sText);
		dataOutput.write(sInfo);
	}

	public static final ApiBase$ApiCreator<IpwsRefunds$IpwsRefundPayment> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsRefundPayment>() {
		@Override
		public IpwsRefunds$IpwsRefundPayment create(ApiDataIO$ApiDataInput dataInput) {
			return new IpwsRefunds$IpwsRefundPayment(dataInput);
		}
		@Override
		public IpwsRefunds$IpwsRefundPayment[] newArray(int size) {
			return new IpwsRefunds$IpwsRefundPayment[size];
		}
	};
	
	public IpwsRefunds$IpwsRefundPayment(ApiDataIO$ApiDataInput dataInput) {
		this.iRefundPaymentType = dataInput.readInt();
		this.sText = dataInput.readString();
		this.sInfo = dataInput.readString();
	}
}
