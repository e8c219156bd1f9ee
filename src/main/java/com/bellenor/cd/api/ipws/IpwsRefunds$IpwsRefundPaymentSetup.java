/*
 * Groups the payment choices for one refund case with three info texts. The JSON constructor
 * builds each nested IpwsRefundPayment from its array entry. save and the stream constructor carry
 * the list first and the three strings after it, and the reader uses IpwsRefundPayment.CREATOR to
 * rebuild each element. The list is immutable after construction.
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

public class IpwsRefunds$IpwsRefundPaymentSetup extends ApiBase$ApiParcelable {

	public final ImmutableList<IpwsRefunds$IpwsRefundPayment> aoRefundPayment;
	public final String sInfo;
	public final String sInfoNoRefund;
	public final String sLPInfo;

	public IpwsRefunds$IpwsRefundPaymentSetup(JSONObject oJ) throws JSONException {
		final ImmutableList.Builder<IpwsRefunds$IpwsRefundPayment> b = new ImmutableList.Builder<IpwsRefunds$IpwsRefundPayment>();
		final JSONArray aoRefundPaymentJ = JSONUtils.optJSONArraytNotNull(oJ, "aoRefundPayment");
		for (int i = 0; i < aoRefundPaymentJ.length(); i++) {
			// getJSONObject throws JSONException when an entry is not an object, so one malformed
			// entry fails the whole setup instead of being skipped.
			b.add(new IpwsRefunds$IpwsRefundPayment(aoRefundPaymentJ.getJSONObject(i)));
		}
		this.aoRefundPayment = b.build();
		
		this.sInfo = JSONUtils.optStringNotNull(oJ, "sInfo");
		this.sInfoNoRefund = JSONUtils.optStringNotNull(oJ, "sInfoNoRefund");
		this.sLPInfo = JSONUtils.optStringNotNull(oJ, "sLPInfo");
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		// The list goes first and must stay first, because the stream constructor reads it before
		// the three strings.
		dataOutput.write(aoRefundPayment, depth);
		dataOutput.write(sInfo);
		dataOutput.write(sInfoNoRefund);
		dataOutput.write(sLPInfo);		
	}

	public static final ApiBase$ApiCreator<IpwsRefunds$IpwsRefundPaymentSetup> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsRefundPaymentSetup>() {
		@Override
		public IpwsRefunds$IpwsRefundPaymentSetup create(ApiDataIO$ApiDataInput dataInput) {
			return new IpwsRefunds$IpwsRefundPaymentSetup(dataInput);
		}
		@Override
		public IpwsRefunds$IpwsRefundPaymentSetup[] newArray(int size) {
			return new IpwsRefunds$IpwsRefundPaymentSetup[size];
		}
	};
	
	public IpwsRefunds$IpwsRefundPaymentSetup(ApiDataIO$ApiDataInput dataInput) {
		this.aoRefundPayment = dataInput.readImmutableList(IpwsRefunds$IpwsRefundPayment.CREATOR);
		this.sInfo = dataInput.readString();
		this.sInfoNoRefund = dataInput.readString();
		this.sLPInfo = dataInput.readString();
	}
}
