/*
 * Describes one payment-start request: it carries the buyer identity, checked agreement types,
 * payment method, benefit, PIN string, check flag, total and discounts. It persists itself through
 * ApiDataIO and posts these values to the "PaymentCommonStart" sub-path. getPostContentSession
 * fills the session JSON it is given with these values and returns it, and parseResultJson turns
 * the reply's "d" object into an IpwsPaymentCommonStartResult. The stream constructor must read
 * fields in exactly the order save writes them. cloneWtCheckApp yields a copy that differs only in
 * bCheckApp.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentCommonStartParam extends IpwsCommon$IpwsParamSessionParcelable<IpwsBuyProcess$IpwsPaymentCommonStartResult>
{
	/**
	 * Rebuilds instances from an ApiDataIO stream by delegating to the stream constructor.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsBuyProcess$IpwsPaymentCommonStartParam create(ApiDataIO$ApiDataInput dataIn) {
			return new IpwsBuyProcess$IpwsPaymentCommonStartParam(dataIn);
		}
		@Override
		public IpwsBuyProcess$IpwsPaymentCommonStartParam[] newArray(int size) {
			return new IpwsBuyProcess$IpwsPaymentCommonStartParam[size];
		}
	};
	
	public final IpwsBuyProcess$IpwsPaymentStartIdentity oIdentity;
	public final ImmutableList<Integer> aiCheckedAgreementTypeID;
	public final int iPaymentMethod;
	public final IpwsBuyProcess$IpwsBenefitData oUsedBenefit;
	public final String sCAPIN;
	public final boolean bCheckApp;
	public final int iTotalAmount;
	public IpwsBuyProcess$IpwsDiscountsInfo oDiscountsInfo;
	
	public IpwsBuyProcess$IpwsPaymentCommonStartParam(IpwsBuyProcess$IpwsPaymentStartIdentity oIdentity, ImmutableList<Integer> aiCheckedAgreementTypeID, int iPaymentMethod,
			IpwsBuyProcess$IpwsBenefitData oUsedBenefit, String sCAPIN, boolean bCheckApp, int iTotalAmount, IpwsBuyProcess$IpwsDiscountsInfo oDiscountsInfo)
	{
		super(3);
		
		this.oIdentity = oIdentity;
		this.aiCheckedAgreementTypeID = aiCheckedAgreementTypeID;
		this.iPaymentMethod = iPaymentMethod;
		this.oUsedBenefit = oUsedBenefit;
		this.sCAPIN = sCAPIN;
		this.bCheckApp = bCheckApp;
		this.iTotalAmount = iTotalAmount;
		this.oDiscountsInfo = oDiscountsInfo;
	}
	
	public IpwsBuyProcess$IpwsPaymentCommonStartParam(ApiDataIO$ApiDataInput dataIn)
	{
		super(dataIn);

		// Data written with a data version below 230 is refused rather than read: version 229
		// throws ApiIncompatibleDataVersion, while 230 and above continue.
		if (dataIn.getDataAppVersionCode() < 230)
			throw new ApiBase$ApiIncompatibleDataVersion();

		// Identity, benefit and discounts are stored as optional objects and may come back null,
		// and sCAPIN may come back null too; this sequence mirrors save field for field.
		oIdentity = (IpwsBuyProcess$IpwsPaymentStartIdentity) dataIn.readOptObject(IpwsBuyProcess$IpwsPaymentStartIdentity.CREATOR);
		aiCheckedAgreementTypeID = dataIn.readIntegers();
		iPaymentMethod = dataIn.readInt();
		oUsedBenefit = (IpwsBuyProcess$IpwsBenefitData) dataIn.readOptObject(IpwsBuyProcess$IpwsBenefitData.CREATOR);
		sCAPIN = dataIn.readOptString();
		bCheckApp = dataIn.readBoolean();
		iTotalAmount = dataIn.readInt();
		oDiscountsInfo = (IpwsBuyProcess$IpwsDiscountsInfo) dataIn.readOptObject(IpwsBuyProcess$IpwsDiscountsInfo.CREATOR);
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOut, int flags) {
		// Superclass data goes first, matching super(dataIn) being read first in the stream
		// constructor.
		super.save(dataOut, flags);

		dataOut.writeOpt(oIdentity, flags);
		dataOut.writeIntegers(aiCheckedAgreementTypeID);
		dataOut.write(iPaymentMethod);
		dataOut.writeOpt(oUsedBenefit, flags);
		dataOut.writeOpt(sCAPIN);
		dataOut.write(bCheckApp);
		dataOut.write(iTotalAmount);
		dataOut.writeOpt(oDiscountsInfo, flags);
	}


	@Override
	protected String getSubPath() {
		return "PaymentCommonStart";
	}

	@Override
	protected IpwsBuyProcess$IpwsPaymentCommonStartResult parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject dataJson) throws JSONException
	{
		return new IpwsBuyProcess$IpwsPaymentCommonStartResult(JSONUtils.optJSONObjectNotNull(dataJson, "d"));
	}

	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject ipwsSession)	throws JSONException 
	{
		// Optional values are added only when present, so null objects and a null or empty sCAPIN
		// are left out instead of sent as null, while the agreement list, method, flag and total
		// are always sent.
		if (oIdentity != null) ipwsSession.put("oIdentity", oIdentity.createJSON());
		
		JSONArray aiCheckedAgreementTypeIDJSON = new JSONArray();
		// aiCheckedAgreementTypeID must not be null because it is iterated directly, and an empty
		// list is sent as an empty array.
		for (Integer i : aiCheckedAgreementTypeID) aiCheckedAgreementTypeIDJSON.put(i);
		ipwsSession.put("aiCheckedAgreementTypeID", aiCheckedAgreementTypeIDJSON);
	
		ipwsSession.put("iPaymentMethod", iPaymentMethod);
		if (oUsedBenefit != null) ipwsSession.put("oUsedBenefit", oUsedBenefit.createJSON());
		if (!TextUtils.isEmpty(sCAPIN)) ipwsSession.put("sCAPIN", sCAPIN);
		ipwsSession.put("bCheckApp", bCheckApp);
		ipwsSession.put("iTotalAmount", iTotalAmount);
		// Discounts are sent as a JSON object built from their origJson, not rebuilt field by
		// field.
		if (oDiscountsInfo != null) ipwsSession.put("oDiscountsInfo", new JSONObject(oDiscountsInfo.origJson));
		
		return ipwsSession;
	}
	
	public IpwsBuyProcess$IpwsPaymentCommonStartParam cloneWtCheckApp(boolean bCheckApp)
	{
		// The other values are passed as they are, so both instances reference the same identity,
		// list, benefit and discounts objects.
		return new IpwsBuyProcess$IpwsPaymentCommonStartParam(oIdentity, aiCheckedAgreementTypeID, iPaymentMethod, oUsedBenefit, sCAPIN, bCheckApp, iTotalAmount, oDiscountsInfo);
	}
}
