/*
 * Adds a loaded price and optional details to the basic offer state of
 * IpwsBuyProcess$IpwsBasicPriceOffer. Instances come from server JSON, from a binary stream, or
 * from the two factory methods and cloneWithNewBasicInfo, which all use the private field
 * constructor. getType refines the parent's type using iPrice, where Integer.MIN_VALUE marks a
 * price that could not be loaded.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPriceOffer extends IpwsBuyProcess$IpwsBasicPriceOffer {

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceOffer> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPriceOffer>() {
        @Override public IpwsBuyProcess$IpwsPriceOffer create(ApiDataIO$ApiDataInput input) { return new IpwsBuyProcess$IpwsPriceOffer(input); }
        @Override public IpwsBuyProcess$IpwsPriceOffer[] newArray(int size) { return new IpwsBuyProcess$IpwsPriceOffer[size]; }
    };
	
	public final int iPrice;
	public final IpwsBuyProcess$IpwsPriceRequestAgeError oAgeError;
	public final IpwsBuyProcess$IpwsNightTrainBasicInfo oNightInfo;
	public final String sBottomText;
	public final int sBottomTextColor;
	public final int iVlakPlusActionId;
	
	/**
	 * Copies the basic offer's flags and warnings and sets iPrice to Integer.MIN_VALUE, which
	 * getType maps to 3 when the parent reports 2. All optional details are null or 0.
	 */
	public static IpwsBuyProcess$IpwsPriceOffer createErrorLoading(IpwsBuyProcess$IpwsBasicPriceOffer basicOffer) {
		return new IpwsBuyProcess$IpwsPriceOffer(basicOffer.iFlags, basicOffer.sIdsWarning, basicOffer.sIdsWarningShort, 
				Integer.MIN_VALUE, null, null, null, 0, 0);
	}
	
	/**
	 * Uses flags 2 when allowContinue is true and 0 otherwise, with empty warnings and iPrice -1.
	 * If the parent reports type 2, getType returns 4 because the price is negative.
	 */
	public static IpwsBuyProcess$IpwsPriceOffer createForOffline(boolean allowContinue) {
		return new IpwsBuyProcess$IpwsPriceOffer(allowContinue ? 2 : 0, "", "", -1, null, 
				null, null, 0, 0);
	}
	
	private IpwsBuyProcess$IpwsPriceOffer(int iFlags, String sIdsWarning, String sIdsWarningShort, 
			int iPrice, IpwsBuyProcess$IpwsPriceRequestAgeError oAgeError, IpwsBuyProcess$IpwsNightTrainBasicInfo oNightInfo,
			String sBottomText, int sBottomTextColor, int iVlakPlusActionId) {
		super(iFlags, sIdsWarning, sIdsWarningShort);
		this.iPrice = iPrice;
		this.oAgeError = oAgeError;
		this.oNightInfo = oNightInfo;
		this.sBottomText = sBottomText;
		this.sBottomTextColor = sBottomTextColor;
		this.iVlakPlusActionId = iVlakPlusActionId;
	}

	public IpwsBuyProcess$IpwsPriceOffer(JSONObject json) throws JSONException {
		super(json);
		this.iPrice = json.optInt("iPrice");
		this.oAgeError = json.isNull("oAgeError") ? null : new IpwsBuyProcess$IpwsPriceRequestAgeError(json.getJSONObject("oAgeError"));
		// Because of the isNull check, a missing or null oNightInfo leaves the field null without
		// calling optJSONObjectNotNull.
		this.oNightInfo = json.isNull("oNightInfo") ? null : new IpwsBuyProcess$IpwsNightTrainBasicInfo(JSONUtils.optJSONObjectNotNull(json, "oNightInfo"));
		this.sBottomText = JSONUtils.optStringNotNull(json, "sBottomText");
		// The color arrives as a string and is stored as the int that
		// IpwsUtils.convertIpwsColorToAndroidColor returns.
		this.sBottomTextColor = IpwsUtils.convertIpwsColorToAndroidColor(JSONUtils.optStringNotNull(json, "sBottomTextColor"));
		this.iVlakPlusActionId = json.optInt("iVlakPlusActionId");
	}

    /**
     * Reads in save's order after the parent's fields. Nothing is read for night info at version
     * code 271 or lower, for bottom text and color at 300 or lower, or for iVlakPlusActionId at
     * 306 or lower; each skipped field takes null, an empty string or 0.
     */
    public IpwsBuyProcess$IpwsPriceOffer(ApiDataIO$ApiDataInput input) {
        super(input);
        this.iPrice = input.readInt();
        this.oAgeError = (IpwsBuyProcess$IpwsPriceRequestAgeError) input.readOptObject(IpwsBuyProcess$IpwsPriceRequestAgeError.CREATOR);
        this.oNightInfo = input.getDataAppVersionCode() <= 271 ? null : (IpwsBuyProcess$IpwsNightTrainBasicInfo) input.readOptObject(IpwsBuyProcess$IpwsNightTrainBasicInfo.CREATOR);
        this.sBottomText = input.getDataAppVersionCode() <= 300 ? "" : input.readString();
        this.sBottomTextColor = input.getDataAppVersionCode() <= 300 ? 0 : input.readInt();
        this.iVlakPlusActionId = input.getDataAppVersionCode() <= 306 ? 0 : input.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput output, int flags) {
        super.save(output, flags);
        output.write(this.iPrice);
        output.writeOpt(this.oAgeError, flags);
        output.writeOpt(this.oNightInfo, flags);
        output.write(this.sBottomText);
        output.write(this.sBottomTextColor);
        output.write(this.iVlakPlusActionId);
    }

	/**
	 * Only a parent result of 2 is refined; any other type is returned unchanged.
	 */
	@Override
	public int getType(boolean isTicketPrice) {
		int type = super.getType(isTicketPrice);
		if (type == 2) {
			if (iPrice == Integer.MIN_VALUE) {
				// price could not be loaded
				type = 3;
			} else {
				// With isTicketPrice false, iPrice 0 gives 5 and iPrice 150 gives 6. Any other
				// negative price, or any price when isTicketPrice is true, gives 4.
				if (iPrice >= 0 && !isTicketPrice) {
					type = 6;
					if (iPrice == 0) type = 5;
				} else {
					type = 4;
				}
			}
		}
		return type;
	}
	
	/**
	 * Returns a copy with the new offer's warnings but keeps this offer's price, details and
	 * flags, except that bit 1 is cleared when this offer has it and basicOffer lacks it. For
	 * example, this.iFlags 3 with basicOffer.iFlags 2 gives 2, while 3 with 1 stays 3. No other
	 * bit of basicOffer.iFlags is ever copied.
	 */
	public IpwsBuyProcess$IpwsPriceOffer cloneWithNewBasicInfo(IpwsBuyProcess$IpwsBasicPriceOffer basicOffer) {
		int iFlags;
		// clear flag bit 1 when the new basic info no longer has it
		if ((basicOffer.iFlags & 1) != 0 || (this.iFlags & 1) == 0) {
			iFlags = this.iFlags;
		} else {
			iFlags = this.iFlags & (~1);
		}
		return new IpwsBuyProcess$IpwsPriceOffer(iFlags, basicOffer.sIdsWarning, basicOffer.sIdsWarningShort, this.iPrice, 
				this.oAgeError, this.oNightInfo, this.sBottomText, this.sBottomTextColor, this.iVlakPlusActionId);
	}
}
