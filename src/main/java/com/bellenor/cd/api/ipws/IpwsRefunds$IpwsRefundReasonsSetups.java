/*
 * Holds three immutable lists: amounts, payment setups and refund reasons. They come from a JSON
 * object, from the binary stream, or from ready lists passed to the first constructor. save and
 * the stream constructor keep the order amounts, payment setups, reasons. findReasonInd maps a
 * reason type code to its position in the reason list.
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

public class IpwsRefunds$IpwsRefundReasonsSetups extends ApiBase$ApiParcelable {

	public final ImmutableList<IpwsRefunds$IpwsRefundAmount> aoAmount;
	public final ImmutableList<IpwsRefunds$IpwsRefundPaymentSetup> aoPaymentSetup;
	public final ImmutableList<IpwsRefunds$IpwsRefundReason> aoRefundReason;
	
	public IpwsRefunds$IpwsRefundReasonsSetups(ImmutableList<IpwsRefunds$IpwsRefundAmount> aoAmount, ImmutableList<IpwsRefunds$IpwsRefundPaymentSetup> aoPaymentSetup,
			ImmutableList<IpwsRefunds$IpwsRefundReason> aoRefundReason) {
		// Stores the given lists as they are, with no null check. A null aoRefundReason makes
		// findReasonInd throw NullPointerException.
		this.aoAmount = aoAmount;
		this.aoPaymentSetup = aoPaymentSetup;
		this.aoRefundReason = aoRefundReason;
	}
	
	public IpwsRefunds$IpwsRefundReasonsSetups(JSONObject oJ) throws JSONException {
		// Each array is parsed in turn. Any entry that is not a JSON object throws JSONException
		// and fails the whole result.
		final ImmutableList.Builder<IpwsRefunds$IpwsRefundAmount> b = new ImmutableList.Builder<IpwsRefunds$IpwsRefundAmount>();
		final JSONArray aoAmountJ = JSONUtils.optJSONArraytNotNull(oJ, "aoAmount");
		for (int i = 0; i < aoAmountJ.length(); i++) {
			b.add(new IpwsRefunds$IpwsRefundAmount(aoAmountJ.getJSONObject(i)));
		}
		this.aoAmount = b.build();

		final ImmutableList.Builder<IpwsRefunds$IpwsRefundPaymentSetup> b2 = new ImmutableList.Builder<IpwsRefunds$IpwsRefundPaymentSetup>();
		final JSONArray aoPaymentSetupJ = JSONUtils.optJSONArraytNotNull(oJ, "aoPaymentSetup");
		for (int i = 0; i < aoPaymentSetupJ.length(); i++) {
			b2.add(new IpwsRefunds$IpwsRefundPaymentSetup(aoPaymentSetupJ.getJSONObject(i)));
		}
		this.aoPaymentSetup = b2.build();

		final ImmutableList.Builder<IpwsRefunds$IpwsRefundReason> b3 = new ImmutableList.Builder<IpwsRefunds$IpwsRefundReason>();
		final JSONArray aoRefundReasonJ = JSONUtils.optJSONArraytNotNull(oJ, "aoRefundReason");
		for (int i = 0; i < aoRefundReasonJ.length(); i++) {
			b3.add(new IpwsRefunds$IpwsRefundReason(aoRefundReasonJ.getJSONObject(i)));
		}
		this.aoRefundReason = b3.build();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		// The three lists must be written in the order the stream constructor reads them. Swapping
		// two of them would make the reader apply the wrong CREATOR to each list.
		dataOutput.write(aoAmount, depth);
		dataOutput.write(aoPaymentSetup, depth);
		dataOutput.write(aoRefundReason, depth);
	}

	public static final ApiBase$ApiCreator<IpwsRefunds$IpwsRefundReasonsSetups> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsRefundReasonsSetups>() {
		@Override
		public IpwsRefunds$IpwsRefundReasonsSetups create(ApiDataIO$ApiDataInput dataInput) {
			return new IpwsRefunds$IpwsRefundReasonsSetups(dataInput);
		}
		@Override
		public IpwsRefunds$IpwsRefundReasonsSetups[] newArray(int size) {
			return new IpwsRefunds$IpwsRefundReasonsSetups[size];
		}
	};
	
	public IpwsRefunds$IpwsRefundReasonsSetups(ApiDataIO$ApiDataInput dataInput) {
		this.aoAmount = dataInput.readImmutableList(IpwsRefunds$IpwsRefundAmount.CREATOR);
		this.aoPaymentSetup = dataInput.readImmutableList(IpwsRefunds$IpwsRefundPaymentSetup.CREATOR);
		this.aoRefundReason = dataInput.readImmutableList(IpwsRefunds$IpwsRefundReason.CREATOR);
	}

	// find
	public int findReasonInd(int iRefundReasonType) {
		// Returns the index of the first reason whose type equals iRefundReasonType, or -1 if none
		// matches. For reasons of types 3, 7, 7, asking for 7 returns 1 and asking for 5 returns
		// -1.
		int k = -1, i;
		for (i = 0; i < aoRefundReason.size(); i++) {
			if (aoRefundReason.get(i).iRefundReasonType == iRefundReasonType) {
				k = i;
				break;
			}
		}
		return k;
	}
}
