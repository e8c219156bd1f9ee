/*
 * Request data for changing the passenger count. It also carries a payment choice, reason text and
 * attachments, so it works both as reason-based and as payment-based refund data. It is created
 * with defaults, and each clone method returns a new copy with one group of fields replaced. It is
 * persisted with save and the parcel constructor, in matching order, and sent as JSON through
 * createJSON.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsChangePassengersCountRefund extends IpwsRefunds$IpwsRefundData implements IpwsRefunds$IIpwsRefundDataWtReason, IpwsRefunds$IIpwsRefundDataWtPayment {

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsChangePassengersCountRefund create(ApiDataIO$ApiDataInput in) { return new IpwsRefunds$IpwsChangePassengersCountRefund(in); }
		public IpwsRefunds$IpwsChangePassengersCountRefund[] newArray(int size) { return new IpwsRefunds$IpwsChangePassengersCountRefund[size]; }
	};

	public final int iRefundPayment;
	public final int iPersonCount;
	public final String sReasonText;
	public final ImmutableList aoAttachment;
	public final String sModalInfo;
	
	public IpwsRefunds$IpwsChangePassengersCountRefund(String sTransCode, String sModalInfo) {
		// Defaults: payment -1, person count 0, empty reason text and no attachments.
		this(sTransCode, -1, 0, "", ImmutableList.of(), sModalInfo);
	}
	
	private IpwsRefunds$IpwsChangePassengersCountRefund(String sTransCode, int iRefundPayment, int iPersonCount, String sReasonText, ImmutableList aoAttachment, String sModalInfo) {
		super(sTransCode);
		this.iRefundPayment = iRefundPayment;
		this.iPersonCount = iPersonCount;
		this.sReasonText = sReasonText;
		this.aoAttachment = aoAttachment;
		this.sModalInfo = sModalInfo;
	}
	
	
	public IpwsRefunds$IpwsChangePassengersCountRefund(ApiDataIO$ApiDataInput in) {
		super(in);
		
		// Data written by app version 117 or older is refused.
		if (in.getDataAppVersionCode() <= 117)
			throw new ApiBase$ApiIncompatibleDataVersion();
		
		// The read order must match the write order in save: payment, count, text, attachments,
		// modal info.
		iRefundPayment = in.readInt();
		iPersonCount = in.readInt();
		sReasonText = in.readString();
		aoAttachment = in.readImmutableList(IpwsRefunds$IpwsRefundAttachment.CREATOR);
		sModalInfo = in.readString();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
		
		out.write(iRefundPayment);
		out.write(iPersonCount);
		out.write(sReasonText);
		out.write(aoAttachment, flags);
		out.write(sModalInfo);
	}
	
	
	@Override
	public JSONObject createJSON() throws JSONException {
		JSONObject oJSON = super.createJSON();
		
		oJSON.put("iRefundPayment", iRefundPayment);
		oJSON.put("iPersonCount", iPersonCount);
		oJSON.put("sReasonText", sReasonText);
		
		// Each element is cast to IpwsRefundAttachment, so the list must hold only that type or a
		// ClassCastException is thrown. An empty list is sent as an empty array.
		JSONArray arrAttachment = new JSONArray();
		for (Object omAttachment : aoAttachment)
			arrAttachment.put(((IpwsRefunds$IpwsRefundAttachment) omAttachment).createJSON());
		
		oJSON.put("aoAttachment", arrAttachment);
		
		return oJSON;
	}
			
	public String getSReasonText() {
		return sReasonText;
	}
	
	public ImmutableList<IpwsRefunds$IpwsRefundAttachment> getAoAttachment() {
		return aoAttachment;
	}
	
	public String getUrlSubpath() {
		return "ChangePassengersCount";
	}

	public String getJsonPropName() {
		return "oChangePassengersCountRefund";
	}
	
	public String getSModalInfo() {
		return sModalInfo;
	}
	
	
	/**
	 * Replaces only the reason text and attachments. This class has no reason field, so
	 * iRefundReason is not kept. The modal info stays this object's own; the argument of that name
	 * is not used.
	 */
	public IpwsRefunds$IpwsChangePassengersCountRefund cloneWtReason(int iRefundReason, String sReasonText, ImmutableList aoAttachment, String sModalInfo) {
		return new IpwsRefunds$IpwsChangePassengersCountRefund(getSTransCode(), iRefundPayment, iPersonCount, sReasonText, aoAttachment, this.sModalInfo);
	}

	public IpwsRefunds$IpwsChangePassengersCountRefund cloneWtPayment(int iRefundPayment) {
		return new IpwsRefunds$IpwsChangePassengersCountRefund(getSTransCode(), iRefundPayment, iPersonCount, sReasonText, aoAttachment, sModalInfo);
	}
	
	public IpwsRefunds$IpwsChangePassengersCountRefund cloneWtPassengersCount(int iPersonCount) {
		return new IpwsRefunds$IpwsChangePassengersCountRefund(getSTransCode(), iRefundPayment, iPersonCount, sReasonText, aoAttachment, sModalInfo);
	}
	
	/**
	 * Always -1, since this data stores no reason code.
	 */
	public int getIRefundReason() {
		return -1;
	}
	

	/**
	 * Type 3. The name change data uses 4.
	 */
	public int getIRefundType() { return 3; }
}
