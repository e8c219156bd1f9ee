/*
 * Holds a price in iPriceHal together with loyalty points and two loyalty flags, read from JSON or
 * from an ApiDataIO stream and saved back as four values. The stream constructor also copes with a
 * layout that has one extra boolean.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceData extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsBuyProcess$IpwsPriceData create(ApiDataIO$ApiDataInput dataIn) {
			return new IpwsBuyProcess$IpwsPriceData(dataIn);
		}
		@Override
		public IpwsBuyProcess$IpwsPriceData[] newArray(int size) {
			return new IpwsBuyProcess$IpwsPriceData[size];
		}
	};
	
	public final int iPriceHal;
	public final int iLoyaltyPoints;
	public final boolean bHasLoyaltyBonusPoints;
	public final boolean bLoyaltyProgram;
	
	/**
	 * The constructor is protected, so only subclasses and code in this package can build an
	 * instance from raw values.
	 */
	protected IpwsBuyProcess$IpwsPriceData(int iPriceHal, int iLoyaltyPoints, boolean bHasLoyaltyBonusPoints, boolean bLoyaltyProgram)
	{
		this.iPriceHal = iPriceHal;
		this.iLoyaltyPoints = iLoyaltyPoints;
		this.bHasLoyaltyBonusPoints = bHasLoyaltyBonusPoints;
		this.bLoyaltyProgram = bLoyaltyProgram;
	}
	
	public IpwsBuyProcess$IpwsPriceData(JSONObject dataJson)
	{
		// Missing keys give 0 or false through optInt and optBoolean.
		iPriceHal = dataJson.optInt("iPriceHal");
		iLoyaltyPoints = dataJson.optInt("iLoyaltyPoints");
		bHasLoyaltyBonusPoints = dataJson.optBoolean("bHasLoyaltyBonusPoints");
		bLoyaltyProgram = dataJson.optBoolean("bLoyaltyProgram");
	}
		
	public IpwsBuyProcess$IpwsPriceData(ApiDataIO$ApiDataInput dataIn)
	{
		iPriceHal = dataIn.readInt();
		iLoyaltyPoints = dataIn.readInt();
		bHasLoyaltyBonusPoints = dataIn.readBoolean();
		bLoyaltyProgram = dataIn.readBoolean();
		
		// Version 165 reads four values and version 295 reads four. Version 200 reads a fifth and
		// discards it, unless the instance is an IpwsCompletePriceData. save never writes that
		// fifth value.
		if (!(dataIn.getDataAppVersionCode() <= 165 || dataIn.getDataAppVersionCode() > 294 || this instanceof IpwsBuyProcess$IpwsCompletePriceData)) // data versions 166-294 carry an extra boolean, skipped here
		{
			dataIn.readBoolean();
		}
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dataOut, int flags) {
		dataOut.write(iPriceHal);
		dataOut.write(iLoyaltyPoints);
		dataOut.write(bHasLoyaltyBonusPoints);
		dataOut.write(bLoyaltyProgram);
	}
}
