/*
 * Setup for changing the passenger count. It holds count limits, a single payment setup, a flag
 * that turns on the reason text and attachment labels, and modal info. It can be built from server
 * JSON or restored from saved data in the same order save writes it. As a reason-based setup, it
 * offers no reason list or title. As a payment-based setup, it gives one payment setup for every
 * index and a default amount.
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

public class IpwsRefunds$IpwsChangePassengersCountSetup extends IpwsRefunds$IpwsRefundSetup implements IpwsRefunds$IIpwsRefundSetupWtReason, IpwsRefunds$IIpwsRefundSetupWtPayment {
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsChangePassengersCountSetup create(ApiDataIO$ApiDataInput in) { return new IpwsRefunds$IpwsChangePassengersCountSetup(in); }
		public IpwsRefunds$IpwsChangePassengersCountSetup[] newArray(int size) { return new IpwsRefunds$IpwsChangePassengersCountSetup[size]; }
	};

	public final IpwsRefunds$IpwsRefundPaymentSetup oPaymentSetup;
	public final int iPersonCountMax;
	public final int iPersonCountMin;
	public final boolean bShowReasonTextAttachment;
	public final String sModalInfo;

	public IpwsRefunds$IpwsChangePassengersCountSetup(JSONObject oJson) throws JSONException {
		super(oJson);
		
		// optInt yields 0 for a missing or non-numeric key, so absent limits become 0.
		this.iPersonCountMax = oJson.optInt("iPersonCountMax");
		this.iPersonCountMin = oJson.optInt("iPersonCountMin");
		// A missing oPaymentSetup key is turned into an empty object, so a payment setup is still
		// built.
		this.oPaymentSetup = new IpwsRefunds$IpwsRefundPaymentSetup(JSONUtils.optJSONObjectNotNull(oJson, "oPaymentSetup"));
		this.bShowReasonTextAttachment =  oJson.optBoolean("bShowReasonTextAttachment");
		this.sModalInfo = JSONUtils.optStringNotNull(oJson, "sModalInfo");
	}
	
	public IpwsRefunds$IpwsChangePassengersCountSetup(ApiDataIO$ApiDataInput in) {
		super(in);
		
		// Data written by app version 117 or older is refused.
		if (in.getDataAppVersionCode() <= 117)
			throw new ApiBase$ApiIncompatibleDataVersion();

		// The read order matches save: max, min, payment setup, flag, modal info.
		iPersonCountMax = in.readInt();
		iPersonCountMin = in.readInt();
		oPaymentSetup = (IpwsRefunds$IpwsRefundPaymentSetup) in.readObject(IpwsRefunds$IpwsRefundPaymentSetup.CREATOR);
		bShowReasonTextAttachment = in.readBoolean();
		sModalInfo = in.readString();
		
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
		
		out.write(iPersonCountMax);
		out.write(iPersonCountMin);
		out.write(oPaymentSetup, flags);
		out.write(bShowReasonTextAttachment);
		out.write(sModalInfo);
	}
	
	/**
	 * Returns null: this setup offers no list of reasons to choose from.
	 */
	public ImmutableList getAoRefundReasonIfAny() {
		return null;
	}

	public String getReasonTitle(Context ctx) {
		return "";
	}
	
	/**
	 * Each label method returns an empty string unless bShowReasonTextAttachment is set; otherwise
	 * it returns the matching resource string.
	 */
	public String getReasonDescTitle(Context ctx) {
		String ret = ""; 
		if (bShowReasonTextAttachment)
			ret = ctx.getString(R$string.bp_refund_change_pass_count_desc_title);
		return ret;
	}
	
	public String getReasonDescHint(Context ctx) {
		String ret = "";
		if (bShowReasonTextAttachment)
			ret = ctx.getString(R$string.bp_refund_change_pass_count_reason_desc_hint);
		return ret;
	}
	
	public String getAddAttachmentText(Context ctx) {
		String ret = ""; 
		if (bShowReasonTextAttachment)
			ret = ctx.getString(R$string.bp_refund_reason_add_picture);
		return ret;
	}
	
	/**
	 * Always returns IpwsRefundAmount.DEFAULT, whatever data is passed.
	 */
	public IpwsRefunds$IpwsRefundAmount calculateOAmount(IpwsRefunds$IIpwsRefundDataWtPayment oData) {
		return IpwsRefunds$IpwsRefundAmount.DEFAULT;
	}
			
	/**
	 * The index is ignored; the single stored payment setup is returned.
	 */
	public IpwsRefunds$IpwsRefundPaymentSetup getOPaymentSetup(int iRefundPayment) {
		return oPaymentSetup;
	}
}
