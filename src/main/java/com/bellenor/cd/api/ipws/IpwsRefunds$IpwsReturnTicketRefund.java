/*
 * Holds one return-ticket refund request as immutable values, created fresh from a transaction
 * code, read back from stored data, or copied with a new reason or payment choice. The input
 * constructor reads fields in the same order that save writes them. Older stored layouts that lack
 * a field get a default instead. createJSON builds the request body from the base fields plus
 * payment, reason and attachments. The railway flag does not go into the JSON; it only picks the
 * URL subpath, so the same data class serves two endpoints.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsReturnTicketRefund extends IpwsRefunds$IpwsRefundData implements IpwsRefunds$IIpwsRefundDataWtReason, IpwsRefunds$IIpwsRefundDataWtPayment
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsRefunds$IpwsReturnTicketRefund create(ApiDataIO$ApiDataInput input) {
			return new IpwsRefunds$IpwsReturnTicketRefund(input);
		}
		@Override
		public IpwsRefunds$IpwsReturnTicketRefund[] newArray(int size) {
			return new IpwsRefunds$IpwsReturnTicketRefund[size];
		}
    };

	public final boolean isRailwayTicketRefund;
	public final int iRefundPayment;
	public final int iRefundReason;
	public final String sReasonText;
	public final ImmutableList<IpwsRefunds$IpwsRefundAttachment> aoAttachment;
	public final String sModalInfo;

	
	public IpwsRefunds$IpwsReturnTicketRefund(String sTransCode, boolean isRailwayTicketRefund) {
		// A new request starts with payment -1, reason 0, empty reason text and modal info, and no
		// attachments. cloneWtReason and cloneWtPayment later replace these while keeping the
		// transaction code and railway flag.
		this(sTransCode, isRailwayTicketRefund, -1, 0, "", ImmutableList.<IpwsRefunds$IpwsRefundAttachment>of(), "");		
	}
	
	private IpwsRefunds$IpwsReturnTicketRefund(String sTransCode, boolean isRailwayTicketRefund, int iRefundPayment, int iRefundReason, String sReasonText, ImmutableList<IpwsRefunds$IpwsRefundAttachment> aoAttachment, String sModalInfo) {
		super(sTransCode);
		this.isRailwayTicketRefund = isRailwayTicketRefund;
		this.iRefundPayment = iRefundPayment;
		this.iRefundReason = iRefundReason;
		this.sReasonText = sReasonText;
		this.aoAttachment = aoAttachment;
		this.sModalInfo = sModalInfo;
	}

	public IpwsRefunds$IpwsReturnTicketRefund(ApiDataIO$ApiDataInput input)
	{ 
		super(input);
		// Data stored with a version code of 191 or lower carries no railway flag, so nothing is
		// read and the flag defaults to false. Reading it anyway would shift every following field
		// by one value.
		if (input.getDataAppVersionCode() <= 191) {
			this.isRailwayTicketRefund = false;
		}
		else {
			this.isRailwayTicketRefund = input.readBoolean();
		}
		this.iRefundPayment = input.readInt();
		this.iRefundReason = input.readInt();
		this.sReasonText = input.readString();
		this.aoAttachment = input.readImmutableList(IpwsRefunds$IpwsRefundAttachment.CREATOR);
		
		// Modal info appears only in data from versions above 117. Older data gets an empty
		// string, and this read must stay last to match the older layout.
		if (input.getDataAppVersionCode() <= 117) {
			sModalInfo = "";
		}
		else {
			sModalInfo = input.readString();
		}
    }
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags) {
		super.save(output, flags);
		// save always writes the flag and modal info, so output follows the newest layout. The
		// write order here must stay identical to the read order in the input constructor.
		output.write(isRailwayTicketRefund);
		output.write(iRefundPayment);
		output.write(iRefundReason);
		output.write(sReasonText);
		output.write(aoAttachment, flags);
		output.write(sModalInfo);
	}

	@Override
	public int getIRefundType() {
		return 0;
	}
	@Override
	public JSONObject createJSON() throws JSONException {
		// Only payment, reason, reason text and attachments are added on top of the base JSON.
		// isRailwayTicketRefund and sModalInfo are never sent in the body.
		JSONObject json = super.createJSON();
		json.put("iRefundPayment", iRefundPayment);
		json.put("iRefundReason", iRefundReason);
		json.put("sReasonText", sReasonText);
		JSONArray jaAttachments = new JSONArray();
		for(IpwsRefunds$IpwsRefundAttachment attachment : aoAttachment) {
			jaAttachments.put(attachment.createJSON());			
		}
		json.put("aoAttachment", jaAttachments);		
		return json;
	}


	@Override
	public int getIRefundReason() { return iRefundReason; }
	@Override
	public String getSReasonText() { return sReasonText; }
	@Override
	public ImmutableList<IpwsRefunds$IpwsRefundAttachment> getAoAttachment() { return aoAttachment; }

	@Override
	public String getUrlSubpath() { return isRailwayTicketRefund ? "ReturnRailwayTicket" : "ReturnTicket"; }
	@Override
	public String getJsonPropName() { return "oReturnTicketRefund"; }

	@Override
	public String getSModalInfo() { return sModalInfo; }
	
	@Override
	public IpwsRefunds$IpwsReturnTicketRefund cloneWtReason(int iRefundReason, String sReasonText, ImmutableList aoAttachment, String sModalInfo) 
	{
		return new IpwsRefunds$IpwsReturnTicketRefund(this.getSTransCode(), isRailwayTicketRefund, this.iRefundPayment, iRefundReason, sReasonText, aoAttachment, sModalInfo);
	}

	
	@Override
	public IpwsRefunds$IpwsReturnTicketRefund cloneWtPayment(int iRefundPayment) {
		return new IpwsRefunds$IpwsReturnTicketRefund(this.getSTransCode(), isRailwayTicketRefund, iRefundPayment, this.iRefundReason, this.sReasonText, this.aoAttachment, sModalInfo);
	}

}
