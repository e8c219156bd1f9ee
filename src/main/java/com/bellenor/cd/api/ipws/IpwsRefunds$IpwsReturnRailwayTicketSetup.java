/*
 * Describes the setup for returning a railway ticket. It is built from a JSON response or from the
 * binary ApiDataIO stream, and written back with save. Per-reason setups live in oSetups. A lookup
 * for a chosen refund reason asks oSetups.findReasonInd for a position, then uses that position on
 * the aoPaymentSetup and aoAmount lists, so those lists must stay index-aligned with
 * aoRefundReason. The refund amount is not computed here; it is taken from the preset entry for
 * the reason.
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

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsReturnRailwayTicketSetup extends IpwsRefunds$IpwsRefundSetup implements IpwsRefunds$IIpwsRefundSetupWtReason, IpwsRefunds$IIpwsRefundSetupWtPayment {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsReturnRailwayTicketSetup create(ApiDataIO$ApiDataInput source) {
			return new IpwsRefunds$IpwsReturnRailwayTicketSetup(source);
		}
		public IpwsRefunds$IpwsReturnRailwayTicketSetup[] newArray(int size) {
			return new IpwsRefunds$IpwsReturnRailwayTicketSetup[size];
		}
	};
	
	public final IpwsRefunds$IpwsRefundReasonsSetups oSetups;
	
	
	public IpwsRefunds$IpwsReturnRailwayTicketSetup(JSONObject oSrc) throws JSONException {
		super(oSrc);
		
		// oSetups comes only from the nested object; unlike the partial-ticket setup there is no
		// fallback that builds it from flat fields.
		oSetups = new IpwsRefunds$IpwsRefundReasonsSetups(JSONUtils.optJSONObjectNotNull(oSrc, "oSetups"));
	}
	
	public IpwsRefunds$IpwsReturnRailwayTicketSetup(ApiDataIO$ApiDataInput source) {
		super(source);
		
		// Stored data from app version code 278 or below is rejected with
		// ApiIncompatibleDataVersion instead of being read with this field layout.
		if(source.getDataAppVersionCode() <= 278) throw new ApiBase$ApiIncompatibleDataVersion();
		
		oSetups = (IpwsRefunds$IpwsRefundReasonsSetups)source.readObject(IpwsRefunds$IpwsRefundReasonsSetups.CREATOR);
	}
	
	@Override 
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
        super.save(out, flags);
        
        // Written after the superclass fields, which is the same order the stream constructor
        // reads them back.
        out.write(oSetups, flags);
	}

	public IpwsRefunds$IpwsRefundPaymentSetup getOPaymentSetup(int iRefundReason) {
		final int iReasonInd = oSetups.findReasonInd(iRefundReason);
		return oSetups.aoPaymentSetup.get(iReasonInd);
	}
	
	public ImmutableList<IpwsRefunds$IpwsRefundReason> getAoRefundReasonIfAny() {
		return oSetups.aoRefundReason;
	}

	public String getReasonTitle(Context context) {
		return context.getString(R$string.bp_refund_reason_ticket_title);
	}
	
	public String getReasonDescTitle(Context context) {
		return context.getString(R$string.bp_refund_reason_desc_title);
	}
	
	public String getReasonDescHint(Context context) {
		return "";
	}
	
	public String getAddAttachmentText(Context context) {
		return context.getString(R$string.bp_refund_reason_add_picture);
	}

	public IpwsRefunds$IpwsRefundAmount calculateOAmount(IpwsRefunds$IIpwsRefundDataWtPayment oRefundData) {
		// The amount is the preset entry for the refund data's reason; no item sums are involved,
		// unlike the partial-ticket setup.
		final int iReasonInd = oSetups.findReasonInd(oRefundData.getIRefundReason());
		return oSetups.aoAmount.get(iReasonInd);
	}
}
