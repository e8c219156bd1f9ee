/*
 * Holds a partial ticket refund request: the chosen payment, per-item selection data, reason,
 * reason text, attachments and a modal info string. All fields are final, so each cloneWt method
 * returns a copy with one group of fields replaced, and a request is built step by step starting
 * from the one-argument constructor. The object round-trips through the binary ApiDataIO stream
 * via save and the stream constructor. createJSON produces its JSON form, and getUrlSubpath and
 * getJsonPropName supply fixed names for it.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsReturnTicketPartialRefund extends IpwsRefunds$IpwsRefundData implements IpwsRefunds$IIpwsRefundDataWtReason, IpwsRefunds$IIpwsRefundDataWtPayment {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsReturnTicketPartialRefund create(ApiDataIO$ApiDataInput source) {
			return new IpwsRefunds$IpwsReturnTicketPartialRefund(source);
		}
		public IpwsRefunds$IpwsReturnTicketPartialRefund[] newArray(int size) {
			return new IpwsRefunds$IpwsReturnTicketPartialRefund[size];
		}
	};

	public final int iRefundPayment;
	public final ImmutableList<IpwsRefunds$IpwsReturnTicketPartialSetup.IpwsItemData> aoPartialItemData;
	public final int iRefundReason;
	public final String sReasonText;
	public final ImmutableList<IpwsRefunds$IpwsRefundAttachment> aoAttachment;
	public final String sModalInfo;


	/**
	 * Starting state: payment -1, no items, reason 0, empty reason text, no attachments and empty
	 * modal info.
	 */
	public IpwsRefunds$IpwsReturnTicketPartialRefund(String sTransCode) {
		this(sTransCode, -1, ImmutableList.<IpwsRefunds$IpwsReturnTicketPartialSetup.IpwsItemData>of(), 0, "", ImmutableList.<IpwsRefunds$IpwsRefundAttachment>of(), "");
	}

	private IpwsRefunds$IpwsReturnTicketPartialRefund(String sTransCode, int iRefundPayment, ImmutableList<IpwsRefunds$IpwsReturnTicketPartialSetup.IpwsItemData> aoPartialItemData, int iRefundReason, String sReasonText, ImmutableList<IpwsRefunds$IpwsRefundAttachment> aoAttachment, String sModalInfo) {
		super(sTransCode);
		this.iRefundPayment = iRefundPayment;
		this.aoPartialItemData = aoPartialItemData;
		this.iRefundReason = iRefundReason;
		this.sReasonText = sReasonText;
		this.aoAttachment = aoAttachment;
		this.sModalInfo = sModalInfo;
	}

	/**
	 * Fields are read in exactly the order save writes them; changing one side without the other
	 * shifts every later value in the stream.
	 */
	public IpwsRefunds$IpwsReturnTicketPartialRefund(ApiDataIO$ApiDataInput source) {
		super(source);

		iRefundPayment = source.readInt();
		aoPartialItemData = source.readImmutableList(IpwsRefunds$IpwsReturnTicketPartialSetup.IpwsItemData.CREATOR);
		iRefundReason = source.readInt();
		sReasonText = source.readString();
		aoAttachment = source.readImmutableList(IpwsRefunds$IpwsRefundAttachment.CREATOR);
		// Data from app version code 117 or below has no stored sModalInfo, so it falls back to an
		// empty string and nothing more is read.
		if(source.getDataAppVersionCode() <= 117) sModalInfo = "";
		else sModalInfo = source.readString();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
        super.save(out, flags);

        out.write(iRefundPayment);
        out.write(aoPartialItemData, flags);
        out.write(iRefundReason);
        out.write(sReasonText);
        out.write(aoAttachment, flags);
        out.write(sModalInfo);
	}

	/**
	 * Adds this class's fields on top of the superclass JSON; sModalInfo is kept only in the
	 * binary stream and is not put into the JSON.
	 */
	public JSONObject createJSON() throws JSONException {
        JSONObject oDest = super.createJSON();

        oDest.put("iRefundPayment", iRefundPayment);
        final JSONArray aoSrcPartialItemData = new JSONArray();
        // Each item is serialized with its own createJSON, so list order is preserved in the
        // array.
        for(IpwsRefunds$IpwsReturnTicketPartialSetup.IpwsItemData oRefundData : aoPartialItemData) aoSrcPartialItemData.put(oRefundData.createJSON());
        oDest.put("aoPartialItemData", aoSrcPartialItemData);
        oDest.put("iRefundReason", iRefundReason);
        oDest.put("sReasonText", sReasonText);
        final JSONArray aoSrcAttachment = new JSONArray();
        for(IpwsRefunds$IpwsRefundAttachment oRefundData : aoAttachment) aoSrcAttachment.put(oRefundData.createJSON());
        oDest.put("aoAttachment", aoSrcAttachment);

        return oDest;
	}

	public int getIRefundType() {
		return 1;
	}

	public int getIRefundReason() {
		return iRefundReason;
	}

	public String getSReasonText() {
		return sReasonText;
	}

	public ImmutableList<IpwsRefunds$IpwsRefundAttachment> getAoAttachment() {
		return aoAttachment;
	}

	public String getSModalInfo() {
		return sModalInfo;
	}

	public String getUrlSubpath() {
		return "ReturnTicketPartial";
	}
	public String getJsonPropName() {
		return "oReturnTicketPartialRefund";
	}

	/**
	 * Replaces reason, text, attachments and modal info together while keeping payment and items;
	 * aoAttachment is a raw list here, so its element type is not checked at compile time.
	 */
	public IpwsRefunds$IpwsReturnTicketPartialRefund cloneWtReason(int iRefundReason, String sReasonText, ImmutableList aoAttachment, String sModalInfo) {
		return new IpwsRefunds$IpwsReturnTicketPartialRefund(getSTransCode(), iRefundPayment, aoPartialItemData, iRefundReason, sReasonText, aoAttachment, sModalInfo);
	}

	public IpwsRefunds$IpwsReturnTicketPartialRefund cloneWtPayment(int iRefundPayment) {
		return new IpwsRefunds$IpwsReturnTicketPartialRefund(getSTransCode(), iRefundPayment, aoPartialItemData, iRefundReason, sReasonText, aoAttachment, sModalInfo);
	}

	/**
	 * Like the other clones, the transaction code is taken from getSTransCode, so every copy stays
	 * bound to the same transaction.
	 */
	public IpwsRefunds$IpwsReturnTicketPartialRefund cloneWtItems(ImmutableList<IpwsRefunds$IpwsReturnTicketPartialSetup.IpwsItemData> aoPartialItemData) {
		return new IpwsRefunds$IpwsReturnTicketPartialRefund(getSTransCode(), iRefundPayment, aoPartialItemData, iRefundReason, sReasonText, aoAttachment, sModalInfo);
	}
}
