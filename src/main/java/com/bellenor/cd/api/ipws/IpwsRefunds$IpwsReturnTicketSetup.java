/*
 * Describes the refund options for a returned ticket as three parallel lists: refund reasons,
 * amounts and payment setups. All three lists are matched by index. From JSON it either takes the
 * grouped oSetups object or, when that is absent, builds one by repeating a single oAmount and
 * oPaymentSetup once per reason. Lookups by reason code go through findReasonInd, and the
 * resulting index is used in the amount or payment list. Stored data from version 278 or lower is
 * rejected rather than read.
 */
package com.bellenor.cd.api.ipws;

import android.content.Context;

import com.bellenor.cd.api.R$string;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsReturnTicketSetup extends IpwsRefunds$IpwsRefundSetup implements IpwsRefunds$IIpwsRefundSetupWtReason, IpwsRefunds$IIpwsRefundSetupWtPayment
{	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsRefunds$IpwsReturnTicketSetup create(ApiDataIO$ApiDataInput input) {
			return new IpwsRefunds$IpwsReturnTicketSetup(input);
		}
		@Override
		public IpwsRefunds$IpwsReturnTicketSetup[] newArray(int size) {
			return new IpwsRefunds$IpwsReturnTicketSetup[size];
		}
    };
	
	
	/**
	 * getOPaymentSetup and calculateOAmount rely on aoAmount and aoPaymentSetup having an entry at
	 * every index of aoRefundReason.
	 */
	public final IpwsRefunds$IpwsRefundReasonsSetups oSetups;
		
	public IpwsRefunds$IpwsReturnTicketSetup(JSONObject json) throws JSONException {
		super(json);
		
		// org.json isNull is true both for a missing key and for an explicit null, so either case
		// takes the flat-format branch below.
		if (!json.isNull("oSetups")) {
			oSetups = new IpwsRefunds$IpwsRefundReasonsSetups(JSONUtils.optJSONObjectNotNull(json, "oSetups"));
		}
		else {
			// without oSetups, one amount and payment setup apply to every refund reason
			final IpwsRefunds$IpwsRefundAmount oAmount = new IpwsRefunds$IpwsRefundAmount(JSONUtils.optJSONObjectNotNull(json, "oAmount"));
			final IpwsRefunds$IpwsRefundPaymentSetup oPaymentSetup = new IpwsRefunds$IpwsRefundPaymentSetup(JSONUtils.optJSONObjectNotNull(json, "oPaymentSetup"));

			ImmutableList.Builder<IpwsRefunds$IpwsRefundReason> b = new ImmutableList.Builder<IpwsRefunds$IpwsRefundReason>();
			JSONArray ja = JSONUtils.optJSONArraytNotNull(json, "aoRefundReason");
			for(int i = 0; i < ja.length(); i++) {
				b.add(new IpwsRefunds$IpwsRefundReason(ja.getJSONObject(i)));
			}

			ImmutableList.Builder<IpwsRefunds$IpwsRefundAmount> bAmounts = ImmutableList.builder();
			ImmutableList.Builder<IpwsRefunds$IpwsRefundPaymentSetup> bPaymentSetups = ImmutableList.builder();
			// Repeats the shared amount and payment setup once per reason to keep the lists
			// aligned. For example, three reasons yield three references to the same oAmount and
			// the same oPaymentSetup.
			for(int i = 0; i < b.build().size(); i++) {
				bAmounts.add(oAmount);
				bPaymentSetups.add(oPaymentSetup);
			}
			
			this.oSetups = new IpwsRefunds$IpwsRefundReasonsSetups(bAmounts.build(), bPaymentSetups.build(), b.build());
		}
	}
	
	public IpwsRefunds$IpwsReturnTicketSetup(ApiDataIO$ApiDataInput input) { 
		super(input);
		
		// Data stored by version 278 or lower has no oSetups in the layout this class reads, so
		// reading throws ApiIncompatibleDataVersion instead of misreading the stream.
		if (input.getDataAppVersionCode() <= 278) {
			throw new ApiBase$ApiIncompatibleDataVersion();
		}
		oSetups = input.readObject(IpwsRefunds$IpwsRefundReasonsSetups.CREATOR);
    }
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags) {
		super.save(output, flags);
		output.write(oSetups, flags);
	}

	// IIpwsRefundSetupWtReason
	// IIpwsRefundSetupWtPayment
	
	@Override
	public ImmutableList<IpwsRefunds$IpwsRefundReason> getAoRefundReasonIfAny() {
		return oSetups.aoRefundReason;
	}
	
	@Override
	public IpwsRefunds$IpwsRefundPaymentSetup getOPaymentSetup(int iRefundReason) 
	{
		// Converts the reason code to its position in aoRefundReason, then takes the payment setup
		// at that same position.
		return oSetups.aoPaymentSetup.get(oSetups.findReasonInd(iRefundReason));
	}

	@Override
	public String getReasonTitle(Context context) {
		return context.getString(R$string.bp_refund_reason_ticket_title);	
	}
	@Override
	public String getReasonDescTitle(Context context) { 
		return context.getString(R$string.bp_refund_reason_desc_title);		
	}
	@Override
	public String getReasonDescHint(Context context) {
		// This refund type shows no hint under the reason description.
		return "";
	}
	@Override
	public String getAddAttachmentText(Context context) {
		return context.getString(R$string.bp_refund_reason_add_picture);
	}

	@Override
	public IpwsRefunds$IpwsRefundAmount calculateOAmount(IpwsRefunds$IIpwsRefundDataWtPayment oRefundData) {
		// The amount depends only on the reason chosen in the refund data. It uses the same index
		// lookup as the payment setup.
		return oSetups.aoAmount.get(oSetups.findReasonInd(oRefundData.getIRefundReason()));
	}
}
